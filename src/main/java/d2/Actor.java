/*
 * Plays one animation of a sprite set from a SpriteBank's frame arrays and places the frame's
 * pieces and rectangles relative to posX and posY. open or setState picks the animation. update
 * advances it one tick per call and reports when it ends. drawAt and fetchRect read the current
 * frame's shorts. close sets anim to -1, and after that update, drawAt and fetchRect do nothing.
 * Images come through the bank, so release frees them for every actor that draws the same set.
 */
package d2;

import javax.microedition.lcdui.Graphics;

import util.GameMedia;

/**
 * One sprite instance of the bank: a sprite set, its current animation (the state) and frame, and
 * a position. Pieces and rectangles of a frame are placed relative to the position.
 */
public class Actor {
    /** Rectangles read by readRects, four ints (x, y, width, height) each. */
    public static int[] buttonRects = new int[40];
    public int posX;
    public int posY;
    private final SpriteBank bank;
    private final int set;
    /**
     * -1 means no animation is open.
     */
    private int anim = -1;
    private int frame;
    /**
     * Counts the ticks spent on the current frame and is compared with the frame's first short,
     * its duration.
     */
    private int tick;
    /**
     * Set once the last frame's time runs out, and cleared only by setState; setFrame leaves it as
     * it is.
     */
    private boolean ended;

    /** With loadFirst, every image the set draws is loaded now. */
    public Actor(SpriteBank bank, int set, boolean loadFirst) {
        this.bank = bank;
        this.set = set;
        if (loadFirst) {
            bank.loadSet(set, true);
        }
    }

    /** The sprite set id, which is also the kind of a creature. */
    public final int resolveKind() {
        return set;
    }

    public final void open(int anim, int x, int y, boolean loop) {
        moveTo(x, y);
        setState(anim);
    }

    /**
     * Advances one tick. True once the animation has reached its end: on every tick after that
     * when loop is false, and on the tick of each wrap when it is true.
     */
    public final boolean update(boolean loop) {
        if (anim < 0) {
            return false;
        }
        short[][] frames = bank.sets[set][anim];
        // A frame lasting 3 ticks advances on the third call: tick goes 1, 2, 3, and since 3 >= 3
        // it resets to 0.
        if (++tick >= frames[frame][0]) {
            tick = 0;
            if (frame < frames.length - 1) {
                frame++;
            } else {
                ended = true;
                if (loop) {
                    frame = 0;
                }
                return true;
            }
        }
        return ended && !loop;
    }

    public final void draw(Graphics g) {
        drawAt(g, 0, 0);
    }

    public final void drawAt(Graphics g, int dx, int dy) {
        if (anim < 0) {
            return;
        }
        short[] f = bank.sets[set][anim][frame];
        // Pieces start at index 2 and take eight shorts each: image, source x, y, width, height,
        // offset x, y, transform. k is the first index of the current piece.
        for (int p = 0, k = 2; p < f[1]; p++, k += 8) {
            GameMedia.drawImageRegion(g, bank.image(f[k]), posX + dx + f[k + 5], posY + dy + f[k + 6], f[k + 1], f[k + 2], f[k + 3], f[k + 4], f[k + 7]);
        }
    }

    /** Starts animation anim from its first frame. */
    public final void setState(int anim) {
        this.anim = anim;
        frame = 0;
        tick = 0;
        ended = false;
    }

    public final int getState() {
        return anim;
    }

    /** Jumps to frame index within the current animation. */
    public final void setFrame(int index) {
        frame = index;
        tick = 0;
    }

    /** Rectangles of one type in the current frame; see fetchRect. */
    public final int readRects(int[] out, int type) {
        return fetchRect(out, type, anim, frame);
    }

    /**
     * Writes the rectangles of one type in the given animation and frame, placed at the position,
     * four ints each, and returns how many there are.
     */
    public final int fetchRect(int[] out, int type, int anim, int frame) {
        if (anim < 0) {
            return 0;
        }
        short[] f = bank.sets[set][anim][frame];
        int n = 0;
        // Rectangles follow the pieces. Their count sits at 2 + pieces * 8, and each rectangle
        // takes five shorts after it. With two pieces the count is at index 18 and the first
        // rectangle starts at 19.
        for (int r = 0, k = 3 + f[1] * 8; r < f[2 + f[1] * 8]; r++, k += 5) {
            if (f[k] == type) {
                // out must hold four ints for each matching rectangle; buttonRects has room for
                // ten.
                out[n * 4] = posX + f[k + 1];
                out[n * 4 + 1] = posY + f[k + 2];
                out[n * 4 + 2] = f[k + 3];
                out[n * 4 + 3] = f[k + 4];
                n++;
            }
        }
        return n;
    }

    public final void moveTo(int x, int y) {
        posX = x;
        posY = y;
    }

    /** Stops the animation; nothing is drawn until the next open or setState. */
    public final void close() {
        anim = -1;
    }

    /** Closes and frees the images of the set. */
    public final void release() {
        close();
        bank.loadSet(set, false);
    }
}
