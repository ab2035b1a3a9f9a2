/*
 * Runs a full-screen game canvas whose render thread repaints at a fixed frame delay. In each
 * paint it asks the active screen for a pending screen id and switches to that screen. At most one
 * of a poker game (screen id 5) or a generic game screen is active, and key presses and releases
 * go to whichever is non-null. The first paint measures the canvas, loads four background sprites
 * and centres a 176 by 208 play area through offsetX and offsetY. startLoop and stopLoop control
 * the loop through the shared renderThread field.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas
extends Canvas
implements Runnable {
    /**
     * Both constants call translateKey during class initialisation, so the translation table is
     * loaded before any instance exists.
     */
    public static final int TRANSLATED_A = GameCanvas.translateKey(20);
    public static final int TRANSLATED_B = GameCanvas.translateKey(21);
    /**
     * Counts the paints that still redraw the background; it starts at 1 so the first paint fills
     * it.
     */
    public int drawTicks;
    private int backgroundColor;
    private int screenId;
    public Sprite[] sprites;
    private PokerGame pokerGame;
    private GameScreen gameScreen;
    private int canvasHeight;
    private int canvasWidth;
    private boolean needsInit;
    private volatile Thread renderThread;
    private long frameStartTime;
    private long lastFrameTime;
    public int offsetX;
    public int offsetY;
    /**
     * Milliseconds each loop iteration aims to take; it is static, so all canvases share it, and
     * every screen change resets it to 25.
     */
    private static int frameDelay = 25;
    public static byte[] translationTable;

    public GameCanvas(int screenId) {
        this.renderThread = null;
        this.gameScreen = null;
        this.pokerGame = null;
        this.frameStartTime = 0L;
        this.lastFrameTime = 0L;
        this.needsInit = true;
        this.canvasWidth = 0;
        this.canvasHeight = 0;
        this.backgroundColor = 0;
        this.drawTicks = 1;
        this.offsetX = 0;
        this.offsetY = 0;
        this.sprites = new Sprite[4];
        this.screenId = screenId;
        this.setFullScreenMode(true);
    }

    /**
     * If getGameAction throws, the action stays 0 and the raw key code is still passed on.
     */
    private void dispatchKey(boolean pressed, int keyCode) {
        int action = 0;
        try {
            action = this.getGameAction(keyCode);
        }
        catch (Exception e) {}
        if (this.pokerGame != null) {
            if (pressed) {
                this.pokerGame.handleKey(keyCode, action);
            } else {
                this.pokerGame.handleRelease(keyCode, action);
            }
        }
        if (this.gameScreen != null) {
            if (pressed) {
                this.gameScreen.handleKey(keyCode, action);
            } else {
                this.gameScreen.handleRelease(keyCode, action);
            }
        }
    }

    protected final void hideNotify() {
        Engine.pause();
    }

    protected final void keyPressed(int keyCode) {
        this.dispatchKey(true, keyCode);
    }

    protected final void keyReleased(int keyCode) {
        this.dispatchKey(false, keyCode);
    }

    protected final void paint(Graphics graphics) {
        // Setup waits for the first paint, and getWidth and getHeight are read only here.
        if (this.needsInit) {
            this.needsInit = false;
            this.canvasWidth = this.getWidth();
            this.canvasHeight = this.getHeight();
            this.sprites[0] = new Sprite(0, "/k81.hex");
            this.sprites[1] = new Sprite(32, "/k81.hex");
            this.sprites[2] = new Sprite(1024, "/k81.hex");
            this.sprites[3] = new Sprite(1056, "/k81.hex");
            this.setScreen(this.screenId);
            // On a 240 by 320 canvas, offsetX = (240 - 176) >> 1 = 32 and offsetY = (320 - 208) >>
            // 1 = 56, so drawing at -32, -56 reaches the canvas corner.
            this.offsetX = this.canvasWidth - 176 >> 1;
            this.offsetY = this.canvasHeight - 208 >> 1;
        }
        graphics.translate(this.offsetX, this.offsetY);
        try {
            int next = 0;
            if (this.gameScreen != null) {
                ++this.gameScreen.ticks;
            }
            if (this.gameScreen != null) {
                next = this.gameScreen.getPendingResult();
            }
            // When a poker game is active, its result overwrites any screen result; setScreen
            // ignores 0, so a 0 result keeps the current screen.
            if (this.pokerGame != null) {
                next = this.pokerGame.getPendingResult();
            }
            this.setScreen(next);
            if (this.drawTicks > 0) {
                --this.drawTicks;
                // Clip and fill are given in translated coordinates, so negating the offsets
                // covers the whole physical canvas, and the fill adds 128 of margin.
                graphics.setClip(- this.offsetX, - this.offsetY, this.canvasWidth, this.canvasHeight);
                graphics.setColor(this.backgroundColor);
                graphics.fillRect(- this.offsetX, - this.offsetY, this.canvasWidth + 128, this.canvasHeight + 128);
                if (this.sprites[0].image != null) {
                    this.sprites[0].draw(graphics, 0, -32, -56);
                    this.sprites[0].draw(graphics, 1, -32, -56);
                    this.sprites[1].draw(graphics, 0, 88, -56);
                    this.sprites[1].draw(graphics, 1, 88, -56);
                    this.sprites[2].draw(graphics, 0, -32, 104);
                    this.sprites[2].draw(graphics, 1, -32, 104);
                    this.sprites[3].draw(graphics, 0, 88, 104);
                    this.sprites[3].draw(graphics, 1, 88, 104);
                }
            }
            // From here the active screen draws inside the 176 by 208 window at the translated
            // origin.
            graphics.setClip(0, 0, 176, 208);
            if (this.gameScreen == null) {
                this.pokerGame.paint(graphics);
            }
            if (this.pokerGame == null) {
                this.gameScreen.paint(graphics);
            }
        }
        catch (Exception e) {}
        // Undoing the translation lets the next paint start from the untranslated origin.
        graphics.translate(- this.offsetX, - this.offsetY);
    }

    public final void run() {
        try {
            // The loop ends once stopLoop clears renderThread or startLoop replaces it with a new
            // thread.
            while (Thread.currentThread() == this.renderThread) {
                this.frameStartTime = System.currentTimeMillis();
                // the clock went back by more than three seconds since the last frame
                if (this.lastFrameTime != 0L && this.lastFrameTime - this.frameStartTime > 3000L) {
                    Engine.pause();
                }
                this.lastFrameTime = this.frameStartTime;
                if (this.renderThread != null) {
                    this.repaint();
                    this.serviceRepaints();
                }
                // With a frame start of 1000, a delay of 25 and painting done at 1010, the thread
                // waits 15 ms; an overrun still waits 2 ms.
                long remaining = this.frameStartTime + frameDelay - System.currentTimeMillis();
                if (remaining <= 0L) {
                    remaining = 2L;
                }
                synchronized (this) {
                    // wait needs this object's monitor and releases it while waiting.
                    this.wait(remaining);
                }
            }
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * A previous thread sees a different renderThread at its next check and leaves its loop.
     */
    public final synchronized void startLoop() {
        this.renderThread = new Thread(this);
        this.renderThread.start();
    }

    public final synchronized void stopLoop() {
        this.renderThread = null;
    }

    public static final int getFrameDelay() {
        return frameDelay;
    }

    public static final int translateKey(int index) {
        // Loaded on first use, which happens during class initialisation through the two constants
        // above; index must be a valid table index.
        if (GameCanvas.translationTable == null) {
            GameCanvas.translationTable = Engine.loadTranslationTable();
        }
        return GameCanvas.translationTable[index];
    }

    public static final void setFrameDelay(int delay) {
        GameCanvas.frameDelay = delay;
    }

    /**
     * An id of 0 means no change. Otherwise everything is unloaded, both screen references are
     * cleared and garbage collection is requested before the new screen is built.
     */
    protected final void setScreen(int id) {
        if (id != 0) {
            Platform.unloadAll();
            this.gameScreen = null;
            this.pokerGame = null;
            System.gc();
            GameCanvas.setFrameDelay(25);
            this.screenId = id;
            if (this.screenId == 5) {
                this.pokerGame = new PokerGame();
            } else {
                this.gameScreen = new GameScreen(this.screenId);
            }
            // setScreen runs inside paint, so the loop's remaining time is measured from here, and
            // after a switch the loop waits a full delay once construction ends.
            this.frameStartTime = System.currentTimeMillis();
        }
    }

}
