/*
 * Checks TileMapRenderer on map 0 and its placeholder art in a game that Phone has booted and
 * paused, so only these tests move it. All tests share the renderer, the world, the static camera
 * and the tick, so each one sets the state it reads. Expected colours come from the art itself,
 * through Phone.tileColour, strip pixels or frameOffsets. fillLayer marks the layer buffer with
 * one colour so a later load shows which pixels it repainted, and layerPixel reads that buffer
 * back by tile cell.
 */
package wellarel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The renderer inside MicroEmulator on map 0 and the placeholder art, where each tileset cell and
 * each strip frame has one flat colour.
 */
public class TileMapRendererTest
{
    /**
     * Opaque colour used to see which layer pixels a load leaves untouched.
     */
    private static final int MARKER = 0xFF123456;
    private static World world;
    private static TileMapRenderer renderer;
    private static int width;

    @BeforeClass
    public static void startThePhone() throws Exception
    {
        world = Phone.paused();
        renderer = TileMapRenderer.instance;
        width = TileMapRenderer.screenWidth;
    }

    private static void fillLayer()
    {
        Graphics g = renderer.layerImage.getGraphics();
        g.setColor(MARKER);
        g.fillRect(0, 0, width, TileMapRenderer.screenHeight);
    }

    /**
     * The layer buffer scrolled to the camera with the animated cells over it, as paint has them.
     */
    private static int[] scrolledView()
    {
        Image image = Image.createImage(width, TileMapRenderer.screenHeight);
        // Same calls, in the same order, as paint makes before drawing the player.
        renderer.scrollView(image.getGraphics());
        renderer.drawAnimatedTiles(image.getGraphics());
        return Phone.pixels(image);
    }

    private static int layerPixel(int col, int row, int dx, int dy)
    {
        // The buffer is in screen coordinates, so a cell's pixel is its map pixel minus the
        // camera: with the camera at (3, 5), cell (1, 1) starts at (13, 11).
        return Phone.pixel(renderer.layerImage, col * 16 - Viewport.cameraX + dx, row * 16 - Viewport.cameraY + dy);
    }

    @Test
    public void aLoadPaintsTheVisibleMapAndScrollingKeepsItAsAFreshPaint() throws Exception
    {
        Viewport.cameraX = 3;
        Viewport.cameraY = 5;
        fillLayer();
        renderer.loadMapData((byte) 0);
        assertEquals(Phone.tileColour(1), layerPixel(1, 1, 0, 0));
        // The partly visible last column and row are painted too.
        assertEquals(Phone.tileColour(1), Phone.pixel(renderer.layerImage, width - 1, TileMapRenderer.screenHeight - 1));

        // The second move is more than a screen down, so nothing is copied and the strips repaint.
        int[][] cameras = {{40, 29}, {0, renderer.tiles.length * 16 - TileMapRenderer.screenHeight}};
        // scrolled comes from scrollView moving on the buffer left by the previous camera; a full
        // load at the same camera must then give identical pixels. The first camera is a small
        // move on both axes, and the second is the map's bottom edge.
        for (int i = 0; i < cameras.length; ++i)
        {
            Viewport.cameraX = cameras[i][0];
            Viewport.cameraY = cameras[i][1];
            int[] scrolled = scrolledView();
            fillLayer();
            renderer.loadMapData((byte) 0);
            assertArrayEquals(scrolledView(), scrolled);
        }
    }

    @Test
    public void aMapStreamThatReadsInShortPiecesLoadsTheSameMap() throws Exception
    {
        // A second copy of the renderer class whose resource streams hand out three bytes a read.
        ClassLoader shortReads = new ClassLoader(TileMapRendererTest.class.getClassLoader())
        {
            // Only TileMapRenderer is defined here, from the parent's class file, so the copy has
            // its own static fields; every other name goes to the parent.
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException
            {
                if (!name.equals(TileMapRenderer.class.getName()))
                {
                    return super.loadClass(name, resolve);
                }
                try
                {
                    byte[] code = Files.readAllBytes(Paths.get(getParent().getResource("wellarel/TileMapRenderer.class").toURI()));
                    return defineClass(name, code, 0, code.length);
                }
                catch (Exception e)
                {
                    throw new ClassNotFoundException(name, e);
                }
            }

            public InputStream getResourceAsStream(String name)
            {
                return new FilterInputStream(super.getResourceAsStream(name))
                {
                    public int read(byte[] b, int off, int len) throws IOException
                    {
                        // Caps every bulk read at 3 bytes, so a loader that expects one read to
                        // fill its buffer would get partial layers and fail the comparison below.
                        return super.read(b, off, Math.min(len, 3));
                    }
                };
            }
        };
        Class<?> type = shortReads.loadClass(TileMapRenderer.class.getName());
        Object copy = type.getField("instance").get(null);
        Method load = type.getDeclaredMethod("loadMapData", byte.class);
        // The copy sits in a different runtime package because its loader differs, so its
        // package-level members need setAccessible.
        load.setAccessible(true);
        load.invoke(copy, (byte) 0);
        String[] layers = {"tiles", "attributes", "tileVariants"};
        for (int i = 0; i < layers.length; ++i)
        {
            Field layer = type.getDeclaredField(layers[i]);
            layer.setAccessible(true);
            // The game's own fields need no setAccessible, as this test shares their runtime
            // package; assertArrayEquals on Object[] compares the nested row arrays element by
            // element.
            assertArrayEquals((Object[]) TileMapRenderer.class.getDeclaredField(layers[i]).get(renderer), (Object[]) layer.get(copy));
        }
    }

    @Test
    public void animatedCellsStepOneFramePerTurnAllInStep() throws Exception
    {
        world.playerX = 88;
        world.playerY = 240;
        // From tick 0 the two steps give ticks 1 and 2, so the cell shows columns 1 then 2 of
        // animated row 0: codes 8 then 9 with World's table.
        TileMapRenderer.tick = 0;
        for (int frame = 1; frame <= 2; ++frame)
        {
            world.step();
            int code = renderer.animatedTiles[0][frame];
            assertEquals(code, renderer.getTileCode(3, 14));
            int[] screen = Phone.screen();
            // The x positions leave out cameraX, so they assume step left it at 0; cells (3, 14)
            // and (7, 15) must show the same frame after the same step.
            assertEquals(Phone.tileColour(code), screen[(14 * 16 - Viewport.cameraY + 8) * width + 3 * 16 + 8]);
            assertEquals(Phone.tileColour(code), screen[(15 * 16 - Viewport.cameraY + 8) * width + 7 * 16 + 8]);
        }
    }

    @Test
    public void actorFramesAreClippedToTheirBoxPlainOrMirrored()
    {
        // Type 1 frame 2 is 17 x 28 at strip column 17; frame 3 starts one column inside it.
        int[] strip = Phone.pixels(renderer.images[1]);
        int stripWidth = renderer.images[1].getWidth();
        for (int mirrored = 0; mirrored < 2; ++mirrored)
        {
            Image image = Image.createImage(200, 100);
            Graphics g = image.getGraphics();
            DirectGraphics dg = DirectUtils.getDirectGraphics(g);
            if (mirrored == 0)
            {
                renderer.drawActorFrame(g, dg, 100, 50, 2, 1);
            }
            else
            {
                renderer.drawActorFlipped(g, dg, 100, 50, 2, 1);
            }
            int[] drawn = Phone.pixels(image);
            for (int i = 0; i < 17; ++i)
            {
                // Plain, screen column 92 + i shows strip column 17 + i; mirrored, the order
                // reverses, from 33 = 17 + 16 down to 17.
                int column = mirrored == 0 ? 17 + i : 33 - i;
                // Centring the 17 x 28 box on (100, 50) puts its left edge at 100 - 8 = 92 and its
                // top at 50 - 14 = 36, so drawn row 37 matches strip row 1, read as
                // strip[stripWidth + column].
                assertEquals(strip[stripWidth + column], drawn[37 * 200 + 92 + i]);
            }
            // -1 is opaque white, the colour a new mutable Image starts with; columns 91 and 109
            // and rows 35 and 64 lie just outside the 92..108 by 36..63 box, so they stay
            // unpainted.
            assertEquals(-1, drawn[50 * 200 + 91]);
            assertEquals(-1, drawn[50 * 200 + 109]);
            assertEquals(-1, drawn[35 * 200 + 100]);
            assertEquals(-1, drawn[64 * 200 + 100]);
        }
    }

    @Test
    public void aTwoPartActorDrawsItsSecondPartThenItsMainPartMirroredByTheSign()
    {
        // Pose 7 of type 1: second part 1 (0, 0, 61, 50) plain at (x - 31, y - 22), main part -2
        // (61, 0, 35, 37) mirrored at (x - 22, y - 29), from image 7.
        Image source = renderer.images[7];
        Image image = Image.createImage(200, 200);
        Viewport.cameraX = 10;
        Viewport.cameraY = 20;
        renderer.drawActor(image.getGraphics(), 1, 7, 100, 100, 7);
        // The second part lands at (100 - 31 - 10, 100 - 22 - 20) = (59, 58), showing source (0,
        // 0) there and source column 60 at 119.
        assertEquals(Phone.pixel(source, 0, 0), Phone.pixel(image, 59, 58));
        assertEquals(Phone.pixel(source, 60, 0), Phone.pixel(image, 119, 58));
        // The mirrored main part lands at (100 - 22 - 10, 100 - 29 - 20) = (68, 51): its left
        // column shows source column 95, and column 102 = 68 + 34 shows 61.
        assertEquals(Phone.pixel(source, 95, 0), Phone.pixel(image, 68, 51));
        assertEquals(Phone.pixel(source, 61, 0), Phone.pixel(image, 102, 51));
        assertEquals(Phone.pixel(source, 95, 9), Phone.pixel(image, 68, 60));
    }

    @Test
    public void wholeImagesSkipTheVisibilityCheckUnlessRepositioned()
    {
        Image strip = renderer.images[8];
        Image image = Image.createImage(width + 60, 40);
        DirectGraphics dg = DirectUtils.getDirectGraphics(image.getGraphics());
        // With the flag set, the image at x = width + 2 counts as off screen and is not drawn, so
        // the pixel stays white; with the flag clear, the same call draws it.
        renderer.drawImageIfVisible(dg, width + 2, 0, true, 8);
        assertEquals(-1, Phone.pixel(image, width + 2, 0));
        renderer.drawImageIfVisible(dg, width + 2, 0, false, 8);
        assertEquals(Phone.pixel(strip, 0, 0), Phone.pixel(image, width + 2, 0));
        // Mirrored at (0, 20): the strip's last column lands at x 0 and its first at the strip's
        // width minus 1.
        renderer.drawImageFlippedIfVisible(dg, strip, 0, 20, true);
        assertEquals(Phone.pixel(strip, strip.getWidth() - 1, 0), Phone.pixel(image, 0, 20));
        assertEquals(Phone.pixel(strip, 0, 0), Phone.pixel(image, strip.getWidth() - 1, 20));
    }

    @Test
    public void anOverlayCoversThePlayerOnlyInTheCombinedCellsItTouches() throws Exception
    {
        // Cells (3..7, 16) have an animated base and overlay layer 6; the player stands on (5, 16).
        world.playerX = 88;
        world.playerY = 264;
        // Standing facing down, so the frame is the fixed sequence dir + 8 at whatever tick.
        world.dir = 0;
        world.walking = false;
        world.step();
        int[] screen = Phone.screen();
        int top = 16 * 16 - Viewport.cameraY;
        // At the player's own x in row 16 the overlay's colour, code 6, must show over the player;
        // x again assumes cameraX is 0.
        assertEquals(Phone.tileColour(6), screen[(top + 8) * width + 88]);
        assertEquals(Phone.tileColour(renderer.getTileCode(3, 15)), screen[(top + 8) * width + 3 * 16 + 8]);
        // Above row 16 the player stands on plain water and shows.
        assertEquals(Phone.pixel(renderer.images[1], renderer.frameOffsets[1][16], 2), screen[(top - 4) * width + 88]);
    }

    @Test
    public void theLayerBufferHoldsMirroredAndCombinedTilesButNotAnimatedOnes()
    {
        // With the camera at 0, buffer pixels equal map pixels.
        Viewport.cameraX = 0;
        Viewport.cameraY = 0;
        fillLayer();
        renderer.loadMapData((byte) 0);
        // Every one of the 256 pixels in each 16 x 16 cell must have the flat colour, so the whole
        // cell was painted, mirrored or combined.
        for (int i = 0; i < 256; ++i)
        {
            assertEquals(Phone.tileColour(3), layerPixel(2, 8, i % 16, i / 16));
            assertEquals(Phone.tileColour(4), layerPixel(6, 2, i % 16, i / 16));
            assertEquals(Phone.tileColour(5), layerPixel(9, 7, i % 16, i / 16));
        }
        // An animated layer [1] goes in at its current frame, and the region goes on past it.
        renderer.tileVariants[0][1] = 81;
        // Tick 1 selects column 1 of animated row 0; variant code 81 is that row under World's
        // table.
        TileMapRenderer.tick = 1;
        // Both (6, 2) and (7, 2) must show the frame, so the region reaches its end cell and does
        // not stop at the animated one.
        renderer.redrawRegion(6, 2, 7, 2);
        assertEquals(Phone.tileColour(renderer.animatedTiles[0][1]), layerPixel(6, 2, 8, 8));
        assertEquals(Phone.tileColour(renderer.animatedTiles[0][1]), layerPixel(7, 2, 8, 8));
        // After a fresh load 100 pixels down, animated cells (3, 14) and (3, 16) must still hold
        // the marker.
        Viewport.cameraY = 100;
        fillLayer();
        renderer.loadMapData((byte) 0);
        assertEquals(MARKER, layerPixel(3, 14, 8, 8));
        assertEquals(MARKER, layerPixel(3, 16, 8, 8));
    }

    @Test
    public void mapQueriesReadTheLayersAndFlags()
    {
        assertEquals(1, renderer.getTileCode(0, 0));
        assertEquals(-3, renderer.getTileCode(2, 8));
        assertEquals(-127, renderer.getTileCode(6, 2));
        // The first argument is the column; a stored -5 comes back as 5.
        assertEquals(5, renderer.getMapValue(2, 8));
        assertEquals(0x13, renderer.getMapValue(6, 2));

        assertTrue(renderer.hasFlagNear(0x13, 12));
        assertFalse(renderer.hasFlagNear(0x03, 9));
        assertFalse(renderer.hasFlagNear(0x13, 2));

        // The pickNibble and getFlag results below hold for spriteFlags 0x21, which stays set
        // afterwards.
        renderer.spriteFlags = 0x21;
        assertEquals(3, renderer.pickNibble((byte) 0x02, (byte) -90, 3));
        assertEquals(6, renderer.pickNibble((byte) 0x0F, (byte) -90, 0));
        assertEquals(127, renderer.pickNibble((byte) 0x3F, (byte) -90, 0));
        assertEquals(0, renderer.pickNibble((byte) 0x02, (byte) -99, 3));

        assertEquals(1, renderer.getFlag((byte) 0x20, (byte) -100));
        assertEquals(0, renderer.getFlag((byte) 0x1F, (byte) -100));
        assertEquals(0, renderer.getFlag((byte) 0x20, (byte) -99));
    }

    @Test
    public void geometryTestsBoxesTilesAndTheScreen()
    {
        // Type 19 frame 1 is 16 x 11: centred on (40, 44) it spans columns 2..3 and rows 2..3.
        assertTrue(renderer.touchesTile(40, 44, 1, 19, 3, 3));
        assertTrue(renderer.touchesTile(40, 44, 1, 19, 2, 2));
        assertFalse(renderer.touchesTile(40, 44, 1, 19, 4, 3));
        // Frame 9 of the same type misses cell (2, 2), so the box depends on the frame number as
        // well as the type.
        assertFalse(renderer.touchesTile(40, 44, 9, 19, 2, 2));

        // A difference of 9 on both axes passes with limit 10, while exactly 10 fails, so each
        // axis bound is strict.
        assertTrue(TileMapRenderer.isNear(0, 0, 9, -9, 10));
        assertFalse(TileMapRenderer.isNear(0, 0, 10, 0, 10));
        assertFalse(TileMapRenderer.isNear(0, 0, 0, 11, 10));
        assertTrue(renderer.isNearWithin(0, 0, 9, -9, 4, 6));
        assertFalse(renderer.isNearWithin(0, 0, 0, 10, 4, 6));

        // Edges count: x = width is on screen, and so is a 5 x 5 box ending at 0; one pixel
        // further is not.
        assertTrue(renderer.isOnScreen(width, 0, 1, 1));
        assertFalse(renderer.isOnScreen(width + 1, 0, 1, 1));
        assertTrue(renderer.isOnScreen(-5, -5, 5, 5));
        assertFalse(renderer.isOnScreen(0, -6, 5, 5));

        assertEquals(16, renderer.scaleValue(30, 120, 64));
    }

    @Test
    public void aMissingMapIsLoggedAndTheLoadedMapStays()
    {
        byte[][] tiles = renderer.tiles;
        byte[][] attributes = renderer.attributes;
        // Swapped to capture the log and restored in finally, so a throwing load cannot leave
        // later tests writing into the buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log));
        try
        {
            renderer.loadMapData((byte) 9);
        }
        finally
        {
            System.setOut(out);
        }
        assertTrue(log.toString().startsWith("ReadMapError: "));
        // assertSame: the same arrays remain, so a failed load does not replace them with empty or
        // partial ones.
        assertSame(tiles, renderer.tiles);
        assertSame(attributes, renderer.attributes);
    }
}
