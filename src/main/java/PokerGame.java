/*
 * Runs a five-card draw poker game with a double-up round, level purchases and a pause paytable,
 * driven by a canvas that calls handleKey for input and paint for each frame. Two state variables
 * steer everything: screenState picks the screen (title, play, pause, level bought, loading, game
 * over) and phase steps a round through dealing, holding, drawing, scoring and doubling. While
 * screenState is 2, each paint calls updateAnimation, which advances phase on timers kept in
 * deadline and dealCount. Arrow keys move option, the highlighted control, through the transitions
 * table, and fire acts on the current option. Platform holds the persisted credits, bet and level,
 * and Platform.save is called on reset, on level purchase and when leaving through the menu.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PokerGame
{
    /**
     * Set to 3 by openMenu and read back through getPendingResult.
     */
    public int nextScreen = 0;
    
    /**
     * Instance field initializers run before this body, so level and the arrays are ready when
     * initialize reads them.
     */
    public PokerGame() {
        initialize(true);
    }


    /**
     * Read from Platform.canvas when the class is initialized, so the canvas must exist before
     * PokerGame is first used.
     */
    public static final int screenWidth = Platform.canvas.getWidth();
    public static final int screenHeight = Platform.canvas.getHeight();
    /**
     * 2 on screens taller than 130 pixels, else 1; added to the vertical spacing in paintGame.
     */
    public static final int scale = screenHeight > 130 ? 2 : 1;
    public int level = Platform.startLevel;

    public boolean inputLocked;
    public Sprite backdropSprite = null;
    public Sprite currentBackdrop = null;

	
    public static final String[] handNames =
    {
	"ROYAL FLUSH",
	"STRAIGHT FLUSH",
	"FOUR OF A KIND",
	"FULLHOUSE",
	"FLUSH",
	"STRAIGHT",
	"THREE OF A KIND",
	"TWO PAIR",
	"JACKS OR BETTER"
    };
    public static final int tableHeight = (handNames.length * Layout.lineHeight);
    /**
     * Centers the 118-pixel-wide paytable; paintPaytable right-aligns the payouts against that
     * same width.
     */
    public static final int listX = (screenWidth - 118) >> 1;
    public static final int listY = (screenHeight - tableHeight - Layout.lineHeight) >> 1;
    /**
     * Bet multipliers indexed by evaluateHand's result; index 0 means no win, and index n pairs
     * with handNames[n - 1]. Example: a full house returns 4 and pays 25 times the bet.
     */
    public static final int payouts[] = {0, 250, 100, 50, 25, 10, 5, 4, 3, 1};
    /**
     * Milliseconds the win takes to count off in phase 13, indexed by speedIndex; better hands
     * (lower indices) count longer.
     */
    public static final long countDurations[] = {0, 5000, 4000, 3000, 2000, 1500, 1000, 1000, 500, 500};
    /**
     * Rank bit masks of every run of five: bits 0-4 shifted up one at a time to bits 8-12, plus
     * 4111 (bits 0-3 and 12), which lets rank 12 also sit below rank 0. 7936, the top run, is what
     * evaluateHand treats as a royal flush.
     */
    public static final short[] straightMasks = {4111, 31, 62, 124, 248, 496, 992, 1984, 3968, 7936};
    // Rows of: phase, current option, direction, next option.
    // Next option 11 remembers the current option, 12 restores the remembered one.
    public static final byte[] transitions =
    {
		0, 1, 0, 2, 
		0, 2, 1, 1, 
		0, 10, 0, 1, 
		0, 1, 1, 10, 
		2, 2, 0, 12, 
		2, 5, 1, 11, 
		2, 6, 1, 11, 
		2, 7, 1, 11, 
		2, 8, 1, 11, 
		2, 9, 1, 11, 
		2, 5, 3, 6, 
		2, 6, 3, 7, 
		2, 7, 3, 8, 
		2, 8, 3, 9, 
		2, 9, 3, 5, 
		2, 5, 2, 9, 
		2, 6, 2, 5, 
		2, 7, 2, 6, 
		2, 8, 2, 7, 
		2, 9, 2, 8, 
		10, 6, 3, 7, 
		10, 7, 3, 8, 
		10, 8, 3, 9, 
		10, 9, 3, 6, 
		10, 6, 2, 9, 
		10, 7, 2, 6, 
		10, 8, 2, 7, 
		10, 9, 2, 8, 
		5, 3, 2, 4, 
		5, 4, 3, 3, 
		0, 0, 0, 0
    };

    /**
     * Price of the next level, indexed by level - 1; initialize clamps higher levels to the last
     * price.
     */
    public static final int[] levelPrices =
    {
		300, 600, 1000, 1500, 2000, 2500, 3000, 4000, 5000, 6000, 7500, 10000, 15000, 20000, 25000, 35000, 50000, 100000, 250000, 1000000
    };
    public int levelPrice;

    public Sprite cardFaces = null;
    public Sprite cardFrames = null;
    public Sprite cursorSprite = null;
    public Sprite digitSprite = null;
    public Sprite counterIcons = null;
    public Sprite dealButton = null;
    public Sprite choiceButton = null;
    public Sprite levelPicture;
    public Sprite labelSprite = null;

    /**
     * Values 0-51: value / 13 is the suit, also used as the card frame, and value % 13 the rank.
     */
    public byte cards[] = new byte[5];
    /**
     * True shows the back; while holding, a face-down card is one that dealCards(false) will
     * replace.
     */
    public boolean[] faceDown = new boolean[5];
    /**
     * Values shown while phase 13 counts the win into the credits.
     */
    public int displayedWin;
    public int displayedTotal;
    public int credits;
    public int bet;
    public int winAmount;

    public long lastTime;
    public int screenState;
    public int savedScreenState;
    public int savedFrameDelay;
    public boolean blinkOn;
    public long blinkElapsed;
    public int lastOption;
    public int lastPhase;
    public byte option;
    /**
     * Index into countDurations; set to the hand type on a win and lowered by one per won
     * double-up while above 2.
     */
    public int speedIndex;

    public int phase;
    /**
     * Time in milliseconds after which the next timed step in updateAnimation may run.
     */
    public long deadline;
    /**
     * Which of the five cards advanceCardStep handles next.
     */
    public int dealCount;


    /**
     * Set by initialize so paintGame refills the one-pixel buffer from the new backdrop.
     */
    public boolean needsBuffer;

    /**
     * Copies of what was last drawn; paintGame and paintCounter redraw only entries that differ
     * unless repaintAll is set.
     */
    public int[] drawnFrames = new int[5];
    public int[] lastCards = new int[5];
    public boolean[] drawnCursors = new boolean[5];
    public int[] drawnIcons = new int[3];
    public int[] drawnValues = new int[3];
    public boolean[] drawnVisible = new boolean[3];
    public int[] payoutWidths;
    public String statusLeft;
    public String loadingText;
    public String gameOverText;
    public String statusRight;
    public String footer;
    public String helpText;
    public String levelBoughtText;
    public String subtitleText;
    public String titleText;

    /**
     * Forces a full redraw, backdrop included, on the next paintGame, which clears it at its end.
     */
    public boolean repaintAll = true;
    /**
     * One pixel wide and as tall as a choice button; holds the backdrop column that paintGame
     * draws into the gap between the two choice buttons.
     */
    public static Image buffer;
    public static Graphics bufferGraphics;

    public String message = null;
    /**
     * Width of the card row (five card widths plus four 1-pixel gaps), computed on first paint and
     * reused as the counter width.
     */
    public static int valueWidth = 0;

    /**
     * Returns false if card already sits in a slot before index; slots from index on are not
     * checked.
     */
    public final boolean isDistinct(byte card, int index) {
		for (int i = 0; i < index; i++) {
			if (cards[i] == card)
				return false;
		}
		return true;
	}

    /**
     * Ends a round without a payout. The bet is clamped so the next deal can't take more than is
     * left; with no credits phase 15 makes the next update reset the game, otherwise phase 0
     * returns to the deal button (option 2).
     */
    public final void finishRound(long now) {
		if (bet > credits)
			bet = credits;
		if (credits == 0) {
			phase = 15;
			option = 0;
		} else {
			phase = 0;
			option = 2;
		}
	}

    /**
     * A mask built from a hand with a repeated rank has fewer than five bits, so it never matches.
     */
    public final boolean isStraight(int mask) {
		for (int i = 0; i < straightMasks.length; i++) {
			if (mask == straightMasks[i])
				return true;
		}
		return false;
	}

    /**
     * Returns 1-9 (the handNames index plus one) or 0 for no paying hand; checks run from best to
     * worst, so the first match wins. Each card sets its rank bit in its suit's mask, so one suit
     * mask equal to a straight mask is a straight flush. Example: rank indices 10, 10, 2, 4, 6 in
     * mixed suits give one pair above 8, so the result is 9, paying once the bet.
     */
    public final int evaluateHand(byte[] cards) {
		short[] suitMask = new short[4];
		byte[] suitCount = new byte[4];
		byte[] rankCount = new byte[13];
		int pairs = 0;
		int threes = 0;
		int jacks = 0;
		for (int i = 0; i < 5; i++) {
			byte card = cards[i];
			// Card values must be 0-51, or these indices run past the arrays.
			int suit = card / 13;
			int rank = card % 13;
			rankCount[rank]++;
			suitMask[suit] |= 1 << rank;
			suitCount[suit]++;
		}
		for (int i = 0; i < 4; i++) {
			if (isStraight(suitMask[i])) {
				if (suitMask[i] == 7936)
					return 1;
				else
					return 2;
			}
		}
		for (int i = 0; i < 13; i++) {
			if (rankCount[i] == 2) {
				pairs++;
				if (i > 8)
					jacks = 1;
			}
			if (rankCount[i] == 3)
				threes = 1;
			if (rankCount[i] == 4)
				return 3;
		}
		// Full house needs a triple and a pair; four of a kind has already returned inside the
		// loop.
		if (threes != 0 && pairs > 0)
			return 4;
		for (int i = 0; i < 4; i++) {
			if (suitCount[i] == 5)
				return 5;
		}
		// Plain straight: the union of all suit masks.
		if (isStraight(suitMask[0] | suitMask[1] | suitMask[2] | suitMask[3]))
			return 6;
		if (threes != 0)
			return 7;
		if (pairs == 2)
			return 8;
		return jacks != 0 ? 9 : 0;
	}

    /**
     * Once the deadline passes, turns card dealCount to the wanted side and moves on. The 200 ms
     * wait restarts only when the card actually turned, so cards already on that side pass at
     * once. Returns true after all five; dealCount must be below 5 whenever the deadline has
     * passed.
     */
    public final boolean advanceCardStep(long now, boolean faceUp) {
		if (now > deadline) {
			if (faceDown[dealCount] == faceUp)
				deadline = now + 200;
			faceDown[dealCount] = !faceUp;
			dealCount++;
		}
		return dealCount == 5;
	}

    /**
     * Stores the starting bet of 5 and 50 credits, saves, and shows the game-over screen; fire
     * then leads to initialize(true), which loads these values.
     */
    public final void resetGame() {
		Platform.bet = 5;
		Platform.credits = 50;
		Platform.save();
		
		screenState = 8;
	}

    /**
     * Leaves the pause screen, restoring the screen and frame delay saved by saveScreen or by the
     * stateChanged check in paint.
     */
    public final void resumeScreen() {
		GameCanvas.setFrameDelay(savedFrameDelay);
		screenState = savedScreenState;
		requestRepaint();
	}

    /**
     * Advances the round one step per frame. Deal: phase 1 turns all cards down, deals five, and
     * 16 turns them up for holding in phase 2. Draw: 3 replaces face-down cards and 17 turns them
     * up and scores. A win waits in phase 5 for collect (6, 12, 13) or double-up (7 to 11).
     */
    public final void updateAnimation() {
		long now = System.currentTimeMillis();
		switch (phase) {
			case 1:
				if (advanceCardStep(now, false)) {
					dealCards(true);
					phase = 16;
					option = 0;
					dealCount = 0;
					deadline = now + 200;
				}
				break;

			case 3:
				// Replaces only the face-down cards; held ones stay.
				dealCards(false);
				phase = 17;
				option = 0;
				dealCount = 0;
				deadline = now + 200;
				break;

			case 6:
				// Collect: wait one second before counting.
				phase = 12;
				deadline = now + 1000;
				break;

			case 7:
				if (advanceCardStep(now, false)) {
					phase = 8;
					deadline = now + 400;
				}
				break;

			case 8:
				if (now > deadline) {
					// Double-up deal: five new cards with only the first turned up; the player
					// then picks one of the other four.
					dealCards(true);
					faceDown[0] = false;
					phase = 9;
					deadline = now + 400;
				}
				break;

			case 9:
				if (now > deadline) {
					phase = 10;
					message = null;
					repaintAll = true;
					// Cursor starts on the second card; phase 10 rows cycle options 6-9.
					option = 6;
				}
				break;

			case 11:
				// Compares the first card's rank with the picked card (option 5 + index). The win
				// is lost only when the first card ranks strictly higher; an equal rank also
				// doubles. Example: 7 against 7 turns a win of 20 into 40 and returns to phase 5.
				if (cards[0] % 13 > cards[option - 5] % 13)
					finishRound(now);
				else {
					if (speedIndex > 2)
						speedIndex--;
					winAmount <<= 1;
					phase = 5;
					option = 3;
				}
				break;

			case 12:
				if (now > deadline) {
					phase = 13;
					// Counting time depends on the hand, e.g. speedIndex 4 gives 2000 ms.
					deadline = now + countDurations[speedIndex];
					displayedWin = winAmount;
					displayedTotal = credits;
				}
				break;

			case 13:
				if (now > deadline) {
					// Credits change once, at the end; until then only the displayed values move.
					credits += winAmount;
					phase = 0;
					option = 2;
					message = null;
					repaintAll = true;
				} else {
					// Remaining win is proportional to the time left. Example: winAmount 50,
					// duration 2000, 500 ms left gives 500 * 50 / 2000 = 12, so the win shows 12
					// and the total credits + 38.
					int remaining = (int)((deadline - now) * winAmount / countDurations[speedIndex]);
					displayedWin = remaining;
					displayedTotal = credits + winAmount - remaining;
				}
				break;

			case 14:
				advanceLevel();
				break;

			case 15:
				resetGame();
				break;

			case 16:
				if (advanceCardStep(now, true)) {
					phase = 2;
					option = 5;
				}
				break;

			case 17:
				if (advanceCardStep(now, true)) {
					int winType = evaluateHand(cards);
					int multiplier = payouts[winType];
					if (multiplier > 0) {
						// handNames is offset by one from winType.
						message = handNames[winType - 1];
						winAmount = multiplier * bet;
						speedIndex = winType;
						phase = 5;
						option = 3;
					} else {
						finishRound(now);
					}
				}
				break;
		}
	}

    /**
     * Flips a card between kept and replaced while holding; in the double-up pick the same press
     * turns the chosen card up and moves to phase 11 for the comparison.
     */
    public final void toggleCard(int index) {
		faceDown[index] = !faceDown[index];
		if (phase == 10)
			phase = 11;
	}

    /**
     * Clamps the bet, stores bet and credits (or the starting 5 and 50 when nothing is left),
     * saves, and sets nextScreen to 3 for getPendingResult.
     */
    public final void openMenu() {
		GameCanvas.setFrameDelay(savedFrameDelay);
		if (bet > credits)
			bet = credits;
		if (credits > 0) {
			Platform.bet = bet;
			Platform.credits = credits;
		} else {
			Platform.bet = 5;
			Platform.credits = 50;
		}
		Platform.save();
		nextScreen = 3;
	}

    /**
     * A fresh start shows the title with persisted credits and bet; otherwise play resumes on
     * screen 2 with the bet counter selected, as after a level change. Sprites, the buffer,
     * measured widths and labels are loaded once behind null checks; the backdrop is rebuilt only
     * after advanceLevel clears it.
     */
    public final void initialize(boolean fresh) {
		if (fresh) {
			screenState = 0;
			option = 0;
			credits = Platform.credits;
			bet = Platform.bet;
		} else {
			screenState = 2;
			option = 1;
		}
		phase = 0;
		if (credits == 0) {
			phase = 15;
			option = 0;
		}
		// Example: level 1 costs 300; level 25 would index 24 and is clamped to the last price,
		// 1000000.
		int priceIndex = level - 1;
		if (priceIndex >= levelPrices.length)
			priceIndex = levelPrices.length - 1;
		levelPrice = levelPrices[priceIndex];
		blinkOn = true;
		repaintAll = true;
		message = null;
		levelPicture = null;
		currentBackdrop = null;
		System.gc();
		lastTime = 0;
		lastOption = 0;
		inputLocked = false;
		for (int i = 0; i < 5; i++)
			faceDown[i] = true;
		// Backdrop index cycles through 1-9 as levels rise.
		if (backdropSprite == null)
			backdropSprite = new Sprite(320, 1 + (level - 1) % 9);
		currentBackdrop = backdropSprite;
		needsBuffer = true;
		if (cardFrames == null) {
			cardFaces = Sprite.load("/k20.hex", 0);
			digitSprite = Sprite.load("/k22.hex", 64);
			counterIcons = Sprite.load("/k23.hex", 64);
			cursorSprite = Sprite.load("/k21.hex", 64);
			dealButton = Sprite.load("/k24.hex", 64);
			choiceButton = Sprite.load("/k27.hex", 64);
			cardFrames = Sprite.load("/k26.hex", 64);
			labelSprite = Sprite.load("/k25.hex", 64);
		}
		if (buffer == null) {
			// Needs choiceButton, so the sprites above must be loaded first.
			buffer = Image.createImage(1, choiceButton.height);
			bufferGraphics = buffer.getGraphics();
		}
		if (payoutWidths == null) {
			payoutWidths = new int[handNames.length];
			// Widths are measured with the spacing paintPaytable draws with, so the right
			// alignment matches.
			Platform.fontSpacing = -1;
			for (int i = 0; i < handNames.length; i++)
				payoutWidths[i] = Platform.drawText(null, payouts[i + 1] + "", 0, 0);
			Platform.fontSpacing = 0;
		}
		if (footer == null) {
			loadingText = Platform.label(9);
			statusLeft = Platform.label(0);
			statusRight = Platform.label(14);
			footer = Platform.label(6);
		}
		if (titleText == null) {
			helpText = Platform.label(5);
			levelBoughtText = Platform.label(7);
			gameOverText = Platform.label(8);
			subtitleText = Platform.label(11);
			titleText = Platform.label(10);
		}
		GameCanvas.setFrameDelay(5);
	}

    /**
     * The A and B keys pause, resume or leave the game except on the level screens 4 and 5. Arrows
     * move option through findTransition, except that left and right on option 1 change the bet by
     * 5 within 5 to 50 while credits allow. Fire acts on the current screen and option.
     */
    public final void handleKey(int key, int action) {
		if (isFireKey(key)) {
			if (screenState != 4 && screenState != 5) {
				if (screenState == 3)
					resumeScreen();
				else
					saveScreen(true);
			}
		} else if (isMenuKey(key)) {
			if (screenState != 4 && screenState != 5) {
				if (screenState == 3)
					openMenu();
				else
					saveScreen(false);
			}
		} else if (key == Canvas.KEY_STAR) {
			// debug: skip to next level
			if (Layout.debugEnabled) {
				// Adds the price first so advanceLevel's charge leaves credits unchanged.
				credits += levelPrice;
				advanceLevel();
			}
		} else {
			switch (action) {
				case Canvas.UP:
					option = findTransition(0);
					break;
				case Canvas.LEFT:
					if (option == 1) {
						if (screenState == 2 && bet > 5)
							bet -= 5;
					} else {
						option = findTransition(2);
					}
					break;
				case Canvas.RIGHT:
					if (option == 1) {
						if (screenState == 2 && bet < credits && bet < 50)
							bet += 5;
					} else {
						option = findTransition(3);
					}
					break;
				case Canvas.DOWN:
					option = findTransition(1);
					break;
				case Canvas.FIRE:
					switch (screenState) {
						case 0:
							screenState = 1;
							break;
						case 5:
							screenState = 7;
							break;
						case 4:
							levelPicture = null;
							System.gc();
							Platform.unloadAll();
							// advanceLevel has already raised level, so this index matches the
							// backdrop of the level just left.
							levelPicture = Sprite.load(1 + (level - 2) % 9, 64);
							screenState = 5;
							break;
						case 8:
							screenState = 9;
							break;
						case 2:
							switch (option) {
								case 10:
									if (levelPrice > credits) {
										message = "NOT ENOUGH";
									} else {
										option = 0;
										phase = 14;
									}
									break;
								case 2: {
										// The deal button deals in phase 0 and draws in phase 2;
										// the bet is taken only when dealing.
										if (phase == 2) {
											phase = 3;
										} else {
											credits -= bet;
											dealCount = 0;
											deadline = System.currentTimeMillis() + 200;
											option = 0;
											phase = 1;
										}
									}
									break;
								case 4:
									dealCount = 0;
									deadline = System.currentTimeMillis() + 200;
									option = 0;
									phase = 7;
									break;
								case 3:
									option = 0;
									phase = 6;
									break;
								case 5:
								case 6:
								case 7:
								case 8:
								case 9:
									// Options 5-9 map to cards 0-4.
									toggleCard(option - 5);
									break;
							}
							break;
					}
					break;
			}
		}
	}

    public final boolean isFireKey(int key) {
		return key == GameCanvas.TRANSLATED_A;
	}

    public final boolean isMenuKey(int key) {
		return key == GameCanvas.TRANSLATED_B;
	}

    public final void handleRelease(int key, int action) {
		if (isFireKey(key)) {
		} else if (isMenuKey(key)) {
		}
	}

    /**
     * Draws one frame and also moves screen states on. Screen 7 draws the loading text and becomes
     * 6, so initialize(false) runs on the following frame, after that text is shown. Screens 0, 3,
     * 4 and 8 blink at a 200 ms frame delay; screen 2 runs the game at 5 ms and switches to pause
     * when Platform.stateChanged is set.
     */
    public final void paint(Graphics g) {
		if (screenState == 7) {
			levelPicture.draw(g, 0, 0, 0);
			Platform.drawText(g, loadingText, 10000, (screenHeight - Platform.font.height >> 1) - (Layout.lineHeight >> 1));
			screenState = 6;
		} else {
			if (screenState != 6) {
				if (screenState == 5)
					levelPicture.draw(g, 0, 0, 0);
				else
					paintGame(g);
			}
			switch (screenState) {
				case 0:
					GameCanvas.setFrameDelay(200);
					paintCentered(g, titleText, subtitleText, false);
					blinkOn = !blinkOn;
					requestRepaint();
					break;
				case 1:
					GameCanvas.setFrameDelay(5);
					Platform.stateChanged = false;
					screenState = 2;
					option = 1;
					break;
				case 2:
					updateAnimation();
					if (Platform.stateChanged) {
						Platform.stateChanged = false;
						savedScreenState = screenState;
						savedFrameDelay = GameCanvas.getFrameDelay();
						screenState = 3;
					}
					break;
				case 3:
					GameCanvas.setFrameDelay(200);
					if (blinkOn) {
						Platform.drawText(g, statusLeft, 1, screenHeight - Layout.lineHeight - 1);
						Platform.drawText(g, statusRight, screenWidth - Platform.drawText(null, statusRight, 0, 0) - 1, screenHeight - Layout.lineHeight - 1);
					}
					blinkOn = !blinkOn;
					requestRepaint();
					break;
				case 8:
					GameCanvas.setFrameDelay(200);
					paintCentered(g, gameOverText, null, false);
					blinkOn = !blinkOn;
					requestRepaint();
					break;
				case 4:
					GameCanvas.setFrameDelay(200);
					paintCentered(g, levelBoughtText, null, false);
					blinkOn = !blinkOn;
					requestRepaint();
					break;
				case 5:
					paintCentered(g, "", null, true);
					blinkOn = !blinkOn;
					break;
				case 6:
					initialize(false);
					break;
				case 9:
					initialize(true);
					break;
			}
		}
	}

    /**
     * Draws the play screen top to bottom: price counter with any message above it, five cards
     * with cursor marks, the deal or the two choice buttons, then the bet or win counter and the
     * credits counter. Unless repaintAll is set, only parts whose cached state changed are
     * redrawn. The selected control shows for the first 250 ms of each 500 ms cycle, and the cycle
     * restarts when phase or option changes, so a moved cursor appears at once.
     */
    public final void paintGame(Graphics g)
    {
        if(screenState == 3) {
            paintPaytable(g);
            return;
        }
        if (repaintAll)
            currentBackdrop.draw(g, 0, 0, 0);
        long now = System.currentTimeMillis();
        boolean doubleUp = false;
        boolean cursorOn = false;
        if (valueWidth == 0)
            valueWidth = cardFaces.width * 5 + 4;
        int x = (screenWidth - valueWidth) >> 1;
        int startX = x;
        int y = (screenHeight - (cardFaces.height + cursorSprite.height + dealButton.height + 45 + scale * 4 + 1)) >> 1;
        y += 4;

        if (lastTime == 0)
            lastTime = now;
        if (blinkElapsed >= 500 || lastPhase != phase || lastOption != option) {
            blinkElapsed = 0;
            lastPhase = phase;
            lastOption = option;
        }
        blinkElapsed += now - lastTime;
        lastTime = now;
        if (blinkElapsed < 250)
            cursorOn = true;
        if (message != null) {
            Platform.fontMode = 4;
            Platform.fontSpacing = -1;
            Platform.drawText(g, message, 10000, y - Layout.lineHeight);
            Platform.fontMode = 8;
            Platform.fontSpacing = 0;
        }
        // The price counter blinks only in phase 0 when the level is affordable.
        paintCounter(g, x, y, 0, levelPrice, phase == 0 && levelPrice <= credits ? cursorOn : true, 0);
        y += 15 + scale;
        for (int i = 0; i < 5; i++) {
            // Frame 4 is the card back; otherwise the suit frame, with the face drawn on top.
            int frame = faceDown[i] ? 4 : cards[i] / 13;
            boolean cursor = option == 5 + i && cursorOn;
            if (repaintAll || drawnFrames[i] != frame || lastCards[i] != cards[i]) {
                drawnFrames[i] = frame;
                lastCards[i] = cards[i];
                cardFrames.draw(g, frame, x, y);
                if (frame < 4)
                    cardFaces.draw(g, cards[i], x, y);
            }
            if (repaintAll || drawnCursors[i] != cursor) {
                drawnCursors[i] = cursor;
                cursorSprite.draw(g, cursor ? 0 : 1, x, y + cardFaces.height + 1);
            }
            x += cardFaces.width + 1;
        }
        x = startX;
        y += cardFaces.height + cursorSprite.height + scale + 1;
        if (needsBuffer)
        {
            needsBuffer = false;
            // Draws the backdrop shifted so the buffer receives the column just right of the first
            // choice button.
            currentBackdrop.draw(bufferGraphics, 0, -x - choiceButton.width, -y);
        }
        boolean betHighlight = option == 2 && cursorOn;
        boolean leftHighlight = option == 4 && cursorOn;
        boolean rightHighlight = option == 3 && cursorOn;
        // Phases from a win to its payout show the two choice buttons instead of deal.
        if (phase == 5 || phase == 6 || phase == 7 || phase == 8 || phase == 9 || phase == 10 || phase == 13 || phase == 12)
        {
            doubleUp = true;
            g.drawImage(buffer, x + choiceButton.width, y, Graphics.TOP | Graphics.LEFT);
            choiceButton.draw(g, leftHighlight ? 1 : 0, x, y);
            int labelOffset = (choiceButton.width - labelSprite.width) >> 1;
            labelSprite.draw(g, leftHighlight ? 5 : 4, x + labelOffset, y);
            x += choiceButton.width + 1;
            choiceButton.draw(g, rightHighlight ? 1 : 0, x, y);
            labelOffset = (choiceButton.width - labelSprite.width) >> 1;
            labelSprite.draw(g, rightHighlight ? 3 : 2, x + labelOffset, y);
        } else {
            dealButton.draw(g, betHighlight ? 1 : 0, x, y);
            int labelOffset = (dealButton.width - labelSprite.width) >> 1;
            labelSprite.draw(g, betHighlight ? 1 : 0, x + labelOffset, y);
        }
        y += dealButton.height + scale;
        // During double-up and counting the middle counter shows the win with icon 3, otherwise
        // the bet with icon 1; it blinks when option 1 is selected, but never on the title screen.
        paintCounter(g, startX, y, doubleUp ? 3 : 1, (phase == 13 ? displayedWin : doubleUp ? winAmount : bet), option != 1 || cursorOn || screenState == 0, 1);
        paintCounter(g, startX, y + 15 + scale, 2, phase == 13 ? displayedTotal : credits, option != 10 || cursorOn, 2);
        repaintAll = false;
    }

    /**
     * Pause screen: backdrop, a grey band with black edges, hand names on the left and multipliers
     * right-aligned using payoutWidths.
     */
    public final void paintPaytable(Graphics g) {
		currentBackdrop.draw(g, 0, 0, 0);
		g.setColor(0x606060);
		g.fillRect(0, listY - 6, screenWidth, tableHeight + 12 - 2);
		g.setColor(0);
		g.fillRect(0, listY - 6, screenWidth, 1);
		g.fillRect(0, listY + tableHeight + 6 - 2, screenWidth, 1);
		Platform.fontMode = 4;
		Platform.fontSpacing = -1;
		int i;
		for (i = 0; i < handNames.length; i++)
			Platform.drawText(g, handNames[i], listX, listY + i * Layout.lineHeight);
		for (i = 0; i < handNames.length; i++)
			Platform.drawText(g, payouts[i + 1] + "", listX + 118 - payoutWidths[i] - 1, listY + i * Layout.lineHeight);
		Platform.fontMode = 8;
		Platform.fontSpacing = 0;
	}

    /**
     * Draws an icon and an eight-digit value in cell's slot, returning early when the cached icon,
     * value and visibility all match. A hidden value draws blank frames over both the icon area
     * and the digits, which makes it blink.
     */
    public final void paintCounter(Graphics g, int x, int y, int icon, int value, boolean visible, int cell) {
		if (repaintAll) {
			g.setColor(0);
			g.fillRect(x, y, valueWidth, 15);
		} else if (drawnIcons[cell] == icon && drawnValues[cell] == value && drawnVisible[cell] == visible) {
			return;
		}
		drawnIcons[cell] = icon;
		drawnValues[cell] = value;
		drawnVisible[cell] = visible;
		x++;
		y += 2;
		if (!visible) {
			for (int i = 0; i < 5; i++) {
				digitSprite.draw(g, 10, x, y);
				x += digitSprite.width + 2;
			}
		} else {
			counterIcons.draw(g, icon, x, y);
			x += counterIcons.width;
		}
		// frame 10 is the blank digit, used for hidden values and leading zeros
		boolean firstZero = true;
		// The units digit always shows. Example: 305 draws five blanks, then 3, 0 and 5.
		for (int place = 10000000; place > 0; place /= 10) {
			int digit = value / place;
			if (digit > 0 || place == 1)
				firstZero = false;
			digitSprite.draw(g, visible && (digit != 0 || !firstZero) ? digit : 10, x, y);
			x += digitSprite.width + 2;
			value -= digit * place;
		}
	}

    /**
     * Without a prompt the spacing is halved, so the title and footer sit closer; fireFooter moves
     * the footer to the bottom line.
     */
    public final void paintCentered(Graphics g, String title, String prompt, boolean fireFooter) {
		int gap = (Layout.lineHeight + Layout.gap) / (prompt == null ? 2 : 1);
		int midY = screenHeight - Layout.lineHeight >> 1;
		Platform.drawText(g, title, 10000, midY - gap);
		if (prompt != null)
			Platform.drawText(g, prompt, 10000, midY);
		if (blinkOn) {
			int actionY = midY + gap;
			if (fireFooter)
				actionY = screenHeight - Layout.lineHeight - 1;
			Platform.drawText(g, footer, 10000, actionY);
		}
	}

    /**
     * Fills slots left to right with random values 0-51, retrying a slot until its card differs
     * from every earlier slot. With dealAll every slot is replaced; otherwise face-down slots
     * only. A slot advances only on an accepted card, so the loop ends after five.
     */
    public final void dealCards(boolean dealAll) {
		int i = 0;
		for (; i < 5; ) {
			if (dealAll || faceDown[i]) {
				byte card = (byte)Platform.random(52);
				boolean unique = isDistinct(card, i);
				// cards kept further right must not be dealt again
				for (int j = i + 1; j < 5 && !dealAll; j++) {
					if (!faceDown[j] && cards[j] == card)
						unique = false;
				}
				if (unique) {
					cards[i] = card;
					i++;
				}
			} else
				i++;
		}
	}

    public final void requestRepaint() {
		repaintAll = true;
	}

    /**
     * Remembers the screen and frame delay for resumeScreen and shows the paytable screen 3.
     */
    public final void saveScreen(boolean fire) {
		savedScreenState = screenState;
		savedFrameDelay = GameCanvas.getFrameDelay();
		screenState = 3;
	}

    public byte savedOption;

    /**
     * Finds the row for phase, option and direction (0 up, 1 down, 2 left, 3 right, as handleKey
     * passes them); with no row option stays. Moving onto option 1 also clears the message and
     * forces a repaint. Example: in phase 2 on card option 7, down stores 7 and returns 2; up from
     * 2 then returns 7.
     */
    public final byte findTransition(int action) {
		for (int i = 0; i < transitions.length; i += 4) {
			if (transitions[i] == phase && transitions[i + 1] == option && transitions[i + 2] == action) {
				byte next = transitions[i + 3];
				switch (next) {
					case 1:
						message = null;
						repaintAll = true;
						return next;
					case 11:
						savedOption = option;
						return 2;
					case 12:
						return savedOption;
					default:
						return next;
				}
			}
		}
		return option;
	}

    public final int getPendingResult() {
		return nextScreen;
	}

    /**
     * Raises both the stored and current level, saves, charges levelPrice, clamps the bet, shows
     * screen 4 and clears the backdrop so the next initialize builds the new level's one.
     */
    public final void advanceLevel() {
		Platform.startLevel++;
		level++;
		Platform.save();
		credits -= levelPrice;
		if (bet > credits)
			bet = credits;
		screenState = 4;
		backdropSprite = null;
	}
}
