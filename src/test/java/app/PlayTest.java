package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Playing a stage the way a player does, from the main menu to the stage's end. The tests share one game (one boot
 * per class) and run in name order, each going on from where the one before left the game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {

	static Phone phone;

	/** An int field of the player's plane (an instance of the program's actor class). */
	static int plane(String field) throws Exception {
		Object player = phone.get("game.GameplayScreen", "player");
		return player.getClass().getField(field).getInt(player);
	}

	static int number(String className, String field) {
		return ((Integer) phone.get(className, field)).intValue();
	}

	/** Closes the tutorial pages that the stage opens on the way; closing one gives no lives back (Audio.mode, lives lost). */
	static void closePages() throws Exception {
		for (int i = 0; i < 20 && ((Boolean) phone.get("app.medal.Popup", "active")).booleanValue(); i++) {
			int lost = number("sprite.Audio", "mode");
			phone.key('0');
			assertTrue("a closed tip changed the lives", number("sprite.Audio", "mode") >= lost);
		}
	}

	/** Fires (closing the tutorial pages) until the condition's field reaches the value, at most the given time. */
	static void fireUntil(String className, String field, int value, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (number(className, field) < value && phone.screen() == 6 && System.currentTimeMillis() < end) {
			closePages();
			phone.key(Phone.FIRE);
		}
	}

	/** A bomb turns the plane's weapon into its special (5 or 6) for a while. */
	static void waitForTheSpecialToEnd() throws Exception {
		for (int i = 0; i < 100 && plane("weaponType") >= 5; i++) {
			Thread.sleep(100);
		}
	}

	@Test
	public void a_theMenuLeadsThroughLoadingWithATipIntoPlay() throws Exception {
		phone = Phone.start();
		StageTest.toMenu(phone);
		StageTest.tapZone(phone, 5001);
		phone.waitFor(80, 5000);
		Object tip = null;
		while (tip == null && phone.screen() == 80) {
			tip = phone.get("app.medal.GameScreen", "messageLines");   // the loading tip's lines
		}
		assertNotNull(tip);
		phone.waitFor(6, 20000);
		assertEquals(1, number("game.GameplayScreen", "mode"));
	}

	@Test
	public void b_thePlaneMovesWithTheKeysAndThePad() throws Exception {
		Thread.sleep(1000);
		closePages();
		int x = plane("originX");
		phone.key(Phone.LEFT);
		assertTrue(plane("originX") < x);
		x = plane("originX");
		phone.tap(300, 600);   // the pad's right arrow
		assertTrue(plane("originX") > x);
		int y = plane("originY");
		phone.tap(180, 520);   // the pad's up arrow
		assertTrue(plane("originY") < y);
		// left and up held together move it up and to the left
		x = plane("originX");
		y = plane("originY");
		phone.keys(Phone.LEFT, Phone.UP);
		assertTrue(plane("originX") < x && plane("originY") < y);
		// back where it was: the waves to come and the enemies' aim are met from there
		Object player = phone.get("game.GameplayScreen", "player");
		player.getClass().getMethod("setPosition", int.class, int.class).invoke(player, Integer.valueOf(x), Integer.valueOf(y));
	}

	@Test
	public void c_shotsDestroyTheEnemiesOfTheWaves() throws Exception {
		int score = number("sprite.Music", "score");
		fireUntil("sprite.Audio", "levelKills", 3, 40000);
		assertTrue(number("sprite.Audio", "levelKills") >= 3);
		assertTrue(number("sprite.Music", "score") > score);
		// The counters of achievements 11 (kills) and 19 (hits on enemies) count them too.
		assertTrue(number("sprite.Audio", "killCount") >= 3);
		assertTrue(number("game.GameEngine", "accuracy") >= 3);
	}

	@Test
	public void d_key0SwitchesTheWeapon() throws Exception {
		closePages();
		int weapon = plane("weaponType");
		phone.key('0');
		assertTrue(plane("weaponType") != weapon);
	}

	@Test
	public void e_theBombWaitsForTheGaugeAndSaysSo() throws Exception {
		// Spend what the tutorial filled first, until the gauge is below half just before the press.
		for (int i = 0; i < 12; i++) {
			waitForTheSpecialToEnd();
			closePages();
			if (number("sprite.Audio", "gaugeLevel") < number("sprite.Audio", "gaugeValue") / 2) {
				break;
			}
			phone.key(Phone.SOFT_RIGHT);
		}
		int gauge = number("sprite.Audio", "gaugeLevel");
		phone.key(Phone.SOFT_RIGHT);
		// The flag that makes the play screen flash its "not enough for the special" line.
		assertTrue("no message", ((Boolean) phone.get("game.GameplayScreen", "invincible")).booleanValue());
		assertTrue("gauge spent " + gauge, number("sprite.Audio", "gaugeLevel") >= gauge);
		fireUntil("sprite.Audio", "gaugeLevel", number("sprite.Audio", "gaugeValue") / 2, 60000);
		waitForTheSpecialToEnd();
		closePages();
		gauge = number("sprite.Audio", "gaugeLevel");
		phone.key(Phone.SOFT_RIGHT);
		assertTrue("gauge kept " + gauge, number("sprite.Audio", "gaugeLevel") < gauge);
		int weapon = plane("weaponType");
		assertTrue("weapon " + weapon, weapon == 5 || weapon == 6);
	}

	@Test
	public void f_enemyShotsCostLives() throws Exception {
		int lost = number("sprite.Audio", "mode");
		long end = System.currentTimeMillis() + 150000;
		while (number("sprite.Audio", "mode") == lost && System.currentTimeMillis() < end) {
			closePages();
			Thread.sleep(300);
		}
		assertTrue(number("sprite.Audio", "mode") > lost);
	}

	@Test
	public void g_theStageEndsInItsResults() throws Exception {
		long end = System.currentTimeMillis() + 150000;
		while (phone.screen() == 6 && System.currentTimeMillis() < end) {
			closePages();
			phone.key(Phone.FIRE);
		}
		assertEquals(98, phone.screen());
		assertFalse(number("sprite.Audio", "levelKills") == 0);
		// The page's rows: the plane's life left, then the stage's kills.
		Object game = phone.get("game.GameplayScreen", "game");
		assertEquals(Integer.valueOf(plane("health")), game.getClass().getMethod("primaryCount").invoke(game));
		assertEquals(phone.get("sprite.Audio", "levelKills"), game.getClass().getMethod("secondaryCount").invoke(game));
		// Ended with lives left, the stage's boss was beaten: the counter of achievements 9 and 10 has it.
		int bosses = ((Integer) phone.get(game, "hitCount")).intValue();
		assertEquals(number("sprite.Audio", "mode") < 6 ? 1 : 0, bosses);
		// The medals the downed enemies dropped were picked up on the way (the results add theirs later).
		assertTrue(number("sprite.Audio", "levelNo") > 0);
	}
}
