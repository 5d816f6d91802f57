/*
 * Wraps one achievement entry read from the DataTable arrays: a name, a description, a reward
 * weapon and an achieved flag that starts false.
 */
package app.medal;

import app.data.DataTable;
import st.screen.Weapon;

public final class Achievement
{
	public static final int count = DataTable.levelData.length;
	private int id;
	private String name;
	private String description;
	private boolean achieved;
	private Weapon reward;
	
	/**
	 * index is 1-based: entry n reads position n - 1 of each table, so 0 fails with an index
	 * error.
	 */
	public Achievement(int index)
	{
		id = index;
		achieved = false;
		name = DataTable.names[index - 1];
		description = DataTable.descriptions[index - 1];
		reward = new Weapon(DataTable.flags[index - 1]);
		reward.setValue(DataTable.shortValues[index - 1]);
	}
	
	public final boolean isAchieved()
	{
		return achieved;
	}
	
	public final void setAchieved(boolean value)
	{
		achieved = value;
	}
	
	public final String getDescription()
	{
		return description;
	}
	
	public final int getId()
	{
		return id;
	}
	
	public final String getName()
	{
		return name;
	}
	
	public final Weapon getReward()
	{
		return reward;
	}
}
