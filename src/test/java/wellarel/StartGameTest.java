/*
 * One end-to-end check of the running game. It boots and pauses the game, checks map 0's size and
 * the first screen, then restarts the loop and holds RIGHT through the emulator's display until
 * the camera has scrolled at least 12 pixels. Finally it checks that the player moved only
 * sideways and that the camera is centred on it.
 */
package wellarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

public class StartGameTest
{
    @Test
    public void theWorldShowsMap0AndAHeldKeyWalksThePlayerAndThenTheCamera() throws Exception
    {
        World world = Phone.paused();
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        assertSame(world, display.getCurrent());
        assertEquals(24, TileMapRenderer.instance.tiles[0].length);
        assertEquals(30, TileMapRenderer.instance.tiles.length);
        // Reset so the result does not depend on earlier tests in this JVM; step then places the
        // camera, at 0 while the player is left of screen centre.
        world.playerX = 56;
        world.playerY = 56;
        world.step();
        assertEquals(0, Viewport.cameraX);
        // Cell (0, 0) of map 0 is grass, and the player stands there in frame 16, facing down.
        int[] screen = Phone.screen();
        assertEquals(Phone.tileColour(1), screen[0]);
        // With the camera at 0, the index 56 * width + 56 is screen pixel (56, 56), the player's
        // centre, which must match frame 16's strip column at row 0.
        assertEquals(Phone.pixel(TileMapRenderer.instance.images[1], TileMapRenderer.instance.frameOffsets[1][16], 0), screen[56 * TileMapRenderer.screenWidth + 56]);

        MIDletBridge.getMIDletAccess().startApp();
        int key = world.getKeyCode(Canvas.RIGHT);
        display.keyPressed(key);
        // Polls for up to 200 x 20 ms; at 4 pixels a turn the camera passes 12 a few turns after
        // the player crosses screen centre.
        for (int i = 0; i < 200 && Viewport.cameraX < 12; ++i)
        {
            Thread.sleep(20);
        }
        display.keyReleased(key);
        Phone.paused();
        assertEquals(56, world.playerY);
        // Holds only while the camera is not clamped at the map's right edge.
        assertEquals(world.playerX - TileMapRenderer.screenWidth / 2, Viewport.cameraX);
        assertTrue(Viewport.cameraX >= 12);
    }
}
