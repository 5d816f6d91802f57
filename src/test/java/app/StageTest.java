package app;

import static org.junit.Assert.assertEquals;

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
		int[][] zones = (int[][]) phone.get("app.ui.Draw", "touchAreas");
		int n = ((Integer) phone.get("app.ui.Draw", "touchCount")).intValue();
		for (int i = 0; i < n; i++) {
			if (zones[i][0] == code) {
				phone.tap(zones[i][1] + zones[i][3] / 2, zones[i][2] + zones[i][4] / 2);
				return;
			}
		}
		throw new AssertionError("screen " + phone.screen() + " has no touch zone " + code);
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
		// The last entry of the pause menu asks whether to go back to the main menu (box 14).
		tapZone(phone, 5004);
		phone.key(Phone.FIRE);
		Thread.sleep(500);
		assertEquals(14, ((Integer) phone.get("app.ui.MessageBox", "type")).intValue());
		phone.key(Phone.SOFT_LEFT);
		phone.waitFor(85, 3000);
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
		long end = System.currentTimeMillis() + 150000;
		while (phone.screen() != 98 && System.currentTimeMillis() < end) {
			phone.key(((Boolean) phone.get("app.medal.Popup", "active")).booleanValue() ? '0' : Phone.FIRE);
		}
		assertEquals(98, phone.screen());
		for (int i = 0; i < 40 && phone.screen() != 6; i++) {
			phone.key(Phone.FIRE);
		}
		phone.waitFor(6, 5000);
		// Back to the main menu through the pause menu; its first entry now leads to the base.
		Thread.sleep(1000);
		phone.key(Phone.SOFT_LEFT);
		phone.waitFor(105, 3000);
		Thread.sleep(800);
		tapZone(phone, 5004);
		phone.key(Phone.FIRE);
		Thread.sleep(500);
		phone.key(Phone.SOFT_LEFT);
		phone.waitFor(85, 3000);
		Thread.sleep(1500);
		tapZone(phone, 5001);
		phone.waitFor(86, 5000);
		Thread.sleep(1000);
		int medals = ((Integer) phone.get("sprite.Audio", "levelNo")).intValue();
		assertEquals(1, saved(phone, 1));
		assertEquals(medals, saved(phone, 1588));
		assertEquals(1, saved(phone, 561));
	}
}
