/*
 * Generates placeholder game resources from code alone, each into a path under the output folder
 * given on the command line. main sets out first, because write() and file() resolve every path
 * against it, and then runs the writers in a fixed order; write() takes a whole byte array, while
 * file() hands back a stream that the caller fills and closes. Sprite sets are built as Frame
 * objects that flatten their pieces and rects into shorts, and game tables go through table() with
 * a chosen cell width. Scripts keep one buffer for the header and another for the sequences. Every
 * image is a single-colour PNG from png(), and tile numbers, actor kinds and texts are kept
 * consistent across the scripts, the maps and the tables.
 */
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Writes every data resource of the game into the folder given as the only argument:
 * ks.bin and sp/*.png (sprite bank), dat/data.dat (tables, maps, texts), info.dat and img/*.dat
 * (packed images), logo/*.png, jp*.png, sounds/*, res/sin.bin. Art is one plain colour per image
 * and music is silent. Run: java tools/GenData.java OUTDIR
 */
public class GenData {
    /**
     * Root folder for every output path; main sets it before any writer runs, since write() and
     * file() resolve against it.
     */
    static Path out;

    public static void main(String[] args) throws IOException {
        // The folder argument is required: with no argument, args[0] throws before anything is
        // written.
        out = Paths.get(args[0]);
        spriteBank();
        gameData();
        packedImages();
        for (int i = 0; i < 5; i++) {
            // Five 144x80 images, jp0 to jp4, coloured hue(1), hue(4), hue(7), hue(10) and
            // hue(13).
            write("jp" + i + ".png", png(144, 80, hue(i * 3 + 1)));
        }
        write("logo/logo2.png", png(240, 64, 0x3060C0));
        write("logo/logo1.png", png(240, 64, 0x000080)); // blue channel = alpha: half transparent
        byte[] midi = silentMidi();
        for (String name : new String[]{"0.dot", "1.mid", "2.mid", "3.mid"}) {
            write("sounds/" + name, midi);
        }
        DataOutputStream sin = file("res/sin.bin");
        for (int deg = 0; deg < 360; deg++) {
            // Sine in 16.16 fixed point, one int per whole degree: 30 degrees gives round(0.5 *
            // 65536) = 32768, 90 gives 65536 and 270 gives -65536.
            sin.writeInt((int) Math.round(Math.sin(Math.toRadians(deg)) * 65536));
        }
        sin.close();
        scripts();
    }

    /**
     * The trigger scripts in ScriptManager's format: /res/script/script.bin (strings, the three
     * format groups, no sections, the triggers) and the combined sequences file te_all.bin.
     * Trigger events (formats0): 0 a level starts, 1 the player enters a special tile. Conditions
     * (formats1): 0 the level is, 1 minions killed at least. Commands (formats2): 0 message, 1 lock
     * controls, 2 take input, 3 wait ticks, 4 place an actor (kind, column, row, path variant).
     */
    static void scripts() throws IOException {
        // Message commands pick a string by index, so command {0, 3} shows strings[3].
        String[] strings = {"欢迎来到教学关！", "方向键或2、4、6、8移动", "5或中间键攻击，敌兵来了！", "左软键菜单，右软键商店",
            "击败了敌兵，干得好！", "*、0、#发动技能，3回城", "摧毁右方的敌人基地即可过关", "你已是老兵了"};
        // Each trigger: enabled, its events {event, value}, its conditions {condition, value}, its
        // sequences, each {conditions..., -1, commands...} with a clause as {index, values...}.
        int[][][][] triggers = {
            {{{1}}, {{0, 0}}, {{0, 0}}, {{-1}, {1, 1}, {0, 0}, {0, 1}, {0, 3}, {1, 0}}},
            {{{1}}, {{1, 105}}, {}, {{-1}, {0, 2}, {4, 36, 14, 16, 0}}},
            {{{1}}, {{1, 106}}, {}, {{1, 1}, {-1}, {0, 4}}, {{-1}, {0, 5}, {0, 6}}},
            {{{1}}, {{1, 107}}, {{1, 99}}, {{-1}, {0, 7}}},
        };
        // The header is built in memory so that the per-trigger sequence lengths, known only after
        // every trigger is encoded, can be appended at its end.
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(head);
        d.writeShort(0);
        d.writeShort(strings.length);
        for (String s : strings) d.writeUTF(s);
        // Each format has one zero byte per int value its clause carries, and clauses() writes no
        // count for those values, so these lengths must match the trigger data. Command 4 carries
        // four values (kind, column, row, variant), as in {4, 36, 14, 16, 0}; every other event,
        // condition and command carries one.
        int[][][] formats = {{{0}, {0}}, {{0}, {0}}, {{0}, {0}, {0}, {0}, {0, 0, 0, 0}}};
        for (int[][] group : formats) {
            d.writeShort(group.length);
            for (int[] f : group) {
                d.writeShort(f.length);
                for (int b : f) d.writeByte(b);
            }
        }
        d.writeShort(0);
        d.writeBoolean(false);
        d.writeShort(triggers.length);
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        int[] lengths = new int[triggers.length];
        for (int t = 0; t < triggers.length; t++) {
            // Index 0 holds the enabled flag, 1 the events and 2 the conditions; trigger 1
            // therefore fires when the player enters tile 105, which levelMap places on level 0 at
            // row 20, column 8.
            d.writeBoolean(triggers[t][0][0][0] != 0);
            clauses(d, triggers[t][1]);
            clauses(d, triggers[t][2]);
            // Each trigger's sequences go to their own buffer so the block can be measured; the
            // blocks are stored back to back in te_all.bin, so lengths[] is the only way to cut
            // them apart again.
            ByteArrayOutputStream one = new ByteArrayOutputStream();
            DataOutputStream s = new DataOutputStream(one);
            // Every entry past index 2 is a sequence: trigger 2 has 5 entries, so it has 2
            // sequences.
            s.writeShort(triggers[t].length - 3);
            for (int q = 3; q < triggers[t].length; q++) {
                int[][] seq = triggers[t][q];
                // Every sequence needs its -1 marker, or this scan runs past the end; {{1, 1},
                // {-1}, {0, 4}} splits at 1 into conditions {{1, 1}} and commands {{0, 4}}.
                int split = 0;
                while (seq[split][0] != -1) split++;
                clauses(s, Arrays.copyOfRange(seq, 0, split));
                clauses(s, Arrays.copyOfRange(seq, split + 1, seq.length));
            }
            lengths[t] = one.size();
            all.write(one.toByteArray());
        }
        // One int byte length per trigger, in trigger order, written after all the triggers.
        for (int len : lengths) d.writeInt(len);
        write("res/script/script.bin", head.toByteArray());
        write("res/script/te_all.bin", all.toByteArray());
    }

    /** A clause list: a short count, then each clause's short index and its int values. */
    static void clauses(DataOutputStream d, int[][] list) throws IOException {
        // The number of values in each clause is not written, so the reader must take it from the
        // matching format. An empty list, such as the conditions of trigger 1, writes only a zero
        // count.
        d.writeShort(list.length);
        for (int[] c : list) {
            d.writeShort(c[0]);
            for (int i = 1; i < c.length; i++) d.writeInt(c[i]);
        }
    }

    // ---------------------------------------------------------------- files and images

    static void write(String name, byte[] data) throws IOException {
        // Missing folders are created first, and an existing file is replaced whole.
        Path p = out.resolve(name);
        Files.createDirectories(p.getParent());
        Files.write(p, data);
    }

    /**
     * The stream is unbuffered and left open: the caller writes into it and must close it.
     */
    static DataOutputStream file(String name) throws IOException {
        Path p = out.resolve(name);
        Files.createDirectories(p.getParent());
        return new DataOutputStream(Files.newOutputStream(p));
    }

    static byte[] png(int w, int h, int rgb) throws IOException {
        // TYPE_INT_RGB has no alpha, so every pixel gets the one opaque colour given and the top
        // byte of rgb is dropped.
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int[] row = new int[w];
        Arrays.fill(row, rgb);
        for (int y = 0; y < h; y++) {
            img.setRGB(0, y, w, 1, row, 0, w);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bytes);
        return bytes.toByteArray();
    }

    /** A bright colour spread round the colour wheel. */
    static int hue(int i) {
        // Steps of 0.618 of a turn keep neighbouring indices far apart on the wheel: i = 1 gives
        // hue 0.618 and i = 2 gives 0.236. The mask drops the alpha byte that HSBtoRGB sets.
        return Color.HSBtoRGB(i * 0.618f % 1f, 0.65f, 0.9f) & 0xFFFFFF;
    }

    /** Standard MIDI file, format 0, one track, 96 ticks a beat, holding only end-of-track after 4 beats. */
    static byte[] silentMidi() throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        o.writeBytes("MThd");
        // The header chunk has length 6 and holds format 0, one track and 96 ticks per quarter
        // note.
        o.writeInt(6);
        o.writeShort(0);
        o.writeShort(1);
        o.writeShort(96);
        o.writeBytes("MTrk");
        // The track length 5 counts the two delta bytes and the three-byte end-of-track event. The
        // delta 0x83 0x00 is variable length: 3 * 128 + 0 = 384 ticks, which is four beats of 96.
        o.writeInt(5);
        o.write(new byte[]{(byte) 0x83, 0x00, (byte) 0xFF, 0x2F, 0x00}); // delta 384, end of track
        return b.toByteArray();
    }

    /**
     * GraphicsHelper.loadImage's images: info.dat holds the 16 leading and 12 trailing bytes every
     * PNG shares; img/iN.dat holds the PNG size, its bytes 32..size-12, then its bytes 16..31.
     */
    static void packedImages() throws IOException {
        int[][] images = { // number, width, height, colour
            {0, 209, 27, 0x30C030}, {6, 70, 11, 0xFFFFFF}, {14, 96, 40, 0xA0C0FF}, {21, 240, 320, 0x081830},
            {22, 57, 35, 0x607890}, {23, 20, 5, 0x00FF00}, {26, 31, 45, 0xFFC000}};
        // info is rebuilt for every image and ends up holding the last one's bytes. That serves
        // all images because these 28 bytes are the same in every PNG: the 8-byte signature, the
        // IHDR length and type, and the empty IEND chunk.
        byte[] info = null;
        for (int[] im : images) {
            byte[] p = png(im[1], im[2], im[3]);
            info = new byte[28];
            System.arraycopy(p, 0, info, 0, 16);
            System.arraycopy(p, p.length - 12, info, 16, 12);
            DataOutputStream o = file("img/i" + im[0] + ".dat");
            // After its 4-byte size, the file holds size - 44 bytes from offset 32, then 16 bytes
            // from offset 16; together with the 28 bytes in info that restores every byte, e.g. 28
            // + 956 + 16 = 1000 for a 1000-byte PNG.
            o.writeInt(p.length);
            o.write(p, 32, p.length - 44);
            o.write(p, 16, 16);
            o.close();
        }
        write("info.dat", info);
    }

    // ---------------------------------------------------------------- sprite bank

    /** One frame: its duration, pieces (image, src x, y, w, h, x, y, 0) and rects (type, x, y, w, h). */
    static class Frame {
        final int duration;
        /**
         * The screen point the actor is opened at. part() and rect() subtract it when they are
         * called, so at() must come before them, and changing it later moves nothing already
         * added. Left at (0, 0), coordinates are relative to the actor's position.
         */
        int originX, originY;
        final List<int[]> pieces = new ArrayList<>();
        final List<int[]> rects = new ArrayList<>();

        Frame(int duration) {
            this.duration = duration;
        }

        /** Later coordinates are given on screen, for an actor opened at (x, y). */
        Frame at(int x, int y) {
            originX = x;
            originY = y;
            return this;
        }

        Frame part(int image, int sx, int sy, int w, int h, int x, int y) {
            // The eighth value is always 0. For example, in set 3, opened at (120, 160), img(3, 0,
            // 64) stores the piece at offset (-120, -96).
            pieces.add(new int[]{image, sx, sy, w, h, x - originX, y - originY, 0});
            return this;
        }

        Frame img(int image, int x, int y) {
            // Draws the whole image, with its size taken from SIZE.
            return part(image, 0, 0, SIZE[image][0], SIZE[image][1], x, y);
        }

        Frame rect(int type, int x, int y, int w, int h) {
            rects.add(new int[]{type, x - originX, y - originY, w, h});
            return this;
        }

        Frame rect(int type, int[] r) {
            return rect(type, r[0], r[1], r[2], r[3]);
        }

        short[] data() {
            // The layout is duration, piece count, 8 shorts per piece, rect count, then 5 shorts
            // per rect; the frame of menu state 0, with one piece and two rects, makes 3 + 8 + 10
            // = 21 shorts. Values are cast to short with no range check.
            short[] d = new short[3 + pieces.size() * 8 + rects.size() * 5];
            int k = 0;
            d[k++] = (short) duration;
            d[k++] = (short) pieces.size();
            for (int[] p : pieces) for (int v : p) d[k++] = (short) v;
            d[k++] = (short) rects.size();
            for (int[] r : rects) for (int v : r) d[k++] = (short) v;
            return d;
        }
    }

    /**
     * creature() and item() also use the set number s as an image number, so SETS must not exceed
     * IMAGES.
     */
    static final int IMAGES = 49, SETS = 49;
    static final int[][] SIZE = new int[IMAGES][];
    static final int[] COLOUR = new int[IMAGES];

    static {
        // Width, height, colour of images 0..8. Image 4 (text back) is 576 high: set 4 anim 0 shows
        // its top 256 rows under the menus (screen y 64..320), anim 1 all of it from screen y 0, so
        // the intro and ending, which shift it up by up to 256 px, stay covered.
        int[][] ui = {
            {160, 60, 0xC03030}, {120, 20, 0x404040}, {200, 80, 0xE0A020}, {240, 256, 0x1C2A48}, {240, 576, 0x101828},
            {200, 120, 0x2E6A3A}, {52, 52, 0xFFD040}, {160, 20, 0x3C8CE0}, {12, 12, 0xFF3030}};
        for (int i = 0; i < IMAGES; i++) {
            // Images 0..8 take their sizes from the ui table; later ones are 16x24 for towers,
            // 32x32 for bases and 16x16 otherwise, matching the half sizes that creature() uses.
            SIZE[i] = i < ui.length ? new int[]{ui[i][0], ui[i][1]} : tower(i) ? new int[]{16, 24} : base(i) ? new int[]{32, 32} : new int[]{16, 16};
            COLOUR[i] = i < ui.length ? ui[i][2] : hue(i);
        }
        COLOUR[44] = 0x00E0FF; // the player
        COLOUR[38] = 0xF0F0F0; // meteor of the logo, also minion kind 38
    }

    static boolean tower(int k) {
        // Player towers are 10..12 and enemy towers 19..21, as named in gameData's stat tables.
        return k >= 10 && k <= 12 || k >= 19 && k <= 21;
    }

    static boolean base(int k) {
        // Player bases are 22..25 and the enemy base is 26.
        return k >= 22 && k <= 26;
    }

    /**
     * Sets with these numbers get the 24 animations from creature(); 36..42 are minions and
     * heroes, and 44 is the player.
     */
    static final int[] CREATURES = {10, 11, 12, 19, 20, 21, 22, 23, 24, 25, 26, 36, 37, 38, 39, 40, 41, 42, 44};

    static boolean isCreature(int s) {
        return Arrays.stream(CREATURES).anyMatch(k -> k == s);
    }

    static String imageName(int i) {
        // The same name is stored in ks.bin and used for the PNG under sp/, so the two always
        // agree.
        return i == 5 ? "shijieditu.png" : i == 38 ? "liuxing.png" : "s" + i + ".png";
    }

    static void spriteBank() throws IOException {
        List<List<List<Frame>>> sets = new ArrayList<>();
        for (int s = 0; s < SETS; s++) {
            // Sets 0..6 are screens, with set 0 a single empty frame. Every other set that is not
            // a creature gets two animations from item(), each with two frames of 3 ticks.
            sets.add(s == 0 ? List.of(List.of(new Frame(1)))
                : s == 1 ? List.of(splash())
                : s == 2 ? List.of(logo())
                : s == 3 ? menus()
                : s == 4 ? List.of(List.of(new Frame(1).at(120, 160).part(4, 0, 0, 240, 256, 0, 64)),
                                   List.of(new Frame(1).at(120, 160).part(4, 0, 0, 240, 576, 0, 0)))
                : s == 5 ? worldMap()
                : s == 6 ? highlight()
                : isCreature(s) ? creature(s)
                : List.of(List.of(item(s, 3), item(s, 3)), List.of(item(s, 3), item(s, 3))));
        }
        DataOutputStream o = file("ks.bin");
        // ks.bin holds a short image count and the UTF names, then a short set count; each set
        // gives its animation count, each animation its frame count, and each frame its short
        // length followed by its shorts.
        o.writeShort(IMAGES);
        for (int i = 0; i < IMAGES; i++) {
            o.writeUTF(imageName(i));
            write("sp/" + imageName(i), png(SIZE[i][0], SIZE[i][1], COLOUR[i]));
        }
        o.writeShort(sets.size());
        for (List<List<Frame>> set : sets) {
            o.writeShort(set.size());
            for (List<Frame> anim : set) {
                o.writeShort(anim.size());
                for (Frame f : anim) {
                    short[] d = f.data();
                    o.writeShort(d.length);
                    for (short v : d) o.writeShort(v);
                }
            }
        }
        o.close();
    }

    /** Set 1: image 0 centred, image 1 below it growing from the left; 12 frames of 2 ticks. */
    static List<Frame> splash() {
        List<Frame> a = new ArrayList<>();
        for (int f = 0; f < 12; f++) {
            // The bar width is 10 * (f + 1): 10 px on frame 0 and 120 on frame 11, the full width
            // of image 1. Image 0, 160 wide at x 40, sits centred on the 240-wide screen.
            a.add(new Frame(2).at(120, 160).img(0, 40, 120).part(1, 0, 0, 10 * (f + 1), 20, 60, 190));
        }
        return a;
    }

    /** Set 2: image 2 in the upper half and the meteor (image 38) crossing it; 8 looping frames. */
    static List<Frame> logo() {
        List<Frame> a = new ArrayList<>();
        for (int f = 0; f < 8; f++) {
            // The meteor moves 26 px right and 8 px down each frame, from (10, 10) on frame 0 to
            // (192, 66) on frame 7.
            a.add(new Frame(2).at(120, 160).img(2, 20, 40).img(38, 10 + 26 * f, 10 + 8 * f));
        }
        return a;
    }

    // Menu layout on screen (x, y, w, h). Set 3 is opened at the screen centre (120, 160).
    static final int[] TAB_L = {0, 296, 57, 24}, TAB_R = {183, 296, 57, 24};
    /**
     * All of these are screen coordinates; Frame.rect subtracts the origin of set 3.
     */
    static final int[] HINT = {20, 252, 200, 40}, GRID_NAME = {20, 234, 200, 16};
    static final int[] TEXT_AREA = {18, 70, 204, 200};
    static final int[] DETAIL_LABEL = {60, 68, 120, 16}, MAP_WINDOW = {20, 90, 200, 120}, DETAIL_TEXT = {20, 214, 200, 36};
    static final int[] SLOT_MSG = {20, 200, 200, 16};

    /**
     * Set 3: one animation per menu state 0..41; every frame has the panel and both soft-key tabs.
     * State 0 (title) runs 10 frames of 2 ticks; every other state is one frame of 1 tick, so
     * Actor.update(false) reports its end on every tick (one-tick steps and waiting states alike).
     */
    static List<List<Frame>> menus() {
        List<List<Frame>> set = new ArrayList<>();
        for (int s = 0; s <= 41; s++) {
            List<Frame> a = new ArrayList<>();
            for (int f = 0; f < (s == 0 ? 10 : 1); f++) {
                a.add(menuFrame(s, s == 0 ? 2 : 1));
            }
            set.add(a);
        }
        return set;
    }

    static Frame menuFrame(int s, int duration) {
        // Every state draws image 3 over y 64..320, all of its 256 rows, plus the two 57x24 tabs
        // in the bottom corners; TAB_R starts at x 183 = 240 - 57.
        Frame f = new Frame(duration).at(120, 160).img(3, 0, 64).rect(1, TAB_L).rect(1, TAB_R);
        if (s >= 4 && s <= 10) { // main menu, item s-4 highlighted
            // Items are 26 px apart: s = 4 is at y 90 and s = 10 at y 246.
            f.img(7, 40, 90 + 26 * (s - 4));
        } else if (s >= 33 && s <= 36) { // in-play menu, item s-33 highlighted
            // Items are 30 px apart: s = 33 is at y 110 and s = 36 at y 200.
            f.img(7, 40, 110 + 30 * (s - 33));
        } else if (s >= 24 && s <= 27) { // level detail, choice s-24 highlighted
            // 48-wide cells 56 px apart, at x 12, 68, 124 and 180 for s = 24..27.
            f.part(7, 0, 0, 48, 20, 12 + 56 * (s - 24), 262);
            f.rect(0, DETAIL_LABEL).rect(5, MAP_WINDOW).rect(6, DETAIL_TEXT);
        } else if (s == 11) {
            f.rect(4, HINT).rect(6, HINT);
        } else if (s == 12) { // arms grid: 3x3 cells, name label, hint text
            for (int i = 0; i < 9; i++) {
                // Cell i sits in column i % 3 and row i / 3, at x 40, 96, 152 and y 70, 126, 182,
                // which leaves 8 px between the 48-px cells.
                f.rect(4, 40 + 56 * (i % 3), 70 + 56 * (i / 3), 48, 48);
            }
            f.rect(5, GRID_NAME).rect(6, HINT);
        } else if (s == 15) { // options: value box and label
            f.rect(4, 100, 150, 40, 20).rect(6, 20, 120, 200, 16);
        } else if (s == 17) {
            f.rect(4, TEXT_AREA);
        } else if (s == 21) { // results: eight numbers and the bonus icon box
            for (int i = 0; i < 8; i++) {
                // The rows run from y 76 to 76 + 22 * 7 = 230.
                f.rect(4, 140, 76 + 22 * i, 60, 16);
            }
            f.rect(5, 100, 256, 40, 20);
        } else if (s == 30 || s == 40) { // two slot rows and a message line
            f.rect(4, 40, 120, 160, 24).rect(4, 40, 156, 160, 24).rect(5, SLOT_MSG);
        }
        return f;
    }

    /** Centre of the world map marker of level k (inside MAP_WINDOW). */
    static int[] marker(int k) {
        // Markers step 21 px right and alternate between two rows: level 0 is at (34, 124), level
        // 1 at (55, 176) and level 8 at (202, 124), all inside MAP_WINDOW (x 20..220, y 90..210).
        return new int[]{34 + 21 * k, k % 2 == 0 ? 124 : 176};
    }

    /** Set 5: animation k shows the map with markers on levels 0..k; each has the 9 level rects. */
    static List<List<Frame>> worldMap() {
        List<List<Frame>> set = new ArrayList<>();
        for (int k = 0; k < 9; k++) {
            Frame f = new Frame(1).at(120, 160).img(5, MAP_WINDOW[0], MAP_WINDOW[1]);
            for (int j = 0; j <= k; j++) {
                // Image 8 is 12x12, so subtracting 6 centres it on the marker.
                f.img(8, marker(j)[0] - 6, marker(j)[1] - 6);
            }
            for (int j = 0; j < 9; j++) {
                // All nine 16x16 rects are present whatever k is; only the drawn markers grow with
                // k.
                f.rect(4, marker(j)[0] - 8, marker(j)[1] - 8, 16, 16);
            }
            set.add(List.of(f));
        }
        return set;
    }

    /** Set 6: a square outline of image 6 round the position: 0 appears, 1 and 2 pulse. */
    static List<List<Frame>> highlight() {
        // Animation 0 grows through 40, 46 and 52 px; animations 1 and 2 alternate between 52 and
        // 48.
        return List.of(List.of(square(40, 2), square(46, 2), square(52, 2)),
                       List.of(square(52, 3), square(48, 3)),
                       List.of(square(52, 3), square(48, 3)));
    }

    static Frame square(int size, int duration) {
        // The outline is four 3-px strips cut from image 6, which is 52x52, so size must stay at
        // most 52. It spans -h..h, e.g. -20..20 for size 40. There is no at() call, so the offsets
        // are relative to the position.
        int h = size / 2;
        return new Frame(duration).part(6, 0, 0, size, 3, -h, -h).part(6, 0, 0, size, 3, -h, h - 3)
                                  .part(6, 0, 0, 3, size, -h, -h).part(6, 0, 0, 3, size, h - 3, -h);
    }

    /**
     * Any other set (effects: anim 0 touches what it overlaps, anim 1 lasts a while): image s
     * centred, body and contact rects 16x16, 2 frames of 3 ticks.
     */
    static Frame item(int s, int duration) {
        // A 16x16 image gets offset (-8, -8); rects 0 and 2 share the same 16x16 box.
        return new Frame(duration).img(s, -SIZE[s][0] / 2, -SIZE[s][1] / 2).rect(0, -8, -8, 16, 16).rect(2, -8, -8, 16, 16);
    }

    static final int[][] STEP = {{0, -1}, {-1, 0}, {0, 1}, {1, 0}}; // north, west, south, east
    /** Frames and ticks per frame of animation groups: facing, move, attack, second attack, wind-up, charge. */
    static final int[][] TIMING = {{1, 4}, {2, 2}, {3, 2}, {3, 2}, {2, 3}, {1, 12}};

    /**
     * A creature kind: 24 animations, group a/4 facing a%4. Position = centre; every frame has
     * body (0), collision (1) and layer-2 (6) rects; the middle attack frame has its reach in
     * front (type 2, or 4 for the second attack). Towers keep their range (2) and muzzle (4) in
     * animations 0..3 and draw folded when dormant (0); kinds 41 and 42 have a muzzle (4) everywhere.
     */
    static List<List<Frame>> creature(int k) {
        // Half the body size: 16 for the 32x32 bases, 8 otherwise.
        int h = base(k) ? 16 : 8;
        List<List<Frame>> set = new ArrayList<>();
        for (int a = 0; a < 24; a++) {
            // Animation a is group a / 4, facing a % 4 in STEP order: a = 9 is the attack group
            // facing west, with 3 frames of 2 ticks.
            int g = a / 4, d = a % 4;
            List<Frame> anim = new ArrayList<>();
            for (int n = 0; n < TIMING[g][0]; n++) {
                Frame f = new Frame(TIMING[g][1]);
                // A dormant tower draws only the top 12 rows of its image, placed at (-8, -4).
                if (tower(k) && a == 0) {
                    f.part(k, 0, 0, 16, 12, -8, -4);
                } else {
                    // Towers place their 24-px image from -16 to +8; other creatures are centred,
                    // and frame 1 of the move group is raised by 1 px.
                    f.img(k, -SIZE[k][0] / 2, tower(k) ? -16 : -SIZE[k][1] / 2 - (g == 1 ? n : 0));
                }
                f.rect(0, -h, -h, 2 * h, 2 * h).rect(1, -h, -h, 2 * h, 2 * h).rect(6, -h, -h, 2 * h, 2 * h);
                if (k == 41 || k == 42) {
                    f.rect(4, -2, -2, 4, 4);
                }
                if (tower(k) && a < 4) {
                    // The 144-px range square reaches 72 px each way, the range column of tower
                    // stat tables 5 and 8.
                    f.rect(2, -72, -72, 144, 144).rect(4, -2, -14, 4, 4);
                }
                if ((g == 2 || g == 3) && n == 1) {
                    // The reach box starts h + 8 from the centre in the facing direction: for h =
                    // 8 facing east it spans x 8..24, touching the right edge of the body at 8. An
                    // 8x8 piece of the creature's image is drawn in its middle.
                    int x = -8 + STEP[d][0] * (h + 8), y = -8 + STEP[d][1] * (h + 8);
                    f.rect(g == 2 ? 2 : 4, x, y, 16, 16).part(k, 0, 0, 8, 8, x + 4, y + 4);
                }
                anim.add(f);
            }
            set.add(anim);
        }
        return set;
    }

    // ---------------------------------------------------------------- data.dat

    static final int LEVELS = 9, ROWS = 34, COLS = 70;
    static final int[] LEVEL_ORDER = {0, 0, 1, 2, 0, 1, 2, 1, 2}; // as GameWorld.levelOrder
    /** Waypoints 2..6 (path variant 0, middle row) and 7..11 (variant 1, upper route), as (col, row). */
    static final int[][] PATH0 = {{60, 16}, {48, 16}, {36, 16}, {24, 16}, {10, 16}};
    /**
     * levelMap stores these waypoints as tiles 2..6 and 7..11, and the lastWaypoint rows {6, 11}
     * in gameData name the final tile of each variant. placements() puts the wave minions on the
     * first waypoint of each route.
     */
    static final int[][] PATH1 = {{60, 6}, {48, 6}, {36, 6}, {24, 6}, {12, 16}};
    /** Obstacle blocks (col, row, width, height), shifted sideways per level. */
    static final int[][] BLOCKS = {{18, 10, 3, 3}, {34, 11, 4, 2}, {48, 9, 2, 4}, {22, 21, 3, 4}, {40, 24, 5, 2},
                                   {30, 28, 2, 3}, {52, 20, 3, 3}, {16, 2, 4, 2}, {42, 2, 3, 2}};

    static int[][] levelMap(int level) {
        int[][] m = new int[ROWS][COLS];
        for (int r = 0; r < ROWS; r++) {
            for (int c = 0; c < COLS; c++) {
                // A ring of 1 tiles runs all round the 70x34 map.
                m[r][c] = r == 0 || c == 0 || r == ROWS - 1 || c == COLS - 1 ? 1 : 0;
            }
        }
        // The shift runs from -4 to 4: level 0 gives -4, level 1 gives 1, level 2 gives -3 and
        // level 8 gives 0. Even at ±4, every block stays between columns 12 and 58, inside the
        // border, and none covers rows 6 or 16 or the tutorial tiles.
        int shift = level * 5 % 9 - 4;
        for (int[] b : BLOCKS) {
            for (int r = b[1]; r < b[1] + b[3]; r++) {
                for (int c = b[0] + shift; c < b[0] + shift + b[2]; c++) {
                    m[r][c] = 1;
                }
            }
        }
        for (int i = 0; i < 5; i++) {
            // Waypoints are written after the blocks, so they win any overlap.
            m[PATH0[i][1]][PATH0[i][0]] = 2 + i;
            m[PATH1[i][1]][PATH1[i][0]] = 7 + i;
        }
        if (level == 0) { // tutorial tiles for the scripts
            // Tiles 105..107 are the ones the tutorial triggers in scripts() react to.
            m[20][8] = 105;
            m[20][10] = 106;
            m[20][12] = 107;
        }
        return m;
    }

    /** Actor placements {level, kind, col, row, path variant}. */
    static int[][] placements() {
        List<int[]> p = new ArrayList<>();
        for (int l = 0; l < LEVELS; l++) {
            int v = LEVEL_ORDER[l];
            // Each level gets its own base 22 + v and towers 10 + v on the left, the enemy base 26
            // and towers 19 + v on the right, then the two wave minions; level 0 (v = 0) gets
            // kinds 22, 10, 10, 26, 19, 19, 36 and 37.
            p.add(new int[]{l, 22 + v, 3, 16, 0});
            p.add(new int[]{l, 10 + v, 8, 13, 0});
            p.add(new int[]{l, 10 + v, 8, 19, 0});
            p.add(new int[]{l, 26, 66, 16, 0});
            p.add(new int[]{l, 19 + v, 61, 13, 0});
            p.add(new int[]{l, 19 + v, 61, 19, 0});
            p.add(new int[]{l, v == 2 ? 39 : 36, PATH0[0][0], PATH0[0][1], 0}); // wave minions
            p.add(new int[]{l, v == 2 ? 38 : 37, PATH1[0][0], PATH1[0][1], 1});
            // Heroes appear from level 2 on: level 2 (v = 1) gets 40 at (56, 16) and 42 at (56,
            // 8).
            int[] heroes = l < 2 ? new int[0] : v == 0 ? new int[]{41} : v == 1 ? new int[]{40, 42} : new int[]{42};
            for (int i = 0; i < heroes.length; i++) {
                p.add(new int[]{l, heroes[i], 56, i == 0 ? 16 : 8, 0});
            }
        }
        // The 82 rows of 5 values each are written as single bytes by gameData, so every value
        // must fit in a byte; the largest is column 66.
        return p.toArray(new int[0][]);
    }

    /** n rows of {health, damage, range}, growing by the given steps. */
    static int[][] stats(int n, int hp, int hpStep, int dmg, int dmgStep, int range) {
        int[][] t = new int[n][];
        for (int i = 0; i < n; i++) {
            // Row i stands for level or stage i, so stats(10, 300, 60, 30, 6, 16) ends with {840,
            // 84, 16}.
            t[i] = new int[]{hp + hpStep * i, dmg + dmgStep * i, range};
        }
        return t;
    }

    static void table(DataOutputStream o, int[][] t, int bytes) throws IOException {
        // The two header bytes are the row count and the column count of row 0, so every row must
        // be as long as row 0, and an empty table throws. When bytes is 1 or 2, values keep only
        // their low 8 or 16 bits.
        o.writeByte(t.length);
        o.writeByte(t[0].length);
        for (int[] row : t) {
            for (int v : row) {
                if (bytes == 1) o.writeByte(v);
                else if (bytes == 2) o.writeShort(v);
                else o.writeInt(v);
            }
        }
    }

    static void gameData() throws IOException {
        DataOutputStream o = file("dat/data.dat");
        // 27 names, i0 to i26, each written as modified UTF-8 after a short length.
        o.writeByte(27);
        for (int i = 0; i < 27; i++) {
            o.writeUTF("i" + i);
        }
        int[][] lastWaypoint = new int[LEVELS][];
        int[][] levelTable = new int[LEVELS][];
        for (int l = 0; l < LEVELS; l++) {
            lastWaypoint[l] = new int[]{6, 11};
            levelTable[l] = new int[]{6, 16, l == 0 ? 300 : 240}; // player col, row, wave period
        }
        // Every level ends variant 0 on tile 6 and variant 1 on tile 11, the last waypoints that
        // levelMap writes.
        table(o, lastWaypoint, 1);
        table(o, placements(), 1);
        // Two-byte cells are enough here, since the largest value is 300 + 60 * 9 = 840.
        table(o, stats(10, 300, 60, 30, 6, 16), 2); // player by level
        table(o, levelTable, 4);
        // Maps are written as one byte each for the count, rows and columns, then 9 * 34 * 70 =
        // 21420 ints, row by row.
        o.writeByte(LEVELS);
        o.writeByte(ROWS);
        o.writeByte(COLS);
        for (int l = 0; l < LEVELS; l++) {
            for (int[] row : levelMap(l)) for (int v : row) o.writeInt(v);
        }
        table(o, stats(10, 60, 10, 8, 1, 16), 4);     // 0: minion 36 by level
        table(o, stats(10, 50, 8, 10, 1, 16), 4);     // 1: minion 37
        table(o, stats(10, 400, 40, 20, 2, 32), 4);   // 2: hero 40
        table(o, stats(10, 350, 35, 18, 2, 48), 4);   // 3: hero 41
        table(o, stats(10, 450, 45, 16, 2, 40), 4);   // 4: hero 42
        table(o, stats(9, 300, 30, 15, 1, 72), 4);    // 5: player towers 10-12 by stage
        table(o, stats(9, 1500, 100, 20, 2, 0), 4);   // 6: player bases 22-25 by stage
        table(o, stats(9, 300, 150, 20, 2, 0), 4);    // 7: enemy base 26 by stage
        table(o, stats(9, 200, 40, 10, 2, 72), 4);    // 8: enemy towers 19-21 by stage
        table(o, stats(10, 70, 12, 9, 1, 16), 4);     // 9: minions 38-39
        // writeChars writes two big-endian bytes per char, so the text block is UTF-16BE, led by
        // the byte order mark FE FF.
        o.writeChars("\uFEFF");
        o.writeChars(entry(0, INTRO));
        o.writeChars(entry(1, ENDING));
        o.writeChars(entry(3, DETAIL_HINTS));
        o.writeChars(entry(4, LEVEL_TEXTS));
        o.writeChars(entry(5, GRID_HINTS));
        o.close();
    }

    /** A text entry as GraphicsHelper.readEntry reads it: tag, lines ended CR LF, closing tag. */
    static String entry(int id, String[] lines) {
        // Both tags use "</": entry(0, {"a"}) gives "</0>\r\na\r\n</0>".
        StringBuilder s = new StringBuilder("</" + id + ">\r\n");
        for (String line : lines) {
            s.append(line).append("\r\n");
        }
        return s.append("</").append(id).append(">").toString();
    }

    static final String[] INTRO = {
        "公元2015年，",
        "大型对撞机试验发生事故，",
        "异空间之门被打开。",
        "凶残的虫族从门中涌出，",
        "人类文明濒临灭亡。",
        "如今，人类的反击开始了，",
        "伊凡，出发吧！"};

    static final String[] ENDING = {
        "虫族的主巢被彻底摧毁，",
        "异空间之门终于关闭。",
        "伊凡和战友们守住了地球，",
        "人类迎来了新的黎明。",
        "感谢您的游玩！"};

    /**
     * Four lines, as many as the level detail choices s = 24..27 in menuFrame.
     */
    static final String[] DETAIL_HINTS = {"存储当前游戏进度", "查看并开始下一关", "查看兵种与武器资料", "放弃当前游戏"};

    /** Shown on the level detail page for stage i + 1 (GameCanvas reads levelTexts[levelIndex - 1]). */
    static final String[] LEVEL_TEXTS = {
        "虫族前哨就在东面，摧毁它们的巢穴。",
        "虫族英雄首次现身，小心它的冲锋。",
        "爆裂虫会向四周喷射毒液，避开它的正面。",
        "虫族术士能远程施法，尽快近身击败它。",
        "两名虫族英雄联手防守，稳步推进。",
        "虫群数量倍增，注意保护己方炮塔。",
        "虫族精锐集结，用护盾术顶住攻势。",
        "最终决战！摧毁主巢，关闭异空间之门。",
        "所有战区已经肃清，等待新的命令。"};

    /** Arms grid cells: the three skills, then weaponNames[WEAPON_ORDER[i - 3]]. */
    static final String[] GRID_HINTS = {
        "治疗术（*键）：立即恢复主角全部生命。",
        "冲击波（0键）：重创身边所有的敌人。",
        "护盾术（#键）：短时间内不受任何伤害。",
        "光束枪：基本武器，攻击正前方的敌人。",
        "激光弹：贯穿前方一整条直线上的敌人。",
        "防护罩：吸收主角受到的大部分伤害。",
        "追踪导弹：自动飞向视野内最近的敌人。",
        "散射炮：同时向三个方向发射炮弹。",
        "手雷：落地爆炸，伤害一片区域的敌人。"};
}
