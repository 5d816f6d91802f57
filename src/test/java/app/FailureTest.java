package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The other end of a stage: the way a player loses it. */
public class FailureTest {

	/**
	 * Played without firing, among the enemies, the first stage takes every life the run began with (the plane's 3
	 * hearts); unactivated, no revive is offered. The tutorial counts as done all the same: its results (98) lead to
	 * the base, where the player goes on to fighter select and the next sortie.
	 */
	@Test
	public void playWithoutFiringLosesEveryLifeAndTheBaseLetsThePlayerGoOn() throws Exception {
		Phone phone = Phone.start();
		StageTest.toMenu(phone);
		StageTest.tapZone(phone, 5001);
		phone.waitFor(6, 20000);
		assertEquals(3, 6 - ((Integer) phone.get("sprite.Audio", "mode")).intValue());
		long end = System.currentTimeMillis() + 600000;
		// Up among the enemies, then from side to side; the tutorial's pages close with '0'.
		for (int k = 0; phone.screen() == 6 && System.currentTimeMillis() < end; k++) {
			boolean page = ((Boolean) phone.get("app.medal.Popup", "active")).booleanValue();
			phone.key(page ? '0' : k % 10 < 3 ? Phone.UP : k / 10 % 2 == 0 ? Phone.LEFT : Phone.RIGHT);
		}
		assertEquals(98, phone.screen());
		assertTrue(((Integer) phone.get("sprite.Audio", "mode")).intValue() >= 6);
		for (int i = 0; i < 40 && phone.screen() != 86; i++) {
			phone.key(Phone.FIRE);
		}
		phone.waitFor(86, 5000);
		assertEquals(1, StageTest.saved(phone, 561));
		StageTest.sortie(phone);
	}
}
