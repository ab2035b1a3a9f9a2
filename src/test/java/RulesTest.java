/*
 * Checks the rules that JobsTest's flows rest on: hand scoring, moving between options, the bet's
 * credit limit and text layout. Each test starts in play on a fresh 176 x 208 screen.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import org.junit.Before;
import org.junit.Test;

// The rules that the jobs rest on.
public class RulesTest {
    PokerGame game;

    @Before
    public void start() throws Exception {
        Play.launch(176, 208);
        game = Play.play();
    }

    @Test
    public void evaluateHandScoresEachHandClass() {
        // five cards (suit * 13 + rank, rank 0 a two, 12 an ace), then the hand's class
        int[][] hands = {
            {8, 9, 10, 11, 12, 1}, {7, 8, 9, 10, 11, 2}, {12, 0, 1, 2, 3, 2},
            {5, 18, 31, 44, 0, 3}, {5, 18, 31, 0, 13, 4}, {0, 2, 4, 6, 8, 5},
            {0, 14, 28, 42, 4, 6}, {12, 13, 27, 41, 3, 6}, {5, 18, 31, 0, 14, 7},
            {5, 18, 0, 13, 30, 8}, {9, 22, 0, 14, 30, 9}, {8, 21, 0, 14, 30, 0},
            {0, 14, 28, 42, 11, 0}};
        // Row classes: 1 royal flush, 2 straight flush (ace-low 12,0,1,2,3 too), 3 four of a kind,
        // 4 full house, 5 flush, 6 straight (ace-low too), 7 three of a kind, 8 two pair, 9 jacks.
        // Class 0 covers tens or two-three-four-five-king.
        for (int h = 0; h < hands.length; h++) {
            byte[] cards = new byte[5];
            for (int i = 0; i < 5; i++)
                cards[i] = (byte) hands[h][i];
            assertEquals("hand " + h, hands[h][5], game.evaluateHand(cards));
        }
    }

    @Test
    public void transitionsWrapAndRememberTheCard() {
        // In phase 2, direction 3 wraps 9 to 5 and direction 2 wraps 5 to 9. From card option 7,
        // direction 1 goes to 2, and direction 0 from 2 returns to 7.
        game.phase = 2;
        game.option = 9;
        assertEquals(5, game.findTransition(3));
        game.option = 5;
        assertEquals(9, game.findTransition(2));
        game.option = 7;
        assertEquals(2, game.findTransition(1));
        game.option = 2;
        assertEquals(7, game.findTransition(0));
        game.phase = 10;
        game.option = 9;
        // In phase 10 the wrap from 9 lands on 6, not 5.
        assertEquals(6, game.findTransition(3));
        game.phase = 0;
        game.option = 2;
        // Direction 2 from option 2 in phase 0 leaves the option unchanged.
        assertEquals(2, game.findTransition(2));
    }

    @Test
    public void betStaysWithinCredits() {
        game.credits = 30;
        for (int i = 0; i < 6; i++)
            Play.action(Canvas.RIGHT);
        // With 30 credits the bet stops at 30, though six steps would reach 35.
        assertEquals(30, game.bet);
        Play.action(Canvas.LEFT);
        Play.action(Canvas.LEFT);
        Play.deal(game);
        Play.draw(game, new int[] {0, 14, 28, 42, 11});
        // Two LEFT presses leave a bet of 20, and the lost hand leaves 10 credits, so the bet
        // drops to 10 to match.
        assertEquals(10, game.credits);
        assertEquals(10, game.bet);
    }

    @Test
    public void drawTextMeasuresCentresAndAlignsThePaytable() {
        // Four glyphs of 6 measure 24, and with g null nothing is drawn.
        assertEquals(24, Platform.drawText(null, "PLAY", 0, 0));
        Graphics g = Play.screen.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        // "AB" starts at (176 - 12) / 2 = 82: column 81 stays black, 82 is lit, and 93, the last
        // column of B's cell, is blank.
        assertEquals(12, Platform.drawText(g, "AB", 10000, 0));
        assertEquals(0, Play.pixel(81, 0));
        assertEquals(0xffffff, Play.pixel(82, 0));
        assertEquals(0, Play.pixel(93, 0));
        Play.key(GameCanvas.TRANSLATED_B);
        // Paytable rows 0 and 8 on the pause screen both end at column 145, with grey at 146.
        for (int row = 0; row < 9; row += 8) {
            assertEquals(0xffff80, Play.pixel(145, 55 + row * 10));
            assertEquals(0x606060, Play.pixel(146, 55 + row * 10));
        }
    }
}
