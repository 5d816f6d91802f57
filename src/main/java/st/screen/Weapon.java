package st.screen;

import app.data.DataTable;
import engine.core.unit.BossUnit;
import engine.core.unit.EliteUnit;
import engine.core.unit.FastUnit;
import engine.core.unit.FontManager;
import engine.core.unit.GameUnit;
import engine.core.unit.HeavyUnit;
import engine.core.unit.LightUnit;
import engine.core.unit.TrackerUnit;
import engine.core.unit.Units;

public class Weapon
{
	private int type;
	private String label;
	private int value;
	
	public Weapon(int t)
	{
		type = t;
		value = 0;
	}
	
	public final int getValue()
	{
		return value;
	}
	
	public final void setValue(int value)
	{
		this.value = value;
	}
	
	public final String describe()
	{
		switch(type)
		{
		case 1:
			label = new StringBuffer().append(DataTable.weaponLabels[type - 1]).append("*")
				.append(value).toString();
			break;
		case 2:
			label = new StringBuffer().append(DataTable.weaponLabels[type - 1]).append("+")
				.append(value).toString();
			break;
		case 3:
			label = new StringBuffer().append(DataTable.weaponLabels[type - 1]).append("+")
				.append(value).append("\u79d2").toString();
			break;
		case 4:
			label = new StringBuffer().append(DataTable.weaponLabels[type - 1]).append("+")
				.append(value).append("\u79d2").toString();
			break;
		case 5:
			label = new StringBuffer().append(DataTable.weaponLabels[type - 1])
				.append(value).append("%").toString();
			break;
		case 6:
			label = new StringBuffer().append(DataTable.weaponLabels[type - 1])
				.append(value).append("%").toString();
			break;
		case 7:
			label = new StringBuffer().append(DataTable.weaponLabels[type - 1])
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

	public static GameUnit create(FontManager paramValue, int type)
	{
		switch(type)
		{
		case 0:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
			return new Units(paramValue);
		case 1:
			return new LightUnit(paramValue);
		case 2:
			return new HeavyUnit(paramValue);
		case 3:
			return new FastUnit(paramValue);
		case 4:
			return new TrackerUnit(paramValue);
		case 5:
			return new TrackerUnit(paramValue);
		case 6:
			return new EliteUnit(paramValue);
		case 7:
			return new BossUnit(paramValue);
		}
		return null;
	}
}
