package st.screen;

import app.data.DataTable;

public final class ShopItem
{
	public static final int count = DataTable.itemIds.length;
	private int index;
	private int price;
	private String title;
	private int level;
	private boolean unlocked;
	private boolean selected;
	
	public ShopItem(int idx)
	{
		index = idx;
		unlocked = idx == 1;
		price = DataTable.prices[idx - 1];
		title = DataTable.titles[idx - 1];
		level = DataTable.levels[idx - 1];
	}
	
	public final boolean isSelected()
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
	
	public final int getIndex()
	{
		return index;
	}
	
	public final String getTitle()
	{
		return title;
	}
	
	public final int getLevel()
	{
		return level;
	}
}
