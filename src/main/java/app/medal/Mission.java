/*
 * Keeps one done flag, set from a constructor flag that counts only when it is exactly 1.
 */
package app.medal;

import app.data.DataTable;

public final class Mission
{
	public static final int count = DataTable.achTypes.length;
	private boolean enabled;
	
	public Mission(int flag)
	{
		enabled = flag == 1;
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
