/*
 * Holds the tile map and the view position as static state. tileAt looks up a tile by pixel,
 * focusOn centres the view and keeps it in bounds, and draw fills the visible tiles as coloured
 * blocks.
 */
package d2;

import javax.microedition.lcdui.Graphics;

/**
 * The level map in 16-pixel tiles and the view onto it. Tile values: 0 floor, 1 solid, the
 * waypoint numbers on waypoint tiles, 105 and above special tiles; -1 lies outside the map.
 */
public final class Camera {
    public static int tileWidth = 16;
    public static int tileHeight = 16;
    /** Tile values by row and column. */
    public static int[][] map;
    /** Top left corner of the view, in map pixels. */
    public static int x;
    public static int y;
    public static int viewWidth = 240;
    public static int viewHeight = 252;

    public static int tileAt(int px, int py) {
        // Negative values are refused first because integer division would turn -1 into column 0.
        // The width is taken from row 0, so all rows are assumed to be the same length.
        if (map == null || px < 0 || py < 0 || py / tileHeight >= map.length || px / tileWidth >= map[0].length) {
            return -1;
        }
        return map[py / tileHeight][px / tileWidth];
    }

    /** Centres the view on the point, kept inside the map. */
    public static void focusOn(int fx, int fy) {
        // Example with 30 columns (480 px) and a 240 px view: fx 460 gives 340, which is clamped
        // to 240. A map narrower than the view keeps x at 0.
        x = Math.max(0, Math.min(fx - viewWidth / 2, map[0].length * tileWidth - viewWidth));
        y = Math.max(0, Math.min(fy - viewHeight / 2, map.length * tileHeight - viewHeight));
    }

    /** Draws the tiles in view, each as a block of its kind's colour. */
    public static void draw(Graphics g) {
        g.setClip(0, 0, viewWidth, viewHeight);
        for (int r = y / tileHeight; r <= (y + viewHeight) / tileHeight && r < map.length; r++) {
            for (int c = x / tileWidth; c <= (x + viewWidth) / tileWidth && c < map[r].length; c++) {
                int t = map[r][c];
                g.setColor(t == 1 ? 0x505050 : t >= 105 ? 0x406080 : 0x3A5A2A);
                g.fillRect(c * tileWidth - x, r * tileHeight - y, tileWidth, tileHeight);
            }
        }
    }
}
