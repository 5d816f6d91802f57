/*
 * Models a scene unit of one of eight types, numbered 0 to 7. The constructor sets speed and angle
 * by type. update advances the animation frame, then moves the unit either with the scroll speed
 * or along its angle. paint picks a sprite frame on the shared Audio.renderer and draws it
 * anchored bottom-centre, but only if the unit overlaps the 360×640 screen. Width and height are
 * measured from the type's base frame on first use and then cached. The class also carries static
 * helpers for string splitting and replacement, device property lookup and greedy item
 * change-making.
 */
package game.unit;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.ui.Draw;
import shop.data.Item;
import game.GameplayScreen;
import sprite.Audio;
import app.MathUtil;

public class GameUnit {

	public int type;
	private int x;
	private int y;
	private int frame;
	private int frameTimer;
	private int height;
	private int width;
	private int speed;
	private int angle;

	public static boolean isVehicleType(int type) {
		return type == 3 || type == 4 || type ==5;
	}

	/**
	 * Points the shared renderer at this type's first frame; any other type leaves the renderer
	 * unchanged. The size or draw calls that follow depend on this call running first.
	 */
	private void selectBaseFrame() {
		switch (type) {
		case 0:
			Audio.renderer.setFrame(819);
			return;
		case 1:
			Audio.renderer.setFrame(759);
			return;
		case 2:
			Audio.renderer.setFrame(822);
			return;
		case 3:
			Audio.renderer.setFrame(820);
			return;
		case 4:
			Audio.renderer.setFrame(821);
			return;
		case 5:
			Audio.renderer.setFrame(795);
			break;
		case 6:
			Audio.renderer.setFrame(787);
			break;
		case 7:
			Audio.renderer.setFrame(791);
			break;
		}
	}

	/**
	 * A height of 0 means not yet measured, so the first call selects the base frame and stores
	 * its height. A frame whose real height is 0 is measured again on every call.
	 */
	private int getCachedHeight() {
		if (height > 0) {
			return height;
		}
		selectBaseFrame();
		height = Audio.renderer.getHeight();
		return height;
	}

	private int getCachedWidth() {
		if (width > 0) {
			return width;
		}
		selectBaseFrame();
		width = Audio.renderer.getWidth();
		return width;
	}

	/**
	 * Centres the cached box on (x, y) and tests it against the screen rectangle. For example, a
	 * 40×30 unit at (10, 5) spans (-10, -10) to (30, 20) and overlaps.
	 */
	public final boolean isVisibleOnScreen() {
		return MathUtil.rectsOverlap(0, 0, 360, 640, x - getCachedWidth() / 2,
				y - getCachedHeight() / 2, getCachedWidth(), getCachedHeight());
	}

	public final void update() {
		// Animation step: type 1 counts up without wrapping (paint stops drawing it from frame
		// 12), type 5 alternates between 0 and 1, and types 6 and 7 step through four frames once
		// every third tick.
		switch (type) {
		case 1:
			++frame;
			break;
		case 5:
			++frame;
			frame %= 2;
			break;
		case 6:
			++frameTimer;
			if (frameTimer % 3 == 0) {
				++frame;
				frame %= 4;
			}
			break;
		case 7:
			++frameTimer;
			if (frameTimer % 3 == 0) {
				++frame;
				frame %= 4;
			}
			break;
		}
		boolean isHiding;
		switch (type) {
		case 0:
			y += GameplayScreen.scrollSpeed;
			return;
		case 1:
			isHiding = false;
			// Type 1 stands still on frames 0 to 2 and 9 to 11, and moves only on frames 3 to 8.
			if (this.type == 1) {
				switch (frame) {
				case 0:
				case 1:
				case 2:
				case 9:
				case 10:
				case 11:
					isHiding = true;
					break;
				}
			}
			if (!isHiding) {
				// Moves speed along angle; both products are divided by 1024 with integer
				// truncation toward zero.
				x += (speed * Draw.sin(angle)) / 1024;
				y += (speed * Draw.cos(angle)) / 1024;
			}
			break;
		case 2:
			y += GameplayScreen.scrollSpeed;
			return;
		case 3:
			// Types 3 and 4 move down faster than the scroll, by their own speed.
			y += GameplayScreen.scrollSpeed + speed;
			return;
		case 4:
			y += GameplayScreen.scrollSpeed + speed;
			return;
		case 5:
			x += (speed * Draw.sin(angle)) / 1024;
			y += (speed * Draw.cos(angle)) / 1024;
			return;
		case 6:
			y += GameplayScreen.scrollSpeed;
			return;
		case 7:
			y += GameplayScreen.scrollSpeed;
			return;
		}
	}

	public final void paint() {
		if (!isVisibleOnScreen()) {
			return;
		}
		int offset;
		switch (type) {
		case 0:
			selectBaseFrame();
			// The renderer's height minus its Y offset, plus half the cached height, is added to y
			// before the frame is drawn anchored at bottom-centre.
			offset = Audio.renderer.getHeight() - Audio.renderer.getOffsetY() + this.getCachedHeight() / 2;
			Audio.renderer.draw(x, y + offset, Graphics.BOTTOM | Graphics.HCENTER, 0, -1, 100);
			return;
		case 1:
			// Frames 12 and above are skipped, so type 1 vanishes once its counter passes 11.
			if (frame >= 12) {
				return;
			}
			Audio.renderer.setFrame(759 + frame);
			offset = Audio.renderer.getHeight() - Audio.renderer.getOffsetY() + this.getCachedHeight() / 2;
			Audio.renderer.draw(x, y + offset, Graphics.BOTTOM | Graphics.HCENTER, angle < 90 ? 2 : 0, -1, 100);
			return;
		case 2:
			selectBaseFrame();
			offset = Audio.renderer.getHeight() - Audio.renderer.getOffsetY() + this.getCachedHeight() / 2;
			Audio.renderer.draw(x, y + offset, Graphics.BOTTOM | Graphics.HCENTER, 0, -1, 100);
			return;
		case 3:
			selectBaseFrame();
			offset = Audio.renderer.getHeight() - Audio.renderer.getOffsetY() + this.getCachedHeight() / 2;
			Audio.renderer.draw(x, y + offset, Graphics.BOTTOM | Graphics.HCENTER, 0, -1, 100);
			return;
		case 4:
			selectBaseFrame();
			offset = Audio.renderer.getHeight() - Audio.renderer.getOffsetY() + this.getCachedHeight() / 2;
			Audio.renderer.draw(x, y + offset, Graphics.BOTTOM | Graphics.HCENTER, 0, -1, 100);
			return;
		case 5:
			int directionFrame = 0;
			// Angles strictly between 90 and 270 use the second group of frames. For example,
			// angle 210 draws frame 799 or 800, and angle 345 draws 795 or 796.
			if (angle > 90 && angle < 270) {
				directionFrame = 4;
			}
			Audio.renderer.setFrame(795 + directionFrame + frame);
			offset = Audio.renderer.getHeight() - Audio.renderer.getOffsetY() + this.getCachedHeight() / 2;
			Audio.renderer.draw(x, y + offset, Graphics.BOTTOM | Graphics.HCENTER, 0, -1, 100);
			return;
		case 6:
			Audio.renderer.setFrame(787 + frame);
			offset = Audio.renderer.getHeight() - Audio.renderer.getOffsetY() + this.getCachedHeight() / 2;
			// The transform argument is 2 for type 6 on the right half (x ≥ 180) and for type 7 on
			// the left half (x ≤ 180); otherwise it is 0.
			Audio.renderer.draw(x, y + offset, Graphics.BOTTOM | Graphics.HCENTER, x >= 180 ? 2 : 0, -1, 100);
			return;
		case 7:
			Audio.renderer.setFrame(791 + frame);
			offset = Audio.renderer.getHeight() - Audio.renderer.getOffsetY() + this.getCachedHeight() / 2;
			Audio.renderer.draw(x, y + offset, Graphics.BOTTOM | Graphics.HCENTER, x <= 180 ? 2 : 0, -1, 100);
			return;
		}
	}

	public GameUnit(int _type, int _x, int _y) {
		type = _type;
		x = _x;
		y = _y;

		switch (type) {
		case 0:
			return;
		case 1:
			speed = 16;
			angle = 135;
			return;
		case 2:
			return;
		case 3:
			speed = Draw.randomInt(2, 10);
			return;
		case 4:
			speed = Draw.randomInt(2, 10);
			return;
		case 5:
			speed = 6;
			// A type 5 unit that starts left of x 180 heads at angle 345; otherwise it heads at
			// 210.
			if (x < 180) {
				angle = 345;
				return;
			}
			angle = 210;
			break;
		case 6:
			return;
		case 7:
			return;
		}
	}

	/**
	 * Leaves every field at zero, so the unit is type 0 at (0, 0).
	 */
	public GameUnit() {
		super();
	}

	/**
	 * Splits str at each occurrence of sign and always returns at least one element. For example,
	 * "a||b" with "|" gives "a", "", "b", and text without sign comes back as its only element.
	 */
	public static String[] split(String str, String sign) {
		Vector vect = new Vector();
		int index = str.indexOf(sign);
		while (index >= 0) {
			vect.addElement(str.substring(0, index));
			str = str.substring(index + sign.length());
			index = str.indexOf(sign);
		}
		vect.addElement(str);
		String[] ary = new String[vect.size()];
		if (vect.size() > 0) {
			for (int i = 0; i < vect.size(); ++i) {
				ary[i] = (String) vect.elementAt(i);
			}
		}
		return ary;
	}

	/**
	 * Returns "46001" when the SMS centre property starts with the prefix, and "46000" otherwise,
	 * including when the property is absent.
	 */
	public static String getOperatorCode() {
		String centerNum = System.getProperty("wireless.messaging.sms.smsc");
		if (centerNum != null && centerNum.startsWith("+861301")) {
			return "46001";
		}
		return "46000";
	}

	/**
	 * Tries each key in order and returns the first non-blank value. If none is found, it returns
	 * whatever the last lookup gave, which may be null or blank.
	 */
	public static String getImei() {
		String[] imeiKeys = { "com.nokia.mid.imei", "com.nokia.IMEI",
				"phone.imei", "com.samsung.imei", "com.sonyericsson.imei",
				"IMEI", "com.motorola.IMEI", "com.siemens.IMEI" };
		String imei = null;
		for (int i = 0; i < imeiKeys.length; ++i) {
			imei = System.getProperty(imeiKeys[i]);
			if (imei != null && !imei.trim().equals("")) {
				break;
			}
		}
		return imei;
	}

	/**
	 * Sorts its by value ascending in place, changing the caller's array, then takes items
	 * greedily from the largest value down. It returns null for val 0 or when nothing fits. With
	 * values 1, 5, 10 and val 27, the result is 10, 10, 5, 1, 1.
	 */
	public static Item[] makeChange(Item[] its, int val) {
		if (val == 0) {
			return null;
		}
		if (its.length > 1) {
			for (int i = 0; i < its.length; ++i) {
				for (int j = i + 1; j < its.length; ++j) {
					if (its[i].getValue() > its[j].getValue()) {
						Item t = its[j];
						its[j] = its[i];
						its[i] = t;
					}
				}
			}
		}
		Vector v = new Vector();
		for (int i = val, j = its.length - 1; j >= 0; --j) {
			if (its[j].getValue() <= i) {
				int k = i / its[j].getValue();
				for (int m = k; m > 0; --m) {
					v.addElement(its[j]);
				}
				i %= its[j].getValue();
				// A leftover that the smallest item cannot cover rounds up with one more of it:
				// with values 2 and 5 and val 8, the picks are 5, 2 and then an extra 2, for a
				// total of 9. If the smallest item is larger than the leftover, this branch is
				// never reached and the leftover is dropped.
				if (j == 0 && i > 0) {
					v.addElement(its[0]);
				}
				if (i == 0) {
					break;
				}
			}
		}
		if (v.size() > 0) {
			Item[] retV = new Item[v.size()];
			for (int j = 0; j < v.size(); ++j) {
				retV[j] = (Item) v.elementAt(j);
			}
			return retV;
		}
		return null;
	}

	/**
	 * Replaces each non-overlapping match from left to right, resuming after the inserted text so
	 * that the replacement is never rescanned. For example, ("aXbX", "X", "YY") gives "aYYbYY".
	 */
	public static String replaceAll(String sbSource, String sbFind,
			String sbReplace) {
		int findSize = sbFind.length();
		int t = 0;
		while (t + findSize <= sbSource.length()) {
			int begin = sbSource.indexOf(sbFind, t);
			if (begin == -1) {
				return sbSource;
			}
			int end = begin + findSize;
			String first = sbSource.substring(0, begin);
			String second = sbSource.substring(end, sbSource.length());
			sbSource = first.concat(sbReplace).concat(second);
			t = begin + sbReplace.length();
		}
		return sbSource;
	}
}
