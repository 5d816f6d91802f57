package app.sound;

import javax.microedition.lcdui.Graphics;

public interface Renderable {
    void start();

    void stop();

    void update();

    void render(Graphics g, int x, int y, int w, int h, int effect);
}
