import java.io.DataInputStream;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// The MIDlet: starts the canvas on the menu (screen 3).
public class Engine extends MIDlet {
    public static Engine midlet;
    public GameCanvas gameCanvas;

    public void startApp() {
        if (gameCanvas == null) {
            midlet = this;
            Platform.load();
            gameCanvas = new GameCanvas(3);
            Platform.canvas = gameCanvas;
            Display.getDisplay(this).setCurrent(gameCanvas);
        }
        gameCanvas.startLoop();
    }

    public void pauseApp() {
        gameCanvas.stopLoop();
        pause();
    }

    public void destroyApp(boolean unconditional) {
        Platform.save();
    }

    // PokerGame, in play, shows its pause screen on the next frame.
    public static void pause() {
        Platform.stateChanged = true;
    }

    // entries 20 and 21 are the left and right soft keys' codes
    public static byte[] loadTranslationTable() {
        byte[] table = new byte[22];
        try {
            DataInputStream in = new DataInputStream(Engine.class.getResourceAsStream("/keys.bin"));
            in.readFully(table);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return table;
    }

    // the menu's EXIT
    public static void exit() {
        midlet.gameCanvas.stopLoop();
        Platform.save();
        midlet.notifyDestroyed();
    }
}
