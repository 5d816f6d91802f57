package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The resource files (issue 10): after the game has started and loaded its tables, every pack, table, dialog,
 * sound and image the program opens is there and parses, read through the program's own loaders
 * (sprite.pack.Resource, app.ui.TextLines, game.sprite.SpawnList, app.ui.MediaPlayer) in the MIDlet's class loader.
 */
public class ResourcesTest {

	private static final String[] IMAGE_PACKS = { "bg", "itm", "ui_sound", "ui_pub", "ui_bg", "ui_setting", "ui_base",
			"ui_end", "role", "ui_fail", "ui_load", "spr0", "spr1", "spr2", "spr3", "spr4", "spr5", "spr6", "spr7", "spr8" };

	private static ClassLoader loader() {
		return MIDletBridge.getMIDletAccess().midlet.getClass().getClassLoader();
	}

	/**
	 * Calls a public method of the program through a method handle (Method.invoke would, after some calls, make
	 * the JDK generate an accessor class that the MIDlet's class loader cannot link).
	 */
	private static Object call(String className, Object target, String method, Class[] types, Object[] args) throws Throwable {
		Class c = target != null ? target.getClass() : Class.forName(className, true, loader());
		MethodHandle h = MethodHandles.publicLookup().unreflect(c.getMethod(method, types));
		return (target != null ? h.bindTo(target) : h).invokeWithArguments(args);
	}

	private static Object create(String className, Class[] types, Object[] args) throws Throwable {
		Class c = Class.forName(className, true, loader());
		return MethodHandles.publicLookup().unreflectConstructor(c.getConstructor(types)).invokeWithArguments(args);
	}

	private static Object pack(String name) throws Throwable {
		Object pack = call("sprite.pack.Resource", null, "load", new Class[] { String.class, int.class }, new Object[] { name, Integer.valueOf(-1) });
		assertNotNull("/" + name, pack);
		return pack;
	}

	private static InputStream entry(Object pack, int n) throws Throwable {
		return (InputStream) call(null, pack, "openStream", new Class[] { int.class }, new Object[] { Integer.valueOf(n) });
	}

	/** The lines of one line table, as app.ui.TextLines reads it. */
	private static String[] table(Object pack, int n) throws Throwable {
		Object lines = create("app.ui.TextLines", new Class[0], new Object[0]);
		call(null, lines, "load", new Class[] { java.io.DataInputStream.class }, new Object[] { entry(pack, n) });
		String[] out = new String[lines.getClass().getField("lineCount").getInt(lines)];
		for (int i = 0; i < out.length; i++) {
			out[i] = (String) call(null, lines, "getLine", new Class[] { int.class }, new Object[] { Integer.valueOf(i) });
		}
		return out;
	}

	/** A stream that hands out at most seven bytes a read and tells of none available, as a network or buffered one may. */
	private static InputStream trickle(byte[] data) {
		return new ByteArrayInputStream(data) {
			public synchronized int read(byte[] b, int off, int len) {
				return super.read(b, off, Math.min(len, 7));
			}

			public synchronized int available() {
				return 0;
			}
		};
	}

	/** The text loaders and the sound player read all of such a stream, and texts past 32767 characters in all. */
	@Test
	public void loadersReadSlowStreamsWhole() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(2);
		out.writeShort(2);
		out.writeShort(40000);
		out.writeInt(40002);
		out.writeBytes("ab");
		out.write(new byte[40000]);
		app.ui.TextLines lines = new app.ui.TextLines();
		lines.load(new DataInputStream(trickle(bytes.toByteArray())));
		assertEquals(40000, lines.getLine(1).length());
		app.text.TextModel model = new app.text.TextModel();
		model.load(new DataInputStream(trickle(bytes.toByteArray())));
		assertEquals(40000, model.getLine(1).length());
		// A first byte of 9 names no format, so the player keeps the bytes and makes no player.
		Object sound = new app.ui.MediaPlayer(trickle(new byte[] { 9, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 }));
		java.lang.reflect.Field data = sound.getClass().getDeclaredField("data");
		data.setAccessible(true);
		assertEquals(10, ((byte[]) data.get(sound)).length);
	}

	@Test
	public void everyResourceTheGameOpensIsThereAndParses() throws Throwable {
		Phone phone = Phone.start();
		phone.waitFor(4, 30000);

		// What the loading screen read from /txt and /raw.
		assertTrue(((int[]) phone.get("sprite.SpriteTable", "banks")).length >= 860);
		assertEquals(25, ((int[]) phone.get("sprite.MapTable", "bgTypes")).length);
		assertTrue(((String[]) phone.get("game.sprite.TextTable", "texts")).length > 0);
		assertEquals(20, ((byte[]) phone.get("app.data.DataTable", "levelData")).length);
		assertEquals(25, ((byte[]) phone.get("app.data.DataTable", "heroTypes")).length);
		assertEquals(24, ((byte[]) phone.get("app.data.DataTable", "unlockIds")).length);   // the missions isMissionComplete decides
		assertEquals(5, ((byte[]) phone.get("app.data.DataTable", "achTypes")).length);
		assertEquals(7, ((String[]) phone.get("app.data.DataTable", "typeNames")).length);

		// The wave script of each of the 25 stages: rows of units with hit points, a boss last, dialogs that exist.
		Object dlg = pack("dlg");
		for (int level = 0; level < 25; level++) {
			call("game.sprite.SpawnList", null, "loadWave", new Class[] { int.class }, new Object[] { Integer.valueOf(level) });
			int[] ids = (int[]) phone.get("game.sprite.SpawnList", "spawnIds");
			int[] dialogs = (int[]) phone.get("game.sprite.SpawnList", "spawnMoves");
			assertTrue("stage " + (level + 1), ids.length >= 2);
			for (int i = 0; i < ids.length; i++) {
				Object hp = call("game.sprite.LevelData", null, "getHp", new Class[] { int.class }, new Object[] { Integer.valueOf(ids[i]) });
				assertTrue("unit " + ids[i], ((Integer) hp).intValue() > 0);
				if (dialogs[i] >= 0) {
					assertTrue("dialog " + dialogs[i], table(dlg, dialogs[i]).length > 0);
				}
			}
			Object kind = call("sprite.Audio", null, "typeOf", new Class[] { int.class }, new Object[] { Integer.valueOf(ids[ids.length - 1]) });
			assertEquals("boss of stage " + (level + 1), 3, ((Integer) kind).intValue());
		}
		// The guide, the tips of the tutorial rounds and the first briefing; every page has its 2-character header.
		int[] used = { 0, 4, 5, 20 };
		for (int i = 0; i < used.length; i++) {
			String[] pages = table(dlg, used[i]);
			assertTrue("dialog " + used[i], pages.length > 0);
			for (int p = 0; p < pages.length; p++) {
				assertTrue(pages[p].length() > 2);
			}
		}
		Object raw = pack("raw");
		assertTrue(table(raw, 0).length > 0);
		assertTrue(table(raw, 2).length > 0);

		// The 23 sounds make players.
		Object tsnd = pack("tsnd");
		for (int id = 0; id < 23; id++) {
			Object p = create("app.ui.MediaPlayer", new Class[] { InputStream.class }, new Object[] { entry(tsnd, id) });
			assertNotNull("sound " + id, p.getClass().getField("player").get(p));
			call(null, p, "release", new Class[0], new Object[0]);
		}

		// Every image of every image pack, and the single PNG files.
		for (int k = 0; k < IMAGE_PACKS.length; k++) {
			Object pack = pack(IMAGE_PACKS[k]);
			int size = ((Integer) call(null, pack, "size", new Class[0], new Object[0])).intValue();
			assertTrue(IMAGE_PACKS[k], size >= (k == 0 ? 9 : 70));
			for (int i = 0; i < size; i++) {
				assertNotNull(IMAGE_PACKS[k] + " " + i, call(null, pack, "get", new Class[] { int.class }, new Object[] { Integer.valueOf(i) }));
			}
		}
		String[] files = { "logores/0.png", "logores/1.png", "logores/2.png", "logo2/last.png", "box.png", "button.png" };
		for (int i = 0; i < files.length + 18; i++) {
			String name = i < files.length ? files[i] : "moregame/" + (i - files.length) + ".png";
			InputStream in = loader().getResourceAsStream(name);
			assertNotNull(name, in);
			byte[] data = new byte[in.available()];
			in.read(data);
			assertTrue(name, Image.createImage(data, 0, data.length).getWidth() > 0);
		}
	}
}
