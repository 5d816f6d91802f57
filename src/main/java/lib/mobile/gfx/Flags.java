package lib.mobile.gfx;

import sprite.pack.Resource;

/**
 * The sprite banks 0..8: image packs "/spr0" .. "/spr8", each kept whole in its cache. The
 * sprite table names a bank and an image for every frame, and the renderer draws it from here.
 * A bank is loaded on first use or by load; setActive(n, false) releases it.
 */
public final class Flags {
    public static final int count = 9;
    private static final Resource[] banks = new Resource[count];

    /**
     * Loads bank n unless it is already loaded. Every image of the pack gets a cache slot, so a
     * decoded image stays after the bank's raw data is released.
     */
    public static void load(int bank) {
        if (banks[bank] == null) {
            banks[bank] = Resource.load("spr" + bank, -1);
        }
    }

    public static Resource getGroup(int bank) {
        load(bank);
        return banks[bank];
    }

    /**
     * true loads bank n; false releases it, decoded images included.
     */
    public static void setActive(int bank, boolean active) {
        if (active) {
            load(bank);
        } else if (banks[bank] != null) {
            banks[bank].release(true);
            banks[bank] = null;
        }
    }

    public static void setActiveAll(boolean active) {
        for (int i = 0; i < count; ++i) {
            setActive(i, active);
        }
    }

    /**
     * Loads bank n and decodes each of its images through the palette at the alpha percent, so
     * that the draws that follow find them in the cache.
     */
    public static void preload(int bank, byte palette, int alpha) {
        Resource pack = getGroup(bank);
        for (int i = 0; i < pack.size(); ++i) {
            pack.getFrame(i, palette, alpha);
        }
    }
}
