/*
 * Loads one level's settings from the DataTable column arrays by 1-based number and keeps a
 * mutable phase and status beside them. Numbers above maxLevel leave every loaded field at its
 * default, and status then reads as 0 and ignores writes.
 */
package app.medal;

import app.data.DataTable;

public final class Level {

    /**
     * The level count is the length of the unlockIds column; the other columns are read at the
     * same positions.
     */
    public static final int maxLevel = DataTable.unlockIds.length;

    private int levelNumber;
    private int reward;
    private int missionLevel;
    private int stage;
    private int levelId;
    private int openScene;
    private int openHpLevel;
    private String title;
    private int result;
    private int openSpLevel;
    private int slotLevel;

    private int phase;
    private int status;

    public Level(int level) {
        System.out.println("MAX_NUM = " + maxLevel);
        this.levelNumber = level;

        // A number above maxLevel stops here, so reward, title and the other loaded fields stay 0
        // or null; a number of 0 or less reaches the array reads and throws.
        if (level > maxLevel) return;

        reward  = DataTable.codes[levelNumber - 1];
        missionLevel = DataTable.timeLimits[levelNumber - 1];

        stage  = DataTable.rowCounts[levelNumber - 1];
        levelId  = DataTable.colCounts[levelNumber - 1];
        openScene = DataTable.shotCounts[levelNumber - 1];

        openHpLevel     = DataTable.bonuses[levelNumber - 1];
        title     = DataTable.titles[levelNumber - 1];
        result    = DataTable.unitKinds[levelNumber - 1];
        openSpLevel = DataTable.unitGrades[levelNumber - 1];
        slotLevel = DataTable.unlockIds[levelNumber - 1];

        phase = 0;
        status = 0;
    }

    public final int getValue() { return levelNumber; }
    /**
     * Changes only the number; the loaded fields keep the values for the number given to the
     * constructor, while getStatus and setStatus check the new one.
     */
    public final void setIndex(int levelNumber) { this.levelNumber = levelNumber; }

    public final int getColCount()  { return levelId; }
    public final int getShotCount() { return openScene; }
    public final int getRowCount()  { return stage; }
    public final int getBonus()     { return openHpLevel; }
    public final String getText()  { return title; }

    public final int getReward()  { return reward; }

    public final int getStatus() {
        if (levelNumber > maxLevel) return 0;
        return status;
    }

    public final void setStatus(int status) {
        if (levelNumber > maxLevel) return;
        this.status = status;
    }

    public final int getPhase() { return phase; }

    public final void setPhase(int phase) { 	this.phase=phase;
    }

    /*
     * Raw 4 columns: 0 the number shown at the base-menu tile the mission points to, 2 that tile
     * (0..3, the result kind), 4 the medal reward, 5 the level, 6 the stage shown (1-based, 0
     * none), 7 the stage unlocked at the briefing, 8 the scene, 9 the HP level and 10 the SP level
     * opened on completion (1-based, 0 none), 11 the briefing text.
     */
    public final int getResult()      { return result; }
    public final int getSlotLevel()   { return slotLevel; }
    /**
     * Returns the timeLimits entry, not the level number, which getValue returns.
     */
    public final int getLevel()       { return missionLevel; }
    public final int getStage()       { return stage; }
    /**
     * Derived from the rowCounts entry that getRowCount and getStage also return; a value of 3
     * gives 2.
     */
    public final int getLevelIndex()  { return stage - 1; }
    public final int getLevelId()     { return levelId; }
    public final int getOpenScene()   { return openScene; }
    public final int getOpenHpLevel() { return openHpLevel; }
    public final int getOpenSpLevel() { return openSpLevel; }
}
