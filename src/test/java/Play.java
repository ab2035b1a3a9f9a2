import java.lang.reflect.Field;
import java.util.Map;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

// Starts the MIDlet Engine in MicroEmulator without a window, its render loop stopped so that
// the test owns the frames: keys go through GameCanvas.keyPressed, frames through GameCanvas.paint.
public class Play {
    public static GameCanvas canvas;
    public static Image screen;

    // the MIDlet on a width x height screen, with the game's record store emptied
    public static void launch(int width, int height) throws Exception {
        if (canvas != null && canvas.getWidth() == width && canvas.getHeight() == height) {
            restart();
        } else {
            if (canvas != null && MIDletBridge.getMIDletContext(Engine.midlet) != null)
                Engine.midlet.notifyDestroyed();
            Engine.midlet = null;
            Headless.main(new String[] {"--rms", "file", "--appclassloader", "system", "--resizableDevice", "" + width, "" + height, "Engine"});
            started(width, height);
        }
        try {
            RecordStore.deleteRecordStore("poker");
        } catch (RecordStoreNotFoundException e) {
        }
        fresh();
    }

    // the MIDlet again in the same emulator (after EXIT, or ending the one that runs), Platform
    // as a new JVM has it
    public static void restart() throws Exception {
        Engine.midlet = null;
        fresh();
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        started(canvas.getWidth(), canvas.getHeight());
    }

    static void fresh() {
        Platform.startLevel = 1;
        Platform.bet = 5;
        Platform.credits = 50;
        Platform.stateChanged = false;
        Layout.debugEnabled = false;
    }

    // waits for startApp to start the render loop, then stops it
    static void started(int width, int height) throws Exception {
        for (int i = 0; i < 500 && (Engine.midlet == null || Engine.midlet.gameCanvas == null); i++)
            Thread.sleep(10);
        canvas = Engine.midlet.gameCanvas;
        for (int i = 0; i < 500 && field("renderThread") == null; i++)
            Thread.sleep(10);
        Thread loop = (Thread) field("renderThread");
        canvas.stopLoop();
        loop.join();
        for (int i = 0; i < 500 && !idle(); i++)
            Thread.sleep(10);
        screen = Image.createImage(width, height);
        frame();
    }

    // true when the emulator's event thread, which paints the frames the loop asks for, waits for work
    static boolean idle() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            StackTraceElement[] stack = thread.getValue();
            if (thread.getKey().getName().equals("event-thread") && (thread.getKey().getState() != Thread.State.WAITING
                    || stack.length < 3 || !stack[2].getClassName().endsWith("EventDispatcher")))
                return false;
        }
        return true;
    }

    static Object field(String name) throws Exception {
        Field field = GameCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(canvas);
    }

    public static void frame() {
        canvas.paint(screen.getGraphics());
    }

    public static void key(int code) {
        canvas.keyPressed(code);
        canvas.keyReleased(code);
        frame();
    }

    public static void action(int gameAction) {
        key(canvas.getKeyCode(gameAction));
    }

    public static int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    // the PokerGame on the canvas, null while the menu shows
    public static PokerGame game() throws Exception {
        return (PokerGame) field("pokerGame");
    }

    // from the menu into play: PLAY, then FIRE on the first frame
    public static PokerGame play() throws Exception {
        action(Canvas.FIRE);
        action(Canvas.FIRE);
        frame();
        return game();
    }

    // FIRE on DEAL, from the bet counter
    public static void deal(PokerGame game) {
        action(Canvas.UP);
        action(Canvas.FIRE);
        settle(game);
    }

    // draws with no card turned down from the hand given
    public static void draw(PokerGame game, int[] cards) {
        for (int i = 0; i < 5; i++)
            game.cards[i] = (byte) cards[i];
        action(Canvas.DOWN);
        action(Canvas.FIRE);
        settle(game);
    }

    // frames, with the animations' deadlines passed, until the game waits for a key
    public static void settle(PokerGame game) {
        for (int i = 0; i < 100; i++) {
            game.deadline = 0;
            frame();
            int phase = game.phase;
            if (game.screenState != 2 || phase == 0 || phase == 2 || phase == 5 || phase == 10)
                return;
        }
    }
}
