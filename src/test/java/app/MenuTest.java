/*
 * Each test calls Phone.start(), which hands back the one running game, so each picks up where the
 * test before left it. Test a answers the sound prompt with "no", leaving volume 0. Test d raises
 * it to 60 and then lowers it to 40. Test f ends the MIDlet, and test g restarts it on the same
 * in-memory record stores, where the saved 40 is expected back.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The menu jobs as a player walks them, in one run of the game and its next start (the tests share the phone, in
 * name order): the sound prompt, about, help, settings, a stray tap beside an open panel, exit, the next start. The
 * main menu (85) takes taps only; panel 1 (opened by the bottom-left button) holds about, help and settings.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

	/** The right soft-key banner (back, no) sits in the bottom-right corner. */
	private static final int RIGHT_X = 320, SOFT_Y = 600;

	/**
	 * The game's volume setting, in steps of 20 as the settings test shows.
	 */
	private static int volume(Phone phone) {
		return ((Integer) phone.get("app.ui.Draw", "volume")).intValue();
	}

	/**
	 * The music gain the sound player applied, which follows the volume.
	 */
	private static int gain(Phone phone) {
		return ((Integer) phone.get("app.ui.SoundPlayer", "musicGain")).intValue();
	}

	/**
	 * Reads a field of the object held in GameEngine.textRenderer, where the text pages keep their
	 * lines and scroll position.
	 */
	private static Object menu(Phone phone, String field) {
		return phone.get(phone.get("game.GameEngine", "textRenderer"), field);
	}

	private static void waitUntil(Phone phone, String className, String field, Object value) throws InterruptedException {
		// Polls up to 40 times, 50 ms apart (about 2 s), then asserts with the field name as the
		// message, so a timeout names what never changed.
		for (int i = 0; i < 40 && !value.equals(phone.get(className, field)); i++) {
			Thread.sleep(50);
		}
		assertEquals(field, value, phone.get(className, field));
	}

	/** Taps an item of panel 1, opening the panel first if it is closed. */
	private static void panelItem(Phone phone, int y) throws InterruptedException {
		// Taps are made only once the menu reports it is not busy.
		waitUntil(phone, "app.medal.GameScreen", "isBusy", Boolean.FALSE);
		if (!((Boolean) phone.get("app.medal.GameScreen", "phaseOne")).booleanValue()) {
			// The bottom-left button opens panel 1.
			phone.tap(30, 600);
			waitUntil(phone, "app.medal.GameScreen", "phaseOne", Boolean.TRUE);
			waitUntil(phone, "app.medal.GameScreen", "isBusy", Boolean.FALSE);
		}
		phone.tap(30, y);
	}

	@Test
	public void a_soundPromptNoMutesAndTheChoiceHolds() throws Exception {
		Phone phone = Phone.start();
		phone.waitFor(4, 30000);
		// The right banner answers "no" on the sound prompt, which sets the volume to 0.
		phone.tap(RIGHT_X, SOFT_Y);
		phone.waitFor(8, 5000);
		assertEquals(0, volume(phone));
		phone.key('0');
		phone.waitFor(0, 5000);
		// Fire keys skip the attract mode and title, at most 100 presses, until the main menu (85)
		// shows.
		for (int i = 0; i < 100 && phone.screen() != 85; i++) {
			phone.key(Phone.FIRE);
		}
		phone.waitFor(85, 1000);
		assertEquals(0, volume(phone));
		assertEquals(0, gain(phone));
	}

	@Test
	public void b_aboutShowsItsTextAndBackReturns() throws Exception {
		Phone phone = Phone.start();
		panelItem(phone, 530);
		phone.waitFor(83, 2000);
		assertTrue(((String[]) phone.get(menu(phone, "itemList"), "lines")).length > 0);
		phone.tap(RIGHT_X, SOFT_Y);
		phone.waitFor(85, 2000);
	}

	@Test
	public void c_helpShowsItsTextAndTheBackKeyReturns() throws Exception {
		Phone phone = Phone.start();
		panelItem(phone, 470);
		phone.waitFor(82, 2000);
		assertTrue(((String[]) phone.get(menu(phone, "itemList"), "lines")).length > 0);
		phone.key(Phone.DOWN);
		assertEquals(Integer.valueOf(1), menu(phone, "scrollTop"));
		// The tap at the top right scrolls the help text back up one line, from 1 to 0.
		phone.tap(345, 40);
		assertEquals(Integer.valueOf(0), menu(phone, "scrollTop"));
		phone.key(Phone.SOFT_RIGHT);
		phone.waitFor(85, 2000);
	}

	@Test
	public void d_settingsChangeTheVolume() throws Exception {
		Phone phone = Phone.start();
		panelItem(phone, 410);
		phone.waitFor(84, 2000);
		// Each tap raises the volume by 20: from the 0 test a left, three taps give 60.
		for (int i = 0; i < 3; i++) {
			phone.tap(330, 350);
		}
		assertEquals(60, volume(phone));
		// The left key lowers the volume by one step, 60 to 40, and the music gain follows.
		phone.key(Phone.LEFT);
		assertEquals(40, volume(phone));
		assertEquals(40, gain(phone));
		phone.key(Phone.SOFT_RIGHT);
		phone.waitFor(85, 2000);
	}

	@Test
	public void e_aTapBesideAnOpenPanelClosesIt() throws Exception {
		Phone phone = Phone.start();
		// Panel 1 is still open from the earlier tests; a tap away from it must close it and leave
		// the menu on screen.
		waitUntil(phone, "app.medal.GameScreen", "phaseOne", Boolean.TRUE);
		waitUntil(phone, "app.medal.GameScreen", "isBusy", Boolean.FALSE);
		phone.tap(180, 100);
		waitUntil(phone, "app.medal.GameScreen", "phaseOne", Boolean.FALSE);
		waitUntil(phone, "app.medal.GameScreen", "isBusy", Boolean.FALSE);
		assertEquals(85, phone.screen());
	}

	@Test
	public void f_exitAsksNoReturnsYesEnds() throws Exception {
		Phone phone = Phone.start();
		waitUntil(phone, "app.medal.GameScreen", "isBusy", Boolean.FALSE);
		// The top-right corner asks to exit (message box type 10); the right banner says no, the
		// left soft key says yes.
		phone.tap(330, 30);
		waitUntil(phone, "app.ui.MessageBox", "visible", Boolean.TRUE);
		assertEquals(Integer.valueOf(10), phone.get("app.ui.MessageBox", "type"));
		phone.tap(RIGHT_X, SOFT_Y);
		waitUntil(phone, "app.ui.MessageBox", "visible", Boolean.FALSE);
		assertEquals(85, phone.screen());
		phone.tap(330, 30);
		waitUntil(phone, "app.ui.MessageBox", "visible", Boolean.TRUE);
		phone.key(Phone.SOFT_LEFT);
		// Ending takes a moment, so the test polls up to 2 s for another MIDlet to take over.
		for (int i = 0; i < 40 && phone.running(); i++) {
			Thread.sleep(50);
		}
		assertFalse(phone.running());
	}

	@Test
	public void g_theNextStartRestoresTheVolume() throws Exception {
		Phone phone = Phone.restart();
		phone.waitFor(4, 30000);
		// The 40 set in test d is read back from the record store before the sound prompt is
		// answered.
		assertEquals(40, volume(phone));
		phone.key(Phone.FIRE);
		phone.waitFor(8, 5000);
		assertEquals(40, gain(phone));
	}
}
