/*
 * Wraps a javax.microedition.media Player built from an in-memory copy of a stream whose first
 * byte picks the MIME type. Callers prepare (realize, prefetch, set volume), play once, then
 * release. Static helpers edit the RGB palette of a PNG byte array in place: graying, tinting or
 * swapping colors. They then rewrite that chunk's CRC-32 and decode the bytes into an Image. The
 * helpers share an int[3] that locatePalette fills with the palette data offset, the CRC offset
 * and the entry count.
 */
package app.sound;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SoundPlayer {
	/**
	 * In-memory copy of the stream after its format byte; the player reads from a
	 * ByteArrayInputStream over this array.
	 */
	private byte[] data;
	public Player player;
	/**
	 * Looked up on first setVolume and reused; stays null if the player offers no such control.
	 */
	private VolumeControl volumeControl;

	// the first byte of the stream selects the audio format
	public SoundPlayer(InputStream stream) throws IOException, MediaException {
		// Read before copying, so the format byte is not part of the audio data.
		int format = stream.read();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		for (int n; (n = stream.read(buf)) != -1;) out.write(buf, 0, n);
		data = out.toByteArray();
		stream.close();
		ByteArrayInputStream input = new ByteArrayInputStream(
				data);
		// A format byte outside 0 to 3 leaves player null, which prepare reports by returning
		// false.
		switch (format) {
		case 0: /* wav */
			player = Manager.createPlayer(input,
					"audio/x-wav");
			return;
		case 1: /* midi */
			player = Manager.createPlayer(input,
					"audio/midi");
			return;
		case 2: /* amr */
			player = Manager.createPlayer(input,
					"audio/amr");
			return;
		case 3: /* mp3 */
			player = Manager.createPlayer(input,
					"audio/mpeg");
			return;
		}
	}

	/**
	 * Leaves player null, so prepare returns false; play requires a non-null player.
	 */
	public SoundPlayer() {
	}

	public final boolean prepare(int volume) throws MediaException {
		if (player == null)
			return false;
		// Realize must come before prefetch; a MediaException from either reaches the caller.
		player.realize();
		player.prefetch();
		setVolume(volume);
		return true;
	}

	public final boolean play() throws MediaException {
		// A loop count of 1 plays the clip once per start call.
		player.setLoopCount(1);
		player.start();
		return true;
	}

	public final void setVolume(int volume) {
		try {
			if (volumeControl == null)
				volumeControl = (VolumeControl) player
						.getControl("VolumeControl");
			// VolumeControl levels run from 0 to 100; without a control the volume is left
			// unchanged.
			if (volumeControl != null)
				volumeControl.setLevel(volume);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void release() {
		try {
			// Drops the references first; the player is stopped, deallocated and closed in that
			// order, and any exception is only printed.
			data = null;
			volumeControl = null;
			if (player != null) {
				player.stop();
				player.deallocate();
				player.close();
				player = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	///////////////////
	//	Image stuff  //
	///////////////////
	
    //grayscale
    public static Image toGrayImage(byte[] data) {
        Image img = null;
        int[] p = {0, 0, 0};
        int c, r, g, b;
        // The edits below need an array that holds the palette chunk; locatePalette throws past
        // the array end if none is found.
        locatePalette(data, p);
        c = p[0];
        for (int i = 0; i < p[2]; i++) {
            r = data[c] & 0xFF;
            g = data[c + 1] & 0xFF;
            b = data[c + 2] & 0xFF;
            // Plain average of the channels, e.g. (255+0+0)/3 = 85 in all three bytes.
            byte gray = (byte) ((r + g + b) / 3);
            data[c] = gray;
            data[c + 1] = gray;
            data[c + 2] = gray;
            c += 3;
        }
        // The chunk checksum must match the edited bytes; a decode failure is printed and null is
        // returned.
        fixChunkCrc(data, p);
        try {
            img = Image.createImage(data, 0, data.length);
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("getGrayImage  &&  ").append(ex.toString()).toString());
        }
        return img;
    }
	
	//tint
    public static Image tintImage(byte[] data, int RGBcolor){
        Image img = null;
        int[] p = {0, 0, 0};
        int c;
        locatePalette(data, p);
        c = p[0];
        for (int i = 0; i < p[2]; i++) {
        	// Every entry gets the same color; e.g. 0xFF8000 writes 0xFF, 0x80, 0x00, and bits
        	// above 24 are dropped by the byte casts.
        	data[c] = (byte) (RGBcolor >> 16);
            data[c + 1] = (byte) (RGBcolor >> 8);
            data[c + 2] = (byte) RGBcolor;
            c += 3;
        }
        fixChunkCrc(data, p);
        try {
            img = Image.createImage(data, 0, data.length);
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("getGrayImage  &&  ").append(ex.toString()).toString());
        }
        return img;
    }
    
    //Image with palette mapping
    public static Image remapPalette(byte[] data, int[] srcRGB, int[] dstRGB) {
        Image img = null;
        int[] p = {0, 0, 0};
        locatePalette(data, p);
        // Pairs are matched by index, so dstRGB needs at least srcRGB.length entries; each pair
        // acts on the palette left by the earlier pairs.
        for (int i = 0; i < srcRGB.length; i++) { replaceColor(data, p, srcRGB[i], dstRGB[i]); }
        fixChunkCrc(data, p);
        try {
            img = Image.createImage(data, 0, data.length);
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("getPalettedImage  &&  ").append(ex.toString()).toString());
        }
        return img;
    }
    
    //Image with palette mapping
    public static Image replaceColorImage(byte[] data, int srcRGB, int dstRGB) {
        Image img = null;
        int[] p = {0, 0, 0};
        locatePalette(data, p);
        replaceColor(data, p, srcRGB, dstRGB);
        fixChunkCrc(data, p);
        try {
            img = Image.createImage(data, 0, data.length);
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("getPalettedImage  &&  ").append(ex.toString()).toString());
        }
        return img;
    }

    private static void locatePalette(byte[] data, int[] p){
        int c = 8;
        // Starts after the 8-byte signature; each chunk spans 4 length + 4 type + data + 4 CRC
        // bytes, hence the skip of length+12.
        while (data[c + 4] != 80 || data[c + 5] != 76 || data[c + 6] != 84 || data[c + 7] != 69) {
            c += (readInt(data, c) + 8 + 4);
        }
        int nPLTE = readInt(data, c);
        // E.g. a chunk at c=33 with length 48 gives p[0]=41, p[1]=89 and p[2]=16 entries.
        p[2] = nPLTE / 3;
        p[0] = c + 8;
        p[1] = c + 8 + nPLTE;
    }

    private static int readInt(byte[] ba, int offset){
        // Big-endian; masking each byte stops sign extension from setting the high bits.
        int value = (ba[offset] & 0xFF) << 24;
        value = value | ((ba[offset + 1] & 0xFF) << 16);
        value = value | ((ba[offset + 2] & 0xFF) << 8);
        value = value | (ba[offset + 3] & 0xFF);
        return value;
    }
    
    private static void replaceColor(byte[] data, int[] p, int srcRGB, int dstRGB) {
        byte r = (byte) (srcRGB >> 16);
        byte g = (byte) (srcRGB >> 8);
        byte b = (byte) srcRGB;
        int c = p[0];
        for (int i = 0; i < p[2]; i++) {
            // Compares signed bytes on both sides, so the casts agree; only the first matching
            // entry is changed.
            if (r == data[c] && g == data[c + 1] && b == data[c + 2]) {
                data[c] = (byte) (dstRGB >> 16);
                data[c + 1] = (byte) (dstRGB >> 8);
                data[c + 2] = (byte) (dstRGB);
                return;
            }
            c += 3;
        }
    }

    private static void fixChunkCrc(byte[] data, int[] p){
        // CRC lookup table
        int crc;
        // Standard reflected CRC-32 table (polynomial 0xEDB88320), rebuilt on every call.
        int[] crcTable = new int[256];
        //populate look-up table
        for (int n = 0; n < 256; n++) {
            crc = n;
            for (int k = 0; k < 8; k++) {
                if ((crc & 0x01) == 1) {
                    // lsb set, exor
                    crc = 0xedb88320 ^ (crc >>> 0x01);
                } else {
                    // lsb clear, shift right
                    crc = crc >>> 0x01;
                }
            }
            crcTable[n] = crc;
        }
        // The CRC covers the 4 type bytes before the data plus the entries; the length assumes the
        // data size is a multiple of 3.
        int c = p[0] - 4;
        int l = p[2] * 3 + 4;
        // calculate the CRC
        crc = 0xffffffff;
        for (int n = c; n < c + l; n++) {
            crc = crcTable[(crc ^ data[n]) & 0xFF] ^ (crc >>> 0x08);
        }
        crc = crc ^ 0xffffffff;
        // Stored big-endian in the 4 bytes that follow the data.
        data[p[1] + 0] = (byte) (crc >>> 24);
        data[p[1] + 1] = (byte) (crc >> 16);
        data[p[1] + 2] = (byte) (crc >> 8);
        data[p[1] + 3] = (byte) crc;
    }
}
