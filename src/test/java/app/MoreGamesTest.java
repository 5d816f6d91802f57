package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** More games (202/204) and the game center (201): the links a player opens from the main menu. */
public class MoreGamesTest {

	/** The texts of the host's messages: the headless host reports each platformRequest there with its URL. */
	private static final List messages = new ArrayList();

	static {
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable throwable) {
				synchronized (messages) {
					messages.add(String.valueOf(text));
				}
			}
		});
	}

	/** The URL of the first platformRequest after the given count of host messages. */
	private static String requestedUrl(int since) throws InterruptedException {
		for (int t = 0; t < 60; t++) {
			synchronized (messages) {
				for (int i = since; i < messages.size(); i++) {
					String s = (String) messages.get(i);
					int at = s.indexOf("http://");
					if (at >= 0) {
						return s.substring(at).trim();
					}
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no platformRequest");
	}

	private static int messageCount() {
		synchronized (messages) {
			return messages.size();
		}
	}

	/** An application property, as app.jad gives it. */
	private static String property(String key) throws Exception {
		BufferedReader in = new BufferedReader(new FileReader("app.jad"));
		try {
			for (String line; (line = in.readLine()) != null;) {
				if (line.startsWith(key + ":")) {
					return line.substring(key.length() + 1).trim();
				}
			}
		} finally {
			in.close();
		}
		throw new AssertionError("app.jad has no " + key);
	}

	private static boolean hasZone(Phone phone, int code) {
		return phone.zone(code) != null;
	}

	/** Waits until the current screen has registered a touch zone for the code, then taps it. */
	private static void tapWhenThere(Phone phone, int code) throws Exception {
		for (int t = 0; t < 60 && !hasZone(phone, code); t++) {
			Thread.sleep(50);
		}
		StageTest.tapZone(phone, code);
	}

	/** The menu's right corner opens the panel of game center (5007) and more games (5008); it stays open. */
	private static void openLinkPanel(Phone phone) throws Exception {
		StageTest.toMenu(phone);
		if (!hasZone(phone, 5007)) {
			tapWhenThere(phone, 5003);
		}
	}

	@Test
	public void moreGamesOpenTheChosenGamesPage() throws Exception {
		Phone phone = Phone.start();
		openLinkPanel(phone);
		tapWhenThere(phone, 5008);
		phone.waitFor(202, 5000);
		Thread.sleep(500);
		phone.key(Phone.RIGHT);
		phone.key(Phone.FIRE);
		Thread.sleep(300);
		int since = messageCount();
		phone.key(Phone.SOFT_LEFT);
		phone.waitFor(204, 3000);
		// The game chosen is saved (byte 13 of the more-games record) before its page is requested.
		int game = ((byte[]) phone.get("st.moregame.SaveData", "data"))[13];
		assertTrue("game " + game, game >= 1 && game <= 3);
		assertEquals(property("Tj" + game + "Url"), requestedUrl(since));
		phone.key(Phone.FIRE);
		phone.waitFor(202, 3000);
		phone.key(Phone.SOFT_RIGHT);
		phone.waitFor(85, 3000);
	}

	@Test
	public void gameCenterAsksThenOpensItsPage() throws Exception {
		Phone phone = Phone.start();
		openLinkPanel(phone);
		tapWhenThere(phone, 5007);
		Thread.sleep(500);
		assertEquals(25, ((Integer) phone.get("app.ui.MessageBox", "type")).intValue());
		int since = messageCount();
		phone.key(Phone.SOFT_LEFT);
		phone.waitFor(201, 3000);
		assertEquals(property("GameCenterUrl"), requestedUrl(since));
		phone.key(Phone.FIRE);
		phone.waitFor(85, 3000);
	}
}
