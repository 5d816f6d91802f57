/*
 * Pairs an item's numeric type with an amount and builds a display label from DataTable.typeNames
 * at index type minus one, with a suffix chosen by type.
 */
package st.screen;

import app.data.DataTable;

public class Weapon
{
	private int type;
	private String label;
	private int value;
	
	public Weapon(int type)
	{
		this.type = type;
		value = 0;
	}
	
	public final int getAmount()
	{
		return value;
	}
	
	public final void setValue(int value)
	{
		this.value = value;
	}
	
	/**
	 * Types 1 to 7 rebuild the label; any other type, including 0 from the no-argument
	 * constructor, returns the previous label, which is null if none was built.
	 */
	public final String getText()
	{
		switch(type)
		{
		case 1:
			// Type 1 joins name and value with an asterisk, types 2 to 4 with a plus, and types 5
			// to 7 append a percent sign instead.
			label = new StringBuffer().append(DataTable.typeNames[type - 1]).append("*")
				.append(value).toString();
			break;
		case 2:
			label = new StringBuffer().append(DataTable.typeNames[type - 1]).append("+")
				.append(value).toString();
			break;
		case 3:
			label = new StringBuffer().append(DataTable.typeNames[type - 1]).append("+")
				.append(value).append("\u79d2").toString();
			break;
		case 4:
			label = new StringBuffer().append(DataTable.typeNames[type - 1]).append("+")
				.append(value).append("\u79d2").toString();
			break;
		case 5:
			label = new StringBuffer().append(DataTable.typeNames[type - 1])
				.append(value).append("%").toString();
			break;
		case 6:
			label = new StringBuffer().append(DataTable.typeNames[type - 1])
				.append(value).append("%").toString();
			break;
		case 7:
			label = new StringBuffer().append(DataTable.typeNames[type - 1])
				.append(value).append("%").toString();
			break;
		default:
			break;
		}
		return label;
	}
	
	public final int getType()
	{
		return type;
	}

	public Weapon()
	{
	}
}
