package st.screen;

import app.data.DataTable;

public final class Rank
{
	public static final int count = DataTable.levelData.length;
	private int level;
	private String name;
	private String description;
	private boolean unlocked;
	private Weapon weapon;
	
	public Rank(int index)
	{
		level = index;
		unlocked = false;
		name = DataTable.names[index - 1];
		description = DataTable.descriptions[index - 1];
		weapon = new Weapon(DataTable.flags[index - 1]);
		weapon.setValue(DataTable.shortValues[index - 1]);
	}
	
	public final boolean isUnlocked()
	{
		return unlocked;
	}
	
	public final void setUnlocked(boolean value)
	{
		unlocked = value;
	}
	
	public final String getDescription()
	{
		return description;
	}
	
	public final int getLevel()
	{
		return level;
	}
	
	public final String getName()
	{
		return name;
	}
	
	public final Weapon getWeapon()
	{
		return weapon;
	}
}
