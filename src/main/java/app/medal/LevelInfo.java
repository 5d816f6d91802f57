package app.medal;

import app.data.ItemTable;

public final class LevelInfo
{
	public static final int count = ItemTable.heroTypes.length;
	private int index;
	private int price;
	private String title;
	private int level;
	private boolean unlocked;
	private boolean selected;
	
	public LevelInfo(int idx)
	{
		index = idx;
		unlocked = idx == 1;
		price = ItemTable.heroCosts[idx - 1];
		title = ItemTable.heroNames[idx - 1];
		level = ItemTable.heroTypes[idx - 1];
	}
	
	public final boolean isCleared()
	{
		return selected;
	}
	
	public final void setSelected(boolean value)
	{
		selected = value;
	}
	
	public final boolean isUnlocked()
	{
		return unlocked;
	}
	
	public final void setUnlocked(boolean value)
	{
		unlocked = value;
	}
	
	public final int getPrice()
	{
		return price;
	}
	
	public final int getId()
	{
		return index;
	}
	
	public final String getName()
	{
		return title;
	}
	
	public final int getGroup()
	{
		return level;
	}

	// GameScreen's other names for getGroup and getId
	public final int getChapter()
	{
		return level;
	}

	public final int getType()
	{
		return level;
	}

	public final int getLevel()
	{
		return index;
	}
}
