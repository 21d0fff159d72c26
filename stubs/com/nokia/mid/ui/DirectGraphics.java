/*
 * Stand-in for the Nokia UI API type of the same name, which no package registry serves. It
 * holds only what the game calls: drawImage with no manipulation (0) or FLIP_HORIZONTAL,
 * done with MIDP 2.0 Graphics.drawRegion and its mirror transform.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics
{
    public static final int FLIP_HORIZONTAL = 8192;

    private final Graphics g;

    DirectGraphics(Graphics g)
    {
        this.g = g;
    }

    /**
     * The anchor places the image as drawn, so with FLIP_HORIZONTAL and TOP|RIGHT image column c
     * lands at x - 1 - c.
     */
    public void drawImage(Image img, int x, int y, int anchor, int manipulation)
    {
        // Only exactly FLIP_HORIZONTAL mirrors here; any other manipulation, or flags combined
        // with it, draws plain, whereas Nokia's DirectGraphics also flips vertically and rotates.
        int transform = (manipulation == FLIP_HORIZONTAL) ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
        if ((anchor & Graphics.RIGHT) != 0)
        {
            // MicroEmulator's drawRegion puts a RIGHT anchor one column right of the image's edge,
            // so the left edge is worked out here.
            x -= img.getWidth();
            anchor = anchor - Graphics.RIGHT + Graphics.LEFT;
        }
        this.g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
    }
}
