package app.medal;

import app.data.ItemTable;
import st.screen.Weapon;

public final class Achievement
{
	public static final int count = ItemTable.levelData.length;
	private int level;
	private String name;
	private String description;
	private boolean unlocked;
	private Weapon weapon;
	
	public Achievement(int index)
	{
		level = index;
		unlocked = false;
		name = ItemTable.names[index - 1];
		description = ItemTable.descriptions[index - 1];
		weapon = new Weapon(ItemTable.flags[index - 1]);
		weapon.setValue(ItemTable.shortValues[index - 1]);
	}
	
	public final boolean isAchieved()
	{
		return unlocked;
	}
	
	// GameScreen's name for isAchieved
	public final boolean isCompleted()
	{
		return unlocked;
	}

	public final void setAchieved(boolean value)
	{
		unlocked = value;
	}
	
	public final String getDescription()
	{
		return description;
	}
	
	public final int getId()
	{
		return level;
	}
	
	public final String getName()
	{
		return name;
	}
	
	public final Weapon getReward()
	{
		return weapon;
	}
}
