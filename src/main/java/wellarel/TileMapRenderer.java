/*
 * Renders a scrolling tile map and actor sprites on a MIDP screen through Nokia DirectGraphics,
 * and answers small geometry and tile queries. loadMapImage picks the tileset, then loadMapData
 * reads one map resource into the cell, attribute, tile-index, combined-tile and per-map arrays
 * and paints the starting view into an off-screen layer image. In each frame, scrollView shifts
 * that image by how far Viewport's camera moved, repaints only the exposed strips and copies it to
 * the screen. drawAnimatedTiles and drawOverlayTiles then paint animated and layered cells
 * straight onto the screen, with frames chosen from the shared tick. Actors are drawn either as
 * frames cut from horizontal strips in images, or as parts assembled from spriteRects by
 * actorLayout. The clipped draws reset the clip to the full screen afterwards.
 */
package wellarel;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMapRenderer
{
    /**
     * Created while the class is being initialized, before tileSize and every static table
     * declared below get their values, so the constructor may use only instance fields. The
     * constructor also stores itself here, so a later new TileMapRenderer() inside the package
     * replaces this value.
     */
    public static TileMapRenderer instance = new TileMapRenderer();
    
    /**
     * Values 0..20 match positions in imageNames and images, and the first index of frameWidths,
     * frameHeights, frameOffsets and animationFrames, which all have 21 rows.
     */
    public final byte typeNone = 0;
    public final byte typeOne = 1;
    public final byte typeTwo = 2;
    public final byte typeThree = 3;
    public final byte typeFour = 4;
    public final byte typeFive = 5;
    public final byte typeSix = 6;
    public final byte typeSeven = 7;
    public final byte typeEight = 8;
    public final byte typeNine = 9;
    public final byte typeTen = 10;
    public final byte typeEleven = 11;
    public final byte typeTwelve = 12;
    public final byte typeThirteen = 13;
    public final byte typeFourteen = 14;
    public final byte typeFifteen = 15;
    public final byte typeSixteen = 16;
    public final byte typeSeventeen = 17;
    public final byte typeEighteen = 18;
    public final byte typeNineteen = 19;
    public final byte typeTwenty = 20;
    /**
     * Each name becomes the resource /res/<name>.png, loaded by the constructor into the same
     * index of images; a failed load leaves that slot null.
     */
    public final String[] imageNames =
    {
        "ch0", "R0", "R1", "R2", "R3", "R4", "R5", "B1", "M1", "F1",
        "R6", "R7", "R8", "R9", "dead", "C", "B2", "B3", "F2", "bird",
        "4"
    };
    /**
     * Chooses the tileset for loadMapImage: entry n names the image map<value>, so map numbers
     * 0..9 share three images, and a number outside 0..9 throws ArrayIndexOutOfBoundsException.
     */
    public final byte[] mapNumbers =
    {
        0, 0, 2, 2, 1, 1, 1, 2, 0, 2
    };
    public static int screenWidth;
    public static int screenHeight;
    /**
     * touchesTile uses >>4 instead of this value, so it cannot be changed on its own.
     */
    public static byte tileSize = 16;
    /**
     * Same length and order as imageNames; the drawing methods index it by type, so a slot left
     * null by a failed load fails when it is drawn.
     */
    public Image[] images = new Image[imageNames.length];
    /**
     * Shared frame counter; this class only reads it and resets it past 1000 in tickModulo.
     */
    public static int tick;
    public final byte layerCount = 5;
    /**
     * Left edge of each frame inside the horizontal strip images[type], with index 0 as unused
     * padding; each row has one entry more than its frameWidths row. In row 0 each value is the
     * previous one plus the previous frame's width: 10, 20, 30, 45 after widths 10, 10, 10, 15.
     */
    public final int[][] frameOffsets = {
        {0, 0, 10, 20, 30, 45, 58, 73, 90 },        
        {0, 0, 17, 33, 50, 70, 89, 105, 121, 139, 156, 171, 188, 204, 221, 238, 255, 271, 288, 312, 334, 351 },
        {0, 0, 16, 32, 48, 65, 82, 99, 128, 157, 186, 211, 236, 261, 277, 293, 309, 325, 342, 371, 396, 412 },
        {0, 0, 18, 36, 53, 75, 97, 119, 136, 153, 173, 192, 214, 236, 254, 272, 290, 306, 325, 349, 373, 389 },                           
        {0, 0, 16, 32, 48, 73, 98, 123, 150, 177, 204, 228, 252, 276, 292, 308, 324, 340, 365, 392, 416, 432 },
        {0, 0, 16, 34, 51, 67, 85, 102, 126, 150, 174, 195, 216, 237, 252, 269, 285, 302, 319, 343, 364, 380 },
        {0, 0, 16, 32, 48, 64, 80, 96, 113, 130, 147, 163, 179, 195, 211, 227, 243, 259, 275, 299, 316, 332 },
        {0, 0, 16, 45, 76, 121, 164, 212, 260, 307  },
        {0, 0, 12, 24, 39, 55 },
        {0, 0, 9, 19, 31, 41, 50 },
        {0, 0, 39, 85, 137, 187, 226, 278, 333, 381},
        {0, 0, 62, 124, 189, 251, 313, 375, 440, 502},
        {0, 0, 17, 33, 50, 70, 89, 105, 121, 139, 156, 171, 188, 204, 221, 238, 255, 271, 288, 312, 334, 351 },
        {0, 0, 16, 33, 49, 66, 83, 101, 125, 152, 179, 200, 221, 243, 259, 275, 291, 308, 327, 353, 374, 391 },
        {0, 0, 16, 35, 59, 75, 91, 115, 133, 156, 180, 196, 212, 236, 252, 268, 286, 304, 323, 340, 356, 375, 399, 415, 434},
        {0, 0, 62, 116, 185, 251, 317 },
        {0, 0, 20, 63, 126, 190, 254, 318, 381, 436 },
        {0, 0, 23, 42, 58, 76, 89, 102 },
        {0, 0, 9, 21, 40, 54, 62 },
        {0, 0, 16, 32, 48},
        {0, 0, 61, 121}                
    };
    public final int[][] pixelRows = {};
    byte pending = 0;
    /**
     * Width of frame f of type t, with frame 0 as a zero-sized placeholder; drawing and
     * touchesTile use half of it, rounded down, to centre the frame on the actor's point.
     */
    public static final int[][] frameWidths =
    {
        {  0,  10,   10,   10,   15,   13,   15,   17                                                             },
        {  0,  17,   17,   17,   19,   19,   17,   16,   18,   16,   16,   16,   16,   17,   17,   17,   16,   17,   24,   22,  16   },
        {  0,  16,   16,   16,   17,   17,   17,   29,   29,   29,   25,   25,   25,   16,   16,   16,   16,   17,   29,   25,  16   },
        {  0,  18,   18,   16,   23,   22,   22,   17,   17,   20,   19,   22,   22,   18,   18,   18,   16,   19,   24,   24,  16   },
        {  0,  16,   16,   16,   25,   25,   25,   27,   27,   27,   24,   24,   24,   16,   16,   16,   16,   25,   27,   24,  16   },
        {  0,  16,   18,   17,   16,   18,   17,   24,   24,   24,   21,   21,   21,   16,   16,   16,   17,   17,   24,   21,  16   },
        {  0,  16,   16,   16,   16,   16,   16,   17,   17,   17,   16,   16,   17,   16,   16,   16,   16,   16,   24,   17,  16   },
        {  0,  16,   29,   31,   45,   43,   48,   48,   47                                                       },
        {  0,  12,   12,   15,   16                                                                               },
        {  0,  9,    10,   12,   10,   9                                                                          },
        {  0,  39,   46,   52,   50,   39,   52,   55,   48                                                       },
        {  0,  62,   62,   65,   62,   62,   62,   65,   62                                                       },
        {  0,  17,   17,   17,   19,   19,   17,   16,   18,   16,   16,   16,   16,   17,   17,   17,   16,   17,   24,   22,  16   },
        {  0,  16,   17,   16,   17,   17,   18,   24,   27,   27,   21,   21,   22,   16,   16,   16,   17,   19,   26,   21,  17   },
        {  0,  16,   19,   24,   16,   16,   24,   18,   23,   24,   16,   16,   24,   16,   16,   18,   18,   19,   17,   16,   19,   24,  16   ,  19,   24 },
        {  0,  62,   54,   69,   66,   66                                                                         },
        {  0,  20,   43,   63,   64,   64,   64,   63,   55                                                       },
        {  0,  23,   20,   16,   18,   13,   13                                                                   },
        {  0,  10,   12,   19,   13,   9                                                                          },
        {  0,  16,   16,   16                                                                                     },
        {  0,  61,   60                                                                                           }
    };
    /**
     * Paired entry by entry with frameWidths; both tables must keep the same row lengths, because
     * every caller indexes them with the same type and frame.
     */
    public static final int[][] frameHeights =
    {
        {  0,  14,   14,   12,   15,   13,   15,   17                                                             },
        {  0,  28,   28,   28,   28,   28,   27,   26,   26,   26,   25,   25,   25,   25,   25,   25,   30,   29,   26,   27,  28   },
        {  0,  33,   33,   33,   30,   31,   30,   25,   27,   26,   26,   27,   26,   26,   27,   26,   33,   30,   26,   26,  26   },
        {  0,  28,   28,   28,   27,   26,   27,   30,   26,   26,   24,   24,   25,   23,   23,   23,   30,   29,   26,   26,  25   },
        {  0,  33,   34,   33,   28,   29,   28,   27,   28,   26,   26,   27,   26,   27,   28,   27,   33,   28,   27,   26,  27   },
        {  0,  31,   32,   31,   30,   31,   30,   26,   27,   26,   26,   27,   26,   26,   27,   26,   31,   30,   26,   26,  26   },
        {  0,  26,   27,   26,   26,   27,   26,   27,   28,   27,   28,   29,   28,   28,   29,   28,   33,   32,   27,   28,  28   },
        {  0,  14,   25,   28,   47,   42,   43,   49,   49                                                       },
        {  0,  14,   14,   14,   14                                                                               },
        {  0,  14,   11,   9,    11,   14                                                                           },
        {  0,  51,   49,   49,   49,   68,   49,   49,   49                                                       },
        {  0,  62,   59,   52,   53,   52,   52,   52,   60,                                                      },
        {  0,  28,   28,   28,   28,   28,   27,   26,   26,   26,   25,   25,   25,   25,   25,   25,   30,   29,   26,   27,  28   },
        {  0,  29,   29,   29,   30,   29,   30,   25,   26,   26,   27,   28,   27,   26,   26,   25,   28,   29,   26,   29,  26,   },
        {  0,  24,   20,   11,   26,   22,   14,   24,   18,   15,   27,   19,   9,    27,   20,   15,   32,   28,   23,   24,  20,   11,   24,   20,   11                                },
        {  0,  63,   63,   63,   63,   63                                                                         },
        {  0,  19,   41,   60,   63,   63,   63,   61,   61                                                       },
        {  0,  22,   22,   16,   18,   15,   15                                                                   },
        {  0,  19,   15,   9,    15,   19                                                                             },
        {  0,  11,   8,    9                                                                                      },
        {  0,  24,   24                                                                                           }
    };
    /**
     * Sequences of frame numbers per type, one inner array per sequence; every absolute value is a
     * valid frame index for the same type in frameWidths, and type 14 also uses frame 0, the
     * zero-sized frame.
     */
    public static final byte[][][] animationFrames;
    /**
     * loadMapData overwrites these twice, so after a load they hold the attribute grid's size,
     * which need not equal the tile grid's; the drawing code takes its bounds from tiles instead.
     */
    static int mapWidth = 0, mapHeight = 0;

    /**
     * Maps a cell code to a tile position in mapImage; drawCell indexes it with the code or its
     * negation, so it needs more entries than the largest code magnitude used.
     */
    short[] tileIndexes = new short[0];
    /**
     * Cell codes indexed [row][col]; tiles.length is the row count and tiles[0].length the column
     * count, so any range calculation throws while the grid has no rows.
     */
    byte[][] tiles = new byte[0][];
    byte[][] attributes = new byte[0][];
    /**
     * Layer pairs for combined cells, indexed by code + 127, so -127 uses row 0 and -81 row 46.
     * Column 0 is painted first and column 1 over it, and drawOverlayTiles may paint column 1
     * again on top of other drawing.
     */
    byte[][] tileVariants = new byte[0][];
    /**
     * The row index is tile code - 81, so codes 81..127 use rows 0..46. A row must not be empty,
     * or tickModulo divides by zero.
     */
    byte[][] animatedTiles = new byte[0][];

    /**
     * loadMapData fills these in the order declared, each from a block that starts with its
     * length; when a load fails partway, the arrays it had not reached keep the previous map's
     * contents.
     */
    public byte[] cueBytes = new byte[0];
    public byte[] hitBytes = new byte[0];
    public byte[] lengthBytes = new byte[0];
    public byte[] quadBytes = new byte[0];
    public byte[] zoneBytes = new byte[0];

    /**
     * The int arrays follow the byte arrays in the map file, each as a count followed by that many
     * 4-byte values.
     */
    public int[] eventIds = new int[0];
     
    public int[] doorIds = new int[0];
     
    public int[] quantities = new int[0];
     
    public int[] offsets = new int[0];
     
    public int[] intervals = new int[0];
     
    public int[] frameCounts = new int[0];

    static
    {
        animationFrames = new byte[][][]
        {
            {
                {1, 2, 3}, {4, 5}, {6, 7}
            },
            {
                {1, 2, 3}, {-4, -5, -6}, {-7, -8, -9}, {-10, -11, -12}, {13, 15, 14}, {10, 11, 12}, {7, 8, 9}, {4, 5, 6}, {16}, {-17}, {-18}, {-19}, {20}, {19}, {18}, {17}
            },
            {
                {1, 2, 3}, {-4, -5, -6}, {-7, -8, -9}, {-10, -11, -12}, {13, 14, 15}, {10, 11, 12}, {7, 8, 9}, {4, 5, 6}, {16}, {-17}, {-18}, {-19}, {20}, {19}, {18}, {17}
            },
            {
                {1, 2, 3}, {-4, -5, -6}, {-7, -8, -9}, {-10, -11, -12}, {13, 14, 15}, {10, 11, 12}, {7, 8, 9}, {4, 5, 6}, {16}, {-17}, {-18}, {-19}, {20}, {19}, {18}, {17}
            },
            {
                {1, 2, 3}, {-4, -5, -6}, {-7, -8, -9}, {-10, -11, -12}, {13, 14, 15}, {10, 11, 12}, {7, 8, 9}, {4, 5, 6}, {16}, {-17}, {-18}, {-19}, {20}, {19}, {18}, {17}
            },
            {
                {1, 2, 3}, {-4, -5, -6}, {-7, -8, -9}, {-10, -11, -12}, {13, 14, 15}, {10, 11, 12}, {7, 8, 9}, {4, 5, 6}, {16}, {-17}, {-18}, {-19}, {20}, {19}, {18}, {17}
            },
            {
                {1, 2, 3}, {-4, -5, -6}, {-7, -8, -9}, {-10, -11, -12}, {13, 14, 15}, {10, 11, 12}, {7, 8, 9}, {4, 5, 6}, {16}, {-17}, {-18}, {-19}, {20}, {19}, {18}, {17}
            },
            {
                {1, 2, 3, 4, 5, 6, 7, 8}
            },
            {
                {1, 2, 3, 4}
            },
            {
                {1}, {2}, {3}, {4}, {5}, {-4}, {-3}, {-2}
            },
            {
                {1}, {2}, {3}, {4}, {5}, {6}, {7}, {8}
            },
            {
                {1}, {2}, {3}, {4}, {5}, {6}, {7}, {8}
            },
            {
                {1, 2, 3}, {-4, -5, -6}, {-7, -8, -9}, {-10, -11, -12}, {13, 15, 14}, {10, 11, 12}, {7, 8, 9}, {4, 5, 6}, {16}, {-17}, {-18}, {-19}, {20}, {19}, {18}, {17}
            },
            {
                {1, 2, 3}, {-4, -5, -6}, {-7, -8, -9}, {-10, -11, -12}, {13, 15, 14}, {10, 11, 12}, {7, 8, 9}, {4, 5, 6}, {16}, {-17}, {-18}, {-19}, {20}, {19}, {18}, {17}
            },
            {
                {1, 1, 2, 2, 3, 0, 3, 0, 3, 0, 3, 0, 3}, {4, 4, 5, 5, 6, 0, 6, 0, 6, 0, 6, 0, 6}, {7, 7, 8, 8, 9, 0, 9, 0, 9, 0, 9, 0, 9}, {10, 10, 11, 11, 12, 0, 12, 0, 12, 0, 12, 0, 12}, {13, 13, 14, 14, 15, 0, 15, 0, 15, 0, 15, 0, 15}, {16, 16, 17, 17, 18, 0, 18, 0, 18, 0, 18, 0, 18}, {19, 19, 20, 20, 21, 0, 21, 0, 21, 0, 21, 0, 21}, {22, 22, 23, 23, 24, 0, 24, 0, 24, 0, 24, 0, 24}
            },
            {
                {1}, {2}, {3}, {4}, {5}
            },
            {
                {1, 2, 3, 4, 5, 6, 7, 8}
            },
            {
                {1, 2, 3, 4, 5, 6}
            },
            {
                {1}, {2}, {3}, {4}, {5}, {-4}, {-3}, {-2}
            },
            {
                {1, 2, 3, 2}, {-1, -2, -3, -2}
            },
            {
                {1, 2}
            }
        };
    }

    /**
     * Loads every image whose slot is still null; each failure is printed with its index and the
     * loop carries on, so one missing image does not stop the others.
     */
    TileMapRenderer()
    {
        this.paddingPx = 4;
        instance = this;
        for (int i = 0; i < this.images.length; ++i)
        {
            try
            {
                if (this.images[i] == null)
                {
                    this.images[i] = loadImage(this.imageNames[i]);
                }
            }
            catch (Exception e)
            {
                System.out.println(new StringBuffer().append("i:   ").append(i).append("   ").append(e).toString());
            }
        }
    }

    /**
     * Must run before loadMapData, which paints cells from mapImage at once; with no tileset yet,
     * that first paint fails inside redrawRegion and is only printed.
     */
    public void loadMapImage(int number)
    {
        this.mapImage = loadImage(new StringBuffer().append("map").append(mapNumbers[number]).toString());
    }

    /**
     * Resolves imageName to /res/<name>.png; an IOException is printed and null is returned, so
     * callers must cope with a null image, while any other exception propagates.
     */
    public static Image loadImage(String imageName)
    {
        Image tempImage = null;
        try
        {
            tempImage = Image.createImage(new StringBuffer().append("/res/").append(imageName).append(".png").toString());
        }
        catch (IOException e)
        {
            System.out.println(new StringBuffer().append("Image:   ").append(e).toString());
        }
        return tempImage;
    }

    /**
     * Wraps tick before using it so the shared counter stays small: tick 1000 with range 3 gives
     * 1, and at 1001 tick is set to 0 first, so the result is 0. range 0 throws
     * ArithmeticException, and a range above 128 can give a remainder that the byte cast turns
     * negative.
     */
    public byte tickModulo(int range)
    {
        if (tick > 1000)
        {
            tick = 0;
        }
        return (byte) (tick % range);
    }

    public int halveSize(int size)
    {
        // An arithmetic shift rounds toward negative infinity, so 7 gives 3 but -7 gives -4, where
        // -7 / 2 would give -3.
        return size >> 1;
    }

    public int halfOffset(int offset)
    {
        // Rounds the same way as halveSize, so negative offsets move one pixel further left than a
        // division would.
        return offset >> 1;
    }

    /**
     * Multiplies before dividing to keep integer precision: (30, 120, 64) gives 1920 / 120 = 16.
     * divisor 0 throws, and a large value * multiplier overflows int.
     */
    public int scaleValue(int value, int divisor, int multiplier)
    {
        return (value * multiplier) / divisor;
    }

    /**
     * Square box test with half-size halfSize + otherHalfSize. Both axes must be strictly inside;
     * a distance exactly equal to the limit returns false, so the first two checks only exit early.
     * With limit 10, (0,0) against (9,-9) is true, and against (10,0) false.
     */
    public boolean isNearWithin(int x, int y, int otherX, int otherY, int halfSize, int otherHalfSize)
    {
        if (Math.abs(x - otherX) > halfSize + otherHalfSize)
        {
            return false;
        }
        if (Math.abs(y - otherY) > halfSize + otherHalfSize)
        {
            return false;
        }
        if ((Math.abs(x - otherX) < halfSize + otherHalfSize) && (Math.abs(y - otherY) < halfSize + otherHalfSize))
        {
            return true;
        }
        return false;
    }

    /**
     * Same box test with half-size halfSize alone.
     */
    public static boolean isNear(int x, int y, int otherX, int otherY, int halfSize)
    {
        // With halfSize 8, (0,0) against (7,7) is true and against (8,0) false; halfSize 0 or less
        // is false for every pair of points.
        if (Math.abs(x - otherX) > halfSize)
        {
            return false;
        }
        if (Math.abs(y - otherY) > halfSize)
        {
            return false;
        }
        if ((Math.abs(x - otherX) < halfSize) && (Math.abs(y - otherY) < halfSize))
        {
            return true;
        }
        return false;
    }

    /**
     * Centres frame of type on (x, y): the clip is the frame's box, and images[type] is shifted
     * left by the frame's offset so only that frame shows. For type 0, frame 4 (15 by 15, offset
     * 30) at (100, 50), the clip is (93, 43, 15, 15) and the strip is drawn at x 63, which puts
     * strip column 30 at 93. Bad indexes throw to the caller.
     */
    public void drawActorFrame(Graphics g, DirectGraphics dg, int x, int y, int frame, int type)
    {
        boolean visible = true;
        if (!(isOnScreen(x - (frameWidths[type][frame] >> 1), y - (frameHeights[type][frame] >> 1), frameWidths[type][frame], frameHeights[type][frame])))
        {
            visible = false;
        }
        if (visible)
        {
            g.setClip(x - (frameWidths[type][frame] >> 1), y - (frameHeights[type][frame] >> 1), frameWidths[type][frame], frameHeights[type][frame]);
            g.clipRect(x - (frameWidths[type][frame] >> 1), y - (frameHeights[type][frame] >> 1), frameWidths[type][frame], frameHeights[type][frame]);
            dg.drawImage(this.images[type], x - this.frameOffsets[type][frame] - (frameWidths[type][frame] >> 1), y - (frameHeights[type][frame] >> 1), Graphics.TOP | Graphics.LEFT, 0);
            // The clip is reset after every frame so later drawing on g is not confined to this
            // box; the reset area reaches 37 pixels below screenHeight.
            g.setClip(0, 0, screenWidth, screenHeight + 37);
            g.clipRect(0, 0, screenWidth, screenHeight + 37);
        }
    }

    /**
     * Samples nine points of the frame's box: the four corners, the four edge midpoints and the
     * centre. Each point becomes a tile cell with >>4, and the result is true if any point lands
     * on (tileCol, tileRow). With x 40 and width 17 the columns tested are 32>>4 = 2, 40>>4 = 2
     * and 48>>4 = 3. Negative coordinates floor, so x -1 is column -1.
     */
    public boolean touchesTile(int x, int y, int frame, int type, int tileCol, int tileRow)
    {
        try
        {
            if (((x - (frameWidths[type][frame] >> 1)) >> 4) == tileCol && ((y - (frameHeights[type][frame] >> 1)) >> 4) == tileRow
                    || ((x + (frameWidths[type][frame] >> 1)) >> 4) == tileCol && ((y - (frameHeights[type][frame] >> 1)) >> 4) == tileRow
                    || ((x + (frameWidths[type][frame] >> 1)) >> 4) == tileCol && ((y + (frameHeights[type][frame] >> 1)) >> 4) == tileRow
                    || ((x - (frameWidths[type][frame] >> 1)) >> 4) == tileCol && ((y + (frameHeights[type][frame] >> 1)) >> 4) == tileRow
                    || ((x - (frameWidths[type][frame] >> 1)) >> 4) == tileCol && (y >> 4) == tileRow
                    || (x >> 4) == tileCol && ((y + (frameHeights[type][frame] >> 1)) >> 4) == tileRow
                    || ((x + (frameWidths[type][frame] >> 1)) >> 4) == tileCol && (y >> 4) == tileRow
                    || (x >> 4) == tileCol && ((y - (frameHeights[type][frame] >> 1)) >> 4) == tileRow
                    || (x >> 4) == tileCol && (y >> 4) == tileRow)
            {
                return true;
            }
        }
        catch (Exception e)
        {
            // An index outside the frame tables lands here; it is printed and the method answers
            // false.
            System.out.println(new StringBuffer().append("UpdateMapTop:  ").append(e).append("   x>>4:   ").append(x >> 4).append("   y>>4:   ").append(y >> 4).append("  id:   ").append(type).append("  frame:  ").append(frame).toString());
        }
        return false;
    }

    /**
     * Mirror image of drawActorFrame. With FLIP_HORIZONTAL and a TOP|RIGHT anchor at R, a frame at
     * offset o with width w covers R - o - w up to R - o. R = x + w + o - w/2 therefore puts the
     * frame's left edge at x - w/2, inside the same clip. For type 0, frame 4 at (100, 50), R is
     * 138 and the frame covers 93..107. Unlike drawActorFrame, exceptions are caught and printed.
     */
    public void drawActorFlipped(Graphics g, DirectGraphics dg, int x, int y, int frame, int type)
    {
        try
        {
            boolean visible = true;
            if (!(isOnScreen(x - (frameWidths[type][frame] >> 1), y - (frameHeights[type][frame] >> 1), frameWidths[type][frame], frameHeights[type][frame])))
            {
                visible = false;
            }
            if (visible)
            {
                g.setClip(x - (frameWidths[type][frame] >> 1), y - (frameHeights[type][frame] >> 1), frameWidths[type][frame], frameHeights[type][frame]);
                g.clipRect(x - (frameWidths[type][frame] >> 1), y - (frameHeights[type][frame] >> 1), frameWidths[type][frame], frameHeights[type][frame]);
                dg.drawImage(this.images[type], x + frameWidths[type][frame] + this.frameOffsets[type][frame] - (frameWidths[type][frame] >> 1), y - (frameHeights[type][frame] >> 1), Graphics.TOP | Graphics.RIGHT, DirectGraphics.FLIP_HORIZONTAL);
                g.setClip(0, 0, screenWidth, screenHeight + 37);
                g.clipRect(0, 0, screenWidth, screenHeight + 37);
            }
        }
        catch (Exception e)
        {
            System.out.println(new StringBuffer().append("    clipR:  ").append(e).toString());
        }
    }

    /**
     * When checkVisible is false the image is drawn without the visibility check.
     */
    public void drawImageIfVisible(DirectGraphics dg, int x, int y, boolean checkVisible, int type)
    {
        boolean visible = true;
        // The test uses the full image size because the whole image is drawn with its top-left
        // corner at (x, y).
        if (checkVisible && !(isOnScreen(x, y, this.images[type].getWidth(), this.images[type].getHeight())))
        {
            visible = false;
        }
        if (visible)
        {
            dg.drawImage(this.images[type], x, y, Graphics.TOP | Graphics.LEFT, 0);
        }
    }

    /**
     * Draws all of img mirrored with its top-left corner at (x, y); flipping the whole image keeps
     * it inside the same box, so the visibility test is the same as for an unflipped draw.
     */
    public void drawImageFlippedIfVisible(DirectGraphics dg, Image img, int x, int y, boolean checkVisible)
    {
        boolean visible = true;
        if (checkVisible && !(isOnScreen(x, y, img.getWidth(), img.getHeight())))
        {
            visible = false;
        }
        if (visible)
        {
            dg.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
        }
    }

    public boolean isOnScreen(int x, int y, int w, int h)
    {
        // Edges are inclusive: a box with x -16 and w 16 ends exactly at 0 and still counts as
        // visible, as does a box starting exactly at screenWidth.
        if ((x + w >= 0) && (x <= screenWidth) && (y + h >= 0) && (y <= screenHeight))
        {
            return true;
        }
        return false;
    }

    public boolean hasFlagNear(int inFlag, int by)
    {
        // The low nibble times 3 gives 0..45 and must lie within 5 of by on either side, and bit 4
        // must also be set. For 0x13 against by 12: 3 * 3 = 9, distance 3, bit 4 set, so true;
        // 0x03 is false for any by.
        if ((Math.abs(((inFlag & 0xF)) * 3 - by) <= 5) && (((inFlag >> 4) & 1) != 0))
        {
            return true;
        }
        return false;
    }

    public byte scaledLowNibble(byte flag)
    {
        // Gives 0..45 in steps of 3, the same scaling hasFlagNear compares against.
        return (byte) (((flag & 0xF)) * 3);
    }

    /**
     * Only types -98..-81 are considered; others give 0. The tests use the flag argument, but the
     * result comes from spriteFlags. The differences are not absolute, so any scaled value up to
     * by + 5 matches. Each nibble scales by 3 to 0..45. 127 means neither nibble matched.
     */
    public byte pickNibble(byte flag, byte type, int by)
    {
        if (type > -99 && type < -80)
        {
            // flag 0x52, spriteFlags 0x31 and by 6 give 2 * 3 - 6 = 0, which is at most 5, so the
            // result is spriteFlags' low nibble, 1 * 3 = 3.
            if ((((flag & 0xF)) * 3) - by <= 5)
            {
                return (byte) (((this.spriteFlags & 0xF)) * 3);
            }
            else if ((((flag & 0xF0) >> 4) * 3) - by <= 5)
            {
                return (byte) (((this.spriteFlags & 0xF0) >> 4) * 3);
            }
            else
            {
                return 127;
            }
        }
        return 0;
    }
    public byte spriteDir;
    /**
     * Read only by pickNibble, which returns one of its nibbles times 3.
     */
    public byte spriteFlags;

    /**
     * Arguments come as (col, row), but the array is indexed [row][col]. The cast wraps 256 - v
     * modulo 256, so a negative v comes back as -v: -5 gives 261, which becomes 5. -128 is the
     * exception, because 384 wraps back to -128. Values of 0 or more pass through unchanged.
     */
    public byte getMapValue(int col, int row)
    {
        if (this.attributes[row][col] < 0)
        {
            return (byte) (256 - this.attributes[row][col]);
        }
        else
        {
            return this.attributes[row][col];
        }
    }

    /**
     * Only codes 81..127 change: they are replaced by the current animation frame from
     * pickAnimFrame. Every other value, including combined codes and -128, is returned as stored.
     */
    public byte getTileCode(int col, int row)
    {
        if (this.tiles[row][col] < 81 && this.tiles[row][col] > -81)
        {
            return this.tiles[row][col];
        }
        else if (this.tiles[row][col] > -128 && this.tiles[row][col] < -80)
        {
            return this.tiles[row][col];
        }
        else if (this.tiles[row][col] > 80 && this.tiles[row][col] < 128)
        {
            return pickAnimFrame(this.tiles[row][col]);
        }
        else
        {
            return this.tiles[row][col];
        }
    }

    public byte pickAnimFrame(byte code)
    {
        // The index comes from the shared tick, so every cell with the same animated code shows
        // the same frame, looping over that row. A code below 81 gives a negative row index and
        // throws.
        return animatedTiles[code - 81][tickModulo(animatedTiles[code - 81].length)];
    }

    public byte getFlag(byte flag, byte type)
    {
        // Returns bit 5 of flag, but only for types -127..-100; any other type, including -128 and
        // -99, gives 0. flag 0x20 with type -110 gives 1.
        if (type > -128 && type < -99)
        {
            if (((flag >> 5) & 1) != 0)
            {
                return 1;
            }
            else
            {
                return 0;
            }
        }
        return 0;
    }
    /**
     * Off-screen copy of the visible map, created at screen size by the first loadMapData and kept
     * across maps; scrollView shifts it and fills in the gaps each frame.
     */
    Image layerImage;
    /**
     * Camera position at the last scrollView call or map load; starts at 0.
     */
    int lastCameraX;
    int lastCameraY;
    /**
     * scrollView writes the visible range with inclusive ends, while drawAnimatedTiles and
     * drawOverlayTiles write it with exclusive ends. Each method recomputes the range before using
     * it, so values left by another call mean nothing.
     */
    int startCol;
    int endCol;
    int startRow;
    int endRow;
    final int paddingPx;

    /**
     * Reads /res/map<mapNr>, with no extension, as big-endian DataInputStream fields in this
     * order: tile grid size and rows, attribute grid size and rows, tileIndexes, tileVariants,
     * five byte arrays and six int arrays, each block led by its size. The read order must match
     * the file exactly. A short or broken file throws and is printed, and the painting step below
     * still runs.
     */
    void loadMapData(byte mapNr)
    {
        InputStream is = null;
        try
        {
            is = this.getClass().getResourceAsStream(new StringBuffer().append("/res/map").append(mapNr).toString());
            DataInputStream dis = new DataInputStream(is);
            mapWidth = dis.readInt();
            mapHeight = dis.readInt();
            // Each row is allocated with the width just read and filled completely by readFully,
            // which throws EOFException if the file ends early.
            this.tiles = new byte[mapHeight][mapWidth];
            for (int i = 0; i < mapHeight; ++i)
            {
                dis.readFully(this.tiles[i], 0, this.tiles[i].length);
            }
            // This second size pair replaces the first, so the attribute grid may have a different
            // size from the tile grid.
            mapWidth = dis.readInt();
            mapHeight = dis.readInt();
            this.attributes = new byte[mapHeight][mapWidth];
            for (int i = 0; i < mapHeight; ++i)
            {
                dis.readFully(this.attributes[i], 0, this.attributes[i].length);
            }
            // tileIndexes are 2-byte signed values, read one at a time after their 4-byte count.
            int temp = dis.readInt();
            this.tileIndexes = new short[temp];
            for (int i = 0; i < this.tileIndexes.length; ++i)
            {
                this.tileIndexes[i] = dis.readShort();
            }
            // row length comes before the row count
            int rowLength = dis.readInt();
            temp = dis.readInt();
            this.tileVariants = new byte[temp][rowLength];
            for (int i = 0; i < this.tileVariants.length; ++i)
            {
                dis.readFully(this.tileVariants[i], 0, this.tileVariants[i].length);
            }
            temp = dis.readInt();
            this.cueBytes = new byte[temp];
            dis.readFully(this.cueBytes, 0, this.cueBytes.length);
            temp = dis.readInt();
            this.hitBytes = new byte[temp];
            dis.readFully(this.hitBytes, 0, this.hitBytes.length);
            temp = dis.readInt();
            this.lengthBytes = new byte[temp];
            dis.readFully(this.lengthBytes, 0, this.lengthBytes.length);
            temp = dis.readInt();
            this.quadBytes = new byte[temp];
            dis.readFully(this.quadBytes, 0, this.quadBytes.length);
            temp = dis.readInt();
            this.zoneBytes = new byte[temp];
            dis.readFully(this.zoneBytes, 0, this.zoneBytes.length);
            temp = dis.readInt();
            this.eventIds = new int[temp];
            for (int i = 0; i < this.eventIds.length; ++i)
            {
                this.eventIds[i] = dis.readInt();
            }
            temp = dis.readInt();
            this.doorIds = new int[temp];
            for (int i = 0; i < this.doorIds.length; ++i)
            {
                this.doorIds[i] = dis.readInt();
            }
            temp = dis.readInt();
            this.quantities = new int[temp];
            for (int i = 0; i < this.quantities.length; ++i)
            {
                this.quantities[i] = dis.readInt();
            }
            temp = dis.readInt();
            this.offsets = new int[temp];
            for (int i = 0; i < this.offsets.length; ++i)
            {
                this.offsets[i] = dis.readInt();
            }
            temp = dis.readInt();
            this.intervals = new int[temp];
            for (int i = 0; i < this.intervals.length; ++i)
            {
                this.intervals[i] = dis.readInt();
            }
            temp = dis.readInt();
            this.frameCounts = new int[temp];
            for (int i = 0; i < this.frameCounts.length; ++i)
            {
                this.frameCounts[i] = dis.readInt();
            }
            // Closing the DataInputStream also closes is; this is reached only when every read
            // succeeds.
            dis.close();

        }
        catch (Exception error)
        {
            System.out.println(new StringBuffer().append("ReadMapError: ").append(error).toString());
            try
            {
                if (is != null)
                {
                    is.close();
                }
            }
            catch (IOException e)
            {
                System.out.println(new StringBuffer().append("ReadMapError: ").append(e).toString());
            }
        }
        // Records how far the painting block got, and is printed with any exception: 0 before
        // layerImage exists, 1 after it does, 3 once the first paint and the camera record are
        // done.
        int deb = 0;
        try
        {
            // Created only once, so a later change to screenWidth or screenHeight does not resize
            // it; createImage throws if either is 0 or less.
            if (this.layerImage == null)
            {
                this.layerImage = Image.createImage(screenWidth, screenHeight);
            }
            deb = 1;
            int width = 0;
            int height = 0;
            // Rounds the screen size up to whole tiles: a width of 176 gives 11, and a width of
            // 180 gives 12.
            if (screenWidth % tileSize != 0)
            {
                width = screenWidth / tileSize + 1;
            }
            else
            {
                width = screenWidth / tileSize;
            }

            if (screenHeight % tileSize != 0)
            {
                height = screenHeight / tileSize + 1;
            }
            else
            {
                height = screenHeight / tileSize;
            }

            // Paints the visible cells at the current camera, one more column and row than fit
            // for a camera between tiles, and records that camera so scrollView does not shift.
            this.startCol = Math.max(Viewport.cameraX / tileSize, 0);
            this.startRow = Math.max(Viewport.cameraY / tileSize, 0);
            // Both ends are inclusive and clamped to the last column and row, so fewer cells are
            // painted near the right or bottom edge of the map.
            redrawRegion(this.startCol, this.startRow, Math.min(this.startCol + width, this.tiles[0].length - 1), Math.min(this.startRow + height, this.tiles.length - 1));
            this.lastCameraX = Viewport.cameraX;
            this.lastCameraY = Viewport.cameraY;
            deb = 3;
        }

        catch (Exception e)
        {
            System.out.println(new StringBuffer().append("buffer:  ").append(e).append("   deb:   ").append(deb).toString());
        }
    }
    /**
     * Tileset read by every cell draw through drawCell; it is set by loadMapImage and stays in
     * place until that is called again.
     */
    Image mapImage;

    /**
     * The sign of tile picks how it is drawn: a positive tile looks up tileIndexes[tile] and draws
     * it normally, a negative one looks up tileIndexes[-tile] and draws it mirrored, and 0 draws
     * nothing. Codes 5 and -5 therefore show the same tileset tile, one mirrored.
     */
    void drawCell(Graphics g, int tile, int x, int y)
    {
        if (tile > 0)
        {
            drawTileClipped(g, x, y, tileSize, tileSize, tileIndexes[tile], mapImage);
        }
        else if (tile < 0)
        {
            drawTileStrip(g, x, y, tileSize, tileSize, tileIndexes[Math.abs(tile)], mapImage);
        }
    }

    /**
     * Scrolls the buffered layer image by the amount the camera moved
     * since last frame, then repaints only the newly exposed strip.
     */
    void scrollView(Graphics g)
    {
        // --- Visible tile range, clamped to the last map column and row ---
        this.startCol = Viewport.cameraX / tileSize;
        // Integer division truncates, so any camera position below one tile gives 0 or a negative
        // quotient, and either is clamped to column 0.
        if (this.startCol < 0)
        {
            this.startCol = 0;
        }

        this.startRow = Viewport.cameraY / tileSize;
        if (this.startRow < 0)
        {
            this.startRow = 0;
        }

        // With cameraX 3 and screenWidth 176 the right edge is 179; 179 / 16 is 11 with a
        // remainder, so endCol becomes 12, one extra tile for the partly shown column.
        this.endCol = (Viewport.cameraX + screenWidth) / tileSize;
        if (((Viewport.cameraX + screenWidth) % tileSize) != 0)
        {
            ++this.endCol;
        }
        if (this.endCol > this.tiles[0].length - 1)
        {
            this.endCol = this.tiles[0].length - 1;
        }

        this.endRow = (Viewport.cameraY + screenHeight) / tileSize;
        if (((Viewport.cameraY + screenHeight) % tileSize) != 0)
        {
            ++this.endRow;
        }
        if (this.endRow > this.tiles.length - 1)
        {
            this.endRow = this.tiles.length - 1;
        }

        // layerImage comes from loadMapData; before the first load it is null and this line
        // throws.
        Graphics layerGfx = this.layerImage.getGraphics();

        // --- Copy the part of the old buffer that stays visible ---
        int srcX = 0;
        int srcY = 0;
        int destX = 0;
        int destY = 0;

        if (this.lastCameraX < Viewport.cameraX)
        {
            srcX = Viewport.cameraX - this.lastCameraX;   // camera moved right -> skip left part
        }
        else if (this.lastCameraX > Viewport.cameraX)
        {
            destX = this.lastCameraX - Viewport.cameraX;  // camera moved left  -> shift right
        }

        if (this.lastCameraY < Viewport.cameraY)
        {
            srcY = Viewport.cameraY - this.lastCameraY;   // camera moved down -> skip top part
        }
        else if (this.lastCameraY > Viewport.cameraY)
        {
            destY = this.lastCameraY - Viewport.cameraY;  // camera moved up   -> shift down
        }

        // The part of last frame's buffer that stays visible is shifted inside the same image by
        // the camera delta. Moving right by 3 copies columns 3..screenWidth-1 to 0 and leaves a
        // 3-pixel strip on the right for redrawRegion. A diagonal move sets both offsets. After a
        // move of a screen or more nothing stays visible, so there is no copy and the strips
        // below repaint the whole view.
        if (srcX + destX < screenWidth && srcY + destY < screenHeight)
        {
            layerGfx.copyArea(srcX, srcY, screenWidth - srcX, screenHeight - srcY, destX, destY, Graphics.TOP | Graphics.LEFT);
        }

        // --- Fill the newly exposed strip where the camera moved ---
        if (this.lastCameraX < Viewport.cameraX)
        {
            // right strip
            redrawRegion((this.lastCameraX + screenWidth) / tileSize, this.startRow, this.endCol, this.endRow);
        }
        else if (this.lastCameraX > Viewport.cameraX)
        {
            // left strip
            redrawRegion(this.startCol, this.startRow, this.lastCameraX / tileSize, this.endRow);
        }

        // Each strip starts at the tile that held the old edge, so a partly exposed tile is
        // repainted whole. Moving from cameraY 0 to 5 with screenHeight 208 repaints from row 208
        // / 16 = 13 to endRow 14, clamped if the map is shorter. On a diagonal move the column and
        // row strips overlap, and that corner is painted twice.
        if (this.lastCameraY < Viewport.cameraY)
        {
            // bottom strip
            redrawRegion(this.startCol, (this.lastCameraY + screenHeight) / tileSize, this.endCol, this.endRow);
        }
        else if (this.lastCameraY > Viewport.cameraY)
        {
            // top strip
            redrawRegion(this.startCol, this.startRow, this.endCol, this.lastCameraY / tileSize);
        }

        // The buffer reaches the screen only after the strips are filled, and the camera is
        // recorded last so the next call measures its shift from this frame.
        g.drawImage(this.layerImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        this.lastCameraX = Viewport.cameraX;
        this.lastCameraY = Viewport.cameraY;
    }

    /*
     * Redraws tiles from (fromCol, fromRow) to (toCol, toRow) into the buffer.
     * Each tile can be:
     *   1 .. 80     -> plain tile                           (handled by drawTileClipped)
     *   -79 .. -1   -> mirrored tile                        (handled by drawTileStrip)
     *   -127 .. -81 -> combined tile, its two layers are taken from tileVariants
     */
    void redrawRegion(int fromCol, int fromRow, int toCol, int toRow)
    {
        // Paints into the layer buffer, with both ends inclusive. Codes 81..127 and the values 0,
        // -80 and -128 are skipped; drawAnimatedTiles paints animated cells every frame. For
        // combined tiles both layers go into the buffer, but only when layer [0] is 80 or below;
        // an animated layer [1] goes in at its current frame.
        // An exception stops the whole region.
        Graphics layerGfx = this.layerImage.getGraphics();
        int cellX = 0;
        int cellY = 0;
        int x = 0;
        int y = 0;

        try
        {
            for (y = fromRow; y <= toRow; ++y)
            {
                for (x = fromCol; x <= toCol; ++x)
                {
                    // Buffer coordinates are screen coordinates: with cameraX 3, column 12 lands
                    // at 189, past a 176-pixel buffer, so drawTileClipped skips it.
                    cellX = x * tileSize - Viewport.cameraX;
                    cellY = y * tileSize - Viewport.cameraY;

                    if (this.tiles[y][x] > 0 && this.tiles[y][x] < 81)
                    {
                        drawCell(layerGfx, this.tiles[y][x], cellX, cellY);
                    }
                    else if (this.tiles[y][x] > -80 && this.tiles[y][x] < 0)
                    {
                        drawCell(layerGfx, this.tiles[y][x], cellX, cellY);
                    }
                    else if (this.tiles[y][x] < -80 && this.tiles[y][x] >= -127)
                    {
                        // Adding 127 turns codes -127..-81 into rows 0..46; layer [0] alone
                        // decides whether this cell is painted into the buffer.
                        if (this.tileVariants[this.tiles[y][x] + 127][0] >= 0 && this.tileVariants[this.tiles[y][x] + 127][0] < 81)
                        {
                            drawCell(layerGfx, this.tileVariants[this.tiles[y][x] + 127][0], cellX, cellY);
                            // An animated upper layer is stored at the frame current when the
                            // region is painted, and stays that way in the buffer until the cell
                            // is repainted.
                            drawCell(layerGfx, this.tileVariants[this.tiles[y][x] + 127][1] > 80 ? pickAnimFrame(this.tileVariants[this.tiles[y][x] + 127][1]) : this.tileVariants[this.tiles[y][x] + 127][1], cellX, cellY);
                        }
                        else if (this.tileVariants[this.tiles[y][x] + 127][0] < 0)
                        {
                            drawCell(layerGfx, this.tileVariants[this.tiles[y][x] + 127][0], cellX, cellY);
                            drawCell(layerGfx, this.tileVariants[this.tiles[y][x] + 127][1] > 80 ? pickAnimFrame(this.tileVariants[this.tiles[y][x] + 127][1]) : this.tileVariants[this.tiles[y][x] + 127][1], cellX, cellY);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            System.out.println(new StringBuffer().append("x:  ").append(toRow - fromRow).append("   y:  ").append(toCol - fromCol).append("   x-min:   ").append(x - fromCol).append("   y-main:  ").append(y - fromRow).append("    ").append(e).toString());
        }
    }

    /**
     * Paints straight onto g, every frame, the cells the buffer leaves out: codes 81..127 and
     * combined cells whose layer [0] is animated, each at its frame for the current tick. For
     * those combined cells only layer [0] is painted here. End bounds are exclusive and clamped to
     * the map size. scrollView's layer image covers the whole screen, so this call must follow it
     * in a frame or its cells are hidden.
     */
    void drawAnimatedTiles(Graphics g)
    {
        int cellX = 0;
        int cellY = 0;

        startCol = Viewport.cameraX / tileSize;
        if (startCol < 0)
        {
            this.startCol = 0;
        }

        startRow = Viewport.cameraY / tileSize;
        if (startRow < 0)
        {
            startRow = 0;
        }

        endCol = (Viewport.cameraX + screenWidth) / tileSize;
        if (((Viewport.cameraX + screenWidth) % tileSize) != 0)
        {
            ++endCol;
        }
        if (endCol > tiles[0].length)
        {
            endCol = tiles[0].length;
        }

        endRow = (Viewport.cameraY + screenHeight) / tileSize;
        if (((Viewport.cameraY + screenHeight) % tileSize) != 0)
        {
            ++endRow;
        }
        if (endRow > tiles.length)
        {
            this.endRow = tiles.length;
        }

        for (int row = startRow; row < endRow; ++row)
        {
            for (int col = startCol; col < endCol; ++col)
            {
                cellX = col * tileSize - Viewport.cameraX;
                cellY = row * tileSize - Viewport.cameraY;

                if (tiles[row][col] < -80 && tiles[row][col] >= -127)
                {
                    if (tileVariants[tiles[row][col] + 127][0] > 80)
                    {
                        drawCell(g, pickAnimFrame(tileVariants[tiles[row][col] + 127][0]), cellX, cellY);
                    }
                }
                else if (tiles[row][col] > 80)
                {
                    drawCell(g, pickAnimFrame(tiles[row][col]), cellX, cellY);
                }
            }
        }

    }

    /**
     * Paints layer [1] of combined cells straight onto g, but only where
     * StartGame.world.isTileOccupied(col, row) is true, so that layer ends up over whatever g
     * already shows there. Plain and mirrored values draw as they are, values above 80 draw at
     * their current animation frame, and 0 draws nothing. Range handling matches
     * drawAnimatedTiles.
     */
    void drawOverlayTiles(Graphics g)
    {
        int cellX = 0;
        int cellY = 0;

        this.startCol = Viewport.cameraX / tileSize;
        if (this.startCol < 0)
        {
            this.startCol = 0;
        }

        this.startRow = Viewport.cameraY / tileSize;
        if (this.startRow < 0)
        {
            this.startRow = 0;
        }

        this.endCol = (Viewport.cameraX + screenWidth) / tileSize;
        if (((Viewport.cameraX + screenWidth) % tileSize) != 0)
        {
            ++endCol;
        }
        if (endCol > tiles[0].length)
        {
            endCol = tiles[0].length;
        }

        endRow = (Viewport.cameraY + screenHeight) / tileSize;
        if (((Viewport.cameraY + screenHeight) % tileSize) != 0)
        {
            ++endRow;
        }
        if (endRow > tiles.length)
        {
            endRow = tiles.length;
        }

        for (int row = startRow; row < endRow; ++row)
        {
            for (int col = startCol; col < endCol; ++col)
            {
                cellX = col * tileSize - Viewport.cameraX;
                cellY = row * tileSize - Viewport.cameraY;

                if (tiles[row][col] < -80 && tiles[row][col] >= -127)
                {
                    if (StartGame.world.isTileOccupied(col, row))
                    {
                        if (tileVariants[tiles[row][col] + 127][1] >= 0 && tileVariants[tiles[row][col] + 127][1] < 81)
                        {
                            drawCell(g, tileVariants[tiles[row][col] + 127][1], cellX, cellY);
                        }
                        else if (tileVariants[tiles[row][col] + 127][1] < 0)
                        {
                            drawCell(g, tileVariants[tiles[row][col] + 127][1], cellX, cellY);
                        }
                        else if (tileVariants[tiles[row][col] + 127][1] > 80)
                        {
                            drawCell(g, pickAnimFrame(tileVariants[tiles[row][col] + 127][1]), cellX, cellY);
                        }
                    }
                }
            }
        }

    }
    void drawTileClipped(Graphics g, int x, int y, int w, int h, int code, Image img)
    {
        // Tiles are numbered row by row across the tileset, with img.getWidth()/w tiles per row.
        // With a 160-pixel-wide image and 16-pixel tiles, code 23 is row 2, column 3. The image is
        // drawn at x - 48, y - 32, and the clip shows just that tile. Callers pass tileSize for
        // both w and h.
        int ry = code / (img.getWidth() / w);
        int rx = code - ry * (img.getWidth() / w);
        if (this.isOnScreen(x, y, w, h))
        {
            g.setClip(x, y, w, h);
            g.drawImage(img, x - rx * w, y - ry * h, Graphics.TOP | Graphics.LEFT);
            // The clip is reset to the full screen, not restored, so a narrower clip the caller
            // had set is lost after each visible tile.
            g.setClip(0, 0, screenWidth, screenHeight + 37);
        }
    }

    void drawTileStrip(Graphics g, int x, int y, int w, int h, int code, Image img)
    {
        int ny;
        int nx;
        // The tile's row and column in the tileset are found exactly as in drawTileClipped.
        int ry = code / (img.getWidth() / w);
        int rx = code - ry * (img.getWidth() / w);
        if (this.isOnScreen(x, y, w, h))
        {
            nx = x - rx * w;
            ny = y - ry * h;
            // draws the tile one pixel column at a time in reverse order to mirror it
            for (int i = 0; i < w; ++i)
            {
                g.setClip(x + w - i - 1, y, 1, h);
                // Screen column x+w-1-i shows tile column i, because (x+w-i-1) - (nx+w-2i-1) =
                // rx*w + i. So i = 0 copies the tile's first column into its last cell, and a
                // 16-pixel tile costs 16 drawImage calls.
                g.drawImage(img, nx + w - i * 2 - 1, ny, Graphics.TOP | Graphics.LEFT);
            }
            // The clip is reset to the full screen only when the tile was drawn; an off-screen
            // tile leaves the caller's clip unchanged.
            g.setClip(0, 0, screenWidth, screenHeight + 37);
        }
    }

    /**
     * Draws an actor built from up to two parts of images[imageIndex]. In
     * actorLayout[type][index], [1] is a signed part number with offsets [2] and [3], and [4]
     * enables a second part from [5], [6] and [7] whenever it is not -1. Part p uses the four ints
     * at spriteRects[type][(|p| - 1) * 4], and a negative p draws it mirrored. The [4] part is
     * drawn first, so the [1] part overlaps it. Column [0] is not read here.
     */
    void drawActor(Graphics g, int type, int index, int x, int y, int imageIndex)
    {
        int screenX = 0;
        int screenY = 0;
        try
        {
            if (actorLayout[type][index][4] != -1)
            {
                int id = (Math.abs(actorLayout[type][index][5]) - 1) * 4;
                // Type 0, index 2 at (120, 80) with the camera at (0, 0): part 1 from [5] is rect
                // (0, 0, 39, 49), drawn plain at (101, 57); part -5 from [1] gives id 16, rect (0,
                // 49, 42, 12), drawn mirrored at (112, 80).
                screenX = x - actorLayout[type][index][6] - Viewport.cameraX;
                screenY = y - actorLayout[type][index][7] - Viewport.cameraY;
                if (actorLayout[type][index][5] > 0)
                {
                    this.drawPart(g, spriteRects[type][id + 0], spriteRects[type][id + 1], spriteRects[type][id + 2], spriteRects[type][id + 3], screenX, screenY, this.images[imageIndex]);
                }
                else
                {
                    this.drawPartFlipped(g, spriteRects[type][id + 0], spriteRects[type][id + 1], spriteRects[type][id + 2], spriteRects[type][id + 3], screenX, screenY, this.images[imageIndex]);
                }
            }
            // Part number 0 gives id -4, and a number above the rectangle count runs past the row;
            // both throw and are printed below, skipping the rest of the actor.
            int id = (Math.abs(actorLayout[type][index][1]) - 1) * 4;
            screenX = x - actorLayout[type][index][2] - Viewport.cameraX;
            screenY = y - actorLayout[type][index][3] - Viewport.cameraY;
            if (actorLayout[type][index][1] > 0)
            {
                this.drawPart(g, spriteRects[type][id + 0], spriteRects[type][id + 1], spriteRects[type][id + 2], spriteRects[type][id + 3], screenX, screenY, this.images[imageIndex]);
            }
            else
            {
                this.drawPartFlipped(g, spriteRects[type][id + 0], spriteRects[type][id + 1], spriteRects[type][id + 2], spriteRects[type][id + 3], screenX, screenY, this.images[imageIndex]);
            }
        }
        catch (Exception e)
        {
            System.out.println(new StringBuffer().append("paint_actor_err: ").append(e).toString());
        }
    }

    /**
     * Copies the source rectangle (x, y, w, h) of img to (destX, destY) by clipping to the
     * destination and offsetting the image. Source (39, 0) to destination (100, 50) draws img at (61, 50).
     */
    void drawPart(Graphics g, int x, int y, int w, int h, int destX, int destY, Image img)
    {
        g.setClip(destX, destY, w, h);
        g.clipRect(destX, destY, w, h);
        g.drawImage(img, destX - x, destY - y, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, screenWidth, screenHeight + 37);
        g.clipRect(0, 0, screenWidth, screenHeight + 37);
    }

    void drawPartFlipped(Graphics g, int x, int y, int w, int h, int destX, int destY, Image img)
    {
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        g.setClip(destX, destY, w, h);
        g.clipRect(destX, destY, w, h);
        // The whole image is flipped, so source column c lands at W - 1 - c from the image's left
        // edge, where W is the image width. Shifting by W - x - w lines the source rectangle up
        // with destX. For an image 110 wide and a rect with x = 39 and w = 41, the image is drawn
        // at destX - 30.
        dg.drawImage(img, (destX - (img.getWidth() - x - w)), (destY - y), Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
        g.setClip(0, 0, screenWidth, screenHeight + 37);
        g.clipRect(0, 0, screenWidth, screenHeight + 37);
    }
    /**
     * One flat row per actor type, read four ints at a time as x, y, w and h in the source image;
     * each row here holds six rectangles, so part numbers 1..6 are the valid ones.
     */
    static final int[][] spriteRects;
    /**
     * Indexed [type][index][column], with the eight columns drawActor reads; both types here have
     * eight layouts, and every layout enables the [4] part.
     */
    static final int[][][] actorLayout;

    static
    {
        spriteRects = new int[][]
        {
            {
                0, 0, 39, 49, 39, 0, 41, 23, 80, 0, 13, 44, 93, 0, 14, 40, 0, 49, 42, 12, 39, 22, 37, 27
            },
            {
                0, 0, 61, 50, 61, 0, 35, 37, 96, 0, 24, 42, 0, 50, 49, 26, 61, 37, 34, 37, 95, 42, 25, 38
            }
        };
        actorLayout = new int[][][]
        {
            {
                {2, 4, 7, 25, 1, 1, 19, 23},
                {2, 6, 10, 12, 1, 1, 19, 23},
                {2, -5, 8, 0, 1, 1, 19, 23},
                {2, 2, 8, 0, 1, 1, 19, 23},
                {2, 3, 7, 1, 1, 1, 19, 23},
                {2, -2, 33, 0, 1, 1, 19, 23},
                {2, 5, 35, 5, 1, 1, 19, 23},
                {2, -6, 28, 15, 1, 1, 19, 23}
            },
            {
                {1, 6, 13, 30, 1, 1, 31, 22},
                {1, 2, 13, 26, 1, 1, 31, 22},
                {1, -4, 16, 17, 1, 1, 31, 22},
                {1, 5, 13, 16, 1, 1, 31, 22},
                {1, 3, 10, 18, 1, 1, 31, 22},
                {1, -5, 23, 17, 1, 1, 31, 22},
                {1, 4, 35, 22, 1, 1, 31, 22},
                {1, -2, 22, 29, 1, 1, 31, 22}
            }
        };
    }
}
