/*
 * Wraps one 1-based entry of DataTable's hero arrays as an object. The price, name, level and
 * group are copied when it is built, and the unlocked and cleared flags can be changed later.
 */
package app.medal;

import app.data.DataTable;

public final class LevelInfo
{
	/**
	 * Read once, when the class is first initialized, so DataTable.heroTypes must already be
	 * filled at that point or initialization fails.
	 */
	public static final int count = DataTable.heroTypes.length;
	private int index;
	private int price;
	private String title;
	private int level;
	private int group;
	private boolean unlocked;
	private boolean selected;
	
	public LevelInfo(int idx)
	{
		index = idx;
		// Only id 1 starts unlocked.
		unlocked = idx == 1;
		// Ids are 1-based, so id 1 reads element 0. An id of 0 or one above the array length
		// throws.
		price = DataTable.heroCosts[idx - 1];
		title = DataTable.heroNames[idx - 1];
		level = DataTable.heroLevels[idx - 1];
		group = DataTable.heroTypes[idx - 1];
	}
	
	/**
	 * Backed by the selected field, which only setCleared changes.
	 */
	public final boolean isCleared()
	{
		return selected;
	}
	
	public final void setCleared(boolean value)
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
	
	public final int getLevel()
	{
		return level;
	}

	// the planet (1..5) the stage belongs to
	public final int getGroup()
	{
		return group;
	}
}
