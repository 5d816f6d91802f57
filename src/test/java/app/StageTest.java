package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Play's pause menu and the saved progress, the way a player reaches them. The tests share one game (one boot per
 * class) and run in name order: the pause test leaves the game on the main menu, where the next one starts.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StageTest {

	/** Taps the middle of the touch zone the current screen registered for the code. */
	static void tapZone(Phone phone, int code) throws Exception {
		if (!phone.tapZone(code)) {
			throw new AssertionError("screen " + phone.screen() + " has no touch zone " + code);
		}
	}

	/** From wherever the boot leaves the game to the main menu. */
	static void toMenu(Phone phone) throws Exception {
		if (phone.screen() != 85) {
			phone.waitFor(4, 30000);
			phone.key(Phone.SOFT_LEFT);
			phone.waitFor(8, 5000);
			phone.key('0');
			phone.waitFor(0, 5000);
			for (int i = 0; i < 100 && phone.screen() != 85; i++) {
				phone.key(Phone.FIRE);
			}
		}
		phone.waitFor(85, 5000);
		Thread.sleep(1500);
	}

	@Test
	public void pauseResumesAndLeadsBackToTheMenu() throws Exception {
		Phone phone = Phone.start();
		toMenu(phone);
		tapZone(phone, 5001);
		phone.waitFor(6, 20000);
		Thread.sleep(1500);
		for (int i = 0; i < 20 && ((Boolean) phone.get("app.medal.Popup", "active")).booleanValue(); i++) {
			phone.key('0');
		}
		phone.key(Phone.SOFT_LEFT);
		phone.waitFor(105, 3000);
		phone.key(Phone.SOFT_RIGHT);
		phone.waitFor(6, 3000);
		phone.key(Phone.SOFT_LEFT);
		phone.waitFor(105, 3000);
		Thread.sleep(800);
		// The last entry of the pause menu, labelled so, asks whether to go back to the main menu (box 14).
		int[] rows = (int[]) phone.get(phone.get("game.GameEngine", "textRenderer"), "iconIds");
		assertEquals("\u56de\u4e3b\u83dc\u5355", ((String[]) phone.get("app.medal.Resources", "menuNames"))[rows[3]]);
		tapZone(phone, 5004);
		phone.key(Phone.FIRE);
		Thread.sleep(500);
		assertEquals(14, ((Integer) phone.get("app.ui.MessageBox", "type")).intValue());
		phone.key(Phone.SOFT_LEFT);
		phone.waitFor(85, 3000);
	}

	/** Fires while play (6) goes on, up to the given time, closing the pages that pop up with '0'. */
	static void play(Phone phone, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (phone.screen() == 6 && System.currentTimeMillis() < end) {
			phone.key(((Boolean) phone.get("app.medal.Popup", "active")).booleanValue() ? '0' : Phone.FIRE);
		}
	}

	/** A saved value of the record: slot id = offset << 4 | size, little-endian, as the game writes it. */
	static int saved(Phone phone, int id) {
		byte[] record = (byte[]) phone.get("app.ui.Draw", "saveData");
		int value = 0;
		for (int i = 0; i < (id & 15); i++) {
			value |= (record[(id >> 4) + i] & 255) << (i * 8);
		}
		return value;
	}

	@Test
	public void progressOfAClearedStageIsSavedAndTheMenuContinuesFromIt() throws Exception {
		Phone phone = Phone.start();
		toMenu(phone);
		assertEquals(0, saved(phone, 1));
		tapZone(phone, 5001);
		phone.waitFor(6, 20000);
		// Play the first stage to its results, closing the tutorial pages on the way.
		play(phone, 150000);
		assertEquals(98, phone.screen());
		// The results and the achievements lead back to the base, which saves.
		for (int i = 0; i < 40 && phone.screen() != 86; i++) {
			phone.key(Phone.FIRE);
		}
		phone.waitFor(86, 5000);
		Thread.sleep(1000);
		int medals = ((Integer) phone.get("sprite.Audio", "levelNo")).intValue();
		assertEquals(1, saved(phone, 1));
		assertEquals(medals, saved(phone, 1588));
		assertEquals(1, saved(phone, 561));
		// The base's prompt goes with any key, whichever frame of its hint the cursor shared with the results' blinking
		// hint (0 to 7) stands at; then the system menu's last row goes back to the main menu (box 11), whose first
		// entry now opens the base.
		assertTrue(((Boolean) phone.get("app.ui.MessageBox", "visible")).booleanValue());
		phone.set("app.ui.MessageBox", "cursor", Integer.valueOf(6));
		Thread.sleep(300);
		phone.key('0');
		Thread.sleep(500);
		assertFalse(((Boolean) phone.get("app.ui.MessageBox", "visible")).booleanValue());
		phone.key(Phone.SOFT_LEFT);
		phone.waitFor(91, 3000);
		Thread.sleep(800);
		tapZone(phone, 5004);
		phone.key(Phone.FIRE);
		Thread.sleep(500);
		assertEquals(11, ((Integer) phone.get("app.ui.MessageBox", "type")).intValue());
		phone.key(Phone.SOFT_LEFT);
		phone.waitFor(85, 3000);
		Thread.sleep(1500);
		tapZone(phone, 5001);
		phone.waitFor(86, 5000);
	}

	/**
	 * From the base: the visit to fighter select that the base asks for before the first sortie, then the sortie.
	 */
	static void sortie(Phone phone) throws Exception {
		for (int i = 0; i < 15 && phone.screen() != 88; i++) {
			Thread.sleep(300);
			if (((Boolean) phone.get("app.ui.MessageBox", "visible")).booleanValue()) {
				phone.key('0');
			} else {
				tapZone(phone, 5002);
				Thread.sleep(300);
				if (phone.screen() == 86) {
					phone.key(Phone.FIRE);
				}
			}
		}
		phone.waitFor(88, 1000);
		Thread.sleep(500);
		phone.key(Phone.SOFT_RIGHT);
		phone.waitFor(86, 3000);
		launch(phone);
	}

	/** From the base: the sortie, whose briefing, confirmed, moves the map to the mission's stage, which starts. */
	static void launch(Phone phone) throws Exception {
		for (int i = 0; i < 30 && phone.screen() == 86; i++) {
			Thread.sleep(300);
			if (((Boolean) phone.get("app.ui.MessageBox", "visible")).booleanValue()) {
				phone.key(Phone.FIRE);
			} else if (phone.tapZone(5001)) {
				Thread.sleep(300);
				phone.key(Phone.FIRE);
			}
		}
		phone.waitFor(6, 20000);
	}

	/**
	 * The first mission's stage (2) is past the trial: after 300 ticks it offers the activation (203, item 0). Confirmed,
	 * it is refused unpaid (11); back returns to the stage, which, still locked, cannot be cleared.
	 */
	@Test
	public void trialLockedStageOffersTheActivationAndStaysLocked() throws Exception {
		Phone phone = Phone.start();
		phone.waitFor(86, 5000);
		sortie(phone);
		assertEquals(1, ((Integer) phone.get("game.GameplayScreen", "levelIndex")).intValue());
		play(phone, 90000);
		assertEquals(203, phone.screen());
		Object offer = phone.get("game.GameEngine", "dialog");
		assertEquals(0, ((Integer) phone.get(offer, "itemIndex")).intValue());
		Thread.sleep(500);
		phone.key(Phone.SOFT_LEFT);
		Thread.sleep(500);
		assertEquals(11, ((Integer) phone.get(offer, "messageType")).intValue());
		tapZone(phone, -7);
		phone.waitFor(6, 3000);
		assertEquals(0, ((int[]) phone.get(offer, "sentCounts"))[0]);
		// Played to its end, the locked stage goes back through the title (0) to the main menu instead of its results,
		// and stays undone; the main menu leads on to the base.
		play(phone, 240000);
		assertTrue(phone.screen() == 0 || phone.screen() == 85);
		phone.waitFor(85, 5000);
		Object[] stages = (Object[]) phone.get(phone.get("game.GameplayScreen", "game"), "heroes");
		assertFalse(((Boolean) phone.get(stages[1], "selected")).booleanValue());
		Thread.sleep(1500);
		tapZone(phone, 5001);
		phone.waitFor(86, 5000);
	}
}
