/*
 * Creates one small monospace font at class load and derives a glyph width and line height from
 * it.
 */
package util;

import javax.microedition.lcdui.Font;

public final class FontMetrics {
    public static final Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final boolean hasLargeHeap = Runtime.getRuntime().totalMemory() / 1000L > 1048L;
    public static final int cjkCharWidth = font.stringWidth("聚");
    /**
     * Line height is the font height only when total heap exceeds 1,048,000 bytes; otherwise it
     * falls back to the sample glyph width.
     */
    public static final int lineHeight = hasLargeHeap ? font.getHeight() : font.stringWidth("聚");
}
