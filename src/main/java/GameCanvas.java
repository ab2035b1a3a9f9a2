import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas
extends Canvas
implements Runnable {
    public static final int TRANSLATED_A = GameCanvas.decode((int)20);
    public static final int TRANSLATED_B = GameCanvas.decode((int)21);
    public int drawTicks;
    private int backgroundColor;
    private int screenId;
    public Sprite[] sprites;
    private PokerGame menuScreen;
    private GameScreen gameScreen;
    private int canvasHeight;
    private int canvasWidth;
    private boolean needsInit;
    private volatile Thread renderThread;
    private long frameStartTime;
    private long lastFrameTime;
    public int offsetX;
    public int offsetY;
    private static int frameDelay = 25;
    public static byte[] translationTable;

    public GameCanvas(int n) {
        this.renderThread = null;
        this.gameScreen = null;
        this.menuScreen = null;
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
        this.screenId = n;
        this.setFullScreenMode(true);
        return;
    }

    private void dispatchKey(boolean bl, int n) {
        int n2 = 0;
        try {
            // getGameAction can throw for key codes it does not map; the action then stays 0.
            n2 = this.getGameAction(n);
        }
        catch (Exception var4_4) {}
        if (this.menuScreen != null) {
            if (bl) {
                this.menuScreen.handleKey(n, n2);
            } else {
                this.menuScreen.handleRelease(n, n2);
            }
        }
        if (this.gameScreen != null) {
            if (bl) {
                this.gameScreen.handleKey(n, n2);
            } else {
                this.gameScreen.handleRelease(n, n2);
            }
        }
    }

    protected final void hideNotify() {
        Engine.pause();
    }

    protected final void keyPressed(int n) {
        this.dispatchKey(true, n);
    }

    protected final void keyReleased(int n) {
        this.dispatchKey(false, n);
    }

    protected final void paint(Graphics graphics) {
        if (this.needsInit) {
            this.needsInit = false;
            this.canvasWidth = this.getWidth();
            this.canvasHeight = this.getHeight();
            this.sprites[0] = new Sprite(0, "/k81.hex");
            this.sprites[1] = new Sprite(32, "/k81.hex");
            this.sprites[2] = new Sprite(1024, "/k81.hex");
            this.sprites[3] = new Sprite(1056, "/k81.hex");
            this.setScreen(this.screenId);
            // Centre the fixed 176x208 play area; subtraction binds before the shift, so a 240x320
            // canvas gives offsets 32 and 56.
            this.offsetX = this.canvasWidth - 176 >> 1;
            this.offsetY = this.canvasHeight - 208 >> 1;
        }
        graphics.translate(this.offsetX, this.offsetY);
        try {
            int n = 0;
            if (this.gameScreen != null) {
                ++this.gameScreen.ticks;
            }
            if (this.gameScreen != null) {
                n = this.gameScreen.getPendingResult();
            }
            if (this.menuScreen != null) {
                n = this.menuScreen.getPendingResult();
            }
            this.setScreen(n);
            // The full background is only repainted while drawTicks is positive, so setting
            // drawTicks asks for that many redraws.
            if (this.drawTicks > 0) {
                --this.drawTicks;
                // Negative offsets undo the translation, so this clip and fill cover the whole
                // physical canvas, not just the play area.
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
            // Screens draw in play-area coordinates and are clipped to it.
            graphics.setClip(0, 0, 176, 208);
            if (this.gameScreen == null) {
                this.menuScreen.paint(graphics);
            }
            if (this.menuScreen == null) {
                this.gameScreen.paint(graphics);
            }
        }
        catch (Exception var4_5) {}
        graphics.translate(- this.offsetX, - this.offsetY);
    }

    public final void run() {
        try {
            // startLoop or stopLoop replacing renderThread ends this loop after the current frame.
            while (Thread.currentThread() == this.renderThread) {
                this.frameStartTime = System.currentTimeMillis();
                // the clock went back by more than three seconds since the last frame
                if (this.lastFrameTime != 0L && this.lastFrameTime - this.frameStartTime > 3000L) {
                    Engine.pause();
                }
                this.lastFrameTime = this.frameStartTime;
                // stopLoop may clear renderThread after the loop test, so the repaint is skipped
                // then.
                if (this.renderThread != null) {
                    this.repaint();
                    this.serviceRepaints();
                }
                // Wait for what is left of frameDelay; with 25 and a 10 ms frame this waits 15 ms,
                // and an overrun still waits 2 ms.
                long l = this.frameStartTime + frameDelay - System.currentTimeMillis();
                if (l <= 0L) {
                    l = 2L;
                }
                synchronized (this) {
                    this.wait(l);
                }
            }
            return;
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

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

    public static final int decode(int n) {
        // Loaded on first use, which happens during class initialisation through the two constants
        // above; n must be a valid table index.
        if (GameCanvas.translationTable == null) {
            GameCanvas.translationTable = Engine.loadTranslationTable();
        }
        return GameCanvas.translationTable[n];
    }

    public static final void setFrameDelay(int n) {
        GameCanvas.frameDelay = n;
    }

    protected final void setScreen(int n) {
        // 0 means no change. The old screen is dropped and resources unloaded before the new one
        // is built; 5 selects PokerGame, any other id a GameScreen.
        if (n != 0) {
            Platform.unloadAll();
            this.gameScreen = null;
            this.menuScreen = null;
            System.gc();
            GameCanvas.setFrameDelay(25);
            this.screenId = n;
            if (this.screenId == 5) {
                this.menuScreen = new PokerGame();
            } else {
                this.gameScreen = new GameScreen(this.screenId);
            }
            this.frameStartTime = System.currentTimeMillis();
        }
    }

}
