/*
 * Callbacks an implementer supplies: three parameterless dispatches, and painting an overlay of a
 * given type into a rectangle.
 */
package lib.mobile.ui;

import javax.microedition.lcdui.Graphics;

public interface Listener {
    void dispatchAction();

    void dispatchCommand();

    void dispatchMedalKey();

    void paintOverlay(Graphics g, int type, int x, int y, int w, int h);
}
