package app.medal;

import app.data.ItemTable;

public final class Mission
{
	public static final int count = ItemTable.achTypes.length;
	private boolean enabled;
	
	public Mission(int flag)
	{
		enabled = flag == 1 ? true : false;
	}
	
	public final boolean isDone()
	{
		return enabled;
	}
	
	public final void setDone(boolean value)
	{
		enabled = value;
	}
}
