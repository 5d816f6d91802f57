/*
 * Declares the game-progress contract: score, per-side levels and upgrades, medals, gold, missions
 * and stages, plus stage start and drawing calls, beside shared cost and threshold tables.
 * Implementers supply all state; only the constant tables are defined here.
 */
package app.medal;

public abstract interface DiscipleData
{
	/**
	 * Interface fields are implicitly static and final, but only the array references are fixed;
	 * any code can overwrite the elements, and every user sees the change.
	 */
	public static final int[] scoreWeights = { 100, 30, 30 };
	/**
	 * Three thresholds in descending order, from 20000 down to 10000.
	 */
	public static final int[] gradeThresholds = { 20000, 15000, 10000 };
	/**
	 * Five costs, the first 0, then rising from 50 to 3000.
	 */
	public static final int[] itemCosts = { 0, 50, 1000, 2000, 3000 };
	/**
	 * lifeCosts and skillCosts each hold three ascending values.
	 */
	public static final int[] lifeCosts = { 200, 500, 1000 };
	public static final int[] skillCosts = { 500, 1000, 2000 };
	/**
	 * Four steps from 0 to 100.
	 */
	public static final int[] percentSteps = { 0, 20, 50, 100 };
	
	public abstract int getScore();
	
	public abstract void addScore(int score);
	
	public abstract void setLevel(int side, int value);
	
	public abstract int getLevel(int side);
	
	public abstract String getLevelName(int side);
	
	public abstract Level getMission();
	
	public abstract void advanceTrack();
	
	public abstract boolean updateAchievements();
	
	public abstract Achievement[] getMissions();
	
	public abstract int[] getAchievementOrder();
	
	public abstract String getProgressText(int id);
	
	public abstract LevelInfo[] getStages();
	
	public abstract Mission[] getPlaces();
	
	public abstract int getSelected();
	
	public abstract void setPlayerSide(int side);
	
	public abstract boolean isUnlocked(int side);
	
	/**
	 * hasMedal and setUnlocked address a flag by group and slot, while isUnlocked takes only a
	 * side.
	 */
	public abstract boolean hasMedal(int group, int slot);
	
	public abstract void setUnlocked(int group, int slot, boolean unlocked);
	
	public abstract int getStyle(int side);
	
	public abstract void setSpeedLevel(int side, int value);
	
	public abstract int getKillBonus(int side);
	
	public abstract void setExtraLives(int side, int value);
	
	/**
	 * getLifeUpgrade with setHpState and getSkillUpgrade with setSpState take a side and a slot
	 * and carry single byte values.
	 */
	public abstract byte getLifeUpgrade(int side, int slot);
	
	public abstract void setHpState(int side, int slot, byte value);
	
	public abstract byte getSkillUpgrade(int side, int slot);
	
	public abstract void setSpState(int side, int slot, byte value);
	
	public abstract int getMedals();
	
	public abstract void setMedals(int medals);
	
	public abstract int getPower(int side);
	
	public abstract int getVitality(int side);
	
	public abstract int getAttackBonus();
	
	public abstract int getPropLimit(int side);
	
	public abstract int getLivesFor(int side);
	
	public abstract void drawFigure(int x, int y, int side, int frame, boolean wide, boolean dropping, int style);
	
	public abstract int getCardHeight();
	
	public abstract int getFigureWidth();
	
	public abstract void update();
	
	public abstract void loadLevelGraphics();
	
	public abstract void loadStageSprites();
	
	public abstract void startStage();
	
	public abstract void startLevel();
	
	public abstract void startStage(int level);
	
	public abstract int getProgress();
	
	public abstract void setLevelIndex(int index);
	
	public abstract int getRemainingLives();
	
	public abstract void setCurrentRank(int rank);
	
	public abstract boolean hasSave();
	
	public abstract boolean hasEnoughReds();
	
	public abstract int getGold();
	
	public abstract void setGold(int gold);
	
	public abstract int getStageScore();
	
	public abstract LevelInfo currentStage();
	
	public abstract int primaryCount();
	
	public abstract int secondaryCount();
	
	public abstract int bonusCount();
	
	public abstract boolean hasProgress();
	
	public abstract int getCrystalsNeeded();
	
	public abstract int getDiscount();
	
	public abstract int getHeartState();
	
	public abstract boolean isFull();
	
	public abstract void resetProgress();
	
	public abstract void setSp(int sp);
}
