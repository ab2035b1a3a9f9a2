import java.io.InputStream;
import java.util.Hashtable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// An image sheet. A .hex resource holds two unsigned bytes, one frame's width and height,
// then a PNG with the frames side by side, left to right.
public class Sprite {
    public static Hashtable cache = new Hashtable();
    public Image image;
    public int width;
    public int height;
    public int flags;

    public Sprite(int flags, String name) {
        this.flags = flags;
        InputStream in = Sprite.class.getResourceAsStream(name);
        if (in == null)
            return;
        try {
            width = in.read();
            height = in.read();
            image = Image.createImage(in);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // the picture of level n
    public Sprite(int flags, int n) {
        this(flags, "/k" + n + ".hex");
    }

    public static Sprite load(String name, int flags) {
        Sprite sprite = (Sprite) cache.get(flags + name);
        if (sprite == null) {
            sprite = new Sprite(flags, name);
            cache.put(flags + name, sprite);
        }
        return sprite;
    }

    public static Sprite load(int n, int flags) {
        return load("/k" + n + ".hex", flags);
    }

    // Flag 32 mirrors left to right, 1024 top to bottom; these are the transforms 2 (mirror),
    // 1 (mirror and turn by 180) and 3 (turn by 180) of drawRegion.
    public final void draw(Graphics g, int frame, int x, int y) {
        int transform = ((flags & 32) != 0 ? 2 : 0) | ((flags & 1024) != 0 ? 1 : 0);
        g.drawRegion(image, frame * width, 0, width, height, transform, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
