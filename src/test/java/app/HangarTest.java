package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The hangar of the base (86), reached as a player does: the tutorial stage, whose results lead on to the base. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HangarTest {

	private static Phone phone;

	@BeforeClass
	public static void toBase() throws Exception {
		phone = Phone.start();
		phone.waitFor(4, 30000);
		phone.key(Phone.SOFT_LEFT);
		phone.waitFor(8, 5000);
		phone.key('0');
		phone.waitFor(0, 5000);
		for (int i = 0; i < 100 && phone.screen() != 85; i++) {
			phone.key(Phone.FIRE);
		}
		Thread.sleep(1500);
		tap(5001);
		// The tutorial stage: fire until its results are shown; they lead on to the base.
		long end = System.currentTimeMillis() + 200000;
		boolean results = false;
		while (System.currentTimeMillis() < end && !(results && phone.screen() == 86)) {
			results |= phone.screen() == 98;
			phone.key(phone.screen() == 6 && ((Boolean) phone.get("app.medal.Popup", "active")).booleanValue() ? '0' : Phone.FIRE);
		}
		assertTrue("the tutorial stage ended with its results", results);
		phone.waitFor(86, 5000);
		// The base announces the tile it opened; the prompt goes with any key.
		for (int i = 0; i < 20 && !(hasZone(5001) && !showing()); i++) {
			Thread.sleep(300);
			if (showing()) {
				phone.key('0');
			}
		}
	}

	static int box() {
		return ((Integer) phone.get("app.ui.MessageBox", "type")).intValue();
	}

	static boolean showing() {
		return ((Boolean) phone.get("app.ui.MessageBox", "visible")).booleanValue();
	}

	/** Taps the middle of the touch zone the screen registered for a code. */
	static void tap(int code) throws Exception {
		StageTest.tapZone(phone, code);
	}

	/** Taps an entry (which selects it) and confirms it, until the screen it leads to shows. A prompt in the way is dismissed first. */
	static void open(int code, int screen) throws Exception {
		for (int i = 0; i < 15 && phone.screen() != screen; i++) {
			Thread.sleep(300);
			if (showing()) {
				phone.key('0');
				continue;
			}
			if (hasZone(code)) {
				tap(code);
				Thread.sleep(300);
				if (phone.screen() != screen) {
					phone.key(Phone.FIRE);
				}
			}
		}
		phone.waitFor(screen, 1000);
	}

	static boolean hasZone(int code) {
		return phone.zone(code) != null;
	}

	/** Back to the base with the back key (a prompt in the way goes first), until its tiles are there again. */
	static void back() throws Exception {
		for (int i = 0; i < 15 && phone.screen() != 86; i++) {
			if (showing()) {
				phone.key('0');
			} else {
				phone.key(Phone.SOFT_RIGHT);
			}
			Thread.sleep(300);
		}
		for (int i = 0; i < 20 && !(hasZone(5001) && !showing()); i++) {
			Thread.sleep(300);
		}
	}

	static int savedPlane() {
		return ((byte[]) phone.get("app.ui.Draw", "saveData"))[2097 >> 4];
	}

	/** Fighter select (88): the owned plane is chosen and saved; the other one, not owned, is refused unpaid. */
	@Test
	public void a_fighterSelectKeepsTheOwnedPlaneAndRefusesTheOtherUnpaid() throws Exception {
		open(5002, 88);
		Thread.sleep(500);
		phone.key(Phone.FIRE);
		Thread.sleep(300);
		assertEquals(0, savedPlane());
		// The second plane is not owned: without the paid activation the code asks for crystals and selects nothing.
		phone.key(Phone.RIGHT);
		Thread.sleep(300);
		phone.key(Phone.FIRE);
		Thread.sleep(500);
		assertTrue(showing());
		assertEquals(21, box());
		assertEquals(0, savedPlane());
		back();
		assertEquals(86, phone.screen());
	}

	/** Fighter status (89) opens from its tile and goes back to the base; the plane's HP grows by its level's percentage. */
	@Test
	public void b_statusShowsThePlane() throws Exception {
		open(5005, 89);
		Object game = phone.get("game.GameplayScreen", "game");
		int[] levels = (int[]) phone.get(game, "speedLevels");
		int level = levels[0];
		int[] hp = { 150, 180, 225, 300 };
		for (int i = 0; i < hp.length; i++) {
			levels[0] = i;
			assertEquals(hp[i], game.getClass().getMethod("getPower", int.class).invoke(game, Integer.valueOf(0)));
		}
		levels[0] = level;
		Thread.sleep(500);
		back();
		assertEquals(86, phone.screen());
	}

	/**
	 * Weapons (96), upgrades (97) and achievements (93) open later in the mission chain, whose first stage is behind the
	 * trial (see StageTest); until then a tap shows their tip.
	 */
	@Test
	public void c_lockedTilesShowTheirTipAndStay() throws Exception {
		// Moving over the tiles plays sound 12, which is not preloaded: its player is let go when the next one plays.
		Object sound = phone.get("app.ui.SoundPlayer", "shortSound");
		phone.key(Phone.RIGHT);
		for (int i = 0; i < 20 && phone.get("app.ui.SoundPlayer", "shortSound") == sound; i++) {
			Thread.sleep(100);
		}
		sound = phone.get("app.ui.SoundPlayer", "shortSound");
		Thread.sleep(700);   // the sound thread drops a request made within 600 ms of the one before
		phone.key(Phone.LEFT);
		for (int i = 0; i < 20 && phone.get("app.ui.SoundPlayer", "shortSound") == sound; i++) {
			Thread.sleep(100);
		}
		assertNotNull(sound);
		assertNull(phone.get(sound, "player"));
		for (int tile = 5003; tile <= 5006; tile++) {
			if (tile == 5005) continue;
			for (int i = 0; i < 10 && !hasZone(tile); i++) {
				Thread.sleep(300);
			}
			tap(tile);
			Thread.sleep(300);
			if (phone.screen() == 86 && !showing()) {
				phone.key(Phone.FIRE);
			}
			Thread.sleep(500);
			assertEquals(86, phone.screen());
			assertEquals(22, box());
			phone.key(Phone.SOFT_RIGHT);
			Thread.sleep(500);
		}
		// The next prompt (the unowned plane's, 21) is sized to its own text, not to the tip's box (360x165).
		open(5002, 88);
		Thread.sleep(500);
		for (int i = 0; i < 2 && !(box() == 21 && showing()); i++) {   // the page shown last time may be the other plane's
			phone.key(Phone.RIGHT);
			phone.key(Phone.FIRE);
			Thread.sleep(500);
		}
		int text = ((Integer) phone.get("app.ui.MessageBox", "fixedHeight")).intValue();
		int margin = ((Integer) phone.get("app.ui.MessageBox", "marginY")).intValue();
		assertEquals(Math.max(text, 48) + 2 * margin, ((Integer) phone.get("app.ui.MessageBox", "boxH")).intValue());
		back();
	}

	/** The system menu (91, left soft key): settings and back, then "return" to the base. */
	@Test
	public void d_systemMenuEntriesLeadWhereTheySay() throws Exception {
		phone.key(Phone.SOFT_LEFT);
		phone.waitFor(91, 3000);
		Thread.sleep(500);
		open(5002, 84);
		Thread.sleep(500);
		phone.key(Phone.SOFT_RIGHT);
		phone.waitFor(91, 3000);
		Thread.sleep(500);
		open(5001, 86);
		back();
	}

	/**
	 * The status page (89) shows the plane with no weapon (-1); the next stage starts with the plane's equipped weapon,
	 * whatever slot play's switch key left, and hits.
	 */
	@Test
	public void e_afterTheStatusPageTheNextStageHasTheEquippedWeaponAndHits() throws Exception {
		open(5005, 89);
		back();
		phone.set("game.GameplayScreen", "selectedSlot", Integer.valueOf(3));
		StageTest.launch(phone);
		Object game = phone.get("game.GameplayScreen", "game");
		Object equipped = game.getClass().getMethod("getLevel", int.class).invoke(game, game.getClass().getMethod("getSelected").invoke(game));
		Object plane = phone.get("game.GameplayScreen", "player");
		assertEquals(equipped, plane.getClass().getField("weaponType").get(plane));
		assertEquals(equipped, phone.get("game.GameplayScreen", "selectedSlot"));
		// The first wave comes down left of where the plane starts: under it, the plane fires.
		for (int i = 0; i < 300 && phone.screen() == 6 && ((Integer) phone.get("sprite.Audio", "levelKills")).intValue() == 0; i++) {
			phone.key(((Boolean) phone.get("app.medal.Popup", "active")).booleanValue() ? '0'
					: plane.getClass().getField("originX").getInt(plane) > 100 ? Phone.LEFT : Phone.FIRE);
		}
		assertTrue(((Integer) phone.get("sprite.Audio", "levelKills")).intValue() > 0);
	}
}
