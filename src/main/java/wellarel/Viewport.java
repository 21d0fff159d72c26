/*
 * World.step writes both fields every turn; painting and tests read them.
 */
package wellarel;

/**
 * The camera: the map pixel shown at the screen's top left corner.
 */
public class Viewport
{
    public static int cameraX;
    public static int cameraY;
}
