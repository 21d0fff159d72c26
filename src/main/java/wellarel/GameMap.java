/*
 * Loads one map level from a binary resource and draws it, together with sprite frames cut out of
 * strip images. loadMap fills the tile grid, collision grid, tile-index table, overlay pairs and
 * several count-prefixed arrays; the drawing methods then read these grids. updateView keeps an
 * off-screen buffer of the map, shifts it by the scroll change since the last call and repaints
 * only the newly exposed tiles through redrawRegion and drawSprite. drawAnimatedTiles and
 * drawOverlay paint animated tiles and overlay top layers over that buffer, with animation phase
 * taken from the shared static tick through cycleIndex. Scroll position comes from
 * GameScreen.scrollX and scrollY, and view size and tile size from static fields.
 */
package wellarel;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameMap {
    /**
     * Single shared instance; both the static initializer and the constructor assign it, so it
     * always refers to the most recently built map.
     */
    public static GameMap instance;
    /**
     * Shared animation counter; cycleIndex resets it to 0 once it passes 1000 and uses it modulo a
     * sequence length, so every animated tile advances in step.
     */
    public static int tick;
    /**
     * Viewport size in pixels; the clip resets below use viewHeight + 27, so the restored clip
     * reaches 27 pixels past this height.
     */
    public static int viewWidth;
    public static int viewHeight;
    /**
     * Tile edge in pixels, set to 16 in the static initializer; redrawRegion and drawActor use a
     * literal 16 or a shift by 4 instead, so both must change if this does.
     */
    public static byte tileSize;
    /**
     * Set by loadMap from the second width/height pair in the stream, so after loading these hold
     * the collision grid's size, not necessarily the tile grid's.
     */
    static int mapWidth;
    static int mapHeight;
    /**
     * Per image id, the width of each frame; entry 0 is 0, so frame numbers start at 1 and match
     * frameOffsets and frameHeights entry for entry.
     */
    public static final int[][] frameWidths;
    public static final int[][] frameHeights;
    /**
     * Per image id, lists of signed frame numbers, some of which contain 0.
     */
    public static final byte[][][] animSequences;
    /**
     * Per actor type, a flat list of source rectangles in groups of four ints (srcX, srcY, width,
     * height); drawLayeredActor turns rectangle number n into start index (|n| - 1) * 4.
     */
    static final int[][] spriteRects;
    /**
     * Per actor type and direction, eight ints: [1] signed body rectangle number with [2],[3] its
     * x/y anchor offsets, [4] -1 to skip the extra part, [5] signed extra rectangle number with
     * [6],[7] its offsets. A negative rectangle number draws that rectangle mirrored.
     */
    static final int[][][] actorLayouts;
    /**
     * Overwritten by every drawActor call with the five map cells probed around the actor: left,
     * bottom, right and top edge, then centre, each as {column, row}.
     */
    public static int[][] hitCells;
    // Indexes into imageNames / tileImages
    public final byte spriteCh0;
    public final byte spriteR0;
    public final byte spriteR2;
    public final byte spriteR3;
    public final byte spriteR4;
    public final byte spriteB1;
    public final byte spriteM1;
    public final byte spriteF1;
    public final byte spriteR6;
    public final byte spriteR7;
    public final byte spriteR8;
    public final byte spriteR9;
    public final byte spriteDead;
    public final byte spriteC;
    public final byte spriteB3;
    public final byte spriteF2;
    public final byte spriteBird;
    public final byte sprite4;
    /**
     * Resource names, one per sprite index; tileImages is sized from this array so the two stay
     * parallel.
     */
    public final String[] imageNames;
    /**
     * Maps a tileset number to the suffix of its map image; loadMapImage(2) reads entry 2, which
     * is 2, and so loads "/res/map2.png".
     */
    public final byte[] mapTilesets;
    /**
     * Filled outside this class; drawClipped, drawClippedRows and drawLayeredActor index it by
     * image id and expect a loaded image there.
     */
    public Image[] tileImages;
    public final byte frameStep;
    /**
     * For each image id, the x position of each frame inside its one-row strip; entry f is the sum
     * of widths of frames 1..f-1. For id 0, frame widths 10, 10, 10, 15 give offsets 0, 10, 20, 30
     * for frames 1 to 4.
     */
    public final int[][] frameOffsets;
    byte flags;
    /**
     * Indexed by the absolute value of a plain tile code; each entry is the frame number inside
     * mapImage that drawFrame and drawFrameMirrored cut out.
     */
    short[] tileIndexes;
    /**
     * Tile codes per row and column: 0 draws nothing, 1..80 a plain tile, -79..-1 the same tile
     * mirrored, 81..127 an animated tile using animations[code - 81], and -127..-81 an overlay
     * cell using overlays[code + 127].
     */
    byte[][] tiles;
    /**
     * Read by collisionAt; loaded with its own width and height, which are read separately from
     * the tile grid's.
     */
    byte[][] collisionGrid;
    /**
     * Each row is a pair [base, top] of tile codes for one overlay cell; redrawRegion paints both
     * into the buffer, and drawOverlay repaints the top over actors.
     */
    byte[][] overlays;
    /**
     * Each row is a frame sequence of tile codes for one animated tile code, cycled by cycleIndex.
     */
    byte[][] animations;
    public byte[] tileAttrs;
    public byte[] tileFlags;
    public byte[] objectData;
    public byte[] spriteData;
    public byte[] extraData;
    public int[] eventTimes;
    public int[] eventIds;
    public int[] eventArgs;
    public int[] pauseTimes;
    public int[] mapTriggers;
    public int[] doorLinks;
    public byte[] doorStates;
    public byte[] switchStates;
    public int[] waitTimes;
    public int[] delayTimes;
    public byte mode;
    /**
     * Two 4-bit values, each scaled by 3 in chooseMask; the low nibble pairs with the low nibble
     * of the tested value, the high with the high.
     */
    public byte colorMask;
    /**
     * Tile sheet used for every map tile; drawFrame divides its width by the tile size to find how
     * many tiles one row holds.
     */
    Image mapImage;
    public final int[][] mapAnimations;
    /**
     * Off-screen copy of the visible map, created once in loadMap at view size and scrolled by
     * updateView.
     */
    Image imageBuffer;
    /**
     * Separate copy that updateView reads from while shifting imageBuffer, so the shift never
     * reads pixels it has already overwritten in the same image.
     */
    Image bufferCopy;
    final int shiftBits;
    /**
     * Scroll position at the end of the previous updateView; the difference from the current
     * scroll gives the shift and the strips to repaint.
     */
    int lastX;
    int lastY;
    /**
     * Tile range last computed by updateView (inclusive, clamped to the last index) or
     * drawAnimatedTiles (exclusive upper bound, clamped to the length).
     */
    int visibleLeft;
    int visibleTop;
    int visibleRight;
    int visibleBottom;
    
    /**
     * Sets every per-instance table and leaves each map array empty until loadMap replaces it; it
     * reads none of the static frame tables, so the static initializer may build the instance
     * before assigning them.
     */
    GameMap() {
        this.spriteCh0 = 0;
        this.spriteR0 = 1;
        this.spriteR2 = 2;
        this.spriteR3 = 3;
        this.spriteR4 = 4;
        this.spriteB1 = 5;
        this.spriteM1 = 6;
        this.spriteF1 = 7;
        this.spriteR6 = 8;
        this.spriteR7 = 9;
        this.spriteR8 = 10;
        this.spriteR9 = 11;
        this.spriteDead = 12;
        this.spriteC = 13;
        this.spriteB3 = 14;
        this.spriteF2 = 15;
        this.spriteBird = 16;
        this.sprite4 = 17;
        this.imageNames = new String[] { "ch0", "R0", "R2", "R3", "R4", "B1", "M1", "F1", "R6", "R7", "R8", "R9", "dead", "C", "B3", "F2", "bird", "4" };
        this.mapTilesets = new byte[] { 0, 0, 2, 2, 1, 1, 1, 2, 0, 2 };
        this.tileImages = new Image[this.imageNames.length];
        this.frameStep = 5;
        this.frameOffsets = new int[][] { { 0, 0, 10, 20, 30, 45, 58, 73, 90 }, { 0, 0, 17, 33, 50, 70, 89, 105, 121, 139, 156, 171, 188, 204, 221, 238, 255, 271, 288, 312, 334, 351 }, { 0, 0, 18, 36, 53, 75, 97, 119, 136, 153, 173, 192, 214, 236, 254, 272, 290, 306, 325, 349, 373, 389 }, { 0, 0, 16, 32, 48, 73, 98, 123, 150, 177, 204, 228, 252, 276, 292, 308, 324, 340, 365, 392, 416, 432 }, { 0, 0, 16, 34, 51, 67, 85, 102, 126, 150, 174, 195, 216, 237, 252, 269, 285, 302, 319, 343, 364, 380 }, { 0, 0, 16, 45, 76, 121, 164, 212, 260, 307 }, { 0, 0, 12, 24, 39, 55 }, { 0, 0, 9, 19, 31, 41, 50 }, { 0, 0, 39, 85, 137, 187, 226, 278, 333, 381 }, { 0, 0, 62, 124, 189, 251, 313, 375, 440, 502 }, { 0, 0, 17, 33, 50, 70, 89, 105, 121, 139, 156, 171, 188, 204, 221, 238, 255, 271, 288, 312, 334, 351 }, { 0, 0, 16, 33, 49, 66, 83, 101, 125, 152, 179, 200, 221, 243, 259, 275, 291, 308, 327, 353, 374, 391 }, { 0, 0, 16, 35, 59, 75, 91, 115, 133, 156, 180, 196, 212, 236, 252, 268, 286, 304, 323, 340, 356, 375, 399, 415, 434 }, { 0, 0, 62, 116, 185, 251, 317 }, { 0, 0, 23, 42, 58, 76, 89, 102 }, { 0, 0, 9, 21, 40, 54, 62 }, { 0, 0, 16, 32, 48 }, { 0, 0, 61, 121 } };
        this.mapAnimations = new int[0][];
        this.flags = 0;
        this.tileIndexes = new short[0];
        this.tiles = new byte[0][];
        this.collisionGrid = new byte[0][];
        this.overlays = new byte[0][];
        this.animations = new byte[0][];
        this.tileAttrs = new byte[0];
        this.tileFlags = new byte[0];
        this.objectData = new byte[0];
        this.spriteData = new byte[0];
        this.extraData = new byte[0];
        this.eventTimes = new int[0];
        this.eventIds = new int[0];
        this.eventArgs = new int[0];
        this.pauseTimes = new int[0];
        this.mapTriggers = new int[0];
        this.doorLinks = new int[0];
        this.doorStates = new byte[0];
        this.switchStates = new byte[0];
        this.waitTimes = new int[0];
        this.delayTimes = new int[0];
        this.shiftBits = 4;
        // Registers itself, so any later construction replaces the instance set by the static
        // initializer.
        GameMap.instance = this;
    }
    
    /**
     * Returns null when the image cannot be read, after printing the exception, so callers receive
     * null rather than an exception.
     */
    public static Image loadImage(final String name) {
        Image image = null;
        try {
            // Names are given without path or extension: "bird" loads "/res/bird.png".
            image = Image.createImage("/res/" + name + ".png");
        }
        catch (IOException ex) {
            System.out.println("Image:   " + ex);
        }
        return image;
    }
    
    /**
     * Loads the tile sheet for a map; the argument indexes mapTilesets, so it must lie between 0
     * and 9.
     */
    public void loadMapImage(final int tileset) {
        this.mapImage = loadImage("map" + this.mapTilesets[tileset]);
    }
    
    /**
     * Returns tick modulo count as a byte; with tick 1001 the counter resets first and 0 is
     * returned. A count of 0 makes the modulo throw ArithmeticException.
     */
    public byte cycleIndex(final int count) {
        if (GameMap.tick > 1000) {
            GameMap.tick = 0;
        }
        return (byte)(GameMap.tick % count);
    }
    
    /**
     * Arithmetic shift halves and rounds toward negative infinity: 7 gives 3 and -3 gives -2.
     */
    public int halved(final int value) {
        return value >> 1;
    }
    
    public int halvedSize(final int value) {
        return value >> 1;
    }
    
    /**
     * Multiplies before dividing so small ratios keep precision: value 10, divisor 3, factor 2
     * gives 20 / 3 = 6, whereas dividing first would give 6 / ... only via 3 * 2 = 6 by luck; the
     * product must fit in an int.
     */
    public int scaleBy(final int value, final int divisor, final int factor) {
        return value * factor / divisor;
    }
    
    /**
     * Result is true only when both the x and y distances are strictly below range1 + range2; with
     * ranges 2 and 3 a distance of exactly 5 on either axis gives false.
     */
    public boolean inRange(final int x1, final int y1, final int x2, final int y2, final int range1, final int range2) {
        return Math.abs(x1 - x2) <= range1 + range2 && Math.abs(y1 - y2) <= range1 + range2 && (Math.abs(x1 - x2) < range1 + range2 && Math.abs(y1 - y2) < range1 + range2);
    }
    
    /**
     * Square-area test: true only when both axis distances are strictly less than range, so points
     * exactly range apart count as not close.
     */
    public static boolean closeEnough(final int x1, final int y1, final int x2, final int y2, final int range) {
        return Math.abs(x1 - x2) <= range && Math.abs(y1 - y2) <= range && (Math.abs(x1 - x2) < range && Math.abs(y1 - y2) < range);
    }
    
    /**
     * Draws frame number frame of image id centred on (x, y); nothing is drawn when the frame
     * rectangle lies fully outside the view.
     */
    public void drawClipped(final Graphics graphics, final int x, final int y, final int frame, final int id) {
        final boolean visible = this.onScreen(x - (GameMap.frameWidths[id][frame] >> 1), y - (GameMap.frameHeights[id][frame] >> 1), GameMap.frameWidths[id][frame], GameMap.frameHeights[id][frame]);
        if (visible) {
            graphics.setClip(x - (GameMap.frameWidths[id][frame] >> 1), y - (GameMap.frameHeights[id][frame] >> 1), GameMap.frameWidths[id][frame], GameMap.frameHeights[id][frame]);
            graphics.clipRect(x - (GameMap.frameWidths[id][frame] >> 1), y - (GameMap.frameHeights[id][frame] >> 1), GameMap.frameWidths[id][frame], GameMap.frameHeights[id][frame]);
            // The whole strip is drawn shifted left by the frame's offset so that only that frame
            // falls inside the clip; for id 0 frame 3 at x 50 the strip's left edge lands at 50 -
            // 20 - 5 = 25. Anchor 20 is Graphics.TOP | Graphics.LEFT.
            graphics.drawImage(this.tileImages[id], x - this.frameOffsets[id][frame] - (GameMap.frameWidths[id][frame] >> 1), y - (GameMap.frameHeights[id][frame] >> 1), 20);
            // Restores the clip to the view, extended 27 pixels down, so later drawing is not
            // limited to this frame's rectangle.
            graphics.setClip(0, 0, GameMap.viewWidth, GameMap.viewHeight + 27);
            graphics.clipRect(0, 0, GameMap.viewWidth, GameMap.viewHeight + 27);
        }
    }
    
    /**
     * Repaints the top layer of any overlay cell under the actor's edges or centre, so overlay
     * tiles appear in front of an actor drawn before this call.
     */
    public void drawActor(final Graphics graphics, final int x, final int y, final int frame, final int id) {
        try {
            // Shift binds looser than minus, so the first entry is (x - width/2) >> 4: x 40 with
            // width 17 gives (40 - 8) >> 4 = cell 2. The shift by 4 assumes 16-pixel tiles.
            GameMap.hitCells = new int[][] { { x - (GameMap.frameWidths[id][frame] >> 1) >> 4, y >> 4 }, { x >> 4, y + (GameMap.frameHeights[id][frame] >> 1) >> 4 }, { x + (GameMap.frameWidths[id][frame] >> 1) >> 4, y >> 4 }, { x >> 4, y - (GameMap.frameHeights[id][frame] >> 1) >> 4 }, { x >> 4, y >> 4 } };
            for (int i = 0; i < GameMap.hitCells.length; ++i) {
                // Only overlay codes -127..-81 are repainted; the same cell can be painted more
                // than once when several probe points fall in it.
                if (this.tiles[GameMap.hitCells[i][1]][GameMap.hitCells[i][0]] < -80 && this.tiles[GameMap.hitCells[i][1]][GameMap.hitCells[i][0]] >= -127) {
                    this.drawOverlay(graphics, GameMap.hitCells[i][0], GameMap.hitCells[i][1]);
                }
            }
        }
        catch (Exception ex) {
            // Any probe outside the grid throws here; the remaining probes for this call are
            // skipped and the position, id and frame are printed.
            System.out.println("UpdateMapTop:  " + ex + "   x>>4:   " + (x >> 4) + "   y>>4:   " + (y >> 4) + "  id:   " + id + "  frame:  " + frame);
        }
    }
    
    /**
     * Draws frame number frame of image id centred on (x, y) but mirrored left to right, one pixel
     * column per draw.
     */
    public void drawClippedRows(final Graphics graphics, final int x, final int y, final int frame, final int id) {
        try {
            final boolean visible = this.onScreen(x - (GameMap.frameWidths[id][frame] >> 1), y - (GameMap.frameHeights[id][frame] >> 1), GameMap.frameWidths[id][frame], GameMap.frameHeights[id][frame]);
            if (visible) {
                final int framesPerRow = this.tileImages[id].getWidth() / GameMap.frameWidths[id][frame];
                final int srcX = x - this.frameOffsets[id][frame];
                final int srcY = y - frame / framesPerRow * GameMap.frameHeights[id][frame];
                graphics.setClip(x - (GameMap.frameWidths[id][frame] >> 1), y - (GameMap.frameHeights[id][frame] >> 1), GameMap.frameWidths[id][frame], GameMap.frameHeights[id][frame]);
                graphics.clipRect(x - (GameMap.frameWidths[id][frame] >> 1), y - (GameMap.frameHeights[id][frame] >> 1), GameMap.frameWidths[id][frame], GameMap.frameHeights[id][frame]);
                // Column i of the destination, counted from the right edge, is clipped to 1 pixel
                // wide; the strip is placed so that source column offset + i lands there,
                // reversing the frame horizontally. For a 17-wide frame, i = 0 fills the rightmost
                // column with the frame's leftmost one.
                for (int i = 0; i < GameMap.frameWidths[id][frame]; ++i) {
                    graphics.setClip(x + (GameMap.frameWidths[id][frame] >> 1) - i - 1, y - (GameMap.frameHeights[id][frame] >> 1), 1, GameMap.frameHeights[id][frame]);
                    graphics.drawImage(this.tileImages[id], x + (GameMap.frameWidths[id][frame] >> 1) - (x - srcX) - i * 2 - 1, y - (GameMap.frameHeights[id][frame] >> 1), 20);
                }
                graphics.setClip(0, 0, GameMap.viewWidth, GameMap.viewHeight + 27);
                graphics.clipRect(0, 0, GameMap.viewWidth, GameMap.viewHeight + 27);
            }
        }
        catch (Exception ex) {
            System.out.println("    clipR:  " + ex);
        }
    }
    
    /**
     * Edges are inclusive, so a rectangle whose right edge is exactly at x 0 or whose left edge
     * equals viewWidth still counts as visible.
     */
    public boolean onScreen(final int x, final int y, final int width, final int height) {
        return x + width >= 0 && x <= GameMap.viewWidth && y + height >= 0 && y <= GameMap.viewHeight;
    }
    
    /**
     * Passable when the low nibble times 3 lies within 5 of level and bit 4 is set: tile 0x13 at
     * level 6 gives |9 - 6| = 3 and bit 4 is set, so true.
     */
    public boolean isPassable(final int tile, final int level) {
        return Math.abs((tile & 0xF) * 3 - level) <= 5 && ((tile >> 4 & 0x1) != 0x0);
    }
    
    /**
     * Scales the low nibble by 3, the same height scale isPassable and chooseMask use; 0x2A gives
     * 10 * 3 = 30.
     */
    public byte scaledLowNibble(final byte value) {
        return (byte)((value & 0xF) * 3);
    }
    
    /**
     * Applies only to tile codes -98..-81; any other tile gives 0. The low nibble is tried first,
     * then the high nibble, and 127 is returned when neither is within 5 of level; unlike
     * isPassable these differences are not taken as absolute values.
     */
    public byte chooseMask(final byte value, final byte tile, final int level) {
        if (tile > -99 && tile < -80) {
            if ((value & 0xF) * 3 - level <= 5) {
                return (byte)((this.colorMask & 0xF) * 3);
            }
            if (((value & 0xF0) >> 4) * 3 - level <= 5) {
                return (byte)(((this.colorMask & 0xF0) >> 4) * 3);
            }
            return Byte.MAX_VALUE;
        }
        else {
            return 0;
        }
    }
    
    /**
     * For a negative stored byte the result is 256 minus that value cast back to a byte: -3 gives
     * 259, which wraps to 3.
     */
    public byte collisionAt(final int col, final int row) {
        if (this.collisionGrid[row][col] < 0) {
            return (byte)(256 - this.collisionGrid[row][col]);
        }
        return this.collisionGrid[row][col];
    }
    
    /**
     * Plain, mirrored and overlay codes come back unchanged; only 81..127 is resolved to the
     * current animation frame.
     */
    public byte tileAt(final int col, final int row) {
        if ((this.tiles[row][col] < 81 && this.tiles[row][col] > -81) || (this.tiles[row][col] > -128 && this.tiles[row][col] < -80)) {
            return this.tiles[row][col];
        }
        // Code 85, for example, returns animations[4][tick % length].
        if (this.tiles[row][col] > 80 && this.tiles[row][col] < 128) {
            return this.pickAnimFrame(this.tiles[row][col]);
        }
        // Reached only for -128, which falls outside both ranges above.
        return this.tiles[row][col];
    }
    
    /**
     * The tile must be 81 or greater, otherwise tile - 81 is a negative index.
     */
    public byte pickAnimFrame(final byte tile) {
        final byte frame = this.cycleIndex(this.animations[tile - 81].length);
        return this.animations[tile - 81][frame];
    }
    
    /**
     * Returns bit 5 of value, but only for tile codes -127..-100; other tiles give 0.
     */
    public byte bitFlag(final byte value, final byte tile) {
        if (tile > -128 && tile < -99) {
            return ((value >> 5 & 0x1) != 0x0) ? (byte)1 : (byte)0;
        }
        return 0;
    }
    
    /**
     * Reads map mapId from "/res/map" + mapId with no extension, replacing every grid and data
     * array, then ensures the view buffer exists. On a read error the message is printed and
     * arrays not yet read keep their previous contents.
     */
    void loadMap(final byte mapId) {
        try {
            Object o = null;
            // A missing resource yields a null stream, so the first read fails and is reported by
            // the catch below.
            final InputStream resourceAsStream = this.getClass().getResourceAsStream("/res/" + "map" + mapId);
            final DataInputStream dataInputStream = new DataInputStream(resourceAsStream);
            // DataInputStream reads big-endian values; the tile grid comes first as width, height,
            // then height rows of width bytes.
            GameMap.mapWidth = dataInputStream.readInt();
            GameMap.mapHeight = dataInputStream.readInt();
            this.tiles = new byte[GameMap.mapHeight][GameMap.mapWidth];
            for (int i = 0; i < GameMap.mapHeight; ++i) {
                dataInputStream.readFully(this.tiles[i], 0, this.tiles[i].length);
            }
            // The collision grid carries its own width and height, which overwrite the static size
            // fields.
            GameMap.mapWidth = dataInputStream.readInt();
            GameMap.mapHeight = dataInputStream.readInt();
            this.collisionGrid = new byte[GameMap.mapHeight][GameMap.mapWidth];
            for (int i = 0; i < GameMap.mapHeight; ++i) {
                dataInputStream.readFully(this.collisionGrid[i], 0, this.collisionGrid[i].length);
            }
            // Each remaining block is a count followed by that many entries; the order of reads
            // here is the file format and must match the resource exactly.
            this.tileIndexes = new short[dataInputStream.readInt()];
            for (int i = 0; i < this.tileIndexes.length; ++i) {
                this.tileIndexes[i] = dataInputStream.readShort();
            }
            // For overlays the row length comes before the row count, the reverse of the other
            // blocks.
            final int overlayLength = dataInputStream.readInt();
            this.overlays = new byte[dataInputStream.readInt()][overlayLength];
            for (int i = 0; i < this.overlays.length; ++i) {
                dataInputStream.readFully(this.overlays[i], 0, this.overlays[i].length);
            }
            // Five byte blocks follow, each read in one readFully call after its length.
            this.tileAttrs = new byte[dataInputStream.readInt()];
            dataInputStream.readFully(this.tileAttrs, 0, this.tileAttrs.length);
            this.tileFlags = new byte[dataInputStream.readInt()];
            dataInputStream.readFully(this.tileFlags, 0, this.tileFlags.length);
            this.objectData = new byte[dataInputStream.readInt()];
            dataInputStream.readFully(this.objectData, 0, this.objectData.length);
            this.spriteData = new byte[dataInputStream.readInt()];
            dataInputStream.readFully(this.spriteData, 0, this.spriteData.length);
            this.extraData = new byte[dataInputStream.readInt()];
            dataInputStream.readFully(this.extraData, 0, this.extraData.length);
            // Six int blocks follow, each a count and then four bytes per entry.
            this.eventTimes = new int[dataInputStream.readInt()];
            for (int i = 0; i < this.eventTimes.length; ++i) {
                this.eventTimes[i] = dataInputStream.readInt();
            }
            this.eventIds = new int[dataInputStream.readInt()];
            for (int i = 0; i < this.eventIds.length; ++i) {
                this.eventIds[i] = dataInputStream.readInt();
            }
            this.eventArgs = new int[dataInputStream.readInt()];
            for (int i = 0; i < this.eventArgs.length; ++i) {
                this.eventArgs[i] = dataInputStream.readInt();
            }
            this.pauseTimes = new int[dataInputStream.readInt()];
            for (int i = 0; i < this.pauseTimes.length; ++i) {
                this.pauseTimes[i] = dataInputStream.readInt();
            }
            this.mapTriggers = new int[dataInputStream.readInt()];
            for (int i = 0; i < this.mapTriggers.length; ++i) {
                this.mapTriggers[i] = dataInputStream.readInt();
            }
            this.doorLinks = new int[dataInputStream.readInt()];
            for (int i = 0; i < this.doorLinks.length; ++i) {
                this.doorLinks[i] = dataInputStream.readInt();
            }
            dataInputStream.close();
        }
        catch (Exception ex2) {
            // Reached for truncated or missing data; drawing later relies on whatever arrays were
            // read.
            System.out.println("ReadMapError: " + ex2);
        }
        int debugStep = 0;
        try {
            // The buffer is created only once at view size, so later maps reuse it and a changed
            // view size is not picked up here.
            if (this.imageBuffer == null) {
                this.imageBuffer = Image.createImage(GameMap.viewWidth, GameMap.viewHeight);
            }
            debugStep = 1;
            final int startCol = 0;
            final int startRow = 0;
            short columns;
            // Rounds up: a 170-pixel width with 16-pixel tiles gives 10 whole tiles plus 1.
            if (GameMap.viewWidth % GameMap.tileSize != 0) {
                columns = (short)(GameMap.viewWidth / GameMap.tileSize + 1);
            }
            else {
                columns = (short)(GameMap.viewWidth / GameMap.tileSize);
            }
            short rows;
            if (GameMap.viewHeight % GameMap.tileSize != 0) {
                rows = (short)(GameMap.viewHeight / GameMap.tileSize + 1);
            }
            else {
                rows = (short)(GameMap.viewHeight / GameMap.tileSize);
            }
            final int stage = 2;
            debugStep = 3;
        }
        catch (Exception ex) {
            System.out.println("buffer:  " + ex + "   deb:   " + debugStep);
        }
    }
    
    /**
     * Code 0 draws nothing; a negative code draws entry |code| of tileIndexes mirrored.
     */
    void drawSprite(final Graphics graphics, final int tile, final int x, final int y) {
        if (tile > 0) {
            this.drawFrame(graphics, x, y, GameMap.tileSize, GameMap.tileSize, this.tileIndexes[tile], this.mapImage);
        }
        else if (tile < 0) {
            this.drawFrameMirrored(graphics, x, y, GameMap.tileSize, GameMap.tileSize, this.tileIndexes[Math.abs(tile)], this.mapImage);
        }
    }
    
    /**
     * Scrolls the buffered map to the current scroll position, repaints only the exposed tiles,
     * then blits the buffer to graphics. loadMap must have run first so the tile grid and buffer
     * exist.
     */
    void updateView(final Graphics graphics) {
        // The visible range is clamped to the last valid index, so the inclusive loops in
        // redrawRegion stay inside the grid.
        this.visibleLeft = GameScreen.scrollX / GameMap.tileSize;
        if (this.visibleLeft < 0) {
            this.visibleLeft = 0;
        }
        this.visibleTop = GameScreen.scrollY / GameMap.tileSize;
        if (this.visibleTop < 0) {
            this.visibleTop = 0;
        }
        this.visibleRight = (GameScreen.scrollX + GameMap.viewWidth) / GameMap.tileSize;
        if ((GameScreen.scrollX + GameMap.viewWidth) % GameMap.tileSize != 0) {
            ++this.visibleRight;
        }
        // Clamping uses tiles[0], so every row must be at least as long as the first.
        if (this.visibleRight > this.tiles[0].length - 1) {
            this.visibleRight = this.tiles[0].length - 1;
        }
        this.visibleBottom = (GameScreen.scrollY + GameMap.viewHeight) / GameMap.tileSize;
        if ((GameScreen.scrollY + GameMap.viewHeight) % GameMap.tileSize != 0) {
            ++this.visibleBottom;
        }
        if (this.visibleBottom > this.tiles.length - 1) {
            this.visibleBottom = this.tiles.length - 1;
        }
        // The buffer's old content is copied out first, then drawn back offset by last minus
        // current scroll.
        final Graphics graphics2 = this.imageBuffer.getGraphics();
        this.bufferCopy.getGraphics().drawImage(this.imageBuffer, 0, 0, 20);
        // Scrolling right by 4 pixels draws the copy at x -4, moving existing tiles left and
        // leaving a strip uncovered at the right edge.
        graphics2.drawImage(this.bufferCopy, this.lastX - GameScreen.scrollX, this.lastY - GameScreen.scrollY, 20);
        // With viewWidth 160, lastX 0 and scrollX 4 the strip starts at column 160 / 16 = 10 and
        // runs to visibleRight, which is (4 + 160) / 16 = 10 plus 1 for the remainder, so columns
        // 10 and 11 are repainted.
        if (this.lastX < GameScreen.scrollX) {
            this.redrawRegion((this.lastX + GameMap.viewWidth) / GameMap.tileSize, this.visibleTop, this.visibleRight, this.visibleBottom);
        }
        else if (this.lastX > GameScreen.scrollX) {
            this.redrawRegion(this.visibleLeft, this.visibleTop, this.lastX / GameMap.tileSize, this.visibleBottom);
        }
        // Horizontal and vertical strips are handled independently, so a diagonal scroll repaints
        // both an edge column band and an edge row band.
        if (this.lastY < GameScreen.scrollY) {
            this.redrawRegion(this.visibleLeft, (this.lastY + GameMap.viewHeight) / GameMap.tileSize, this.visibleRight, this.visibleBottom);
        }
        else if (this.lastY > GameScreen.scrollY) {
            this.redrawRegion(this.visibleLeft, this.visibleTop, this.visibleRight, this.lastY / GameMap.tileSize);
        }
        // Anchor 20 places the buffer's top-left corner at the view origin.
        graphics.drawImage(this.imageBuffer, 0, 0, 20);
        // Stored only after repainting so the next call measures its shift from this frame.
        this.lastX = GameScreen.scrollX;
        this.lastY = GameScreen.scrollY;
    }
    
    /**
     * Paints tiles in the inclusive range into the buffer at positions relative to the current
     * scroll; animated codes and overlay bases above 80 are skipped here and painted every frame
     * by drawAnimatedTiles.
     */
    void redrawRegion(final int left, final int top, final int right, final int bottom) {
        final Graphics graphics = this.imageBuffer.getGraphics();
        int screenX = 0;
        int screenY = 0;
        int col = 0;
        int row = 0;
        try {
            // Both bounds are inclusive, so left 10 and right 11 paint two columns.
            for (row = top; row <= bottom; ++row) {
                for (col = left; col <= right; ++col) {
                    // Uses a literal 16 rather than tileSize for the pixel position.
                    screenX = col * 16 - GameScreen.scrollX;
                    screenY = row * 16 - GameScreen.scrollY;
                    // Codes 0, -80 and -128 match no branch and leave the buffer unchanged at that
                    // cell.
                    if (this.tiles[row][col] > 0 && this.tiles[row][col] < 81) {
                        this.drawSprite(graphics, this.tiles[row][col], screenX, screenY);
                    }
                    else if (this.tiles[row][col] > -80 && this.tiles[row][col] < 0) {
                        this.drawSprite(graphics, this.tiles[row][col], screenX, screenY);
                    }
                    else if (this.tiles[row][col] < -80 && this.tiles[row][col] >= -127) {
                        if (this.overlays[this.tiles[row][col] + 127][0] >= 0 && this.overlays[this.tiles[row][col] + 127][0] < 81) {
                            this.drawSprite(graphics, this.overlays[this.tiles[row][col] + 127][0], screenX, screenY);
                            this.drawSprite(graphics, this.overlays[this.tiles[row][col] + 127][1], screenX, screenY);
                        }
                        else if (this.overlays[this.tiles[row][col] + 127][0] < 0) {
                            this.drawSprite(graphics, this.overlays[this.tiles[row][col] + 127][0], screenX, screenY);
                            this.drawSprite(graphics, this.overlays[this.tiles[row][col] + 127][1], screenX, screenY);
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            // Prints the range spans and how far the loops got when a cell or overlay index is out
            // of bounds; painting stops at that cell.
            System.out.println("x:  " + (bottom - top) + "   y:  " + (right - left) + "   x-min:   " + (col - left) + "   y-main:  " + (row - top) + "    " + ex);
        }
    }
    
    /**
     * Paints animated tiles and animated overlay bases in view straight onto graphics at the
     * current tick, on top of the buffer blitted by updateView.
     */
    void drawAnimatedTiles(final Graphics graphics) {
        int screenX = 0;
        int screenY = 0;
        this.visibleLeft = GameScreen.scrollX / GameMap.tileSize;
        if (this.visibleLeft < 0) {
            this.visibleLeft = 0;
        }
        this.visibleTop = GameScreen.scrollY / GameMap.tileSize;
        if (this.visibleTop < 0) {
            this.visibleTop = 0;
        }
        this.visibleRight = (GameScreen.scrollX + GameMap.viewWidth) / GameMap.tileSize;
        if ((GameScreen.scrollX + GameMap.viewWidth) % GameMap.tileSize != 0) {
            ++this.visibleRight;
        }
        // Here the upper bounds are exclusive and clamped to the grid length, unlike updateView,
        // which clamps to the last index.
        if (this.visibleRight > this.tiles[0].length) {
            this.visibleRight = this.tiles[0].length;
        }
        this.visibleBottom = (GameScreen.scrollY + GameMap.viewHeight) / GameMap.tileSize;
        if ((GameScreen.scrollY + GameMap.viewHeight) % GameMap.tileSize != 0) {
            ++this.visibleBottom;
        }
        if (this.visibleBottom > this.tiles.length) {
            this.visibleBottom = this.tiles.length;
        }
        for (int row = this.visibleTop; row < this.visibleBottom; ++row) {
            for (int col = this.visibleLeft; col < this.visibleRight; ++col) {
                screenX = col * GameMap.tileSize - GameScreen.scrollX;
                screenY = row * GameMap.tileSize - GameScreen.scrollY;
                // For an overlay cell only a base code above 80 is animated here; its top layer is
                // left to drawOverlay.
                if (this.tiles[row][col] < -80 && this.tiles[row][col] >= -127) {
                    if (this.overlays[this.tiles[row][col] + 127][0] > 80) {
                        final int length = this.animations[this.overlays[this.tiles[row][col] + 127][0] - 81].length;
                        this.drawSprite(graphics, this.animations[this.overlays[this.tiles[row][col] + 127][0] - 81][this.cycleIndex(length)], screenX, screenY);
                    }
                }
                else if (this.tiles[row][col] > 80) {
                    final int length2 = this.animations[this.tiles[row][col] - 81].length;
                    this.drawSprite(graphics, this.animations[this.tiles[row][col] - 81][this.cycleIndex(length2)], screenX, screenY);
                }
            }
        }
    }
    
    /**
     * Paints the top layer of the overlay cell at (col, row) onto graphics at scroll-relative
     * coordinates; the cell must hold an overlay code -127..-81.
     */
    void drawOverlay(final Graphics graphics, final int col, final int row) {
        int offsetX = 0;
        int offsetY = 0;
        final int screenX = col * GameMap.tileSize - GameScreen.scrollX;
        final int screenY = row * GameMap.tileSize - GameScreen.scrollY;
        // A plain top code 1..80 or 0; a 0 reaches drawSprite, which draws nothing.
        if (this.overlays[this.tiles[row][col] + 127][1] >= 0 && this.overlays[this.tiles[row][col] + 127][1] < 81) {
            this.drawSprite(graphics, this.overlays[this.tiles[row][col] + 127][1], screenX, screenY);
        }
        else if (this.overlays[this.tiles[row][col] + 127][1] < 0) {
            this.drawSprite(graphics, this.overlays[this.tiles[row][col] + 127][1], screenX, screenY);
        }
        else if (this.overlays[this.tiles[row][col] + 127][1] > 80) {
            final int length = this.animations[this.overlays[this.tiles[row][col] + 127][1] - 81].length;
            this.drawSprite(graphics, this.animations[this.overlays[this.tiles[row][col] + 127][1] - 81][this.cycleIndex(length)], screenX, screenY);
        }
    }
    
    /**
     * Frames are laid out row-major in image, each width by height; the whole image is drawn
     * offset so the chosen frame falls in the clip.
     */
    void drawFrame(final Graphics graphics, final int x, final int y, final int width, final int height, final int frame, final Image image) {
        // A 128-pixel-wide image with 16-pixel frames holds 8 per row, so frame 10 is column 2,
        // row 1 and the image is drawn at x - 32, y - 16.
        final int framesPerRow = image.getWidth() / width;
        final boolean visible = this.onScreen(x, y, width, height);
        if (visible) {
            graphics.setClip(x, y, width, height);
            graphics.drawImage(image, x - frame % framesPerRow * width, y - frame / framesPerRow * height, 20);
            graphics.setClip(0, 0, GameMap.viewWidth, GameMap.viewHeight + 27);
        }
    }
    
    /**
     * Same frame layout as drawFrame, but the frame is drawn reversed left to right using
     * one-pixel-wide clips, so each tile costs width draw calls.
     */
    void drawFrameMirrored(final Graphics graphics, final int x, final int y, final int width, final int height, final int frame, final Image image) {
        final int framesPerRow = image.getWidth() / width;
        final int srcX = x - frame % framesPerRow * width;
        final int srcY = y - frame / framesPerRow * height;
        final boolean visible = this.onScreen(x, y, width, height);
        if (visible) {
            // Destination column x + width - 1 - i receives source column i of the frame: the
            // image is placed at srcX + width - 2i - 1, which lines those two up.
            for (int i = 0; i < width; ++i) {
                graphics.setClip(x + width - i - 1, y, 1, height);
                graphics.drawImage(image, srcX + width - i * 2 - 1, srcY, 20);
            }
            graphics.setClip(0, 0, GameMap.viewWidth, GameMap.viewHeight + 27);
        }
    }
    
    /**
     * Draws an actor from up to two rectangles of its type's sheet: the optional extra part first,
     * then the body, so the body covers the extra part where they overlap. Offsets are subtracted
     * from the world position, and the scroll is removed to give screen coordinates.
     */
    void drawLayeredActor(final Graphics graphics, final int type, final int direction, final int x, final int y, final int imageId) {
        int drawX = 0;
        int drawY = 0;
        try {
            // A value of -1 at index 4 skips the extra part entirely.
            if (GameMap.actorLayouts[type][direction][4] != -1) {
                // Type 0, direction 2 has extra rectangle 1, giving index 0 and source (0, 0, 39,
                // 49), drawn at x - 19 - scrollX, y - 23 - scrollY.
                final int rectIndex = (Math.abs(GameMap.actorLayouts[type][direction][5]) - 1) * 4;
                drawX = x - GameMap.actorLayouts[type][direction][6] - GameScreen.scrollX;
                drawY = y - GameMap.actorLayouts[type][direction][7] - GameScreen.scrollY;
                if (GameMap.actorLayouts[type][direction][5] > 0) {
                    this.drawClipRect(graphics, GameMap.spriteRects[type][rectIndex], GameMap.spriteRects[type][rectIndex + 1], GameMap.spriteRects[type][rectIndex + 2], GameMap.spriteRects[type][rectIndex + 3], drawX, drawY, this.tileImages[imageId]);
                }
                else {
                    this.drawRegionClip(graphics, GameMap.spriteRects[type][rectIndex], GameMap.spriteRects[type][rectIndex + 1], GameMap.spriteRects[type][rectIndex + 2], GameMap.spriteRects[type][rectIndex + 3], drawX, drawY, this.tileImages[imageId]);
                }
            }
            // For type 0, direction 2 the body number is -5, giving index 16 and source (0, 49,
            // 42, 12), drawn mirrored at x - 8, y - 0 relative to the scroll.
            final int bodyRectIndex = (Math.abs(GameMap.actorLayouts[type][direction][1]) - 1) * 4;
            drawX = x - GameMap.actorLayouts[type][direction][2] - GameScreen.scrollX;
            drawY = y - GameMap.actorLayouts[type][direction][3] - GameScreen.scrollY;
            if (GameMap.actorLayouts[type][direction][1] > 0) {
                this.drawClipRect(graphics, GameMap.spriteRects[type][bodyRectIndex], GameMap.spriteRects[type][bodyRectIndex + 1], GameMap.spriteRects[type][bodyRectIndex + 2], GameMap.spriteRects[type][bodyRectIndex + 3], drawX, drawY, this.tileImages[imageId]);
            }
            else {
                this.drawRegionClip(graphics, GameMap.spriteRects[type][bodyRectIndex], GameMap.spriteRects[type][bodyRectIndex + 1], GameMap.spriteRects[type][bodyRectIndex + 2], GameMap.spriteRects[type][bodyRectIndex + 3], drawX, drawY, this.tileImages[imageId]);
            }
        }
        catch (Exception ex) {
            // Bad type, direction or image id indexes land here; the message is printed and the
            // rest of the actor is not drawn.
            System.out.println("paint_actor_err: " + ex);
        }
    }
    
    /**
     * Copies the source rectangle of image to (x, y) by clipping to the destination and offsetting
     * the whole image; unlike drawRegionClip it does no onScreen test and relies on the clip
     * alone.
     */
    void drawClipRect(final Graphics graphics, final int srcX, final int srcY, final int width, final int height, final int x, final int y, final Image image) {
        graphics.setClip(x, y, width, height);
        graphics.clipRect(x, y, width, height);
        graphics.drawImage(image, x - srcX, y - srcY, 20);
        graphics.setClip(0, 0, GameMap.viewWidth, GameMap.viewHeight + 27);
        graphics.clipRect(0, 0, GameMap.viewWidth, GameMap.viewHeight + 27);
    }
    
    /**
     * Draws the source rectangle mirrored at (x, y), skipping rectangles outside the view.
     */
    public void drawRegionClip(final Graphics graphics, final int srcX, final int srcY, final int width, final int height, final int x, final int y, final Image image) {
        if (this.onScreen(x, y, width, height)) {
            graphics.setClip(x, y, width, height);
            graphics.clipRect(x, y, width, height);
            // Transform 2 is Sprite.TRANS_MIRROR in MIDP, which flips the region left to right;
            // anchor 20 is TOP | LEFT.
            graphics.drawRegion(image, srcX, srcY, width, height, 2, x, y, 20);
            graphics.setClip(0, 0, GameMap.viewWidth, GameMap.viewHeight + 27);
            graphics.clipRect(0, 0, GameMap.viewWidth, GameMap.viewHeight + 27);
        }
    }
    
    static {
        // The instance is created before the frame tables below are assigned; this works because
        // the constructor reads none of them.
        GameMap.instance = new GameMap();
        GameMap.tileSize = 16;
        GameMap.mapWidth = 0;
        GameMap.mapHeight = 0;
        // Rows line up with frameOffsets by image id; each row's width count matches the frame
        // count that frameOffsets covers.
        frameWidths = new int[][] { { 0, 10, 10, 10, 15, 13, 15, 17 }, { 0, 17, 17, 17, 19, 19, 17, 16, 18, 16, 16, 16, 16, 17, 17, 17, 16, 17, 24, 22, 16 }, { 0, 18, 18, 16, 23, 22, 22, 17, 17, 20, 19, 22, 22, 18, 18, 18, 16, 19, 24, 24, 16 }, { 0, 16, 16, 16, 25, 25, 25, 27, 27, 27, 24, 24, 24, 16, 16, 16, 16, 25, 27, 24, 16 }, { 0, 16, 18, 17, 16, 18, 17, 24, 24, 24, 21, 21, 21, 16, 16, 16, 17, 17, 24, 21, 16 }, { 0, 16, 29, 31, 45, 43, 48, 48, 47 }, { 0, 12, 12, 15, 16 }, { 0, 9, 10, 12, 10, 9 }, { 0, 39, 46, 52, 50, 39, 52, 55, 48 }, { 0, 62, 62, 65, 62, 62, 62, 65, 62 }, { 0, 17, 17, 17, 19, 19, 17, 16, 18, 16, 16, 16, 16, 17, 17, 17, 16, 17, 24, 22, 16 }, { 0, 16, 17, 16, 17, 17, 18, 24, 27, 27, 21, 21, 22, 16, 16, 16, 17, 19, 26, 21, 17 }, { 0, 16, 19, 24, 16, 16, 24, 18, 23, 24, 16, 16, 24, 16, 16, 18, 18, 19, 17, 16, 19, 24, 16, 19, 24 }, { 0, 62, 54, 69, 66, 66 }, { 0, 23, 20, 16, 18, 13, 13 }, { 0, 10, 12, 19, 13, 9 }, { 0, 16, 16, 16 }, { 0, 61, 60 } };
        frameHeights = new int[][] { { 0, 14, 14, 12, 15, 13, 15, 17 }, { 0, 28, 28, 28, 28, 28, 27, 26, 26, 26, 25, 25, 25, 25, 25, 25, 30, 29, 26, 27, 28 }, { 0, 28, 28, 28, 27, 26, 27, 30, 26, 26, 24, 24, 25, 23, 23, 23, 30, 29, 26, 26, 25 }, { 0, 33, 34, 33, 28, 29, 28, 27, 28, 26, 26, 27, 26, 27, 28, 27, 33, 28, 27, 26, 27 }, { 0, 31, 32, 31, 30, 31, 30, 26, 27, 26, 26, 27, 26, 26, 27, 26, 31, 30, 26, 26, 26 }, { 0, 14, 25, 28, 47, 42, 43, 49, 49 }, { 0, 14, 14, 14, 14 }, { 0, 14, 11, 9, 11, 14 }, { 0, 51, 49, 49, 49, 68, 49, 49, 49 }, { 0, 62, 59, 52, 53, 52, 52, 52, 60 }, { 0, 28, 28, 28, 28, 28, 27, 26, 26, 26, 25, 25, 25, 25, 25, 25, 30, 29, 26, 27, 28 }, { 0, 29, 29, 29, 30, 29, 30, 25, 26, 26, 27, 28, 27, 26, 26, 25, 28, 29, 26, 29, 26 }, { 0, 24, 20, 11, 26, 22, 14, 24, 18, 15, 27, 19, 9, 27, 20, 15, 32, 28, 23, 24, 20, 11, 24, 20, 11 }, { 0, 63, 63, 63, 63, 63 }, { 0, 22, 22, 16, 18, 15, 15 }, { 0, 19, 15, 9, 15, 19 }, { 0, 11, 8, 9 }, { 0, 24, 24 } };
        // Grouped per image id; the inner lists vary in length, from a single frame to thirteen
        // entries.
        animSequences = new byte[][][] { { { 1, 2, 3 }, { 4, 5 }, { 6, 7 } }, { { 1, 2, 3 }, { -4, -5, -6 }, { -7, -8, -9 }, { -10, -11, -12 }, { 13, 15, 14 }, { 10, 11, 12 }, { 7, 8, 9 }, { 4, 5, 6 }, { 16 }, { -17 }, { -18 }, { -19 }, { 20 }, { 19 }, { 18 }, { 17 } }, { { 1, 2, 3 }, { -4, -5, -6 }, { -7, -8, -9 }, { -10, -11, -12 }, { 13, 14, 15 }, { 10, 11, 12 }, { 7, 8, 9 }, { 4, 5, 6 }, { 16 }, { -17 }, { -18 }, { -19 }, { 20 }, { 19 }, { 18 }, { 17 } }, { { 1, 2, 3 }, { -4, -5, -6 }, { -7, -8, -9 }, { -10, -11, -12 }, { 13, 14, 15 }, { 10, 11, 12 }, { 7, 8, 9 }, { 4, 5, 6 }, { 16 }, { -17 }, { -18 }, { -19 }, { 20 }, { 19 }, { 18 }, { 17 } }, { { 1, 2, 3 }, { -4, -5, -6 }, { -7, -8, -9 }, { -10, -11, -12 }, { 13, 14, 15 }, { 10, 11, 12 }, { 7, 8, 9 }, { 4, 5, 6 }, { 16 }, { -17 }, { -18 }, { -19 }, { 20 }, { 19 }, { 18 }, { 17 } }, { { 1, 2, 3, 4, 5, 6, 7, 8 } }, { { 1, 2, 3, 4 } }, { { 1 }, { 2 }, { 3 }, { 4 }, { 5 }, { -4 }, { -3 }, { -2 } }, { { 1 }, { 2 }, { 3 }, { 4 }, { 5 }, { 6 }, { 7 }, { 8 } }, { { 1 }, { 2 }, { 3 }, { 4 }, { 5 }, { 6 }, { 7 }, { 8 } }, { { 1, 2, 3 }, { -4, -5, -6 }, { -7, -8, -9 }, { -10, -11, -12 }, { 13, 15, 14 }, { 10, 11, 12 }, { 7, 8, 9 }, { 4, 5, 6 }, { 16 }, { -17 }, { -18 }, { -19 }, { 20 }, { 19 }, { 18 }, { 17 } }, { { 1, 2, 3 }, { -4, -5, -6 }, { -7, -8, -9 }, { -10, -11, -12 }, { 13, 15, 14 }, { 10, 11, 12 }, { 7, 8, 9 }, { 4, 5, 6 }, { 16 }, { -17 }, { -18 }, { -19 }, { 20 }, { 19 }, { 18 }, { 17 } }, { { 1, 1, 2, 2, 3, 0, 3, 0, 3, 0, 3, 0, 3 }, { 4, 4, 5, 5, 6, 0, 6, 0, 6, 0, 6, 0, 6 }, { 7, 7, 8, 8, 9, 0, 9, 0, 9, 0, 9, 0, 9 }, { 10, 10, 11, 11, 12, 0, 12, 0, 12, 0, 12, 0, 12 }, { 13, 13, 14, 14, 15, 0, 15, 0, 15, 0, 15, 0, 15 }, { 16, 16, 17, 17, 18, 0, 18, 0, 18, 0, 18, 0, 18 }, { 19, 19, 20, 20, 21, 0, 21, 0, 21, 0, 21, 0, 21 }, { 22, 22, 23, 23, 24, 0, 24, 0, 24, 0, 24, 0, 24 } }, { { 1 }, { 2 }, { 3 }, { 4 }, { 5 } }, { { 1, 2, 3, 4, 5, 6 } }, { { 1 }, { 2 }, { 3 }, { 4 }, { 5 }, { -4 }, { -3 }, { -2 } }, { { 1, 2, 3, 2 }, { -1, -2, -3, -2 } }, { { 1, 2 } } };
        // Two actor types, each with six rectangles of four ints.
        spriteRects = new int[][] { { 0, 0, 39, 49, 39, 0, 41, 23, 80, 0, 13, 44, 93, 0, 14, 40, 0, 49, 42, 12, 39, 22, 37, 27 }, { 0, 0, 61, 50, 61, 0, 35, 37, 96, 0, 24, 42, 0, 50, 49, 26, 61, 37, 34, 37, 95, 42, 25, 38 } };
        // Two actor types, each with eight direction rows of eight ints in the layout described at
        // the field declaration.
        actorLayouts = new int[][][] { { { 2, 4, 7, 25, 1, 1, 19, 23 }, { 2, 6, 10, 12, 1, 1, 19, 23 }, { 2, -5, 8, 0, 1, 1, 19, 23 }, { 2, 2, 8, 0, 1, 1, 19, 23 }, { 2, 3, 7, 1, 1, 1, 19, 23 }, { 2, -2, 33, 0, 1, 1, 19, 23 }, { 2, 5, 35, 5, 1, 1, 19, 23 }, { 2, -6, 28, 15, 1, 1, 19, 23 } }, { { 1, 6, 13, 30, 1, 1, 31, 22 }, { 1, 2, 13, 26, 1, 1, 31, 22 }, { 1, -4, 16, 17, 1, 1, 31, 22 }, { 1, 5, 13, 16, 1, 1, 31, 22 }, { 1, 3, 10, 18, 1, 1, 31, 22 }, { 1, -5, 23, 17, 1, 1, 31, 22 }, { 1, 4, 35, 22, 1, 1, 31, 22 }, { 1, -2, 22, 29, 1, 1, 31, 22 } } };
    }
}
