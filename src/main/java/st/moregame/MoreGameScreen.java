/*
 * Runs a "more games" showcase and a pay-by-SMS dialog flow, both driven by a state number read
 * from the listener. States 200 and 202 show a rotating showcase of three games, 201 and 204 open
 * a platform URL and then wait for a tap, and 203 shows purchase messages. update() does each
 * state's side work (loading images, saving, opening URLs), while paint() draws the state, reads
 * Draw.keyCode and often asks the listener for another state. Per-item sent counts and the game
 * order persist in SaveData slots 1 and 161. showMessage must run before showText or paintMessage,
 * because it creates the text model and painter those two use.
 */
package st.moregame;

import engine.core.sms.GameScreen;
import engine.core.sms.SmsSender;
import app.text.TextModel;
import app.text.TextPainter;
import app.ui.Draw;
import app.ui.MessageBox;
import app.ui.SoundPlayer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import app.STA;
import st.sms.SenderFactory;

public final class MoreGameScreen implements GameScreen {
	public static boolean debugMode = false;
	public static boolean fromCache = false;
	private MoreGameListener listener;
	private SmsSender smsSender;
	public TextModel menu;
	private TextPainter painter;
	/**
	 * Messages already sent for each item, loaded from SaveData slot 1 and written back after
	 * every successful send.
	 */
	private int[] sentCounts = new int[PlayerData.count];
	/**
	 * Static, so the per-item text is shared by all instances and rebuilt by whichever instance
	 * last called buildDescriptions.
	 */
	private static String[] descriptions = new String[PlayerData.count];
	private boolean returning;
	/**
	 * Slot roles as used in paint: 0 is the arrow, 7 is a two-frame strip, 9 is a two-half menu
	 * strip, 10 holds digit glyphs, 14 is the scrolling banner, and 15 to 17 are the pictures for
	 * game ids 1 to 3.
	 */
	private Image[] images = new Image[18];
	private boolean canExit = false;
	private int scrollX = 326;
	/**
	 * One-based position into order, cycling 1, 2, 3.
	 */
	private int selectedIndex = 1;
	private int animFrame;
	private int bannerTimer;
	/**
	 * Static, so the tile transition progress is shared across instances; it is reset to 0
	 * whenever the shown game changes.
	 */
	private static int transitionStep;
	private int boundLeft = 0;
	private int boundTop = 0;
	private int boundRight = 0;
	private int boundBottom = 0;
	/**
	 * Sixteen (x, y) points with the moving head at index 0, allocated on the first showcase
	 * paint.
	 */
	private int[][] trail;
	private int trailDx = 0;
	private int trailDy = 0;
	/**
	 * 0 means no arrow nudge, 1 nudges the left arrow and 2 the right one, each for one painted
	 * frame.
	 */
	private int arrowDir = 0;
	/**
	 * Game id chosen for the last download, stored at SaveData slot 161, index 3, and used by
	 * loadImages to reorder the games.
	 */
	private int pendingIndex = 0;
	/**
	 * The three game ids (1 to 3) in display order.
	 */
	private int[] order = new int[3];
	public int messageType;
	public int itemIndex;
	private int tickCount = 0;
	private int spinSpeed = 57;

	public MoreGameScreen(MoreGameListener listener) {
		String[] ss = {"好友", "仇家", "相近", "高手"};
		this.listener = listener;
		if (smsSender == null) {
			// FeeMode "0" picks sender kind 3, and any other value (or a missing property) picks
			// kind 0; showMessage makes the same test to choose between sendFee and send.
			if (STA.instance.getAppProperty("FeeMode")!=null && STA.instance.getAppProperty("FeeMode").equals("0")) {
				this.smsSender = SenderFactory.create(this,3);
			} else {
				this.smsSender = SenderFactory.create(this,0);
			}
			smsSender.init(STA.instance);
		}

		this.loadState();
		this.buildDescriptions();
	}

	private void loadState() {
		SaveData.load();

		int i;
		// SaveData.load must come first, so that these reads see the stored values.
		for (i = 0; i < PlayerData.count; ++i) {
			this.sentCounts[i] = SaveData.read(1, i);
		}

		for (i = 0; i < 3; ++i) {
			this.order[i] = SaveData.read(161, i);
		}

		// Index 3 of slot 161 sits just past the three order entries.
		this.pendingIndex = SaveData.read(161, 3);
	}

	private void buildDescriptions() {
		// FeeMode "1" forces item 0 to a single message before any text is built, which also
		// changes its per-message price below.
		if (STA.instance.getAppProperty("FeeMode")!=null && STA.instance.getAppProperty("FeeMode").equals("1")) {
			PlayerData.messageCounts[0] = 1;
		}

		for (int i = 0; i < PlayerData.count; ++i) {
			// The per-message price uses integer division, so a price of 5 over 2 messages shows
			// 2. The sent/remaining clause appears only when more than one message is needed; for
			// example, 3 messages with 1 sent reads "sent 1, 2 still needed".
			descriptions[i] = PlayerData.intros[i] + "只需支付信息费" + PlayerData.prices[i] + "元，需发送" + PlayerData.messageCounts[i] + "条短信，" + PlayerData.prices[i] / PlayerData.messageCounts[i] + "元/条（不含通信费）" + (PlayerData.messageCounts[i] > 1 ? "，你已发送" + this.sentCounts[i] + "条，还需发送" + (PlayerData.messageCounts[i] - this.sentCounts[i]) + "条。" : "");
		}

	}

	public final void showMain() {
		this.listener.setScreen(200);
	}

	public final void update() {
		int state = this.listener.getState();
		if (state == 200) {
			// Images load lazily, and loadImages also reorders the games and resets the showcase
			// position, so that happens only when the images are absent.
			if (images[0] == null) loadImages();
			canExit = true;
			SoundPlayer.stop();
		} else if (state == 202) {
			if (images[0] == null) loadImages();
			canExit = false;
			SoundPlayer.stop();
		} else if (state == 201) {
			Draw.setPauseEnabled(false);
			SoundPlayer.stop();
			this.openUrl(STA.instance.getAppProperty("GameCenterUrl"));
		} else if (state == 204) {
			Draw.setPauseEnabled(false);
			SoundPlayer.stop();

			for (int i = 0; i < 3; ++i) {
				SaveData.write(this.order[i], 161, i);
			}

			// Remembers the chosen game's id so that the next loadImages can move it within order.
			this.pendingIndex = this.order[this.selectedIndex - 1];
			SaveData.write(this.pendingIndex, 161, 3);
			// Commit comes before the platform request, so the order and choice are stored even if
			// the request leaves the app.
			SaveData.commit();
			// The property name is built from the game id, so id 2 reads "Tj2Url".
			this.openUrl(STA.instance.getAppProperty("Tj" + this.order[this.selectedIndex - 1] + "Url"));
		}
	}

	/**
	 * Draws the text four times, shifted one pixel in each direction, in the outline colour, then
	 * once more on top in the main colour. Both calls in this file pass equal colours, so only the
	 * final pass runs.
	 */
	private static void drawOutlinedText(Graphics graphics, String text, int x, int y, int anchor, int color, int outline) {
		graphics.setFont(Draw.font);
		if (outline != color) {
			graphics.setColor(outline);
			graphics.drawString(text, x - 1, y, anchor);
			graphics.drawString(text, x + 1, y, anchor);
			graphics.drawString(text, x, y - 1, anchor);
			graphics.drawString(text, x, y + 1, anchor);
		}

		graphics.setColor(color);
		graphics.drawString(text, x, y, anchor);
	}

	public final void paint() {
		int state = this.listener.getState();
		switch (state) {
		case 200:
		case 202: {
			// The extra LEFT below changes nothing.
			byte bottomAnchor = Graphics.BOTTOM | Graphics.LEFT;
			Graphics g = Draw.graphics;
			g.setColor(0);
			g.fillRect(0, 0, 360, 640);
			// All drawing here assumes a fixed 360x640 screen.
			g.drawImage(images[2], 0, 0, Graphics.TOP|Graphics.LEFT);
			g.drawImage(images[1], 0, 640, bottomAnchor | Graphics.LEFT);
			g.drawImage(images[5], 359, 640 - images[1].getHeight(), Graphics.BOTTOM|Graphics.RIGHT);
			// The same corner piece is drawn mirrored at the left edge, matching the unmirrored
			// copy drawn at the right.
			g.drawRegion(images[5], 0, 0, images[5].getWidth(), images[5].getHeight(), Sprite.TRANS_MIRROR, 1, 640 - images[1].getHeight(), bottomAnchor | Graphics.LEFT);

			// 滚动横幅
			int bannerHeight = images[14].getHeight();

			// The banner is clipped to its own height at y=5, and the clip is restored to the full
			// screen right after.
			g.setClip(0, 5, 360, bannerHeight);
			g.setColor(0xFFFFFF);
			g.drawImage(images[14], scrollX, 5, Graphics.TOP | Graphics.LEFT);
			// The banner moves 2 px on one frame in four (when animFrame is 0). Once it has fully
			// left the left edge it restarts at x=360.
			if (animFrame == 0) scrollX -= 2;
			if (scrollX < -images[14].getWidth()) scrollX = 360;
			g.setClip(0, 0, 360, 640);
			// bannerTimer stops at 20, so the slide-in below plays once per loadImages.
			if (bannerTimer < 20) bannerTimer++;

			// images[11] slides in diagonally over the first ten frames and then rests at
			// (-16,-14). images[12] appears after that, but is skipped at ticks 12 and 15, which
			// gives it a flicker.
			if (bannerTimer < 5) g.drawImage(images[11], 19, -49, Graphics.TOP | Graphics.LEFT);
			else if (bannerTimer < 10) g.drawImage(images[11], 4, -34, Graphics.TOP | Graphics.LEFT);
			else {
				g.drawImage(images[11], -16, -14, Graphics.TOP | Graphics.LEFT);
				if (bannerTimer != 12 && bannerTimer != 15) {
					g.drawImage(images[12], 3, 3, Graphics.TOP | Graphics.LEFT);
					g.drawImage(images[12], 3, 3, Graphics.TOP | Graphics.LEFT);
				}
			}

			animFrame++;
			animFrame &= 3;

			// On frames 2 and 3 of the 0..3 cycle, the lower half of images[7] is shown and two
			// sprites shift by 2 px, giving a two-step wobble.
			int frameY = animFrame < 2 ? 0 : images[7].getHeight() / 2;
			g.drawRegion(images[7], 0, frameY, images[7].getWidth(), images[7].getHeight() / 2, Sprite.TRANS_NONE, 0, 640, bottomAnchor | Graphics.LEFT);
			int shake = animFrame < 2 ? 0 : 2;
			g.drawImage(images[6], 1 + shake, 630, bottomAnchor | Graphics.LEFT);
			g.drawImage(images[8], 21, 631 + shake, bottomAnchor | Graphics.LEFT);

			// 底部菜单
			Draw.addTouchArea(-6, 0, 580, 100, 60);
			// The -6 and -7 codes match the soft-key cases handled at the end of paint.
			Draw.addTouchArea(-7, 260, 580, 100, 60);

			int halfWidth = images[9].getWidth() / 2;
			// With canExit, the right half of the strip is shown; otherwise the left half is
			// shown.
			int menuX = canExit ? halfWidth : 0;
			g.drawRegion(images[9], menuX, 0, halfWidth, images[9].getHeight(), Sprite.TRANS_NONE, 356, 636, Graphics.BOTTOM | Graphics.RIGHT);
			// gameId is 1-based, so it indexes menuItems and the images at offset minus one; id 1
			// uses images[15].
			int gameId = order[selectedIndex - 1];
			drawOutlinedText(g, PlayerData.menuItems[gameId - 1][0], 180, 169, Graphics.TOP | Graphics.HCENTER, 10066329, 10066329);

			Image gameImage = images[15 + gameId - 1];
			g.drawImage(gameImage, 180, 223, Graphics.TOP | Graphics.HCENTER);
			g.setColor(0);

			// 切换游戏时的方块过渡
			for (int cellX = 0; cellX < 11; ++cellX) {
				for (int cellY = 0; cellY < 7; ++cellY) {
					// Cell side is cellX + cellY + 19 - transitionStep, clamped to 16 and skipped when
					// negative, so black cells shrink diagonally from the top-left as transitionStep
					// grows. At transitionStep 0 every cell is a full 16; at 30, cell (0,0) is skipped
					// and cell (10,6) is 5; from 35 on, nothing is drawn.
					int cellW = cellX + cellY + 16 - transitionStep + 3;
					int cellH = cellX + cellY + 16 - transitionStep + 3;
					if (cellW >= 0 && cellH >= 0) {
						if (cellW > 16) cellW = 16;
						if (cellH > 16) cellH = 16;
						g.fillRect((360 - gameImage.getWidth()) / 2 + (cellX << 4) + (16 - cellW >> 1), 223 + (cellY << 4) + (16 - cellH >> 1), cellW, cellH);
					}
				}
			}

			transitionStep++;
			// The border bounds are fixed on first use from the picture shown at that moment.
			if (trail == null) {
				trail = new int[16][2];
				trailDx = 0;
				trailDy = 2;
				boundLeft = (360 - gameImage.getWidth()) / 2 - 3;
				boundTop = 220;
				boundRight = (360 + gameImage.getWidth()) / 2;
				boundBottom = 223 + gameImage.getHeight();

				for (int i = 0; i < trail.length; ++i) {
					trail[i][0] = (360 - gameImage.getWidth()) / 2 - 3;
					trail[i][1] = 220;
				}
			}

			// 沿游戏图片边框移动的光点
			for (int step = 0; step < 3; ++step) {
				// Each step picks a direction from the head's position: it goes down the left
				// side, right along the bottom and up the right side (the later checks override
				// the earlier ones), and left along the top. Three 2 px steps per frame move the
				// head 6 px.
				if (trail[0][0] < boundLeft + 2 && trail[0][1] < boundTop + 10) {
					trailDx = 0;
					trailDy = 2;
				} else if (trail[0][1] <= boundTop && trail[0][0] < boundRight + 10) {
					trailDx = -2;
					trailDy = 0;
				}

				if (trail[0][0] >= boundRight && trail[0][1] > boundBottom - 10) {
					trailDx = 0;
					trailDy = -2;
				} else if (trail[0][1] >= boundBottom && trail[0][0] > boundLeft - 10) {
					trailDx = 2;
					trailDy = 0;
				}

				trail[0][0] += trailDx;
				trail[0][1] += trailDy;

				int j;
				// Each point takes the previous point's place, so the last point lags the head
				// along the same path.
				for (j = trail.length - 1; j >= 1; --j) {
					trail[j][0] = trail[j - 1][0];
					trail[j][1] = trail[j - 1][1];
				}

				// Uses the last point's position to fill in the border edges already fully passed.
				// The left edge is filled down to that point; on the bottom edge the whole left
				// edge is filled plus the bottom up to the point, and so on around the frame.
				if (trail[trail.length - 1][0] == boundLeft) {
					g.setColor(16737843);
					g.fillRect(boundLeft, boundTop, 2, trail[trail.length - 1][1] - boundTop);
				} else if (trail[trail.length - 1][1] == boundBottom + 1) {
					g.setColor(16737843);
					g.fillRect(boundLeft, boundTop, 2, boundBottom + 1 - boundTop);
					g.fillRect(boundLeft, boundBottom + 1, trail[trail.length - 1][0] - boundLeft, 2);
				} else if (trail[trail.length - 1][0] == boundRight + 1) {
					g.setColor(16737843);
					g.fillRect(boundLeft, boundTop, 2, boundBottom + 1 - boundTop);
					g.fillRect(boundLeft, boundBottom + 1, boundRight + 3 - boundLeft, 2);
					g.fillRect(boundRight + 1, trail[trail.length - 1][1], 2, boundBottom + 1 - trail[trail.length - 1][1]);
				} else if (trail[trail.length - 1][1] == boundTop) {
					g.setColor(16737843);
					g.fillRect(boundLeft, boundTop, 2, boundBottom + 1 - boundTop);
					g.fillRect(boundLeft, boundBottom + 1, boundRight + 3 - boundLeft, 2);
					g.fillRect(boundRight + 1, boundTop, 2, boundBottom + 1 - boundTop);
					g.fillRect(trail[trail.length - 1][0], boundTop, boundRight + 3 - trail[trail.length - 1][0], 2);
				}

				for (j = 0; j < trail.length; ++j) {
					// Brightness falls along the trail: the head adds (16-0)/2*4864 = 38912 to the
					// base colour, while the last point (j=15) adds 0.
					g.setColor(16737843 + (trail.length - j) / 2 * 4864);
					g.fillRect(trail[j][0], trail[j][1], 2, 2);
				}

				// The white double frame shows only while the head covers the last 18 px of the
				// top edge near the starting corner.
				if (trail[0][0] >= boundLeft + 2 && trail[0][0] <= boundLeft + 20 && trail[0][1] < boundTop + 10) {
					g.setColor(16777215);
					g.drawRect((360 - gameImage.getWidth()) / 2 - 2, 221, gameImage.getWidth() + 1 + 2, gameImage.getHeight() + 1 + 2);
					g.drawRect((360 - gameImage.getWidth()) / 2 - 3, 220, gameImage.getWidth() + 5, gameImage.getHeight() + 5);
				}

				// Each time the head completes a lap, the next game is shown and the transition
				// restarts. This is held back while a message box is open.
				if (trail[0][0] == boundLeft + 2 && trail[0][1] < boundTop + 10 && !MessageBox.isShowing()) {
					selectedIndex = selectedIndex == 3 ? 1 : selectedIndex + 1;
					transitionStep = 0;
				}
			}

			g.setColor(16777215);
			g.fillRect(boundLeft + 2, boundBottom - 10, 56, 10);
			Image digitsImage = images[10];

			for (int i = 0; i < 3; ++i) {
				if (selectedIndex - 1 == i) {
					g.setColor(16711680);
				} else {
					g.setColor(3355443);
				}

				// Three 17x8 tabs sit 18 px apart, with the selected one in a different colour and
				// images[13] above it.
				g.fillRect(boundLeft + i * 18 + 4, boundBottom - 9, 17, 8);
				if (selectedIndex - 1 == i) {
					g.drawImage(images[13], boundLeft + i * 18 + 10, boundBottom - 9, Graphics.BOTTOM | Graphics.LEFT);
				}

				int digitX = boundLeft + i * 18 + 10;

				int digitY = boundBottom - 7;
				g.setClip(digitX, digitY, 4, 5);
				// The 4x5 clip shows one glyph, and shifting the image left by 4*i picks the glyph
				// at offset 4*i for tab i.
				g.drawImage(digitsImage, digitX - (i << 2), digitY, Graphics.TOP | Graphics.LEFT);
				g.setClip(0, 0, 360, 640);
			}

			g.setColor(16777215);
			g.drawRect((360 - gameImage.getWidth()) / 2 - 1, 222, gameImage.getWidth() + 1, gameImage.getHeight() + 1);
			g.drawRect((360 - gameImage.getWidth()) / 2 - 4, 219, gameImage.getWidth() + 7, gameImage.getHeight() + 7);
			int leftX = (360 - gameImage.getWidth()) / 2 - 5;
			int rightX = (360 + gameImage.getWidth()) / 2 + 5;
			int centerY = 223 + gameImage.getHeight() / 2;
			// arrowDir is read here, before the key handling below sets it, so a press nudges its
			// arrow on the next frame only.
			g.drawImage(images[0], leftX - (arrowDir == 1 ? 5 : 0), centerY, Graphics.RIGHT | Graphics.VCENTER);
			// The right arrow is the left arrow turned around.
			g.drawRegion(images[0], 0, 0, images[0].getWidth(), images[0].getHeight(), Sprite.TRANS_ROT180, rightX + (arrowDir == 2 ? 5 : 0), centerY, Graphics.LEFT | Graphics.VCENTER);
			// These touch areas cover the strips left and right of the picture, 40 px tall, and
			// use the -3 and -4 codes that the key handling maps to previous and next.
			Draw.addTouchArea(-3, 0, 223 + gameImage.getHeight() / 2 - 20, (360 - gameImage.getWidth()) / 2, 40);
			Draw.addTouchArea(-4, (360 + gameImage.getWidth()) / 2, 223 + gameImage.getHeight() / 2 - 20, (360 - gameImage.getWidth()) / 2, 40);
			// The promo lines start 30 px below the picture and are 29 px apart.
			int textY = 223 + images[15].getHeight() + 30;

			for (int i = 0; i < 3; ++i) {
				String text = PlayerData.promoTitles[order[selectedIndex - 1] - 1][i];
				drawOutlinedText(g, text, 180, textY, Graphics.TOP | Graphics.HCENTER, 16777215, 16777215);
				textY += 24 + 5;
			}

			arrowDir = 0;
			// While a choice box is open, keys are ignored here; a confirmation switches to state
			// 204, whose update saves the choice and opens the download URL.
			if (MessageBox.isShowing()) {
				if (MessageBox.isConfirmed()) {
					listener.setScreen(204);
					return;
				}
			} else {
				switch (Draw.keyCode) {
				// In state 200 this exits the app; in state 202 it returns to the listener and
				// drops the images, so the next visit reloads them and runs loadImages again.
				case -7:
					if (canExit) {
						STA.instance.notifyDestroyed();
						return;
					}

					listener.back();
					releaseImages();
					return;
				case -6:
					MessageBox.showChoice("下载游戏可能会退出游戏，是否确定？", "确定", "取消");
					MessageBox.clearResult();
					return;
				case -5:
				case Canvas.KEY_NUM5:
					MessageBox.showChoice("下载游戏可能会退出游戏，是否确定？", "确定", "取消");
					MessageBox.clearResult();
					return;
				// Next and previous wrap between 1 and 3. The head is sent back to the top-left
				// corner moving down, so a new lap starts, and the rest of the trail follows from
				// where it was.
				case -4:
				case Canvas.KEY_NUM6:
					selectedIndex = selectedIndex == 3 ? 1 : selectedIndex + 1;
					arrowDir = 2;
					trail[0][0] = (360 - gameImage.getWidth()) / 2 - 3;
					trail[0][1] = boundTop;
					trailDx = 0;
					trailDy = 2;
					transitionStep = 0;
					return;
				case -3:
				case Canvas.KEY_NUM4:
					selectedIndex = selectedIndex == 1 ? 3 : selectedIndex - 1;
					arrowDir = 1;
					trail[0][0] = (360 - gameImage.getWidth()) / 2 - 3;
					trail[0][1] = boundTop;
					trailDx = 0;
					trailDy = 2;
					transitionStep = 0;
					return;
				}
			}

			return;
		}
		case 201:
			if (!returning) {
				Draw.graphics.setColor(0);
				Draw.graphics.fillRect(0, 0, 360, 640);
				Draw.graphics.setColor(16777215);
				Draw.graphics.drawString("点击屏幕返回", 180, 320, Graphics.TOP | Graphics.HCENTER);
				Draw.addTouchArea(48, 0, 0, 360, 640);
				// Any Draw.keyCode other than the value showMessage stores counts as a tap, and
				// returns with pause re-enabled.
				if (Draw.keyCode != 268435455) {
					Draw.setPauseEnabled(true);
					listener.back();
				}
			}

			return;
		case 203: {
			String text = "";
			// The text for each message type matches what showMessage passes to showDialog, except
			// for type 5, which gets no text here.
			switch (this.messageType) {
			case 1:
				text = descriptions[this.itemIndex];
				break;
			case 5:
				text = PlayerData.infoTexts[this.itemIndex];
				break;
			case 10:
				text = "发送成功，还需发送" + (PlayerData.messageCounts[this.itemIndex] - this.sentCounts[this.itemIndex]) + "条，" + PlayerData.prices[this.itemIndex] / PlayerData.messageCounts[this.itemIndex] + "元/条（不含通信费）。";
				break;
			case 11:
				text = PlayerData.retryTexts[this.itemIndex];
				break;
			case 12:
				text = PlayerData.failTexts[this.itemIndex];
				break;
			default:
				break;
			}
			this.listener.showSlotMessage(this.messageType, this.itemIndex, text);
			switch (this.messageType) {
			case 1:
			case 10:
				// The left "confirm" label and action appear only once menu.isAtEnd reports true
				// for these arguments. Until then, -6 does nothing.
				if (this.menu.isAtEnd(true, 0, false, 2)) {
					this.listener.setLeftLabel("确定");
				}
				this.listener.setRightLabel("取消");
				switch (Draw.keyCode) {
				case -7:
					finishDialog();
					break;
				case -6:
					if (this.menu.isAtEnd(true, 0, false, 2)) {
						// Confirming moves to type 5, which is where the SMS is actually sent.
						showMessage(5, this.itemIndex);
					}
					break;
				default:
					break;
				}
				return;
			case 11:
				this.listener.setLeftLabel("重试");
				this.listener.setRightLabel("返回");
				switch (Draw.keyCode) {
				case -7:
					finishDialog();
					break;
				case -6:
					// Retry goes back to the description dialog (type 1), so the user confirms the
					// price again before another send.
					showMessage(1, this.itemIndex);
					return;
				default:
					break;
				}
				return;
			case 12:
				this.listener.setLeftLabel("确定");
				switch (Draw.keyCode) {
				case -7:
				case -6:
					this.listener.onMenuAction(true, this.itemIndex);
					// Setting -1 makes later paints fall to the default case, so the success
					// report happens once.
					this.messageType = -1;
					break;
				default:
					break;
				}
				return;
			default:
				return;
			}
		}
		case 204:
			if (!returning) {
				Draw.graphics.setColor(0);
				Draw.graphics.fillRect(0, 0, 360, 640);
				Draw.graphics.setColor(16777215);
				Draw.graphics.drawString("点击屏幕返回", 180, 320, Graphics.TOP | Graphics.HCENTER);
				Draw.addTouchArea(48, 0, 0, 360, 640);
				if (Draw.keyCode != 268435455) {
					Draw.setPauseEnabled(true);
					// canExit records whether the showcase was entered through state 200 or 202,
					// so the tap returns to the same one.
					if (canExit) {
						listener.setScreen(200);
					} else {
						listener.setScreen(202);
					}
				}
			}
			return;
		default:
			return;
		}
	}

	private void openUrl(String url) {
		returning = false;

		// Any exception from the platform request is swallowed, and the screen stays in its
		// current state.
		try {
			STA.instance.platformRequest(url);
		} catch (Exception e) {
			// 请求失败时停留在当前界面
		}

	}

	private void loadImages() {
		// A zero first entry means no saved order, so the ids start as 1, 2, 3.
		if (order[0] == 0) {
			for (int i = 0; i < 3; ++i) {
				order[i] = i + 1;
			}
		}

		int i;
		int first;
		// pendingIndex 1 rotates all three left ([1,2,3] becomes [2,3,1]), and 2 swaps the last
		// two ([1,2,3] becomes [1,3,2]). A value of 0 or 3 leaves the order unchanged.
		// pendingIndex is not cleared, so every reload applies the move again.
		switch (pendingIndex != 0 ? pendingIndex - 1 : -1) {
		case 0:
			first = order[0];
			order[0] = order[1];
			order[1] = order[2];
			order[2] = first;
			break;
		case 1:
			first = order[1];
			order[1] = order[2];
			order[2] = first;
		}

		selectedIndex = 1;
		bannerTimer = 0;
		scrollX = 326;
		if (images[0] == null) {
			try {
				// If a load throws, the images loaded before it are kept and the remaining slots
				// stay null.
				for (i = 0; i < 18; ++i) {
					images[i] = Image.createImage("/moregame/" + i + ".png");
				}
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("加载更多游戏图片异常");
			}
		}
	}

	public final void releaseImages() {
		if (images != null) {
			for (int i = 0; i < 18; ++i) {
				images[i] = null;
			}
		}

	}

	/**
	 * Action -1 opens the retry dialog, and 1 counts one successful send; any other value is
	 * ignored.
	 */
	public final void handleAction(int action) {
		int i;
		switch (action) {
		case -1:
			this.showMessage(11, this.itemIndex);
			return;
		case 1:
			// For limited items the count rises and the descriptions are rebuilt, so their "sent"
			// figures update. With 3 messages needed and 1 sent, a success gives 2, which is below
			// 3, so the progress dialog (type 10) shows one remaining.
			if (PlayerData.limited[this.itemIndex]) {
				++this.sentCounts[this.itemIndex];
				this.buildDescriptions();
				if (this.sentCounts[this.itemIndex] < PlayerData.messageCounts[this.itemIndex]) {
					this.showMessage(10, this.itemIndex);
				} else {
					this.showMessage(12, this.itemIndex);
				}
			} else {
				this.showMessage(12, this.itemIndex);
			}

			// All counts are written and committed after every success, not only the changed one.
			for (i = 0; i < PlayerData.count; ++i) {
				SaveData.write(this.sentCounts[i], 1, i);
			}

			SaveData.commit();
		default:
		}

	}

	public final boolean open(int index) {
		// An item can be opened unless it is limited and all its messages are sent; in that case
		// this returns false and nothing changes. isComplete is the exact opposite test.
		if (!PlayerData.limited[index] || this.sentCounts[index] < PlayerData.messageCounts[index]) {
			this.listener.setScreen(203);
			this.showMessage(1, index);
			return true;
		} else {
			return false;
		}
	}

	public final boolean isComplete(int index) {
		return PlayerData.limited[index] && this.sentCounts[index] >= PlayerData.messageCounts[index] ? true : false;
	}

	public final void showMessage(int type, int index) {
		// Resets Draw.keyCode to the value paint treats as "no key", so a key already recorded is
		// not acted on by the dialog that opens.
		Draw.keyCode = 268435455;
		SoundPlayer.stop();
		this.messageType = type;
		this.itemIndex = index;
		// The text model and painter are created once, here; showText and paintMessage use them
		// without checking.
		if (this.menu == null) {
			this.menu = new TextModel();
			this.menu.setDefaultColor(16777215);
			this.painter = new TextPainter();
		}

		String text;
		switch (this.messageType) {
		case 1:
			text = descriptions[this.itemIndex];
			this.listener.showDialog(type, this.itemIndex, text);
			return;
		case 5:
			text = PlayerData.infoTexts[this.itemIndex];
			this.listener.showDialog(type, this.itemIndex, text);
			Draw.setPauseEnabled(false);
			// With PlayerData.enabled, FeeMode "0" sends a fee for the per-message price (a price
			// of 6 over 3 messages gives 2), and any other mode sends the item's command to its
			// port. Otherwise, a fixed port and text are sent.
			if (PlayerData.enabled) {
				if (STA.instance.getAppProperty("FeeMode")!=null && STA.instance.getAppProperty("FeeMode").equals("0")) {
					this.smsSender.sendFee(PlayerData.prices[this.itemIndex] / PlayerData.messageCounts[this.itemIndex], PlayerData.codeA[this.itemIndex], PlayerData.codeB[this.itemIndex]);
				} else {
					this.smsSender.send(PlayerData.smsPorts[this.itemIndex], PlayerData.smsCommands[this.itemIndex]);
				}
			} else {
				this.smsSender.send("10086", "test");
			}

			return;
		case 10:
			text = "发送成功，还需发送" + (PlayerData.messageCounts[this.itemIndex] - this.sentCounts[this.itemIndex]) + "条，" + PlayerData.prices[this.itemIndex] / PlayerData.messageCounts[this.itemIndex] + "元/条（不含通信费）。";
			this.listener.showDialog(type, this.itemIndex, text);
			return;
		case 11:
			text = PlayerData.retryTexts[this.itemIndex];
			this.listener.showDialog(type, this.itemIndex, text);
			return;
		case 12:
			text = PlayerData.failTexts[this.itemIndex];
			this.listener.showDialog(type, this.itemIndex, text);
		default:
		}
	}

	/**
	 * Both numeric parameters are ignored; the text is wrapped to the full 360x640 screen.
	 */
	public final void showText(int messageType, int itemIndex, String text) {
		this.menu.setText(text);
		this.menu.wrapToSize(360, 640);
	}

	public final void paintMessage(int type) {
		Draw.setLayer(0);
		Graphics graphics;
		String text;
		switch (type) {
		case 1:
			this.painter.drawLines(this.menu, 5, 10, Graphics.TOP | Graphics.LEFT);
			return;
		case 5:
			graphics = Draw.graphics;
			graphics.setColor(0);
			graphics.fillRect(0, 0, 360, 640);
			graphics.setColor(16777215);
			text = PlayerData.infoTexts[this.itemIndex];
			// The info text sits one font height above the vertical centre, and the dots go one
			// line below it.
			int offset = 320 - Draw.fontHeight;
			graphics.drawString(text, 180, offset, Graphics.TOP | Graphics.HCENTER);
			++this.tickCount;
			this.tickCount %= 30;
			offset += Draw.fontHeight;

			// tickCount cycles 0..29 and gives tickCount/5 dots, spaced 8 px apart from x=163. At
			// tick 17 three dots show, and at most five ever show.
			for (int i = 0; i < this.tickCount / 5; ++i) {
				graphics.fillRect(163 + (i << 3), offset + 5, 2, 2);
			}
		case 6:
		case 7:
		case 8:
		case 9:
		default:
			return;
		case 10:
			this.painter.drawLines(this.menu, 5, 10, Graphics.TOP | Graphics.LEFT);
			return;
		case 11:
			this.painter.drawLines(this.menu, 5, 10, Graphics.TOP | Graphics.LEFT);
			return;
		case 12:
			this.painter.drawLines(this.menu, 5, 10, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Reports a cancelled dialog for the current item; the success path in paint passes true
	 * instead.
	 */
	public final void finishDialog() {
		this.listener.onMenuAction(false, this.itemIndex);
	}
}
