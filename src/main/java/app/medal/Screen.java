/*
 * Callbacks Popup uses to draw its frame, pilot portrait and name, to map colour-marker characters
 * to colours, and to report a finished close.
 */
package app.medal;

import javax.microedition.lcdui.Graphics;

public abstract interface Screen
{
	public abstract char[] getChannelNames();
	
	public abstract int[] getChannelColors();
	
	public abstract void drawFramedBox(Graphics g, int x, int y, int w, int h);
	
	public abstract void drawPilotName(Graphics g, int pilot, boolean mirrored, 
			int x, int y);
	
	public abstract void drawPilot(Graphics g, int pilot, int row, boolean mirrored, 
			int x, int y);
	
	public abstract void update();
}
