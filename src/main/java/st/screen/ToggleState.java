package st.screen;

import app.data.DataTable;

public final class ToggleState
{
	public static final int count = DataTable.toggleNames.length;
	private boolean enabled;
	
	public ToggleState(int flag)
	{
		enabled = flag == 1 ? true : false;
	}
	
	public final boolean isEnabled()
	{
		return enabled;
	}
	
	public final void setEnabled(boolean value)
	{
		enabled = value;
	}
}
