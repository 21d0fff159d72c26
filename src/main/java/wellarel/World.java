/*
 * Runs the game on one World canvas. A loop thread repeats step, repaint and a wait for the paint,
 * then sleeps 80 ms, until running is cleared. Key presses choose a direction and start walking,
 * and releasing that same key stops it. step moves the player within the map and places the camera
 * in Viewport. paint then draws through TileMapRenderer's shared instance in a fixed order:
 * scrollView, drawAnimatedTiles, the player, then drawOverlayTiles. step and paint are both
 * synchronized on the World, so a paint never sees a half-done turn.
 */
package wellarel;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game screen: map 0 and the player walking on it. The player's position is the centre of
 * its frame in map pixels.
 */
public class World extends Canvas implements Runnable
{
    /**
     * Cleared when the MIDlet pauses; the loop then ends at its next turn.
     */
    boolean running;
    int playerX = 56;
    int playerY = 56;
    /**
     * Index of the player's walking sequence in animationFrames[1]; dir + 8 is its standing one.
     * 0 faces down, 2 left, 4 up and 6 right.
     */
    int dir = 0;
    boolean walking;
    /**
     * Key code of the last direction press; only its release stops walking, so pressing RIGHT then
     * DOWN and releasing RIGHT leaves the player walking down.
     */
    int heldKey;
    /**
     * Pixels per turn; with the 80 ms sleep that is at most 50 pixels a second.
     */
    final int speed = 4;

    World()
    {
        setFullScreenMode(true);
        // Read after full-screen mode is set, so the sizes are those of the whole screen.
        TileMapRenderer.screenWidth = getWidth();
        TileMapRenderer.screenHeight = getHeight();
        // Map 0's animated codes: row 0 is code 81, row 1 code 82.
        TileMapRenderer.instance.animatedTiles = new byte[][]
        {
            {7, 8, 9}, {10, 11}
        };
        // The tileset goes in first, because loadMapData also paints the visible part of the map
        // into the renderer's layer buffer.
        TileMapRenderer.instance.loadMapImage(0);
        TileMapRenderer.instance.loadMapData((byte) 0);
    }

    public void run()
    {
        while (this.running)
        {
            step();
            repaint();
            // Waits for the paint to finish before sleeping, so turns and paints alternate and
            // never overlap.
            serviceRepaints();
            try
            {
                Thread.sleep(80);
            }
            catch (InterruptedException e)
            {
                // An interrupt is only logged; the loop carries on while running stays set.
                System.out.println(new StringBuffer().append("run:  ").append(e).toString());
            }
        }
    }

    /**
     * One turn: advances the shared tick, walks the player inside the map and centres the camera
     * on it, keeping the camera inside the map.
     */
    synchronized void step()
    {
        ++TileMapRenderer.tick;
        // Row 0's length is the column count; map 0 is 24 x 30 tiles, so 384 x 480 pixels with the
        // 16-pixel cells the tests assume.
        int mapPixelWidth = TileMapRenderer.instance.tiles[0].length * TileMapRenderer.tileSize;
        int mapPixelHeight = TileMapRenderer.instance.tiles.length * TileMapRenderer.tileSize;
        if (this.walking)
        {
            if (this.dir == 0)
            {
                // Clamped to the last pixel row so the player's centre never leaves the map; the
                // final else handles dir 6 and any other value alike.
                this.playerY = Math.min(this.playerY + this.speed, mapPixelHeight - 1);
            }
            else if (this.dir == 2)
            {
                this.playerX = Math.max(this.playerX - this.speed, 0);
            }
            else if (this.dir == 4)
            {
                this.playerY = Math.max(this.playerY - this.speed, 0);
            }
            else
            {
                this.playerX = Math.min(this.playerX + this.speed, mapPixelWidth - 1);
            }
        }
        // Centres on the player, then clamps: the inner min keeps the right edge inside the map,
        // and the outer max pins the camera to 0 when the player is near the left or the map is
        // narrower than the screen. Example, 240-pixel screen on a 384-pixel map with the player
        // at 56: 56 - 120 = -64, min(-64, 144) = -64, max(0, -64) = 0.
        Viewport.cameraX = Math.max(0, Math.min(this.playerX - TileMapRenderer.screenWidth / 2, mapPixelWidth - TileMapRenderer.screenWidth));
        Viewport.cameraY = Math.max(0, Math.min(this.playerY - TileMapRenderer.screenHeight / 2, mapPixelHeight - TileMapRenderer.screenHeight));
    }

    /**
     * The player's frame in strip 1 at the current tick; negative means mirrored.
     */
    int playerFrame()
    {
        // Walking uses sequence dir and standing uses dir + 8; the index comes from tickModulo
        // over the sequence length, so every sequence advances with the shared tick.
        byte[] sequence = TileMapRenderer.animationFrames[1][this.walking ? this.dir : this.dir + 8];
        return sequence[TileMapRenderer.instance.tickModulo(sequence.length)];
    }

    /**
     * Asked by drawOverlayTiles: whether the player's frame box touches the tile.
     */
    public boolean isTileOccupied(int col, int row)
    {
        // The sign only means mirrored, so the frame's box is looked up with its absolute value; 1
        // is the player's strip.
        return TileMapRenderer.instance.touchesTile(this.playerX, this.playerY, Math.abs(playerFrame()), 1, col, row);
    }

    protected synchronized void paint(Graphics g)
    {
        TileMapRenderer renderer = TileMapRenderer.instance;
        // Drawing overlays last lets them cover the player in the cells its frame touches.
        renderer.scrollView(g);
        renderer.drawAnimatedTiles(g);
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        // Map position minus camera gives the screen point the frame is drawn around.
        int x = this.playerX - Viewport.cameraX;
        int y = this.playerY - Viewport.cameraY;
        int frame = playerFrame();
        // A zero frame takes the mirrored branch, as 0.
        if (frame > 0)
        {
            renderer.drawActorFrame(g, dg, x, y, frame, 1);
        }
        else
        {
            renderer.drawActorFlipped(g, dg, x, y, -frame, 1);
        }
        renderer.drawOverlayTiles(g);
    }

    protected void keyPressed(int keyCode)
    {
        // Goes through getGameAction, so any key the device maps to a direction steers.
        int action = getGameAction(keyCode);
        if (action == DOWN)
        {
            this.dir = 0;
        }
        else if (action == LEFT)
        {
            this.dir = 2;
        }
        else if (action == UP)
        {
            this.dir = 4;
        }
        else if (action == RIGHT)
        {
            this.dir = 6;
        }
        else
        {
            // Other keys return before heldKey changes, so they neither start nor stop walking.
            return;
        }
        this.heldKey = keyCode;
        this.walking = true;
    }

    protected void keyReleased(int keyCode)
    {
        if (keyCode == this.heldKey)
        {
            this.walking = false;
        }
    }
}
