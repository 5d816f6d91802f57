package st.screen;

public abstract interface GameControl
{
	public static final int[] ammoCounts = { 100, 30, 30 };
	public static final int[] scoreThresholds = { 20000, 15000, 10000 };
	public static final int[] killThresholds = { 0, 50, 1000, 2000, 3000 };
	public static final int[] upgradeCosts = { 200, 500, 1000 };
	public static final int[] unlockCosts = { 500, 1000, 2000 };
	public static final int[] percentSteps = { 0, 20, 50, 100 };
	
	public abstract boolean canAct();
	
	public abstract boolean isInside(int x, int y);
	
	public abstract void setCell(int row, int col, boolean enabled);
	
	public abstract int getScore();
	
	public abstract void setLevel(int level);
	
	public abstract boolean hasFlag(int mask);
	
	public abstract int getCount();
	
	public abstract void setCount(int count);
	
	public abstract int getHpLimit(int index);
	
	public abstract int getAmmoLimit(int index);
	
	public abstract int getCostAt(int index);
	
	public abstract void setStage(int stage);
	
	public abstract int getStage();
	
	public abstract int getThreshold(int index);
	
	public abstract int getLives();
	
	public abstract void setLives(int lives);
	
	public abstract int getKills();
	
	public abstract void setKills(int kills);
	
	public abstract int getUnlockCost(int index);
	
	public abstract void setPair(int key, int value);
	
	public abstract String getLabel(int index);
	
	public abstract int getBonus(int index);
	
	public abstract int getRank(int index);
	
	public abstract void setRank(int index, int value);
	
	public abstract void addAmount(int index, int delta);
	
	public abstract int getWeapon();
	
	public abstract int getArmor();
	
	public abstract byte readByte(int x, int y);
	
	public abstract byte readSlot(int x, int y);
	
	public abstract void writeByte(int x, int y, byte value);
	
	public abstract void writeSlot(int x, int y, byte value);
	
	public abstract int getTimer();
	
	public abstract void resetTimer(int value);
	
	public abstract boolean isPaused();
	
	public abstract Rank[] getRanks();
	
	public abstract int[] getSlots();
	
	public abstract LevelInfo getSelection();
	
	public abstract void reset();
	
	public abstract ShopItem[] getItems();
	
	public abstract ToggleState[] getToggles();
	
	public abstract boolean isGameOver();
	
	public abstract void setPhase(int phase);
	
	public abstract int getPhase();
	
	public abstract boolean isLoaded();
	
	public abstract void setMode(int mode);
	
	public abstract void pause();
	
	public abstract void spawnObject(int type, int x, int y, int targetX, 
			int targetY, boolean playerFlag, boolean secondaryFlag, int extra);
	
	public abstract int getTick();
	
	public abstract int getWave();
	
	public abstract void nextWave();
	
	public abstract void clearBoard();
	
	public abstract void showHint();
	
	public abstract void hideHint();
	
	public abstract void playSound();
	
	public abstract int getMaxWave();
	
	public abstract int getMinWave();
	
	public abstract String getText(int index);
}
