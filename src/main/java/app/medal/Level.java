package app.medal;

import app.data.DataTable;

public final class Level {

    public static final int maxLevel = DataTable.unlockIds.length;

    private int levelNumber;
    private int maxStars;
    private int timeLimit;
    private int rowCount;
    private int colCount;
    private int shotCount;
    private int bonus;
    private String title;
    private int result;
    private int openSpLevel;
    private int slotLevel;

    private int targetScore;
    private int currentScore;

    public Level(int level) {
        System.out.println("MAX_NUM = " + maxLevel);
        this.levelNumber = level;

        if (level > maxLevel) return;

        maxStars  = DataTable.codes[levelNumber - 1];
        timeLimit = DataTable.timeLimits[levelNumber - 1];

        rowCount  = DataTable.rowCounts[levelNumber - 1];
        colCount  = DataTable.colCounts[levelNumber - 1];
        shotCount = DataTable.shotCounts[levelNumber - 1];

        bonus     = DataTable.bonuses[levelNumber - 1];
        title     = DataTable.titles[levelNumber - 1];
        result    = DataTable.unitKinds[levelNumber - 1];
        openSpLevel = DataTable.unitGrades[levelNumber - 1];
        slotLevel = DataTable.unlockIds[levelNumber - 1];

        targetScore = 0;
        currentScore = 0;
    }

    public final int getValue() { return levelNumber; }
    public final void setIndex(int levelNumber) { this.levelNumber = levelNumber; }

    public final int getColCount()  { return colCount; }
    public final int getShotCount() { return shotCount; }
    public final int getRowCount()  { return rowCount; }
    public final int getBonus()     { return bonus; }
    public final String getText()  { return title; }

    public final int getReward()  { return maxStars; }

    public final int getStatus() {
        if (levelNumber > maxLevel) return 0;
        return currentScore;
    }

    public final void setStatus(int score) {
        if (levelNumber > maxLevel) return;
        this.currentScore = score;
    }

    public final int getTimeLeft() { return targetScore; }

    public final void setPhase(int timeLeft) { 	this.targetScore=timeLeft;
    }

    /*
     * Raw 4 columns: 0 the number shown at the base-menu tile the mission points to, 2 that tile
     * (0..3, the result kind), 4 the medal reward, 5 the level, 6 the stage shown (1-based, 0
     * none), 7 the stage unlocked at the briefing, 8 the scene, 9 the HP level and 10 the SP level
     * opened on completion (1-based, 0 none), 11 the briefing text.
     */
    public final int getResult()      { return result; }
    public final int getSlotLevel()   { return slotLevel; }
    public final int getLevel()       { return timeLimit; }
    public final int getStage()       { return rowCount; }
    public final int getLevelIndex()  { return rowCount - 1; }
    public final int getLevelId()     { return colCount; }
    public final int getOpenScene()   { return shotCount; }
    public final int getOpenHpLevel() { return bonus; }
    public final int getOpenSpLevel() { return openSpLevel; }
}
