package app;

import static org.junit.Assert.fail;

import java.io.File;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/**
 * The phone the tests play on: MicroEmulator's headless host runs the MIDlet app.STA from target/classes with its
 * own MIDlet class loader and the application properties of app.jad, as the README's run command does. Input goes
 * in through the host's display (keys and taps), state is read back from the program's own classes.
 */
final class Phone {

	static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	private static Phone phone;

	private final DisplayAccess display;

	private Phone(DisplayAccess display) {
		this.display = display;
	}

	/** Starts the MIDlet once in this JVM (each test class runs in a JVM of its own) and waits for its canvas. */
	static synchronized Phone start() throws InterruptedException {
		if (phone == null) {
			System.setProperty("java.awt.headless", "true");
			final String[] args = { "--resizableDevice", "360", "640", "--rms", "memory", "--propertiesjad",
					new File("app.jad").getAbsolutePath(), "--appclasspath", new File(System.getProperty("phone.classes", "target/classes")).getAbsolutePath(),
					"app.STA" };
			new Thread(new Runnable() {
				public void run() {
					org.microemu.app.Headless.main(args);
				}
			}).start();
			for (int i = 0; i < 200; i++) {
				MIDletAccess access = MIDletBridge.getMIDletAccess();
				if (access != null && access.getDisplayAccess() != null && access.getDisplayAccess().getCurrent() != null) {
					phone = new Phone(access.getDisplayAccess());
					break;
				}
				Thread.sleep(50);
			}
			if (phone == null) {
				fail("the MIDlet showed no screen");
			}
		}
		return phone;
	}

	/** Whether app.STA is still the MIDlet the emulator runs (once it has ended, the emulator runs its launcher). */
	boolean running() {
		MIDletAccess access = MIDletBridge.getMIDletAccess();
		return access != null && access.midlet != null && access.midlet.getClass().getName().equals("app.STA");
	}

	/** Starts app.STA again after it has ended: the next start on the same phone, with the same record stores. */
	static synchronized Phone restart() throws Exception {
		java.lang.reflect.Field common = org.microemu.app.Common.class.getDeclaredField("instance");
		common.setAccessible(true);
		((org.microemu.app.Common) common.get(null)).initMIDlet(true);
		phone = null;
		for (int i = 0; i < 200 && phone == null; i++) {
			MIDletAccess access = MIDletBridge.getMIDletAccess();
			if (access != null && access.midlet != null && access.midlet.getClass().getName().equals("app.STA")
					&& access.getDisplayAccess() != null && access.getDisplayAccess().getCurrent() != null) {
				phone = new Phone(access.getDisplayAccess());
			}
			Thread.sleep(50);
		}
		if (phone == null) {
			fail("the MIDlet showed no screen");
		}
		return phone;
	}

	/** Presses and releases a key, a few frames apart, as a thumb does. */
	void key(int code) throws InterruptedException {
		display.keyPressed(code);
		Thread.sleep(160);
		display.keyReleased(code);
		Thread.sleep(160);
	}

	/** Holds two keys down together for a few frames, then lets them go. */
	void keys(int first, int second) throws InterruptedException {
		display.keyPressed(first);
		display.keyPressed(second);
		Thread.sleep(320);
		display.keyReleased(second);
		display.keyReleased(first);
		Thread.sleep(160);
	}

	void tap(int x, int y) throws InterruptedException {
		display.pointerPressed(x, y);
		Thread.sleep(160);
		display.pointerReleased(x, y);
		Thread.sleep(160);
	}

	/** The touch zone (code, x, y, width, height) the current screen registered for the code, or null. */
	int[] zone(int code) {
		int[][] zones = (int[][]) get("app.ui.Draw", "touchAreas");
		int n = ((Integer) get("app.ui.Draw", "touchCount")).intValue();
		for (int i = 0; i < n; i++) {
			if (zones[i][0] == code) {
				return zones[i];
			}
		}
		return null;
	}

	/** Taps the middle of the touch zone the current screen registered for the code; false when it has none. */
	boolean tapZone(int code) throws InterruptedException {
		int[] zone = zone(code);
		if (zone != null) {
			tap(zone[1] + zone[3] / 2, zone[2] + zone[4] / 2);
		}
		return zone != null;
	}

	/** A static field of one of the program's classes, as the MIDlet's class loader holds it. */
	Object get(String className, String field) {
		try {
			return read(Class.forName(className, true, MIDletBridge.getMIDletAccess().midlet.getClass().getClassLoader()), null, field);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Sets a static field of one of the program's classes, as a frame of the program may have left it. */
	void set(String className, String field, Object value) throws Exception {
		java.lang.reflect.Field f = Class.forName(className, true, MIDletBridge.getMIDletAccess().midlet.getClass().getClassLoader()).getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** A field of one of the program's objects. */
	Object get(Object target, String field) {
		return read(target.getClass(), target, field);
	}

	private static Object read(Class c, Object target, String field) {
		try {
			java.lang.reflect.Field f = c.getDeclaredField(field);
			f.setAccessible(true);
			return f.get(target);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	int screen() {
		return ((Integer) get("game.GameEngine", "screenId")).intValue();
	}

	/** The frames the game has painted (GameEngine.animTick, raised at the start of each paintScreen). */
	int frames() {
		return ((Integer) get("game.GameEngine", "animTick")).intValue();
	}

	/**
	 * Waits until the game shows the screen, up to the given time, and then until it has painted a whole frame of it:
	 * a frame applies screenId first and runs the screen's entry (saving, prompts) after, before it paints.
	 */
	void waitFor(int screenId, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (screen() != screenId) {
			if (System.currentTimeMillis() > end) {
				fail("screen " + screenId + " expected, the game shows " + screen());
			}
			Thread.sleep(50);
		}
		int frame = frames();
		for (end = System.currentTimeMillis() + 10000; frames() < frame + 2; Thread.sleep(20)) {
			if (System.currentTimeMillis() > end) {
				fail("screen " + screenId + " painted no frame");
			}
		}
	}
}
