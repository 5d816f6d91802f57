/*
 * Renders and drives the menu screens one frame at a time: paint reads the static Game.state,
 * draws that state's screen, then reads GameCanvas.keyCode. In response it either changes instance
 * fields such as the cursor, volume, selected slot or chapter, or calls game.setState to move to
 * another screen. Drawing and input share the same call, so a key pressed this frame acts on
 * values that were already drawn and shows its effect on the next frame. Several states share the
 * frame2 counter for animation, each with its own wrap-around. Static fields such as unlockFlags,
 * state and autoStart act as flags that gate hub slots and stage starts.
 */
package app.ui;

import lib.ui.core.CoreHelper;
import lib.ui.core.GameCanvas;
import lib.ui.core.MessageBox;
import lib.ui.text.TextBox;
import lib.ui.text.TextRenderer;
import app.BattleScene;
import app.Game;
import app.Input;
import st.ui.anim.Animation;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Menu screens: drawing and key handling for each game state.
public final class GameScreen implements Scene {

	/**
	 * Receives every setState call that leaves a screen.
	 */
	private Game game;

	/**
	 * Vertical offsets for the bobbing title image; the title state indexes this with frame2 / 2
	 * and wraps frame2 at twice its length (12), so each offset lasts two frames.
	 */
	private final int[] bobOffsets = {0, 1, 2, 3, 2, 1};

	/**
	 * Shared animation counter. The title wraps it at 12, while the sound, medal and stage-map
	 * screens wrap it at 6; the main menu's slide-in and the result screen of state 102 let it
	 * grow.
	 */
	private int frame2;

	/**
	 * Text for the two scrolling states 82 and 83; scrollLine is the index of its first visible
	 * line.
	 */
	private TextBox activateMessages;

	/**
	 * Played by state 102; the result images and the confirm key appear only once it reports
	 * finished.
	 */
	private Animation animation;

	/**
	 * Game data the loading steps, menus and stage map call into to prepare data, read clear
	 * records and start stages.
	 */
	private GameState data;

	/**
	 * Saved as setting 65, together with the volume, when the sound screen closes.
	 */
	public static int displayMode = 1;

	/**
	 * Flags for hub slots 0 to 3. A 0 on slots 1 to 3 blocks entry, and on slots 2 and 3 it also
	 * draws a lock. A 1 on slots 1 to 3 draws marker image 28, and a 1 on slot 1 or 3 stops slot 0
	 * with a toast.
	 */
	public static byte[] unlockFlags = new byte[4];

	/**
	 * Zero keeps hub slot 5 locked: its icon shifts right under a lock image, its locked hint is
	 * shown, and confirming opens box 22 instead of state 93.
	 */
	public static byte state = 0;

	public static boolean[] unlocked = new boolean[5];

	private int baseX;

	private int baseY;

	private boolean moving;

	/**
	 * When set, the stage map picks the stage by itself and starts it with actionCode once the
	 * cross hair has settled, without reading keys.
	 */
	private static boolean autoStart;

	/**
	 * Passed to startStage when the stage map starts a stage on its own.
	 */
	private static int actionCode;

	private int viewOffset;

	private static boolean firstRun;

	private static boolean hintShown;

	public static int currentLevel;

	/**
	 * Y positions, before adding 40, for result image 9 on each step of state 102; past the last
	 * entry the image stays at 92 + 40.
	 */
	private int[] heights = {21, 71, 96, 90, 92};

	private boolean introDone;

	private int introTimer;

	private int introStep;

	private int flipFrame;

	/**
	 * Horizontal bounce of the stage-map arrows, indexed by flipFrame / 2; the first entry plays
	 * once as a jump, then the last two repeat.
	 */
	private final int[] flipOffsets = {18, 0, 3, 0};

	public int grade;

	/**
	 * Hub slot under the cursor, from 0 to 5; the key handlers move it around a two-row grid.
	 */
	private int selectedSlot;

	private int idle = 0;

	/**
	 * The five stages of the current chapter, reloaded with loadStages(chapter + 1) whenever a
	 * chapter key is handled.
	 */
	private Stage[] slots;

	/**
	 * Map position per chapter (0 to 4) where the doors and arrows of the stage map are drawn.
	 */
	private final int[][] mapPoints = {{59, 61}, {238, 111}, {255, 57}, {75, 116}, {161, 87}};

	/**
	 * For each chapter, the row (-1, 0 or 1) of each of the five stage nodes; each unit moves a
	 * node 15 pixels from y 178.
	 */
	private final int[][] stageRows = {{0, 1, 0, -1, 0}, {0, -1, -1, 0, 0}, {0, 0, 1, 1, 0}, {0, 1, 1, 0, -1},
			{0, -1, -1, -1, 0}};

	/**
	 * From 0 to 4; indexes mapPoints, stageRows and the five-row title strip in image 36.
	 */
	private int chapter;

	/**
	 * Stage node under the cursor, from 0 to 4; left and right wrap it around.
	 */
	private int stageIndex;

	private boolean stageSelecting;

	/**
	 * Current position of the stage-map cross hair; it glides toward the chosen node only when the
	 * map selects automatically.
	 */
	private int crossX;

	private int crossY;

	/**
	 * Per-frame move of the cross hair, computed once when crossTick is 0 as a fifth of the
	 * remaining distance.
	 */
	private int crossStepX;

	private int crossStepY;

	/**
	 * Frames since the cross hair began moving. At 5 the glide snaps to its target, past 15 a hint
	 * blinks and a key is accepted, and past 30 an automatic start fires.
	 */
	private int crossTick;

	/**
	 * Cleared on entering the medal screen and again on each of its frames.
	 */
	private int panX;

	private int alpha;

	/**
	 * Horizontal offsets of the main-menu buttons during their slide-in; even indices move one way
	 * and odd ones the other.
	 */
	private int[] menuOffsets;

	/**
	 * Ids of the main-menu entries in display order; each id picks the label and the action on
	 * confirm. The option states 103 and 105 also pass these ids to their key handlers.
	 */
	private int[] menuItems;

	private int menuCursor;

	/**
	 * Index of the first of the two visible menu buttons; the key handlers keep menuCursor within
	 * menuTop and menuTop + 1.
	 */
	private int menuTop;

	/**
	 * True for the frame after the list scrolls; it nudges the top button 3 pixels down and the
	 * bottom one 3 pixels up.
	 */
	private boolean menuScrolled;

	/**
	 * These four flags push the matching arrow outward. The menu clears its up and down flags on
	 * every frame, and the sound screen clears its left and right flags after two frames.
	 */
	private boolean downPressed;

	private boolean upPressed;

	private boolean leftPressed;

	private boolean rightPressed;

	/**
	 * Frames since a volume arrow was pressed; past 1 the pressed look ends.
	 */
	private int pressTimer;

	private int scrollLine;

	private static String[] helpLines;

	/**
	 * Loading progress from 0 to 10; a few values trigger a preparation step, and it also sets the
	 * dot count and the bar width.
	 */
	private static int helpIndex;

	/**
	 * Draws the screen for Game.state and handles that frame's key. The switch is labelled paint
	 * so nested key switches can leave it in one jump; break paint, break keys and the per-case
	 * returns all end the call, since nothing follows the switch. States with no case draw
	 * nothing.
	 */
	public final void paint(Graphics g) {
		paint:
		switch (Game.state) {
			case 4: {
				clearBackground(g);
				// Anchor 33 is HCENTER|BOTTOM, so the bob offsets 0 to 3 lift and lower the
				// image's bottom edge around y 85.
				g.drawImage(Resources.titleImages.get(1), 160, 85 + bobOffsets[frame2 / 2], 33);
				g.drawImage(Resources.titleImages.get(0), 160, 120, 3);
				frame2++;
				// Wraps at 12 so frame2 / 2 stays within the six bob offsets.
				frame2 %= bobOffsets.length << 1;
				drawLeftSoftKey(g, Resources.text(0));
				drawRightSoftKey(g, Resources.text(1));
				switch (GameCanvas.keyCode) {
					// This key mutes (volume 0) before leaving for state 8; the other keys below
					// keep the saved volume, or restore 33 if it was 0.
					case -7:
						CoreHelper.play(6);
						GameCanvas.volume = 0;
						CoreHelper.setVolume(0, 0);
						game.setState(8);
						break;
					case -6:
					case -5:
					case 53:
						if (GameCanvas.volume == 0) {
							GameCanvas.volume = 33;
						}
						CoreHelper.setVolume(GameCanvas.volume, GameCanvas.volume);
						game.setState(8);
						break paint;
					default:
						break;
				}
				return;
			}
			case 80: {
				// loading screen: each step prepares a part of the game data
				switch (helpIndex) {
					// Work is spread over separate frames (steps 2, 5, 7 and 9) so the screen
					// redraws between the heavy steps.
					case 2:
						Resources.load(4);
						Resources.load(1);
						break;
					case 5:
						data.prepareFirst();
						break;
					case 7:
						data.prepareSecond();
						break;
					case 9:
						data.prepareThird();
						break;
					default:
						break;
				}
				if (Resources.splash != null) {
					g.drawImage(Resources.splash, 160, 0, 17);
				} else {
					BattleScene.drawBackground(-1, false);
				}
				Image logo = Resources.loadingImages.get(0);
				int logoWidth = logo.getWidth();
				g.drawImage(logo, 160, 175, 33);
				Image dot = Resources.loadingImages.get(1);
				// Shows helpIndex % 4 dots to the right of the logo, cycling 0, 1, 2, 3.
				for (int i = 0; i < helpIndex % 4; i++) {
					g.drawImage(dot, 160 + logoWidth / 2 + 5 + i * 15, 175, 36);
				}
				fillArea(g, 0, 0, 320, 130, 0, 60);
				Image frame = Resources.loadingImages.get(4);
				g.drawImage(frame, 0, 130, 36);
				GameCanvas.drawTransformed(frame, 320, 55, 40, 3);
				g.setColor(16777215);
				TextRenderer.draw("\u5c0f\u8d34\u58eb", 160, 80, 17, true);
				for (int i = 0; i < helpLines.length; i++) {
					TextRenderer.draw(helpLines[i], 160, 100 + i * 20, 17, true);
				}
				// Bar width grows in tenths of 260 pixels; step 5 gives 130.
				drawProgressBar(g, 180, 260, helpIndex * 260 / 10);
				// Once ten steps are done the counter is held at 10, and finishLoading runs on
				// that frame and on every later frame spent in this state.
				if (++helpIndex >= 10) {
					helpIndex = 10;
					data.finishLoading();
				}
				return;
			}
			case 82:
			case 83: {
				int screen = Game.state;
				clearBackground(g);
				// Both text states share this layout; only the header index differs, 0 for state
				// 82 and 13 for state 83.
				drawHeader(g, screen == 82 ? 0 : 13);
				g.setClip(0, 65, 320, 130);
				int lineCount = activateMessages.lineCount();
				// Rows that fit the 130-pixel clip; with a 20-pixel font that is 6.
				int visibleLines = 130 / getFontHeight();
				g.setColor(16777215);
				for (int line = scrollLine; line < Math.min(visibleLines + scrollLine, lineCount); line++) {
					TextRenderer.draw(activateMessages.line(line), 18, 65 + (line - scrollLine) * getFontHeight(), 20, true);
				}
				g.setClip(0, 0, 320, 240);
				// The scroll bar and scrolling appear only when the text is taller than the clip.
				if (lineCount > visibleLines) {
					int barHeight = visibleLines * getFontHeight();
					g.setColor(65535);
					g.drawRect(302, 65, 8, barHeight);
					// The thumb's top and height are proportional to scrollLine and visibleLines
					// over lineCount. For example, 12 lines, 6 visible and 120-pixel bar: the
					// thumb is 60 high, and at scrollLine 3 it starts at 66 + 30 = 96.
					g.fillRect(304, 66 + barHeight * scrollLine / lineCount, 5, barHeight * visibleLines / lineCount);
					g.setColor(12927);
					g.drawRect(301, 65, 10, barHeight);
					g.drawRect(303, 65, 6, barHeight);
					drawScrollArrow(g, 298, 67, 36, 0);
					drawScrollArrow(g, 298, barHeight + 65 - 2, 20, 1);
					// a held key keeps scrolling after a few frames
					switch (GameCanvas.holdFrames > 5 ? GameCanvas.heldKey : GameCanvas.keyCode) {
						case -2:
						case 56:
							scrollLine++;
							// Clamped so the last page stays full: 12 lines with 6 visible allows
							// scrollLine 0 to 6.
							if (scrollLine > lineCount - visibleLines) {
								scrollLine = lineCount - visibleLines;
							}
							break;
						case -1:
						case 50:
							scrollLine--;
							if (scrollLine < 0) {
								scrollLine = 0;
							}
							break;
						default:
							break;
					}
				}
				switch (GameCanvas.keyCode) {
					case -7:
						closeSubScreen();
						break;
					default:
						break;
				}
				drawRightSoftKey(g, Resources.text(3));
				return;
			}
			case 84: {
				clearBackground(g);
				drawHeader(g, 5);
				Image speaker = Resources.soundImages.get(1);
				int speakerWidth = speaker.getWidth();
				// The speaker image holds 8 stacked frames; frame 3 is drawn.
				int speakerHeight = speaker.getHeight() / 8;
				drawImageAligned(g, speaker, 80, 120, 0, speakerHeight * 3, speakerWidth, speakerHeight, 17);
				Image bars = Resources.soundImages.get(2);
				int barHeight = bars.getHeight();
				for (int i = 0; i < 3; i++) {
					// Volume / 33 gives the number of lit bars: 0 gives none, 33 or 34 gives one,
					// 66 or 67 gives two, and 99 or 100 gives three.
					if (i < GameCanvas.volume / 33) {
						drawImageAligned(g, bars, 205 + i * 15, 120, i * 5, 0, 5, barHeight, 6);
					}
					// Each bar is a 5-pixel column; lit bars are taken from the left half of the
					// strip, and a column from the right half is always drawn over it.
					drawImageAligned(g, bars, 205 + i * 15, 120, bars.getWidth() / 2 + i * 5, 0, 5, barHeight, 6);
				}
				// Frame2 / 3 * 3 gives 0 or 3, so the arrows drift outward, and a press pushes
				// them 5 pixels further.
				drawFramedIcon(g, 200 - frame2 / 3 * 3 - (leftPressed ? 5 : 0), 116, 24, 2);
				drawFramedIcon(g, 254 + frame2 / 3 * 3 + (rightPressed ? 5 : 0), 116, 20, 3);
				if (!leftPressed && !rightPressed) {
					frame2++;
					frame2 %= 6;
				} else {
					pressTimer++;
					if (pressTimer > 1) {
						leftPressed = false;
						rightPressed = false;
					}
				}
				drawRightSoftKey(g, Resources.text(3));
				if (!MessageBox.isShowing()) {
					switch (GameCanvas.keyCode) {
						case -7:
							// Volume and display mode are written and flushed together, so both
							// persist once the screen closes.
							GameCanvas.writeSetting(GameCanvas.volume, 49, 0);
							GameCanvas.writeSetting(displayMode, 65, 0);
							GameCanvas.flushSettings();
							closeSubScreen();
							break paint;
						case -4:
						case 54: {
							rightPressed = true;
							leftPressed = false;
							pressTimer = 0;
							int oldVolume = GameCanvas.volume;
							// Steps of 33 capped at 100: 0, 33, 66, 99, then 100.
							if ((GameCanvas.volume += 33) >= 100) {
								GameCanvas.volume = 100;
							}
							CoreHelper.setVolume(GameCanvas.volume, GameCanvas.volume);
							// Coming up from mute the loop sound is restarted, since muting does
							// not keep it playing.
							if (oldVolume == 0) {
								CoreHelper.playLoop(21);
							}
							break;
						}
						case -3:
						case 52:
							rightPressed = false;
							leftPressed = true;
							pressTimer = 0;
							// Steps down from 100 reach 67, 34, then 1, which the check turns into
							// 0.
							if ((GameCanvas.volume -= 33) <= 1) {
								GameCanvas.volume = 0;
							}
							CoreHelper.setVolume(GameCanvas.volume, GameCanvas.volume);
							break paint;
						default:
							break;
					}
				}
				return;
			}
			case 85: {
				Game.prepareScreen(4);
				// Keys are ignored until the slide-in finishes, past frame 8.
				boolean ready = frame2 > 8;
				int[] items = menuItems;
				int itemCount = items.length;
				for (int i = 0; i < 2; i++) {
					// Only two buttons are visible; the list is viewed through menuTop and menuTop
					// + 1.
					drawMenuButton(g, 160 + menuOffsets[i], 129 + i * 40 + (menuScrolled ? i == 0 ? 3 : i == 1 ? -3 : 0 : 0),
							112, ready && menuCursor == i + menuTop);
					// Entry id 0 is drawn as image 42 instead of a label.
					if (items[menuTop + i] == 0) {
						GameCanvas.graphics.drawImage(Resources.commonImages.get(42), 160 + menuOffsets[i], 129 + i * 40 + (34 - getFontHeight()) / 2 - 6, 17);
					} else {
						// Id 4 is always red (0xFF0000); otherwise the highlighted button is white
						// and the rest are cyan.
						int color = items[menuTop + i] == 4 ? 16711680 : menuCursor != i + menuTop ? 65535 : 16777215;
						drawTextOutlined(g, Resources.menuLabels[items[menuTop + i]], 160 + menuOffsets[i], 129 + i * 40 + (34 - getFontHeight()) / 2 - 2, 17,
								color, 26261, true);
					}
				}
				drawFramedIcon(g, 160, 129 - (ready && upPressed ? 3 : 0), 33, 0);
				drawFramedIcon(g, 160, 203 + (ready && downPressed ? 3 : 0), 17, 1);
				if (Game.overlay != null) {
					Game.overlay.draw(g);
				}
				// buttons slide in from both sides during the first frames
				for (int i = 0; i < menuOffsets.length; i++) {
					if (frame2 <= 4) {
						menuOffsets[i] -= i % 2 == 0 ? 34 : -34;
					} else if (frame2 == 5) {
						menuOffsets[i] -= i % 2 == 0 ? -12 : 12;
					} else if (frame2 == 6) {
						menuOffsets[i] -= i % 2 == 0 ? 4 : -4;
					} else if (frame2 == 7) {
						menuOffsets[i] = 0;
					}
				}
				frame2++;
				// These flags last one frame; a key below sets them again for the next draw.
				menuScrolled = false;
				upPressed = false;
				downPressed = false;
				if (!MessageBox.isShowing() && ready) {
					switch (GameCanvas.keyCode) {
						case -7:
							if (Game.overlay != null) {
								game.setState(202);
							}
							break paint;
						case -6:
						case -5:
						case 53:
							CoreHelper.play(7);
							switch (items[menuCursor]) {
								case 0:
									// Id 0 goes to the hub when the first record is cleared or the
									// intro is skipped; otherwise it starts stage 1 directly.
									BattleScene.resetLevel();
									if (data.getRecords()[0].isCleared()) {
										game.setState(86);
									} else if (Game.skipIntro) {
										game.setState(86);
									} else {
										data.startStage(1);
									}
									Game.tracker.select(1);
									break;
								case 1:
									BattleScene.resetLevel();
									game.setState(86);
									break;
								case 2:
									if (!checkActivated()) {
										CoreHelper.playDenied();
									}
									break;
								case 3:
									if (!checkActivated()) {
										CoreHelper.playDenied();
									}
									break;
								case 4:
									// Either way the menu stays here and the refusal sound plays.
									if (Input.hasGameCenter) {
										MessageBox.show(25,
												"\u8fde\u63a5QQ\u6e38\u620f\u4e2d\u5fc3\u4f1a\u9000\u51fa\u6e38\u620f\uff0c\u786e\u5b9a\uff1f",
												Resources.text(0), Resources.text(1));
									} else {
										MessageBox.toast(Resources.gameCenterText, -1);
									}
									CoreHelper.playDenied();
									break;
								case 5:
									if (!checkActivated()) {
										Game.overlay.show(0);
										CoreHelper.playDenied();
									}
									break;
								case 6:
									game.setState(84);
									break;
								case 7:
									game.setState(82);
									break;
								case 8:
									game.setState(83);
									break;
								case 9:
									MessageBox.show(10, "\u662f\u5426\u9000\u51fa\u6e38\u620f\uff1f", Resources.text(0), Resources.text(1));
									break paint;
								default:
									break paint;
							}
							break;
						case -2:
						case 56:
							CoreHelper.play(12);
							downPressed = true;
							menuScrolled = false;
							onMenuMove();
							// The list scrolls when the cursor passes the second visible button.
							// For example, with the cursor at 1 and top 0, pressing down gives
							// cursor 2 and top 1; past the last entry both return to 0.
							menuCursor++;
							if (menuCursor >= menuTop + 2) {
								menuScrolled = true;
								menuTop++;
							}
							if (menuCursor > itemCount - 1) {
								menuCursor = 0;
								menuTop = 0;
							}
							break;
						case -1:
						case 50:
							CoreHelper.play(12);
							upPressed = true;
							menuScrolled = false;
							onMenuMove();
							menuCursor--;
							if (menuCursor < menuTop) {
								menuScrolled = true;
								menuTop--;
								if (menuTop < 0) {
									menuTop = 0;
								}
							}
							// Wrapping upward from the first entry shows the last two entries, so
							// menuTop becomes itemCount - 2.
							if (menuCursor < 0) {
								menuCursor = itemCount - 1;
								menuTop = itemCount - 2;
								break paint;
							}
							break;
						default:
							break;
					}
				}
				return;
			}
			case 86: {
				clearBackground(g);
				drawHeader(g, 12);
				drawVerticalGauge(g, 1, 20, 165);
				drawVerticalGauge(g, 316, 20, 165);
				Image bottomBar = Resources.menuImages.get(14);
				g.drawImage(bottomBar, 320, 219, 40);
				GameCanvas.drawMirrored(bottomBar, 0, 219, 36);
				Image corner = Resources.menuImages.get(15);
				int cornerWidth = corner.getWidth();
				int cornerHeight = corner.getHeight() / 2;
				drawImageAligned(g, corner, 10, 208, 0, cornerHeight, cornerWidth, cornerHeight, 36);
				drawImageAligned(g, corner, 310, 208, 0, 0, cornerWidth, cornerHeight, 40);
				Image bottomFrame = Resources.menuImages.get(16);
				g.drawImage(bottomFrame, 160, 240, 36);
				GameCanvas.drawMirrored(bottomFrame, 160, 240, 40);
				Image hintBar = Resources.menuImages.get(17);
				g.drawImage(hintBar, 160, 232, 36);
				GameCanvas.drawMirrored(hintBar, 160, 232, 40);
				// Six slots sit in two rows: 2, 0 and 3 across the top at x 60, 160 and 260, and
				// 4, 1 and 5 below at x 67, 160 and 253.
				for (int slot = 0; slot < 6; slot++) {
					boolean isSelected = selectedSlot == slot;
					byte flag = slot < 4 ? unlockFlags[slot] : (byte) 0;
					Team team = data.getTeam();
					int iconOffsetY = 0;
					Image icons;
					int iconWidth;
					int iconHeight;
					// Slots 0 to 3 use image 31 with six rows; slots 4 and 5 use image 33 with
					// four rows. Each slot takes two rows, with the first row shown when selected
					// and the second otherwise.
					if (slot != 4 && slot != 5) {
						icons = Resources.menuImages.get(31);
						iconWidth = icons.getWidth();
						iconHeight = icons.getHeight() / 6;
					} else {
						icons = Resources.menuImages.get(33);
						iconWidth = icons.getWidth();
						iconHeight = icons.getHeight() / 4;
					}
					int iconShift = 0;
					switch (slot) {
						case 0:
							g.drawImage(Resources.menuImages.getFaded(isSelected ? 4 : 1, (byte) -1, isSelected ? 75 : 45), 160, 42, 20);
							GameCanvas.drawMirrored(Resources.menuImages.getFaded(isSelected ? 4 : 1, (byte) -1, isSelected ? 75 : 45), 160, 42, 24);
							// The slot matching the team's slot shows its count, and its icon
							// shifts 6 pixels right to make room.
							if (slot == team.getSlot()) {
								iconShift = 6;
								drawCounter(g, 160 - iconWidth / 2 - 1 + 6, 69, 10, team.getCount());
							}
							drawImageAligned(g, Resources.menuImages.get(32), iconShift + 160, 69, 0, (isSelected ? 0 : 1) * Resources.menuImages.get(32).getHeight() / 2,
									Resources.menuImages.get(32).getWidth(), Resources.menuImages.get(32).getHeight() / 2, 3);
							if (isSelected) {
								g.drawImage(Resources.menuImages.get(7), 160, 69, 3);
							}
							break;
						case 1:
							g.drawImage(Resources.menuImages.getFaded(isSelected ? 5 : 2, (byte) -1, isSelected ? 75 : 45), 160, 97, 20);
							GameCanvas.drawMirrored(Resources.menuImages.getFaded(isSelected ? 5 : 2, (byte) -1, isSelected ? 75 : 45), 160, 97, 24);
							if (slot == team.getSlot()) {
								iconShift = 6;
								drawCounter(g, 160 - iconWidth / 2 - 1 + 6, 124, 10, team.getCount());
							}
							// Row index (slot - 1) * 2 + (selected ? 0 : 1); for slot 3 unselected
							// that is row 5.
							drawImageAligned(g, icons, iconShift + 160, 116, 0, ((slot - 1 << 1) + (isSelected ? 0 : 1)) * iconHeight,
									iconWidth, iconHeight, 3);
							if (flag == 1) {
								g.drawImage(Resources.menuImages.get(28), 110, 135, 36);
							}
							if (isSelected) {
								g.drawImage(Resources.menuImages.get(9), 160, 116, 3);
							}
							break;
						case 2:
							g.drawImage(Resources.menuImages.getFaded(isSelected ? 3 : 0, (byte) -1, isSelected ? 75 : 45), 60, 42, 24);
							g.drawImage(Resources.menuImages.getFaded(isSelected ? 4 : 1, (byte) -1, isSelected ? 75 : 45), 60, 42, 20);
							// A lock image is drawn and the icon moves 15 pixels down while the
							// flag is 0.
							if (flag == 0) {
								g.drawImage(Resources.menuImages.get(23), 60, 44, 17);
								iconOffsetY = 15;
							}
							if (slot == team.getSlot()) {
								iconShift = 6;
								drawCounter(g, 60 - iconWidth / 2 - 1 + 6, 69, 10, team.getCount());
							}
							drawImageAligned(g, icons, iconShift + 60, iconOffsetY + 69, 0, ((slot - 1 << 1) + (isSelected ? 0 : 1)) * iconHeight,
									iconWidth, iconHeight, 3);
							if (flag == 1) {
								g.drawImage(Resources.menuImages.get(28), 110, 42, 24);
							}
							if (isSelected) {
								GameCanvas.drawMirrored(Resources.menuImages.get(6), 60, 69, 3);
							}
							break;
						case 3:
							GameCanvas.drawMirrored(Resources.menuImages.getFaded(isSelected ? 3 : 0, (byte) -1, isSelected ? 75 : 45), 260, 42, 20);
							GameCanvas.drawMirrored(Resources.menuImages.getFaded(isSelected ? 4 : 1, (byte) -1, isSelected ? 75 : 45), 260, 42, 24);
							if (flag == 0) {
								g.drawImage(Resources.menuImages.get(23), 260, 44, 17);
								iconOffsetY = 15;
							}
							if (slot == team.getSlot()) {
								iconShift = 6;
								drawCounter(g, 260 - iconWidth / 2 - 1 + 6, 69, 10, team.getCount());
							}
							drawImageAligned(g, icons, iconShift + 260, iconOffsetY + 69, 0, ((slot - 1 << 1) + (isSelected ? 0 : 1)) * iconHeight,
									iconWidth, iconHeight, 3);
							if (flag == 1) {
								g.drawImage(Resources.menuImages.get(28), 210, 42, 20);
							}
							if (isSelected) {
								g.drawImage(Resources.menuImages.get(6), 260, 69, 3);
							}
							break;
						case 4:
							GameCanvas.drawTransformed(Resources.menuImages.getFaded(isSelected ? 5 : 2, (byte) -1, isSelected ? 75 : 45), 67, 97, 24, 3);
							g.drawImage(Resources.menuImages.getFaded(isSelected ? 5 : 2, (byte) -1, isSelected ? 75 : 45), 67, 97, 20);
							drawImageAligned(g, icons, 67, 116, 0, ((slot - 4 << 1) + (isSelected ? 0 : 1)) * iconHeight, iconWidth, iconHeight,
									3);
							if (isSelected) {
								GameCanvas.drawMirrored(Resources.menuImages.get(8), 67, 116, 3);
							}
							break;
						case 5: {
							GameCanvas.drawMirrored(Resources.menuImages.getFaded(isSelected ? 5 : 2, (byte) -1, isSelected ? 75 : 45), 253, 97, 24);
							GameCanvas.drawFlipped(Resources.menuImages.getFaded(isSelected ? 5 : 2, (byte) -1, isSelected ? 75 : 45), 253, 97, 20);
							boolean locked = state == 0;
							drawImageAligned(g, icons, 253 + (locked ? 10 : 0), 116, 0,
									((slot - 4 << 1) + (isSelected ? 0 : 1)) * iconHeight, iconWidth, iconHeight, 3);
							if (locked) {
								g.drawImage(Resources.menuImages.get(23), 253 + (locked ? 10 : 0) - iconWidth / 2 - 1, 116,
										10);
							}
							if (isSelected) {
								g.drawImage(Resources.menuImages.get(8), 253, 116, 3);
							}
							break;
						}
						default:
							break;
					}
				}
				drawDialogBox(g, 45, 139, 230, 77, 1);
				if (!Platform.isBusy()) {
					// The locked hint replaces the title for slots 2 and 3 with flag 0, and for
					// slot 5 while state is 0.
					drawTextOutlinedWide(g,
							(selectedSlot != 2 && selectedSlot != 3 || unlockFlags[selectedSlot] != 0) && (selectedSlot != 5 || state != 0) ? Resources.slotTitles[selectedSlot]
							: Resources.lockedHints[selectedSlot], 160, 159, 17, 16777215, 8388607, 12927, true);
					drawTextOutlinedWide(g, "\u201c5\u201d\u952e\u786e\u8ba4", 160, 184, 17, 16777215, 16776960, 6693888, true);
				}
				drawLeftSoftKey(g, Resources.text(Platform.isBusy() ? 2 : 7));
				drawBanner();
				if (!Game.isTransitioning() && !MessageBox.isShowing() && !Platform.isBusy()) {
					keys:
					switch (GameCanvas.keyCode) {
						case -7:
							if (BattleScene.profile.hasOffer(3)) {
								Game.overlay.open(3);
								break paint;
							}
							break;
						case -6:
							CoreHelper.play(7);
							panX = 0;
							alpha = 0;
							game.setState(91);
							break paint;
						case -5:
						case 53:
							CoreHelper.play(7);
							// The checks that follow can refuse entry with a box or toast before
							// any screen changes.
							if (selectedSlot != 1 && selectedSlot != 2 && selectedSlot != 3) {
								if (selectedSlot == 5) {
									if (state == 0) {
										MessageBox.modal = true;
										MessageBox.showAt(22, 320, 45 + getFontHeight() * 5, null, null);
										break paint;
									}
								} else if (selectedSlot == 0) {
									if (unlockFlags[1] == 1) {
										MessageBox.toast("\u8bf7\u5148\u8fdb\u5165\u201c\u9009\u62e9\u6218\u673a\u201d\uff01",
												20);
										break paint;
									}
									// Slot 0 is stopped by box 24 when the current stage has no
									// stage 1 entry and the second record is already cleared.
									if (!data.hasStage(data.getCurrentStage(), 1) && data.getRecords()[1].isCleared()) {
										MessageBox.modal = true;
										MessageBox.showAt(24, 155, 170, null, null);
										break paint;
									}
									if (unlockFlags[3] == 1) {
										MessageBox.toast("\u8bf7\u5148\u8fdb\u5165\u201c\u673a\u4f53\u5f3a\u5316\u201d\uff01",
												20);
										break paint;
									}
								}
							} else if (unlockFlags[selectedSlot] == 0) {
								MessageBox.modal = true;
								MessageBox.showAt(22, 320, 45 + getFontHeight() * 5, null, null);
								break paint;
							}
							// Reached only when no check above refused entry.
							CoreHelper.play(7);
							switch (selectedSlot) {
								case 0:
									// Slot 0 goes straight to the stage map only in test mode,
									// while retrying, or when isHidden holds; otherwise
									// handleMissionStatus decides.
									if (!isTestMode() && !data.isRetrying() && !isHidden()) {
										handleMissionStatus();
										break;
									}
									game.setState(95);
									break;
								case 1:
									if (data.getRecords()[0].isCleared()) {
										game.setState(88);
										break;
									}
									MessageBox.toast(Resources.lockedHints[selectedSlot], 20);
									break;
								case 2:
									game.setState(96);
									break;
								case 3:
									game.setState(97);
									break;
								case 4:
									game.setState(89);
									break;
								case 5:
									if (state != 0) {
										game.setState(93);
									}
									break paint;
								default:
									break paint;
							}
							break;
						case -4:
						case 54:
							CoreHelper.play(12);
							// Right moves along each row and wraps: in the top row 2 to 0, 0 to 3,
							// and 3 to 2; in the bottom row 4 to 1, 1 to 5, and 5 to 4.
							switch (selectedSlot) {
								case 0:
									selectedSlot = 3;
									break;
								case 1:
									selectedSlot = 5;
									break;
								case 2:
									selectedSlot = 0;
									break;
								case 3:
									selectedSlot = 2;
									break;
								case 4:
									selectedSlot = 1;
									break;
								case 5:
									selectedSlot = 4;
									break keys;
								default:
									break keys;
							}
							break paint;
						case -3:
						case 52:
							CoreHelper.play(12);
							switch (selectedSlot) {
								case 0:
									selectedSlot = 2;
									break;
								case 1:
									selectedSlot = 4;
									break;
								case 2:
									selectedSlot = 3;
									break;
								case 3:
									selectedSlot = 0;
									break;
								case 4:
									selectedSlot = 5;
									break;
								case 5:
									selectedSlot = 1;
									break paint;
								default:
									break paint;
							}
							break;
						case -2:
						case 56:
							CoreHelper.play(12);
							// Down and up use the same mapping, because each simply switches rows:
							// 0 with 1, 2 with 4, and 3 with 5.
							switch (selectedSlot) {
								case 0:
									selectedSlot = 1;
									break;
								case 1:
									selectedSlot = 0;
									break;
								case 2:
									selectedSlot = 4;
									break;
								case 3:
									selectedSlot = 5;
									break;
								case 4:
									selectedSlot = 2;
									break;
								case 5:
									selectedSlot = 3;
									break paint;
								default:
									break paint;
							}
							break;
						case -1:
						case 50:
							CoreHelper.play(12);
							switch (selectedSlot) {
								case 0:
									selectedSlot = 1;
									break;
								case 1:
									selectedSlot = 0;
									break;
								case 2:
									selectedSlot = 4;
									break;
								case 3:
									selectedSlot = 5;
									break;
								case 4:
									selectedSlot = 2;
									break;
								case 5:
									selectedSlot = 3;
									break paint;
								default:
									break paint;
							}
							break;
						default:
							break;
					}
				}
				return;
			}
			case 87:
				return;
			case 88:
				drawFighterSelect(g);
				return;
			case 89:
				drawRecords(g);
				break;
			case 91: {
				// With panX cleared every frame, the medal index is always 3 and page 0 is the one
				// drawn.
				this.panX = 0;
				clearBackground(g);
				drawMapBackground(g);
				frame2 = (frame2 + 1) % 6;
				int page;
				drawMedalIcon(g, (page = panX) == 0 ? 3 : page == 1 ? 8 : page == 2 ? 11 : 1, 160, 20);
				switch (panX) {
					case 0:
						drawPagination(g, 0);
						break;
					default:
						break;
				}
				switch (GameCanvas.keyCode) {
					case -7:
						CoreHelper.play(6);
						game.setState(86);
						break;
					default:
						break;
				}
				return;
			}
			case 93:
				drawMissionPage(g);
				return;
			case 95: {
				clearBackground(g);
				drawMapBackground(g);
				Image chapterTitles = Resources.menuImages.get(36);
				int titleWidth = chapterTitles.getWidth();
				int titleHeight = chapterTitles.getHeight() / 5;
				drawImageAligned(g, chapterTitles, 160, 20, 0, chapter * titleHeight, titleWidth, titleHeight, 17);
				boolean doorsOpen = false;
				// Test mode behaves like autoStart for drawing and cross-hair movement, but waits
				// for a key instead of starting by itself.
				boolean autoSelect = autoStart || isTestMode();
				if (autoSelect) {
					// The doors slide together by 25 pixels per frame from their current gap; at 0
					// they count as open and the cross hair may start.
					idle -= 25;
					if (idle <= 0) {
						idle = 0;
						doorsOpen = true;
					}
				} else {
					idle = 0;
				}
				int pointX = mapPoints[chapter][0];
				int pointY = mapPoints[chapter][1];
				// The arrows bounce only when the doors are closed and no stage is being chosen.
				boolean bouncing = idle == 0 && !stageSelecting;
				Image door = Resources.menuImages.get(37);
				int doorWidth = door.getWidth();
				g.drawImage(door, pointX - idle, pointY, 10);
				GameCanvas.drawMirrored(door, pointX + idle, pointY, 6);
				Image arrow = Resources.commonImages.get(41);
				g.drawImage(arrow, pointX - doorWidth + 8 - (bouncing ? flipOffsets[flipFrame / 2] : 0) - idle, pointY, 10);
				GameCanvas.drawMirrored(arrow, pointX + doorWidth - 8 + (bouncing ? flipOffsets[flipFrame / 2] : 0) + idle, pointY, 6);
				flipFrame++;
				// After the first pass flipFrame loops between 4 and 6, so the arrows repeat
				// offsets 3, 3, 0 after the initial 18-pixel jump.
				if (flipFrame > flipOffsets.length - 1 << 1) {
					flipFrame = flipOffsets.length - 2 << 1;
				}
				drawVerticalGauge(g, 1, 20, 165);
				drawVerticalGauge(g, 316, 20, 165);
				Image bottomBar = Resources.menuImages.get(14);
				g.drawImage(bottomBar, 320, 219, 40);
				GameCanvas.drawMirrored(bottomBar, 0, 219, 36);
				Image corner = Resources.menuImages.get(15);
				int cornerWidth = corner.getWidth();
				int cornerHeight = corner.getHeight() / 2;
				drawImageAligned(g, corner, 10, 208, 0, cornerHeight, cornerWidth, cornerHeight, 36);
				drawImageAligned(g, corner, 310, 208, 0, 0, cornerWidth, cornerHeight, 40);
				if (stageSelecting) {
					g.setColor(26261);
					g.fillRect(90, 218, 140, 15);
				} else {
					Image hintBar = Resources.menuImages.get(17);
					g.drawImage(hintBar, 160, 232, 36);
					GameCanvas.drawMirrored(hintBar, 160, 232, 40);
				}
				Image bottomFrame = Resources.menuImages.get(16);
				g.drawImage(bottomFrame, 160, 240, 36);
				GameCanvas.drawMirrored(bottomFrame, 160, 240, 40);
				drawDialogBox(g, 45, 139, 230, 77, 2);
				Image node = Resources.menuImages.get(25);
				int nodeWidth = node.getWidth();
				// The nodes share 210 pixels with equal gaps. For example, a 30-pixel node gives a
				// gap of 10 and a row width of 190, placing node centres at x 80, 120, 160, 200
				// and 240.
				int gap = (210 - nodeWidth * 5) / 6;
				int rowWidth = nodeWidth * 5 + (gap << 2);
				if (stageSelecting || autoSelect && doorsOpen) {
					int targetX = 160 - rowWidth / 2 + nodeWidth / 2 + stageIndex * (gap + nodeWidth);
					int targetY = 178 + stageRows[chapter][stageIndex] * 15;
					if (autoSelect) {
						// the cross hair moves to the target stage in five steps
						if (crossTick == 0) {
							crossStepX = (targetX - crossX) / 5;
							crossStepY = (targetY - crossY) / 5;
						}
						crossX += crossStepX;
						crossY += crossStepY;
						if (crossTick >= 5) {
							crossX = targetX;
							crossY = targetY;
							stageSelecting = true;
						}
						crossTick++;
					} else {
						crossX = targetX;
						crossY = targetY;
					}
					// Clipped to the dialog's inner area so the lines stay inside the frame.
					g.setClip(53, 149, 214, 57);
					g.setColor(65535);
					g.fillRect(crossX, 139, 1, 77);
					g.fillRect(45, crossY, 230, 1);
					g.setClip(0, 0, 320, 240);
				}
				for (int i = 0; i < 5; i++) {
					// Locked stages pass 100 instead of -1 as the second argument, so unlocked and
					// locked nodes are drawn differently.
					g.drawImage(Resources.menuImages.getFaded(25, slots[i].isUnlocked() ? (byte) -1 : (byte) 100, 100),
							160 - rowWidth / 2 + nodeWidth / 2 + i * (gap + nodeWidth), 178 + stageRows[chapter][i] * 15, 3);
					if (stageSelecting && stageIndex == i) {
						g.drawImage(Resources.menuImages.get(26), 160 - rowWidth / 2 + nodeWidth / 2 + i * (gap + nodeWidth),
								178 + stageRows[chapter][i] * 15 - frame2 / 3 * 3, 33);
						frame2 = (frame2 + 1) % 6;
					}
				}
				if (stageSelecting) {
					drawTextOutlinedWide(g, slots[stageIndex].getName(), 160, 219, 17, 16777215, 8388607, 12927, true);
				}
				if (!autoSelect) {
					drawLeftSoftKey(g, Resources.text(9));
					drawRightSoftKey(g, Resources.text(3));
				}
				// An automatic run never reads keys; it waits until more than 30 ticks after the
				// cross hair begins moving.
				if (autoStart) {
					if (stageSelecting && crossTick > 30) {
						data.startStage(actionCode);
					}
					break;
				}
				if (!MessageBox.isShowing() && !Platform.isBusy()) {
					if (autoSelect && stageSelecting && crossTick > 15) {
						if (crossTick % 8 < 4) {
							drawBlinkHint(129);
						}
						// Any keyCode other than 268435455 starts stage 1.
						if (GameCanvas.keyCode != 268435455) {
							data.startStage(1);
							break;
						}
					} else {
						if (!stageSelecting) {
							// Keys move the chapter until a confirm switches them to the stage
							// row, and back cancels that.
							chapter = passThrough(chapter);
						} else {
							stageIndex = passThrough(stageIndex);
						}
						switch (GameCanvas.keyCode) {
							case -7:
								CoreHelper.play(6);
								if (stageSelecting) {
									stageSelecting = false;
									break paint;
								}
								// Backing out returns to the main menu until the first record is
								// cleared, and to the hub after that.
								if (!data.getRecords()[0].isCleared()) {
									game.setState(85);
									break paint;
								}
								game.setState(86);
								break paint;
							case -6:
							case -5:
							case 53:
								CoreHelper.play(7);
								if (!stageSelecting) {
									stageSelecting = true;
									break paint;
								}
								// Only unlocked stages open the confirm box 9; locked ones show a
								// toast.
								if (slots[stageIndex].isUnlocked()) {
									MessageBox.showAt(9, 155, 170, Resources.text(2), Resources.text(3));
									break paint;
								}
								MessageBox.toast("\u5173\u5361\u672a\u89e3\u9501\uff01", 20);
								break paint;
							case -4:
							case 54:
								if (stageSelecting) {
									stageIndex++;
									if (stageIndex > 4) {
										stageIndex = 0;
										break paint;
									}
									break;
								}
								// Chapter moves follow the map: right goes 0 to 2, 3 to 4, and 4
								// to 1, and other chapters stay. The stages reload even when the
								// chapter is unchanged.
								switch (chapter) {
									case 0:
										chapter = 2;
										break;
									case 3:
										chapter = 4;
										break;
									case 4:
										chapter = 1;
										break;
									default:
										break;
								}
								slots = loadStages(chapter + 1);
								stageIndex = 0;
								break;
							case -3:
							case 52:
								if (stageSelecting) {
									stageIndex--;
									if (stageIndex < 0) {
										stageIndex = 4;
										break paint;
									}
									break;
								}
								switch (chapter) {
									case 1:
										chapter = 4;
										break;
									case 2:
										chapter = 0;
										break;
									case 4:
										chapter = 0;
										break;
									default:
										break;
								}
								slots = loadStages(chapter + 1);
								stageIndex = 0;
								break paint;
							case -2:
							case 56:
								CoreHelper.play(12);
								if (!stageSelecting) {
									// Down goes from 0 or 2 to 4 and from 4 to 3; up goes from 1
									// or 3 to 4 and from 4 to 2.
									switch (chapter) {
										case 0:
										case 2:
											chapter = 4;
											break;
										case 4:
											chapter = 3;
											break;
										default:
											break;
									}
									slots = loadStages(chapter + 1);
									stageIndex = 0;
									break paint;
								}
								break;
							case -1:
							case 50:
								CoreHelper.play(12);
								if (!stageSelecting) {
									switch (chapter) {
										case 1:
										case 3:
											chapter = 4;
											break;
										case 4:
											chapter = 2;
											break;
										default:
											break;
									}
									slots = loadStages(chapter + 1);
									stageIndex = 0;
									break paint;
								}
								break;
							default:
								break;
						}
					}
				}
				return;
			}
			case 96:
				drawWorkshop(g);
				return;
			case 97:
				drawUpgrade(g);
				return;
			case 98:
				drawStageIntro(g);
				return;
			case 99:
				drawFailScreen(g);
				return;
			case 101: {
				data.update();
				return;
			}
			case 102: {
				data.update();
				animation.draw(g, 160, 120, 0);
				if (animation.isFinished()) {
					// Each step lasts two frames, and frame2 counts only after the animation ends.
					int step = frame2 / 2;
					g.drawImage(Resources.stageImages.get(9), 160, heights[Math.min(step, heights.length - 1)] + 40, 33);
					if (step > heights.length) {
						// Image 7 starts after the last height step, with its third argument
						// rising 25 per step (25, 50, 75, 100 at steps 6 to 9).
						g.drawImage(Resources.stageImages.getFaded(7, (byte) -1, Math.min(100, (step - heights.length) * 25)), 160, 130, 17);
					}
					// The confirm key is shown and read only after ten more steps, from step 16
					// on.
					if (step > heights.length + 10) {
						drawLeftSoftKey(g, Resources.text(2));
						if (!MessageBox.isShowing()) {
							switch (GameCanvas.keyCode) {
								case -6:
								case -5:
								case 53:
									CoreHelper.play(7);
									game.setState(101);
									break;
								default:
									break;
							}
						}
					}
					frame2++;
				}
				return;
			}
			// States 103 and 105 draw the same panel but pass menuItems to different key handlers.
			case 103:
				drawOptionPanel(g);
				handleOptionKeys(this.menuItems);
				return;
			case 105:
				drawOptionPanel(g);
				handleConfirmKeys(this.menuItems);
				return;
			default:
				break;
		}
	}
}
