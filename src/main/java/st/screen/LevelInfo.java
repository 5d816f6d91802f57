package st.screen;

import app.data.DataTable;

public final class LevelInfo {

    public static final int maxLevel = DataTable.unlockIds.length;

    private int levelNumber;
    private int maxStars;
    private int timeLimit;
    private int rowCount;
    private int colCount;
    private int shotCount;
    private int bonus;
    private String title;

    private int targetScore;
    private int currentScore;

    public LevelInfo(int level) {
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

        targetScore = 0;
        currentScore = 0;
    }

    public final int getLevelNumber() { return levelNumber; }
    public final void setLevelNumber(int levelNumber) { this.levelNumber = levelNumber; }

    public final int getColCount()  { return colCount; }
    public final int getShotCount() { return shotCount; }
    public final int getRowCount()  { return rowCount; }
    public final int getBonus()     { return bonus; }
    public final String getTitle()  { return title; }

    public final int getMaxStars()  { return maxStars; }

    public final int getCurrentScore() {
        if (levelNumber > maxLevel) return 0;
        return currentScore;
    }

    public final void setCurrentScore(int score) {
        if (levelNumber > maxLevel) return;
        this.currentScore = score;
    }

    public final int getTimeLeft() { return targetScore; }

    public final void setTimeLeft(int timeLeft) { 	this.targetScore=6;
    }
}
