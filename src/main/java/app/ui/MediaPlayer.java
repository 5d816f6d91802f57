/*
 * Wraps an MMAPI Player built from a stream whose first byte picks the audio format, and adds
 * static helpers that recolor the palette of PNG bytes and rebuild an Image. Playback runs
 * constructor, then prepare(vol), then play, then release. Every palette helper follows one order:
 * findPalette locates the palette chunk, the entries are edited in place, updateCrc rewrites that
 * chunk's checksum, and Image.createImage decodes the changed bytes.
 */
package app.ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class MediaPlayer
{
	/**
	 * Stays null when the format byte is not 0 to 3 or the no-arg constructor is used; release
	 * also nulls it.
	 */
	public Player player;
	private VolumeControl volume;
	private byte[] data;
	
	public MediaPlayer(InputStream stream)
	{
		try
		{
			int soundType = stream.read();
			// The remaining bytes are buffered in memory, read until the end of the stream.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			for (int n; (n = stream.read(buf)) != -1;) out.write(buf, 0, n);
			data = out.toByteArray();
			stream.close();
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			// The format byte maps 0 to WAV, 1 to MIDI, 2 to AMR and 3 to MPEG; any other value,
			// including -1 from an empty stream, leaves player null, so prepare returns false.
			switch (soundType)
			{
				case 0: player = Manager.createPlayer(bais, "audio/x-wav"); break;
				case 1: player = Manager.createPlayer(bais, "audio/midi"); break;
				case 2: player = Manager.createPlayer(bais, "audio/amr"); break;
				case 3: player = Manager.createPlayer(bais, "audio/mpeg"); break;
			}
		}
		catch (Throwable ex)
		{
			// sneakyThrow never returns; this throw only satisfies the compiler, and the caller
			// gets the original exception, checked or not, unwrapped.
			throw sneakyThrow(ex);
		}	
	}

	public final boolean prepare(int vol) throws MediaException
	{
		if (player == null)
		{
			return false;
		}
		// MMAPI needs realize before prefetch, and getControl in setVolume needs at least a
		// realized player, so this order must hold.
		player.realize();
		player.prefetch();
		setVolume(vol);
		return true;
	}
	
	public final boolean play() throws MediaException
	{
		player.setLoopCount(1);
		player.start();
		return true;
	}
	
	public final void setVolume(int vol)
	{
		try
		{
			// The control is fetched once and cached; if the player offers none, the lookup
			// repeats on each call and the level is skipped.
			if (volume == null)
			{
				volume = (VolumeControl) player.getControl("VolumeControl");
			}
			if (volume != null)
			{
				volume.setLevel(vol);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void release()
	{
		try
		{
			data = null;
			volume = null;
			if (player != null)
			{
				// Teardown runs stop, deallocate, close; if one step throws, the rest are skipped
				// and player keeps its reference.
				player.stop();
				player.deallocate();
				player.close();
				player = null;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public MediaPlayer()
	{
	}

	/**
	 * Changes data in place, so the caller's array turns gray too. Each entry becomes the integer
	 * mean of its three bytes: 200, 100, 30 gives 330 / 3 = 110. Returns null if createImage
	 * fails.
	 */
	public static Image toGrayImage(byte[] data)
	{
		Image img = null;
		int[] paletteCoord = new int[] { 0, 0, 0};
		findPalette(data, paletteCoord);
		int start = paletteCoord[0];
		int entries = paletteCoord[2];
		for (int i = 0; i < entries; i++)
		{
			int position = start + 3 * i;
			int gray = ((data[position] & 0xFF) + (data[position + 1] & 0xFF) + (data[position + 2] & 0xFF)) / 3;
			data[position] = (byte) gray;
			data[position + 1] = (byte) gray;
			data[position + 2] = (byte) gray;
		}
		updateCrc(data, paletteCoord);
		try
		{
			img = Image.createImage(data, 0, data.length);
		}
		catch (Exception e)
		{
			System.out.println(new StringBuffer().append("getGrayImage  &&  ").append(e.toString()).toString());
		}
		return img;
	}
	
	/**
	 * Every entry gets the low 24 bits of color: 0x336699 writes 0x33, 0x66, 0x99, so all indexed
	 * pixels take one color.
	 */
	public static Image fillColor(byte[] data, int color)
	{
		Image img = null;
		int[] paletteCoord = new int[] { 0, 0, 0};
		findPalette(data, paletteCoord);
		int start = paletteCoord[0];
		int entries = paletteCoord[2];
		for (int i = 0; i < entries; i++)
		{
			int position = start + 3 * i;
			data[position] = (byte) (color >> 16);
			data[position + 1] = (byte) (color >> 8);
			data[position + 2] = (byte) (color);
		}
		updateCrc(data, paletteCoord);
		try
		{
			img = Image.createImage(data, 0, data.length);
		}
		catch (Exception e)
		{
			System.out.println(new StringBuffer().append("getGrayImage  &&  ").append(e.toString()).toString());
		}
		return img;
	}
	
	/**
	 * from and to pair by index, and to must be at least as long as from. Each pair changes only
	 * the first entry equal to from, searching the palette as earlier pairs left it.
	 */
	public static Image remapColors(byte[] data, int[] from, int[] to)
	{
		Image img = null;
		int[] paletteCoord = new int[] { 0, 0, 0};
		findPalette(data, paletteCoord);
		for (int i = 0; i < from.length; i++)
		{
			replacePaletteColor(data, paletteCoord, from[i], to[i]);
		}
		updateCrc(data, paletteCoord);
		try
		{
			img = Image.createImage(data, 0, data.length);
		}
		catch (Exception e)
		{
			System.out.println(new StringBuffer().append("getPalettedImage  &&  ").append(e.toString()).toString());
		}
		return img;
	}
	
	public static Image remapColor(byte[] data, int from, int to)
	{
		Image img = null;
		int[] paletteCoord = new int[] { 0, 0, 0};
		findPalette(data, paletteCoord);
		replacePaletteColor(data, paletteCoord, from, to);
		updateCrc(data, paletteCoord);
		try
		{
			img = Image.createImage(data, 0, data.length);
		}
		catch (Exception e)
		{
			System.out.println(new StringBuffer().append("getPalettedImage  &&  ").append(e.toString()).toString());
		}
		return img;
	}
	
	/**
	 * Walks chunks from offset 8, past the PNG signature. Each chunk is a 4-byte length, a 4-byte
	 * type, the data and a 4-byte CRC, so the next one starts length + 12 bytes on: a chunk at 8
	 * with length 13 leads to 33. The loop stops at the chunk whose type bytes equal the four
	 * compared values; data without that chunk ends in ArrayIndexOutOfBoundsException.
	 */
	private static void findPalette(byte[] data, int[] result)
	{
		int index = 8;
		while (data[index + 4] != 80 || data[index + 5] != 76 || data[index + 6] != 84 || data[index + 7] != 69)
		{
			index += readInt(data, index) + 8 + 4;
		}
		int length = readInt(data, index);
		result[2] = length / 3;
		result[0] = index + 8;
		result[1] = index + 8 + length;
	}
	
	private static int readInt(byte[] data, int index)
	{
		// Big-endian: bytes 00 00 01 0C read as 268.
		return ((data[index] & 0xFF) << 24) | ((data[index + 1] & 0xFF) << 16) | ((data[index + 2] & 0xFF) << 8) | (data[index + 3] & 0xFF);
	}
	
	private static void replacePaletteColor(byte[] data, int[] paletteCoord, int origin, int target)
	{
		byte _r = (byte) (origin >> 16);
		byte _g = (byte) (origin >> 8);
		byte _b = (byte) (origin);
		int start = paletteCoord[0];
		int entries = paletteCoord[2];
		for (int i = 0; i < entries; i++)
		{
			int position = start + 3 * i;
			if (_r == data[position] && _g == data[position + 1] && _b == data[position + 2])
			{
				data[position] = (byte) (target >> 16);
				data[position + 1] = (byte) (target >> 8);
				data[position + 2] = (byte) target;
				return;
			}
		}
	}
	
	private static void updateCrc(byte[] pngData, int[] paletteCoord)
	{
		// The CRC covers the 4-byte type field plus entries * 3 data bytes, which is the whole
		// data when its length is a multiple of three.
		int start = paletteCoord[0] - 4;
		int endI = start + paletteCoord[2] * 3 + 4;
		int crc = -1;
		int[] crcTable = new int[256];
		for (int i = 0; i < 256; i++)
		{
			int n = i;
			for (int j = 0; j < 8; j++)
			{
				if ((n & 1) == 1)
				{
					n = 0xEDB88320 ^ (n >>> 1);
				}
				else
				{
					n = (n >>> 1);
				}
			}
			crcTable[i] = n;
		}
		for (int i = start; i < endI; i++)
		{
			crc = crcTable[(crc ^ pngData[i]) & 255] ^ (crc >>> 8);
		}
		crc = ~crc;
		// The inverted CRC is written big-endian into the 4 bytes right after the data.
		pngData[paletteCoord[1]] = (byte) (crc >>> 24);
		pngData[paletteCoord[1] + 1] = (byte) (crc >> 16);
		pngData[paletteCoord[1] + 2] = (byte) (crc >> 8);
		pngData[paletteCoord[1] + 3] = (byte) crc;
	}

	// Rethrows any throwable, checked or not, without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast to T is erased at runtime, so thrown itself is thrown and callers need not
		// declare it.
		throw (T) thrown;
	}
}
