package sprite;

import javax.microedition.lcdui.Image;

import app.ui.Draw;
import lib.mobile.gfx.Flags;
import sprite.pack.Resource;

/**
 * Draws one sprite frame at a time. setFrame picks the frame; the draws then put its image on
 * Draw.graphics. A renderer made with a pack draws image n of that pack as frame n; the plain one
 * draws the frames of SpriteTable from the sprite banks.
 */
public final class SpriteRenderer {
    /** GameEngine.palettes[3] tints an image black: the shadow. */
    private static final int SHADOW_PALETTE = 3;
    public Image image;
    private int frame = -1;
    private Resource pack;

    public SpriteRenderer() {
    }

    public SpriteRenderer(Resource pack) {
        this.pack = pack;
    }

    public final void setFrame(int frame) {
        this.frame = frame;
        this.image = this.frameImage(-1, 100);
    }

    /**
     * The current frame's image through a palette (-1 none) at alpha percent, or null for an
     * empty or unknown frame.
     */
    private Image frameImage(int palette, int alpha) {
        if (this.pack != null) {
            return this.pack.getFrame(this.frame, (byte) palette, alpha);
        }
        if (this.frame < 0 || this.frame >= SpriteTable.banks.length || SpriteTable.banks[this.frame] < 0) {
            return null;
        }
        return Flags.getGroup(SpriteTable.banks[this.frame]).getFrame(SpriteTable.images[this.frame], (byte) palette, alpha);
    }

    public final void draw(int x, int y, int anchor, int transform) {
        this.draw(x, y, anchor, transform, -1, 100);
    }

    /**
     * A mirrored frame (transform 1, 2 or 3) mirrors its offset the same way.
     */
    public final void draw(int x, int y, int anchor, int transform, int palette, int alpha) {
        Image img = this.frameImage(palette, alpha);
        if (img == null) {
            return;
        }
        int dx = this.pack == null ? SpriteTable.offsetsX[this.frame] : 0;
        int dy = this.getOffsetY();
        if (transform == 2 || transform == 3) {
            dx = -dx;
        }
        if (transform == 1 || transform == 3) {
            dy = -dy;
        }
        Draw.graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x + dx, y + dy, anchor);
    }

    /**
     * Draws the frame as a black silhouette; a palette other than -1 is used instead.
     */
    public final void drawShadow(int x, int y, int anchor, int transform, int palette, int alpha) {
        this.draw(x, y, anchor, transform, palette < 0 ? SHADOW_PALETTE : palette, alpha);
    }

    public final int getWidth() {
        return this.image == null ? 0 : this.image.getWidth();
    }

    public final int getHeight() {
        return this.image == null ? 0 : this.image.getHeight();
    }

    public final int getOffsetY() {
        return this.pack == null && this.frame >= 0 && this.frame < SpriteTable.offsetsY.length ? SpriteTable.offsetsY[this.frame] : 0;
    }
}
