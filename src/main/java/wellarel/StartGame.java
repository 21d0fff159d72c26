/*
 * Drives the game's lifecycle: startApp builds the one World on first start, shows it, sets
 * running and starts a fresh loop thread. Pausing or destroying only clears running, so that loop
 * ends after its current turn.
 */
package wellarel;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class StartGame extends MIDlet
{
    public static World world;

    protected void startApp()
    {
        if (world == null)
        {
            world = new World();
        }
        Display.getDisplay(this).setCurrent(world);
        world.running = true;
        new Thread(world).start();
    }

    protected void pauseApp()
    {
        world.running = false;
    }

    protected void destroyApp(boolean unconditional)
    {
        world.running = false;
    }
}
