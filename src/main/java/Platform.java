/*
 * Holds the state shared across screens (start level, bet and credits, defaulting to 1, 5 and 50)
 * and keeps them as three ints in one record of the "poker" record store. It also lazily reads
 * text labels from /labels.txt and draws text from a fixed-width font sheet. Engine calls load
 * before building the canvas, and drawText needs canvas set before centring.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public class Platform {
    public static Canvas canvas;
    public static int startLevel = 1;
    public static int bet = 5;
    public static int credits = 50;
    public static boolean stateChanged;
    public static Random generator = new Random();
    public static Vector labels;
    // the glyphs from ' ' to 'Z', once for font mode 4 and then once for mode 8
    public static Sprite font = new Sprite(0, "/font.hex");
    public static int fontMode = 8;
    public static int fontSpacing = 0;

    public static void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // The write order is the record layout; load reads the same three ints back in the
            // same order.
            out.writeInt(startLevel);
            out.writeInt(bet);
            out.writeInt(credits);
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore("poker", true);
            // The first save adds the record, which is id 1 in a new store, and later saves
            // overwrite id 1, so the store keeps one record.
            if (store.getNumRecords() == 0)
                store.addRecord(data, 0, data.length);
            else
                store.setRecord(1, data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void load() {
        try {
            RecordStore store = RecordStore.openRecordStore("poker", true);
            // An empty or new store leaves the defaults. A short record throws, which is caught
            // after the fields read so far have changed.
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                startLevel = in.readInt();
                bet = in.readInt();
                credits = in.readInt();
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int random(int n) {
        return generator.nextInt(n);
    }

    // line n of /labels.txt
    public static String label(int n) {
        // Labels are read once, on first use. If reading fails partway, the lines read so far are
        // all there will be.
        if (labels == null) {
            labels = new Vector();
            try {
                InputStream in = Platform.class.getResourceAsStream("/labels.txt");
                StringBuffer line = new StringBuffer();
                // Only a '\n' ends a label, so text after the last newline is not added and every
                // line must end with one.
                for (int c = in.read(); c != -1; c = in.read()) {
                    if (c == '\n') {
                        labels.addElement(line.toString());
                        line.setLength(0);
                    } else {
                        line.append((char) c);
                    }
                }
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // n counts from 0, and an index past the last line throws.
        return (String) labels.elementAt(n);
    }

    // Draws text from x, y (x == 10000 centres it on the canvas) and returns its width;
    // with g null it only measures.
    public static int drawText(Graphics g, String text, int x, int y) {
        // Every glyph takes the frame width plus spacing. With width 6 and spacing 0, "PLAY"
        // measures 24.
        int advance = font.width + fontSpacing;
        int width = text.length() * advance;
        if (x == 10000)
            x = canvas.getWidth() - width >> 1;
        for (int i = 0; g != null && i < text.length(); i++)
            font.draw(g, (fontMode == 4 ? 0 : 59) + text.charAt(i) - ' ', x + i * advance, y);
        return width;
    }

    public static void unloadAll() {
        // The font was built with new Sprite, not load, so it is not in the cache and stays
        // loaded.
        Sprite.cache.clear();
    }
}
