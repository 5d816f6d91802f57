package st.screen;

import javax.microedition.lcdui.Graphics;

public abstract interface Drawable
{
	public abstract char[] getChars();
	
	public abstract int[] getOffsets();
	
	public abstract void draw(Graphics g, int x, int y, int w, int h);
	
	public abstract void drawState(Graphics g, int state, boolean drawHighlight, 
			int x, int y);
	
	public abstract void drawFrame(Graphics g, int frame, int color, boolean drawHighlight, 
			int x, int y);
	
	public abstract void dispose();
}
