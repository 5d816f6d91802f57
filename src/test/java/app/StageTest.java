package app;

import org.junit.Test;

public class StageTest {

	@Test
	public void explore() throws Exception {
		Phone phone = Phone.start();
		phone.waitFor(4, 30000);
		phone.key(Phone.SOFT_LEFT);
		phone.waitFor(8, 5000);
		phone.key('0');
		phone.waitFor(0, 5000);
		for (int i = 0; i < 100 && phone.screen() != 85; i++) {
			phone.key(Phone.FIRE);
		}
		Thread.sleep(1500);
		phone.key(Phone.FIRE);
		int last = -1;
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			int s = phone.screen();
			if (s != last) {
				System.out.println("screen " + s + " mode " + phone.get("game.GameplayScreen", "mode") + " level " + phone.get("game.GameplayScreen", "levelIndex"));
				last = s;
			}
			Thread.sleep(50);
		}
		phone.key(Phone.SOFT_LEFT);
		Thread.sleep(1500);
		System.out.println("after -6: screen " + phone.screen());
	}
}
