package sprite;

import game.GameplayScreen;

/**
 * The background of the stage being played: reset gives the stage its own background and scroll
 * speed from MapTable; a wave row can switch the background (setBgType) and switch it back (clear).
 */
public final class Scenery {
    private static int stageBgType;

    public static void reset() {
        int stage = GameplayScreen.levelIndex;
        if (MapTable.bgTypes != null && stage >= 0 && stage < MapTable.bgTypes.length) {
            stageBgType = MapTable.bgTypes[stage];
            GameplayScreen.scrollSpeed = MapTable.scrollSpeeds[stage];
        }
        GameplayScreen.bgType = stageBgType;
    }

    public static void setBgType(int bgType) {
        GameplayScreen.bgType = bgType;
    }

    public static void clear() {
        GameplayScreen.bgType = stageBgType;
    }
}
