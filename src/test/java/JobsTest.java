/*
 * Runs the game end to end through Play: each test presses keys and paints frames on a headless
 * emulator, then checks PokerGame's fields and screen pixels. The @Before launch gives each test a
 * 176 x 208 screen, an emptied record store and Platform's defaults of level 1, bet 5 and 50
 * credits, so tests do not depend on one another. Hands are fixed by writing game.cards before a
 * draw, so scoring is checked on known cards rather than random deals.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.Before;
import org.junit.Test;

// One test for each of the game's jobs, driven through the MIDlet as a player drives it.
public class JobsTest {
    PokerGame game;

    @Before
    public void start() throws Exception {
        Play.launch(176, 208);
    }

    // true where a centred label's first glyph stands at y
    static boolean label(int n, int y) {
        // Glyphs are 6 wide here, so a centred label starts at (176 - 6 * length) / 2. "PLAY"
        // starts at 76, and the probe is one pixel in and one down from there.
        return Play.pixel((176 - Platform.label(n).length() * 6) / 2 + 1, y + 1) == 0xffffff;
    }

    void deal() throws Exception {
        game = Play.play();
        Play.deal(game);
    }

    void draw(int[] cards) {
        Play.draw(game, cards);
    }

    /**
     * Each card is one byte code, so five distinct values mean no card was dealt twice.
     */
    void assertDistinct() {
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < i; j++)
                assertNotEquals(game.cards[j], game.cards[i]);
        }
    }

    // a pair of aces: wins the bet of 5
    void win() throws Exception {
        deal();
        // Codes 12 and 25 are aces (rank 12) in suits 0 and 1. The pair pays once the bet, a win
        // of 5.
        draw(new int[] {12, 25, 0, 16, 31});
    }

    @Test
    public void startOpensTheMenuThenTheGame() throws Exception {
        assertNull(Play.game());
        Play.action(Canvas.FIRE);
        game = Play.game();
        assertEquals(0, game.screenState);
        // The three labels are 14 pixels apart, Layout's line height plus gap.
        assertTrue(label(10, 85) && label(11, 99) && label(6, 113));
        Play.frame();
        // On the next frame label 6 is hidden while the test still expects the others drawn.
        assertFalse(label(6, 113));
        Play.action(Canvas.FIRE);
        Play.frame();
        assertEquals(2, game.screenState);
        assertEquals(1, game.option);
    }

    @Test
    public void betMovesByFiveBetweenFiveAndFifty() throws Exception {
        game = Play.play();
        Play.action(Canvas.LEFT);
        assertEquals(5, game.bet);
        Play.action(Canvas.RIGHT);
        assertEquals(10, game.bet);
        // Ten more steps would reach 60, but the bet holds at 50.
        for (int i = 0; i < 10; i++)
            Play.action(Canvas.RIGHT);
        assertEquals(50, game.bet);
    }

    @Test
    public void dealTakesTheBetAndDealsFiveDistinctCards() throws Exception {
        deal();
        // The bet of 5 leaves the 50 credits at deal time, not at the draw.
        assertEquals(45, game.credits);
        assertEquals(2, game.phase);
        for (int i = 0; i < 5; i++)
            assertFalse(game.faceDown[i]);
        assertDistinct();
    }

    @Test
    public void drawReplacesTurnedDownCardsAndScoresTheHand() throws Exception {
        deal();
        byte[] kept = {9, 22, 26, 42, 7};
        // Overwriting the dealt cards fixes which values must survive the draw.
        System.arraycopy(kept, 0, game.cards, 0, 5);
        // Three LEFT presses reach options 9, 8 and 7. Option o stands for card o - 5, so FIRE
        // turns down cards 4, 3 and 2.
        for (int option = 9; option > 6; option--) {
            Play.action(Canvas.LEFT);
            assertEquals(option, game.option);
            Play.action(Canvas.FIRE);
            assertTrue(game.faceDown[option - 5]);
        }
        Play.action(Canvas.DOWN);
        assertEquals(2, game.option);
        Play.action(Canvas.FIRE);
        Play.settle(game);
        assertEquals(kept[0], game.cards[0]);
        assertEquals(kept[1], game.cards[1]);
        // The replaced cards are only required to differ as a group, not each one.
        assertFalse(kept[2] == game.cards[2] && kept[3] == game.cards[3] && kept[4] == game.cards[4]);
        assertDistinct();
        int hand = game.evaluateHand(game.cards);
        assertEquals(5, game.phase);
        // handNames is indexed from class 1, while payouts is indexed by the class itself; the win
        // is the payout times the bet of 5.
        assertEquals(PokerGame.handNames[hand - 1], game.message);
        assertEquals(PokerGame.payouts[hand] * 5, game.winAmount);
    }

    @Test
    public void collectCountsTheWinIntoCredits() throws Exception {
        win();
        // After a win, option 3 is collect. FIRE returns to phase 0, and credits go from 45 + 5 to
        // 50.
        assertEquals(3, game.option);
        Play.action(Canvas.FIRE);
        Play.settle(game);
        assertEquals(0, game.phase);
        assertEquals(50, game.credits);
    }

    @Test
    public void doubleUpDoublesOnHigherOrEqualAndLosesOnLower() throws Exception {
        win();
        // Each row gives the shown card, the card to beat, and the win expected (0 for a loss).
        // Rank 5 against rank 9 doubles 5 to 10, 9 against an equal 9 doubles to 20, and an ace
        // against a two loses.
        int[][] rounds = {{5, 22, 10}, {9, 35, 20}, {12, 13, 0}};
        for (int r = 0; r < 3; r++) {
            // LEFT from collect reaches double up. In phase 10 card 0 is face up, the rest face
            // down, and option 6 stands for card 1.
            Play.action(Canvas.LEFT);
            Play.action(Canvas.FIRE);
            Play.settle(game);
            assertEquals(10, game.phase);
            assertEquals(6, game.option);
            assertFalse(game.faceDown[0]);
            assertTrue(game.faceDown[1] && game.faceDown[4]);
            game.cards[0] = (byte) rounds[r][0];
            game.cards[1] = (byte) rounds[r][1];
            Play.action(Canvas.FIRE);
            Play.settle(game);
            assertEquals(rounds[r][2] == 0 ? 0 : 5, game.phase);
            if (rounds[r][2] > 0)
                assertEquals(rounds[r][2], game.winAmount);
        }
        // The whole win was risked and lost before any collect, so credits stay at the 45 left
        // after the deal.
        assertEquals(45, game.credits);
    }

    @Test
    public void buyingALevelShowsItsScreensThenPlaysOnIt() throws Exception {
        game = Play.play();
        Play.action(Canvas.DOWN);
        Play.action(Canvas.FIRE);
        assertEquals("NOT ENOUGH", game.message);
        // 400 credits leave 100 after buying, so this level costs 300, and the next is priced 600.
        game.credits = 400;
        Play.action(Canvas.FIRE);
        assertEquals(4, game.screenState);
        assertEquals(100, game.credits);
        assertEquals(2, Platform.startLevel);
        Play.frame();
        assertTrue(label(7, 92));
        Play.action(Canvas.FIRE);
        // Each FIRE steps to the next level screen; the corner pixel's colour tells them apart.
        assertEquals(0x182432, Play.pixel(0, 0));
        Play.action(Canvas.FIRE);
        assertTrue(label(9, 94));
        Play.frame();
        Play.frame();
        assertEquals(2, game.screenState);
        assertEquals(600, game.levelPrice);
        assertEquals(0x202834, Play.pixel(0, 0));
    }

    @Test
    public void softKeysHidingAndPausingShowThePauseScreen() throws Exception {
        game = Play.play();
        // Soft key B opens the pause screen (3) over grey. The pixel at 2,199 changes on each
        // frame.
        Play.key(GameCanvas.TRANSLATED_B);
        assertEquals(3, game.screenState);
        assertEquals(0x606060, Play.pixel(0, 50));
        boolean shown = Play.pixel(2, 199) == 0xffffff;
        Play.frame();
        assertTrue(shown != (Play.pixel(2, 199) == 0xffffff));
        Play.key(GameCanvas.TRANSLATED_A);
        assertEquals(2, game.screenState);
        // Losing visibility and pauseApp both bring the pause screen on the next frame. pauseApp
        // gets there through Engine.pause setting Platform.stateChanged.
        Play.canvas.hideNotify();
        Play.frame();
        assertEquals(3, game.screenState);
        Play.key(GameCanvas.TRANSLATED_A);
        Engine.midlet.pauseApp();
        Play.frame();
        assertEquals(3, game.screenState);
    }

    @Test
    public void menuSavesAndPlayReturnsAndExitEnds() throws Exception {
        game = Play.play();
        // B twice leaves to the menu (game null) with the raised bet of 10 kept in Platform. PLAY
        // then brings that bet back into the game.
        Play.action(Canvas.RIGHT);
        Play.key(GameCanvas.TRANSLATED_B);
        Play.key(GameCanvas.TRANSLATED_B);
        assertNull(Play.game());
        assertEquals(10, Platform.bet);
        Play.action(Canvas.FIRE);
        assertEquals(10, Play.game().bet);
        Play.key(GameCanvas.TRANSLATED_B);
        Play.key(GameCanvas.TRANSLATED_B);
        // DOWN then FIRE chooses EXIT, after which the emulator holds no context for the MIDlet.
        Play.action(Canvas.DOWN);
        Play.action(Canvas.FIRE);
        assertNull(org.microemu.MIDletBridge.getMIDletContext(Engine.midlet));
    }

    @Test
    public void gameOverResetsAndStartsAgain() throws Exception {
        // A bet of 10 from 10 credits leaves 0, so losing this hand (class 0) means game over (8),
        // which resets Platform to bet 5 and 50 credits.
        Platform.bet = 10;
        Platform.credits = 10;
        deal();
        draw(new int[] {0, 14, 28, 42, 11});
        assertEquals(8, game.screenState);
        assertEquals(5, Platform.bet);
        assertEquals(50, Platform.credits);
        Play.frame();
        assertTrue(label(8, 92));
        Play.action(Canvas.FIRE);
        Play.frame();
        assertEquals(0, game.screenState);
        assertEquals(50, game.credits);
        assertEquals(5, game.bet);
    }

    @Test
    public void progressComesBackOnTheNextStart() throws Exception {
        game = Play.play();
        Play.action(Canvas.RIGHT);
        game.credits = 400;
        Play.action(Canvas.DOWN);
        Play.action(Canvas.FIRE);
        for (int i = 0; i < 4; i++)
            Play.action(Canvas.FIRE);
        Play.key(GameCanvas.TRANSLATED_B);
        Play.key(GameCanvas.TRANSLATED_B);
        Play.action(Canvas.DOWN);
        Play.action(Canvas.FIRE);
        // restart puts Platform back to its defaults first, so level, bet and credits can return
        // only from the record store through load.
        Play.restart();
        game = Play.play();
        assertEquals(2, game.level);
        assertEquals(10, game.bet);
        assertEquals(100, game.credits);
    }

    @Test
    public void aBiggerScreenCentresThePlayAreaInTheMirroredBorder() throws Exception {
        // The 176 x 208 play area is centred at offset (240 - 176) / 2 = 32 and (320 - 208) / 2 =
        // 56. So x 31 is border fill and x 32 is the play area's black.
        Play.launch(240, 320);
        Play.canvas.drawTicks = 1;
        Play.frame();
        int corner = 0x8080c0, fill = 0x303060;
        assertEquals(corner, Play.pixel(5, 5));
        assertEquals(corner, Play.pixel(235, 5));
        assertEquals(corner, Play.pixel(5, 315));
        assertEquals(corner, Play.pixel(235, 315));
        assertEquals(fill, Play.pixel(140, 30));
        assertEquals(fill, Play.pixel(5, 180));
        assertEquals(fill, Play.pixel(31, 100));
        assertEquals(0, Play.pixel(32, 100));
    }

    @Test
    public void starKeySkipsALevelOnlyInDebug() throws Exception {
        game = Play.play();
        // Without debug, star leaves level 1. With debug, it moves to level 2 and opens the level
        // screen (4) while credits stay at 50.
        Play.key(Canvas.KEY_STAR);
        assertEquals(1, game.level);
        Layout.debugEnabled = true;
        Play.key(Canvas.KEY_STAR);
        assertEquals(2, game.level);
        assertEquals(4, game.screenState);
        assertEquals(50, game.credits);
    }
}
