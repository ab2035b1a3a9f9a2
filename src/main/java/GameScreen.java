/*
 * Menu logic: UP and DOWN toggle between two items, and FIRE or the A key either records 5 as the
 * pending result or ends the MIDlet.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// The menu: PLAY (label 1) opens PokerGame (screen 5), EXIT (label 2) ends the MIDlet.
public class GameScreen {
    public int ticks;
    public int choice;
    public int nextScreen;

    public GameScreen(int id) {
    }

    public final int getPendingResult() {
        return nextScreen;
    }

    public final void handleKey(int key, int action) {
        if (action == Canvas.UP || action == Canvas.DOWN) {
            // With just two items, 1 - choice flips 0 and 1 whichever of UP or DOWN is pressed.
            choice = 1 - choice;
        } else if (action == Canvas.FIRE || key == GameCanvas.TRANSLATED_A) {
            if (choice == 0)
                nextScreen = 5;
            else
                Engine.exit();
        }
    }

    public final void handleRelease(int key, int action) {
    }

    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        for (int i = 0; i < 2; i++) {
            // While bit 4 of ticks is set, the selected row is skipped, so it blinks 16 ticks on
            // and 16 off; rows sit at y 94 and 108.
            if (i != choice || (ticks & 16) == 0)
                Platform.drawText(g, Platform.label(1 + i), 10000, 94 + i * (Layout.lineHeight + Layout.gap));
        }
    }
}
