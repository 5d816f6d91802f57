package game;

import app.medal.GameScreen;
import app.ui.Draw;

/**
 * Panel that GameEngine resets before every screen setup, prepares after it and updates every
 * frame before the screen paints. On the boot screen 5 it runs the loading: the text data when
 * the screen is entered, then one load phase per frame (loadStep 0, 10, 20 and 30) under the
 * loading picture and its progress bar, and finally the sound prompt, screen 4.
 */
public final class HudPanel {
    private GameEngine engine;
    /**
     * Load phases done on screen 5; the fifth frame, with all four done, asks for screen 4.
     */
    private int step;

    public HudPanel(GameEngine engine) {
        this.engine = engine;
    }

    public void reset() {
        this.step = 0;
    }

    /**
     * Entering screen 5 loads the text data first: the font that the loading tip is wrapped
     * with, and the archive the load phases read. initLoading then loads the loading sheet
     * (ui_load), as it does for the stage loading 80.
     */
    public void prepare() {
        if (GameEngine.screenId == 5) {
            GameEngine.loadTextData();
            GameScreen.initLoading();
        }
    }

    /**
     * Draws the progress of the phases done so far (0 to 10, 10 when all four are done) and then
     * runs the next phase, so each frame shows the bar before its load starts.
     */
    public void update() {
        if (GameEngine.screenId != 5) {
            return;
        }
        GameScreen.drawLoading(Draw.graphics, this.step * 10 / 4);
        if (this.step < 4) {
            this.engine.loadStep(this.step * 10);
            ++this.step;
        } else {
            this.engine.setScreen(4);
        }
    }
}
