/*
 * Draws a bordered box that grows around a centre point from zero to a set size in four steps
 * after start, advancing one step per draw call.
 */
package app.level.anim;

import javax.microedition.lcdui.Graphics;

import app.medal.GameScreen;

public final class Backdrop {


    private int width = 0;
    private int height = 0;
    private int duration = 4;
    private int elapsed = 0;

    private boolean running = false;

    private int currentWidth = 0;
    private int currentHeight = 0;

    public final void setPosition(int w, int h) {
        width = w;
        height = h;
    }

    public final boolean isFinished() {
        return elapsed >= duration;
    }


    public final void start() {
        running = true;
        elapsed = 0;
    }

    /**
     * Size is computed before the step advances, so with width 100 and duration 4 the draws after
     * start give 0, 25, 50, 75 and then 100 from then on; isFinished turns true after the fourth
     * draw.
     */
    public final void draw(Graphics g, int cx, int cy, int color) {

        currentWidth = width * elapsed / duration;
        currentHeight = height * elapsed / duration;

        GameScreen.drawBorderBox(g, cx - currentWidth / 2, cy - currentHeight / 2, currentWidth, currentHeight, color);

        if (running) {
            elapsed++;
            if (elapsed >= duration) {
                elapsed = duration;
                running = false;


            }
        }
    }
}
