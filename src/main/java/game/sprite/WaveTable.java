package game.sprite;

import java.io.DataInputStream;

/**
 * The table of txt slot 30, opened at start-up (GameEngine load phase 1). No line of the program
 * reads a row of it, so its load only closes the stream.
 */
public final class WaveTable {

    public static void load(DataInputStream stream) {
        try {
            stream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
