package app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The way a player starts the game: splash, loading, the sound prompt, the attract mode, the title, the menu. */
public class BootTest {

	@Test
	public void keysLeadFromTheSplashToTheMainMenu() throws Exception {
		Phone phone = Phone.start();
		phone.waitFor(4, 30000);
		phone.key(Phone.SOFT_LEFT);
		phone.waitFor(8, 5000);
		assertEquals(20, ((Integer) phone.get("app.ui.Draw", "volume")).intValue());
		phone.key('0');
		phone.waitFor(0, 5000);
		for (int i = 0; i < 100 && phone.screen() != 85; i++) {
			phone.key(Phone.FIRE);
		}
		assertEquals(85, phone.screen());
	}
}
