/*
 * Runs one modal box held entirely in static state: a show method records the kind, size, labels
 * and wrapped text, and render, called every frame, animates the box open, draws that kind's
 * content, reads Draw.keyCode and calls dismiss on a deciding key. dismiss only starts the closing
 * animation; when render completes it the box hides and, for any type but -1, the listener gets
 * dispatchAction on confirm, dispatchCommand on cancel, then dispatchMedalKey. For type -1 the
 * result stays readable through isConfirmed until clearResult. init must run first so listener is
 * set.
 */
package app.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.text.TextModel;
import app.text.TextListener;
import app.text.TextPainter;
import app.text.TextUtils;
import lib.mobile.draw.ImageDraw;
import game.GameEngine;
import lib.mobile.ui.Listener;
import app.medal.GameScreen;

public final class MessageBox
{
	private static int marginX = 7;
	private static int marginY = 7;
	private static boolean visible;
	/**
	 * Picks the render branch: 0 prompt, 1 dialog, 2 choice, 3 number input, 4 custom content, 5
	 * custom content with text.
	 */
	private static byte kind;
	private static int showCount;
	/**
	 * -1 means no listener callbacks on close; other values are also handed to paintOverlay.
	 */
	private static int type = -1;
	private static int subType = -1;
	private static TextModel textModel = new TextModel();
	private static TextPainter painter = new TextPainter();
	private static TextListener theme;
	private static int frameTimer;
	/**
	 * -1 makes a prompt wait for a key; otherwise the prompt closes after this many frames.
	 */
	private static int holdTime;
	private static boolean isEntering;
	private static boolean isClosing;
	private static boolean fullyOpen;
	private static boolean customSize = false;
	/**
	 * Height of the laid-out content: 24 pixels per line plus room for buttons or the hint.
	 */
	private static int fixedHeight;
	private static String confirmLabel;
	private static String cancelLabel;
	private static int progress;
	private static String[] choices = null;
	private static boolean autoClose = false;
	private static int offsetX = 0;
	private static int offsetY = 0;
	private static Image imageBg;
	private static Image imageButton;
	/**
	 * Animation counter shared by the button sprite, which cycles 0 to 3, and drawHint, which
	 * cycles 0 to 7.
	 */
	private static int cursor;
	private static int opacity;
	private static int alphaStep;
	private static int boxW;
	private static int boxH;
	/**
	 * Target box size rather than the screen; render centers the box on a fixed 360 by 640 area.
	 */
	private static int screenW = 360;
	private static int screenH = 640;
	private static boolean confirmed;
	private static boolean cancelled;
	private static int buttonIndex;
	private static int colorTitle;
	private static int colorButton;
	private static int colorSelected;
	private static String separator;
	private static String escape;
	private static boolean mirrored;
	private static boolean justified;
	private static boolean outlined;
	private static int lineSpacing;
	private static Listener listener;
	private static boolean delayed;
	public static boolean waitingForInput;
	private static int blinkFrame;

	public final static void init(Listener l)
	{
		listener = l;
		
		Image bgImg = null;
		Image buttonImg = null;
		try
		{
			bgImg = Image.createImage("/box.png");
			buttonImg = Image.createImage("/button.png");
		}
		catch (Exception ex) {}
		
		outlined = false;
		lineSpacing = 2;
		separator = "|";
		escape = "\\";
		mirrored = false;
		justified = false;
		textModel.setDefaultColor(0xffffff);
		
		colorTitle = 0xffffff;
		colorButton = 0xff;
		colorSelected = 0xff0000;
		
		screenW = 360;
		screenH = 640;
		customSize = false;
		
		imageBg = bgImg;
		opacity = 0xffffff;
		alphaStep = 0x5F;
		marginX = 15;
		marginY = 15;
		
		theme = null;
		imageButton = buttonImg;
	}
	
	public final static int getType()
	{
		return type;
	}
	
	public final static boolean isShowing()
	{
		return visible;
	}

	public final static void show(int type, String message, String confirmLabel, String cancelLabel)
	{
		showDialog(type, message, confirmLabel, cancelLabel);
	}

	
	public final static boolean isConfirmed()
	{
		if (type != -1)
		{
			return false;
		}
		return confirmed;
	}
	
	public final static void clearResult()
	{
		confirmed = false;
		cancelled = false;
	}
	
	public final static void render(Graphics g)
	{
		boolean confirmPressed = false;
		if (!visible)
		{
			return;
		}
		int targetWidth = screenW;
		int targetHeight = screenH;
		if (!customSize)
		{
			// Without a custom size the height hugs the content: fixedHeight plus both margins,
			// but never below 48 plus margins. With marginY 15, fixedHeight 72 gives 102 and
			// fixedHeight 0 gives 78.
			if (targetHeight > fixedHeight + (marginY << 1))
			{
				targetHeight = fixedHeight + (marginY << 1);
			}
			if (targetHeight < 48 + (marginY << 1))
			{
				targetHeight = 48 + (marginY << 1);
			}
		}
		if (isEntering)
		{
			fullyOpen = false;
			// Each frame adds the full target, so from zero the box opens in two frames: frame one
			// lands exactly on the target, which is not greater, and frame two overshoots, is
			// clamped and sets fullyOpen.
			boxW += targetWidth;
			if (boxW > targetWidth)
			{
				boxW = targetWidth;
			}
			boxH += targetHeight;
			if (boxH > targetHeight)
			{
				boxH = targetHeight;
				// Content is drawn only once fullyOpen is true, that is, after the box reaches
				// full size.
				fullyOpen = true;
				isEntering = false;
			}
		}
		else if (isClosing)
		{
			fullyOpen = false;
			boxW -= targetWidth;
			if (boxW < 0)
			{
				boxW = 0;
			}
			// Closing mirrors this: from full height, only the second frame drops below zero and
			// completes the close.
			boxH -= targetHeight;
			if (boxH < 0)
			{
				boxH = 0;
				isClosing = false;
				visible = false;
				if (type != -1)
				{
					if (confirmed)
					{
						// clearResult runs before each callback, so the listener sees both flags
						// false.
						clearResult();
						listener.dispatchAction();
					}
					if (cancelled)
					{
						clearResult();
						listener.dispatchCommand();
					}
					listener.dispatchMedalKey();
				}
				Draw.reset();
			}
		}
		// Centered on 360 by 640 whatever the target: a 320-wide box starts at x 20.
		int startX = (360 - boxW) / 2;
		int startY = (640 - boxH) / 2;
		if (kind == 4 || kind == 5)
		{
			GameScreen.fillOrDrawRect(g, 0, 0, 360, 640, 0, 70);
		}
		GameScreen.drawFramedPanel(g, startX, startY, boxW, boxH, 0);
		// While animating, only the panel is drawn and no key is handled.
		if (!fullyOpen)
		{
			return;
		}
		int textStartY = startY + marginY;
		// Content shorter than the box less its margins is centered vertically instead; for a
		// content-sized box that happens only when fixedHeight is under 48.
		if ((marginY << 1) + fixedHeight < targetHeight)
		{
			textStartY = (640 - fixedHeight) / 2;
		}
		// While the engine reports playing, a frame carrying the confirm key stops here, so no
		// branch below acts on it that frame.
		if (GameEngine.isPlaying())
		{
			if (Draw.keyCode == Canvas.KEY_NUM5 || Draw.keyCode == -5)
			{
				confirmPressed = true;
			}
			if (confirmPressed)
			{
				return;
			}
		}
		switch (kind)
		{
			case 0: // Prompt
				painter.drawLinesWithOptions(textModel, 180, textStartY, Graphics.TOP | Graphics.HCENTER, outlined, lineSpacing, true, true, 2, theme);
				if (holdTime == -1)
				{
					int hintY = startY + boxH - marginY / 2;
					if (imageButton != null)
					{
						// The button image holds two frames side by side; cursor / 2 shows frame 0
						// for cursor 0 and 1, frame 1 for 2 and 3.
						int width = imageButton.getWidth() / 2;
						int height = imageButton.getHeight();
						ImageDraw.drawRegion(imageButton, 180, hintY, (cursor / 2) * width, 0, width, height, Graphics.BOTTOM | Graphics.HCENTER);
						cursor = (cursor + 1) % 4;
					}
					else
					{
						drawHint(g, "任意键继续", 180, hintY, Graphics.BOTTOM | Graphics.HCENTER);
					}
					Draw.addTouchArea(53, startX, startY, boxW, boxH);
					// In wait mode any key code except 268435455 closes the prompt; otherwise only
					// NUM5 or -5 does.
					if (waitingForInput)
					{
						if (Draw.keyCode != 268435455)
						{
							dismiss();
						}
						return;
					}
					if (Draw.keyCode == Canvas.KEY_NUM5 || Draw.keyCode == -5)
					{
						dismiss();
					}
					return;
				}
				frameTimer++;
				if (frameTimer >= holdTime)
				{
					dismiss();
				}
				return;
			case 1: // Dialog
				// A single line is centered at x 180; several lines are left-aligned at the inner
				// margin.
				painter.drawLinesWithOptions(textModel, textModel.getLineCount() == 1 ? 180 : startX + marginX, textStartY, textModel.getLineCount() == 1 ? Graphics.TOP | Graphics.HCENTER : Graphics.TOP | Graphics.LEFT, outlined, lineSpacing, true, true, 2, theme);
				g.setColor(colorTitle);
				GameScreen.drawTitleBanner(g, confirmLabel);
				GameScreen.drawTitleBannerRight(g, cancelLabel);
				switch (Draw.keyCode)
				{
					case -7:
						cancelled = true;
						dismiss();
						buttonIndex = -1;
						return;
					case -6:
					case -5:
						confirmed = true;
						dismiss();
						buttonIndex = -1;
						return;
					case Canvas.KEY_NUM5:
						confirmed = true;
						dismiss();
						buttonIndex = -1;
						return;
				}
				return;
			case 2: // Choice
				int itemY = textStartY;
				for (int i = 0; i < ((Object[]) null).length; i++)
				{
					g.setColor(i == buttonIndex ? colorSelected : colorButton);
					TextUtils.drawText(null, 180, itemY, Graphics.TOP | Graphics.HCENTER);
					Draw.addTouchArea(i + 1000, 180 - Draw.font.stringWidth(null) / 2 - 10, itemY + 5, Draw.font.stringWidth(null) + 20, 24);
					itemY += 24;
				}
				if (Draw.keyCode >= 1000 && Draw.keyCode < ((Object[]) null).length + 1000)
				{
					if (buttonIndex != Draw.keyCode - 1000)
					{
						buttonIndex = Draw.keyCode - 1000;
					}
					else
					{
						confirmed = true;
						dismiss();
					}
				}
				switch (Draw.keyCode)
				{
					case -7:
						cancelled = true;
						dismiss();
						return;
					case -5:
						confirmed = true;
						dismiss();
						return;
					case Canvas.KEY_NUM5:
						confirmed = true;
						dismiss();
						return;
					case Canvas.KEY_NUM2:
					case -1:
						buttonIndex--;
						if (buttonIndex < 0)
						{
							buttonIndex = ((Object[]) null).length - 1;
							return;
						}
						return;
					case Canvas.KEY_NUM8:
					case -2:
						buttonIndex++;
						if (buttonIndex > ((Object[]) null).length - 1)
						{
							buttonIndex = 0;
							return;
						}
						return;
				}
				return;
			case 3: // Number input
				int inputY = textStartY;
				g.setColor(0xff00ff);
				TextUtils.drawText(new StringBuffer().append("").append(progress).toString(), 180, inputY, Graphics.TOP | Graphics.HCENTER);
				if (progress > 0)
				{
					Draw.addTouchArea(52, 180 - boxW / 2, inputY, boxW / 2 - 1, 24);
				}
				if (progress < 0)
				{
					Draw.addTouchArea(54, 181, inputY, boxW / 2 - 1, 24);
				}
				blinkFrame = (blinkFrame + 1) % 4;
				g.setColor(colorTitle);
				int xOk = startX + marginX;
				int xCancel = (startX + targetWidth) - marginX;
				TextUtils.drawText("确认", xOk, (startY + targetHeight) - marginY - 1, Graphics.BOTTOM | Graphics.LEFT);
				TextUtils.drawText("返回", xCancel, (startY + targetHeight) - marginY - 1, Graphics.BOTTOM | Graphics.RIGHT);
				// These touch areas use ids -5 and -7, the same values the switch below tests.
				Draw.addTouchArea(-5, xOk, ((startY + targetHeight) - marginY) - 1 - 24, 48, 24);
				Draw.addTouchArea(-7, xCancel - 48, ((startY + targetHeight) - marginY) - 1 - 24, 48, 24);
				// Once Draw.idle passes 5 the held key is read instead, so holding a key repeats
				// the step every frame.
				int key = Draw.keyCode;
				if (Draw.idle > 5)
				{
					key = Draw.keyHeld;
				}
				switch (key)
				{
					case -6:
					case Canvas.KEY_NUM5:
					case -5:
						confirmed = true;
						dismiss();
						return;
					// Closes without setting cancelled, so a typed box then fires only
					// dispatchMedalKey.
					case -7:
						dismiss();
						return;
					case -3:
					case Canvas.KEY_NUM4:
						if (progress > 0)
						{
							progress--;
							return;
						}
						return;
					case -4:
					case Canvas.KEY_NUM6:
						if (progress < 0)
						{
							progress++;
							return;
						}
						return;
					default:
						return;
				}
			case 4: // Custom content
			case 5: // Custom content with text
				listener.paintOverlay(g, type, startX, startY, boxW, boxH);
				if (confirmLabel != null)
				{
					GameScreen.drawTitleBanner(g, confirmLabel);
				}
				if (cancelLabel != null)
				{
					GameScreen.drawTitleBannerRight(g, cancelLabel);
				}
				if (waitingForInput)
				{
					if (Draw.keyCode != 268435455)
					{
						if (type == 9 || type == 7)
						{
							// Types 9 and 7 play sound 8 on confirm; every other confirm or cancel
							// plays sound 6.
							SoundPlayer.playSound(8);
						}
						else
						{
							SoundPlayer.playSound(6);
						}
						confirmed = true;
						dismiss();
						return;
					}
				}
				else
				{
					switch (Draw.keyCode)
					{
						case -7:
							// Kind 5 accepts cancel and confirm even without labels; kind 4 needs
							// the matching label.
							if (cancelLabel != null || kind == 5)
							{
								SoundPlayer.playSound(6);
								cancelled = true;
								dismiss();
							}
							return;
						case -6:
						case -5:
						case Canvas.KEY_NUM5:
							if (confirmLabel != null || kind == 5)
							{
								if (type == 9 || type == 7)
								{
									SoundPlayer.playSound(8);
								}
								else
								{
									SoundPlayer.playSound(6);
								}
								confirmed = true;
								dismiss();
							}
							return;
						default:
							return;
					}
				}
			default:
				return;
		}
	}
	
	/**
	 * customSize set here skips the height clamp, so wd and hg are used as given.
	 */
	public final static void showWithType(int type, int wd, int hg, String confirmLabel, String cancelLabel)
	{
		kind = 4;
		MessageBox.type = type;
		screenW = wd;
		screenH = hg;
		customSize = true;
		showCount++;
		isEntering = true;
		isClosing = false;
		fullyOpen = false;
		visible = true;
		MessageBox.confirmLabel = confirmLabel;
		MessageBox.cancelLabel = cancelLabel;
		Draw.reset();
	}
	
	public final static void showList(int type, String text, int maxHeight, int height, String confirmLabel, String cancelLabel)
	{
		kind = 5;
		// The type is fixed at 18 whatever the argument, so closing fires the listener callbacks.
		MessageBox.type = 18;
		screenW = 320;
		screenH = height;
		customSize = true;
		showCount++;
		isEntering = true;
		isClosing = false;
		fullyOpen = false;
		visible = true;
		MessageBox.confirmLabel = confirmLabel;
		MessageBox.cancelLabel = cancelLabel;
		// Wrap width is the target width less both margins; the height rounds down to whole
		// 24-pixel lines: height 300 gives 270, then 264.
		layoutText(text, screenW - (marginX << 1), (screenH - (marginY << 1)) / 24 * 24);
		fixedHeight = textModel.getLineCount() * 24;
		Draw.reset();
	}
	
	public final static void showNotice(int type, String message, int maxHeight)
	{
		// showPrompt sets type -1, so it is replaced by 21 afterwards, which makes the close
		// dispatch the listener callbacks.
		showPrompt(message, 20);
		MessageBox.type = 21;
	}
	
	public final static void showPrompt(String message, int lines)
	{
		waitingForInput = true;
		kind = 0;
		screenW = 360;
		screenH = 640;
		customSize = false;
		MessageBox.type = -1;
		showCount++;
		frameTimer = 0;
		holdTime = -1;
		isEntering = true;
		isClosing = false;
		fullyOpen = false;
		visible = true;
		// After init the wrap width is 360 - 30 = 330 pixels and the height 610 / 24 * 24 = 600,
		// so at most 25 lines.
		layoutText(message, screenW - (marginX << 1), (screenH - (marginY << 1)) / 24 * 24);
		fixedHeight = textModel.getLineCount() * 24;
		// Room for the continue hint: the button image height, or one 24-pixel line for the text
		// fallback.
		if (imageButton != null)
		{
			fixedHeight += imageButton.getHeight();
		}
		else
		{
			fixedHeight += 24;
		}
		Draw.reset();
	}
	
	public final static void showChoice(String message, String confirmLabel, String cancelLabel)
	{
		showDialog(-1, message, confirmLabel, cancelLabel);
	}
	
	public final static void showDialog(int type, String message, String confirmLabel, String cancelLabel)
	{
		kind = 1;
		screenW = 360;
		screenH = 640;
		customSize = false;
		MessageBox.type = type;
		showCount++;
		isEntering = true;
		isClosing = false;
		fullyOpen = false;
		visible = true;
		MessageBox.confirmLabel = confirmLabel;
		MessageBox.cancelLabel = cancelLabel;
		layoutText(message, screenW - (marginX << 1), (screenH - (marginY << 1)) / 24 * 24);
		// Adds 48 pixels beyond the text lines.
		fixedHeight = textModel.getLineCount() * 24 + 48;
		Draw.reset();
	}
	
	private static void dismiss()
	{
		// visible stays true here; render clears it once the closing animation ends. Per-show
		// options such as outlined and waitingForInput are reset now.
		showCount--;
		frameTimer = 0;
		isClosing = true;
		fullyOpen = false;
		outlined = false;
		waitingForInput = false;
		delayed = false;
	}
	
	public static void drawHint(Graphics g, String text, int x, int y, int anchor)
	{
		// Blinks the text: drawn while cursor is 0 to 3, hidden for 4 to 7, since cursor wraps at
		// 8.
		if (cursor < 4)
		{
			g.setColor(0xffffff);
			TextUtils.drawText(text, x, y, anchor, outlined);
		}
		cursor = (cursor + 1) % 8;
	}
	
	private static void layoutText(String text, int width, int height)
	{
		textModel.setDefaultColor(0xffffff);
		textModel.setText(text);
		textModel.wrapTo(width, height, outlined, escape, separator, mirrored, justified);
	}
}
