/*
 * Serves both test classes. paused boots MicroEmulator headless in this JVM the first time, waits
 * for StartGame to create its World, then pauses the MIDlet so the loop thread ends; later calls
 * only pause again. screen paints the current frame into an image, pixels and pixel read ARGB
 * values, and tileColour gives the colour a tile code shows, so tests compare against the art
 * instead of fixed numbers.
 */
package wellarel;

import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the game once per test JVM in MicroEmulator, headless and in-process, and reads pixels.
 */
final class Phone
{
    private Phone()
    {
    }

    /**
     * Starts the MIDlet if needed, then stops its loop so that a test alone moves the game on.
     */
    static World paused() throws Exception
    {
        if (StartGame.world == null)
        {
            Headless.main(new String[] {"--appclassloader", "system", "wellarel.StartGame"});
            // At most 100 waits of 50 ms, about 5 seconds.
            for (int i = 0; i < 100 && StartGame.world == null; ++i)
            {
                Thread.sleep(50);
            }
        }
        MIDletBridge.getMIDletAccess().pauseApp();
        // Gives the loop thread time to see running cleared and finish its last turn, which sleeps
        // 80 ms.
        Thread.sleep(300);
        return StartGame.world;
    }

    /**
     * What the game's paint shows now, as ARGB pixels of a screen-sized image.
     */
    static int[] screen() throws Exception
    {
        Image image = Image.createImage(TileMapRenderer.screenWidth, TileMapRenderer.screenHeight);
        StartGame.world.paint(image.getGraphics());
        return pixels(image);
    }

    static int[] pixels(Image image)
    {
        int[] rgb = new int[image.getWidth() * image.getHeight()];
        image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return rgb;
    }

    static int pixel(Image image, int x, int y)
    {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0];
    }

    /**
     * The flat colour of the tileset cell that a drawCell code shows.
     */
    static int tileColour(int code)
    {
        int cell = TileMapRenderer.instance.tileIndexes[Math.abs(code)];
        // The tileset is read as 4 cells of 16 pixels per row, so cell 5 starts at (16, 16); a
        // negative, mirrored code shares its cell, and the cell's top-left pixel stands for its
        // flat colour.
        return pixel(TileMapRenderer.instance.mapImage, cell % 4 * 16, cell / 4 * 16);
    }
}
