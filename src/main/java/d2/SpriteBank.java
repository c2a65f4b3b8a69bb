/*
 * Reads the image names and frame shorts of a sprite bank once, then loads images only when
 * needed. image(i) creates an image the first time it is asked for, and the group, frame and set
 * methods load or drop images by index. Dropping only nulls the slot, so any later draw through
 * image() loads it again. Actors read the sets array directly and reach images only through
 * image().
 */
package d2;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * The sprite bank read from one file: the names of its images, the images loaded so far, and the
 * sprite sets that actors draw. The file holds a short count and that many image names (UTF), then
 * a short count of sets; each set a short count of animations, each animation a short count of
 * frames, and each frame a short length and that many shorts: its duration in ticks, its piece
 * count and pieces (image, source x, y, width, height, offset x, y, transform), then its rectangle
 * count and rectangles (type, offset x, y, width, height).
 */
public final class SpriteBank {
    public String[] names;
    /**
     * Same length as names; a null entry means the image is not loaded yet or has been dropped.
     */
    public Image[] images;
    /** Frames by set, animation and frame, in the file's layout. */
    short[][][][] sets;

    /** With loadAll, every image is loaded at once; otherwise images load by group or on first draw. */
    public static SpriteBank load(String path, boolean loadAll) {
        SpriteBank bank = new SpriteBank();
        DataInputStream in = new DataInputStream(SpriteBank.class.getResourceAsStream(path));
        // An IOException is only printed, and the bank is returned with whatever was read before
        // it.
        try {
            bank.names = new String[in.readShort()];
            for (int i = 0; i < bank.names.length; i++) {
                bank.names[i] = in.readUTF();
            }
            bank.images = new Image[bank.names.length];
            bank.sets = new short[in.readShort()][][][];
            for (int s = 0; s < bank.sets.length; s++) {
                bank.sets[s] = new short[in.readShort()][][];
                for (int a = 0; a < bank.sets[s].length; a++) {
                    bank.sets[s][a] = new short[in.readShort()][];
                    for (int f = 0; f < bank.sets[s][a].length; f++) {
                        // Each frame stores its own length, so frames with different piece and
                        // rectangle counts need no padding.
                        short[] frame = bank.sets[s][a][f] = new short[in.readShort()];
                        for (int k = 0; k < frame.length; k++) {
                            frame[k] = in.readShort();
                        }
                    }
                }
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // loadAll is part of the loop condition, so without it no image is touched here.
        for (int i = 0; loadAll && i < bank.images.length; i++) {
            bank.image(i);
        }
        return bank;
    }

    /** The image at index i, loaded first when it is not. */
    public Image image(int i) {
        if (images[i] == null) {
            try {
                // Names are relative to the /sp/ resource folder. If loading fails, the slot stays
                // null and the next call tries again.
                images[i] = Image.createImage("/sp/" + names[i]);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return images[i];
    }

    public void loadGroup(int[] group) {
        for (int i = 0; i < group.length; i++) {
            image(group[i]);
        }
    }

    public void unloadGroup(int[] group) {
        for (int i = 0; i < group.length; i++) {
            // Only the reference is dropped. Actors still drawing these indexes reload them on
            // their next draw.
            images[group[i]] = null;
        }
    }

    public boolean isLoaded(int[] group) {
        for (int i = 0; i < group.length; i++) {
            // An empty group counts as loaded.
            if (images[group[i]] == null) {
                return false;
            }
        }
        return true;
    }

    public void loadFrames(short[] indexes) {
        for (int i = 0; i < indexes.length; i++) {
            image(indexes[i]);
        }
    }

    public void unloadFrame(short index) {
        images[index] = null;
    }

    public void unloadFrames(int[] indexes) {
        unloadGroup(indexes);
    }

    public void unloadGroupIndex(int index) {
        images[index] = null;
    }

    /** Loads, or with load false frees, every image that set draws. */
    void loadSet(int set, boolean load) {
        for (int a = 0; a < sets[set].length; a++) {
            for (int f = 0; f < sets[set][a].length; f++) {
                short[] frame = sets[set][a][f];
                for (int p = 0; p < frame[1]; p++) {
                    // A piece's first short is its image index. An index used by several sets is
                    // freed for all of them.
                    int index = frame[2 + p * 8];
                    if (load) {
                        image(index);
                    } else {
                        images[index] = null;
                    }
                }
            }
        }
    }
}
