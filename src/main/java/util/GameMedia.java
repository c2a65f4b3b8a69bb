/*
 * Holds the shared screen size, a system font and all sound playback state as statics, plus
 * helpers for loading resources and drawing clipped shapes, images and text. Sound runs through
 * one held Player: setTrack or prepareSound record the wanted track, playSoundWithVolume builds or
 * reuses a player through createPlayer, releasePlayer closes it, and restartIfNeeded replays the
 * recorded track after pause and resume. Loops are counted either by the player itself or, when
 * useListener is set, by the single instance's playerUpdate callback. Each drawing helper sets the
 * Graphics clip itself before drawing and leaves it set.
 */
package util;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class GameMedia implements PlayerListener, TileTable {
    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static int fontHeight;
    public static int maxWidth;
    public static int maxHeight;
    public static int width;
    public static int height;
    public static int offset;
    /**
     * Mode 1 keeps setFullScreen from switching the canvas to full-screen mode; any other value
     * switches it on.
     */
    private static byte screenMode;
    private static GameMedia instance;
    private static String loadedName;
    private static String soundName;
    /**
     * Requested play count: zero blocks playback, a negative value repeats without end, and with
     * the listener each end of media uses up one.
     */
    private static int loopCount;
    public static int volume;
    public static boolean soundEnabled;
    private static boolean paused;
    public static Player currentPlayer;
    private static boolean playing;
    private static int playbackState;
    /**
     * When true, repeats are counted by playerUpdate instead of by the player's own loop count.
     */
    public static boolean useListener;
    /**
     * Stream handed to the last created player; createPlayer closes it only when no player was
     * built from it.
     */
    static InputStream resourceStream;

    private GameMedia() {
    }

    static {
        font.stringWidth("测");
        font.stringWidth("9");
        fontHeight = font.getHeight();
        maxWidth = 240;
        maxHeight = 320;
        width = 240;
        height = 320;
        offset = 0;
        screenMode = 0;
        instance = null;
        // The one listener object that playSoundWithVolume registers on new players.
        instance = new GameMedia();
        loadedName = null;
        soundName = null;
        volume = 66;
        soundEnabled = false;
        paused = false;
        currentPlayer = null;
        playing = false;
        playbackState = 0;
        useListener = false;
        resourceStream = null;
    }

    public static final void setScreenMode(byte mode) {
        screenMode = mode;
    }

    /**
     * Width and height are clamped to the maximums, e.g. a width of 320 with maxWidth 240 becomes
     * 240.
     */
    public static final void setFullScreen(Canvas canvas) {
        if (screenMode != 1) canvas.setFullScreenMode(true);
        if (width > maxWidth) width = maxWidth;
        if (height > maxHeight) height = maxHeight;
    }

    public static final short mapKeyCode(int keyCode) {
        // Ranges: below 6409 gives 0, 6409 to 6665 gives 3, exactly 6666 gives 1, and 6667 or
        // above gives 2; e.g. 6500 maps to 3.
        if (keyCode < 6409) return 0;
        if (keyCode <= 6665) return 3;
        if (keyCode == 6666) return 1;
        if (keyCode >= 6667) return 2;
        return -1;
    }

    /**
     * Fills dest with big-endian ints read after skipping offset bytes; on a read error the stack
     * trace is printed and entries not yet read keep their old values. A leading slash makes the
     * path absolute from the jar root.
     */
    public static final void loadIntResource(String path, int offset, int[] dest) {
        DataInputStream dis = null;
        int length = dest.length;
        try {
            try {
                dis = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream(path));
                if (offset > 0) dis.skip(offset);
                for (int i = 0; i < length; i++) dest[i] = dis.readInt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            try {
                if (dis != null) dis.close();
                // The stream is closed and a collection requested whether or not reading failed.
                System.gc();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds an image from a resource under /res/imgs whose first int gives the total byte size;
     * returns null if reading fails.
     */
    public static final Image loadImage(String name, boolean tri) {
        // The shared header is loaded on first use and reused by later calls.
        if (GraphicsHelper.infoHeader == null) GraphicsHelper.loadInfo();
        String path = "/res/imgs" + name + ".dat";
        Image img = null;
        name.length();
        GraphicsHelper.resourceStream = GraphicsHelper.openResource(path);
        try {
            int size = GraphicsHelper.resourceStream.readInt();
            byte[] rawData = new byte[size];
            // Rebuild the image bytes: shared header and trailer, then the stored body and the swapped block.
            System.arraycopy(GraphicsHelper.infoHeader, 0, rawData, 0, 16);
            System.arraycopy(GraphicsHelper.infoHeader, 16, rawData, size - 12, 12);
            // For size 100 the layout is header bytes 0 to 15, swapped block 16 to 31, body 32 to
            // 87 and trailer 88 to 99, so the stream holds 56 body bytes before the 16-byte block.
            GraphicsHelper.resourceStream.readFully(rawData, 32, size - 32 - 12);
            GraphicsHelper.resourceStream.readFully(rawData, 16, 16);
            img = Image.createImage(rawData, 0, rawData.length);
            GraphicsHelper.resourceStream.close();
        } catch (IOException ignored) {
        }
        // The shared stream field is cleared on success and on failure.
        GraphicsHelper.resourceStream = null;
        return img;
    }

    /**
     * Combines a colour PNG with a same-size mask PNG whose lowest byte, the blue channel, becomes
     * each pixel's alpha; a size mismatch returns null.
     */
    public static final Image loadImageWithAlpha(String pngPath, String alphaPngPath, boolean tri) {
        Image srcImg = null;
        try {
            srcImg = Image.createImage(pngPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int w = srcImg.getWidth();
        int h = srcImg.getHeight();
        int[] pixels = new int[w * h];
        srcImg.getRGB(pixels, 0, w, 0, 0, w, h);
        System.gc();
        Image alphaImg = null;
        try {
            alphaImg = Image.createImage(alphaPngPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (alphaImg.getWidth() != w || alphaImg.getHeight() != h) return null;
        int[] alphaPixels = new int[w * h];
        alphaImg.getRGB(alphaPixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            // E.g. colour 0xFF336699 with mask pixel 0xFF808080 gives 0x80336699.
            pixels[i] = pixels[i] & 0x00FFFFFF | (alphaPixels[i] & 0xFF) << 24;
        }
        Image result = Image.createRGBImage(pixels, w, h, true);
        return result;
    }

    /**
     * Counts repeats when registered as a listener: at end of media a count above 1 restarts from
     * the start and drops by one, a negative count restarts forever, and 0 or 1 leaves the player
     * stopped. E.g. loop 3 plays three times: the ends at counts 3 and 2 restart, the end at 1
     * stops.
     */
    public final void playerUpdate(Player player, String message, Object obj) {
        if (message.equals("endOfMedia")) {
            playing = false;
            try {
                if (loopCount > 1) {
                    player.setMediaTime(0L);
                    player.start();
                    playing = true;
                    --loopCount;
                } else if (loopCount < 0) {
                    player.setMediaTime(0L);
                    player.start();
                    playing = true;
                }
            } catch (Exception ignored) {
            }
        } else if (message.equals("started")) {
            playing = true;
        } else if (message.equals("stopped")) {
            playing = false;
        }
    }

    /**
     * Records the wanted track without starting it; a call for the track already playing is
     * ignored, so its loop count is kept. Clearing loadedName makes the next restartIfNeeded build
     * a player for it.
     */
    public static final void setTrack(String name, int loop) {
        if (soundName != null && soundName.equals(name) && playing) return;
        soundName = name;
        loadedName = null;
        loopCount = loop;
    }

    /**
     * After the same guards as playSoundWithVolume, replays the recorded track with the stored
     * loop count and volume when it differs from the loaded one or the held player is not running.
     */
    public static final void restartIfNeeded() {
        if (!soundEnabled) return;
        if (loopCount == 0) return;
        if (volume == 0) return;
        if (paused) return;
        if (soundName != null && !soundName.equals(loadedName) || (currentPlayer != null && currentPlayer.getState() != Player.STARTED)) {
            playSound(soundName, loopCount);
        }
    }

    /**
     * Closes the player but keeps soundName, and clears loadedName so that restartIfNeeded after
     * resume builds a fresh player for the same track.
     */
    public static final void pause() {
        if (paused) return;
        paused = true;
        releasePlayer(false);
        loadedName = null;
    }

    /**
     * Only lifts the guard; playback comes back on the next restartIfNeeded or playSound call.
     */
    public static final void resume() {
        if (!paused) return;
        paused = false;
    }

    /**
     * Loads and prefetches a track without starting it. Setting loadedName here makes a later
     * playSound with the same name take the reuse branch and just start this player; no listener
     * or loop count is set on it.
     */
    public static final void prepareSound(String name, int loop) {
        soundName = name;
        loadedName = name;
        loopCount = loop;
        releasePlayer(false);
        currentPlayer = createPlayer("/sounds/" + name);
        // Unsupported formats hold no player.
        if (currentPlayer == null) return;
        try {
            currentPlayer.prefetch();
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }

    public static final void playSound(String name, int loop) {
        playSoundWithVolume(name, loop, volume);
    }

    /**
     * Loop and volume are stored before the guards, so a call blocked by sound being off or paused
     * still sets what restartIfNeeded later uses.
     */
    public static final void playSoundWithVolume(String name, int loop, int vol) {
        loopCount = loop;
        volume = vol;
        if (!soundEnabled) return;
        // A zero count therefore never reaches setLoopCount, which rejects zero.
        if (loopCount == 0) return;
        if (volume == 0) return;
        if (paused) return;
        // A new player is built when none is held, or when the loaded track is not the one asked for.
        if (currentPlayer == null || loadedName == null || soundName == null || !loadedName.equals(name)) {
            releasePlayer(false);
            currentPlayer = createPlayer("/sounds/" + name);
            if (currentPlayer == null) return;
            try {
                // With the listener, playerUpdate handles repeats; otherwise the player repeats
                // itself, with -1 meaning endless.
                if (useListener) {
                    currentPlayer.addPlayerListener(instance);
                } else {
                    currentPlayer.setLoopCount(loopCount);
                }
                // Realize and prefetch run only for states not yet reached, before the volume is
                // set and playback starts.
                if (currentPlayer.getState() < Player.REALIZED) currentPlayer.realize();
                if (currentPlayer.getState() < Player.PREFETCHED) currentPlayer.prefetch();
                setVolume(currentPlayer, volume);
                currentPlayer.start();
                playing = true;
            } catch (Exception ignored) {
            }
        } else {
            // The reused player is started and given the current volume only if it is not already
            // running; its loop setting stays as it was.
            try {
                if (currentPlayer.getState() != Player.PREFETCHED) currentPlayer.prefetch();
                if (currentPlayer.getState() != Player.STARTED) {
                    currentPlayer.start();
                    setVolume(currentPlayer, volume);
                }
                playing = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Names are recorded even when starting threw, but not when no player could be created.
        loadedName = name;
        soundName = name;
    }

    public static final void stopSound() {
        releasePlayer(true);
    }

    /**
     * Only stopSound passes true to forget the track; the other callers keep soundName.
     */
    private static void releasePlayer(boolean clearNames) {
        if (clearNames) {
            loadedName = null;
            soundName = null;
        }
        // A closed player is not closed twice.
        if (currentPlayer != null && currentPlayer.getState() != Player.CLOSED) {
            try {
                currentPlayer.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Held state is reset even if close threw.
        playing = false;
        currentPlayer = null;
    }

    /**
     * Builds a MIDI player for paths ending in mid or dot in any letter case; any other path, a
     * missing resource or a creation error returns null.
     */
    public static final Player createPlayer(String path) {
        Player p = null;
        try {
            resourceStream = Runtime.getRuntime().getClass().getResourceAsStream(path);
            String lower = path.toLowerCase();
            if (lower.endsWith("mid") || lower.endsWith("dot")) {
                p = Manager.createPlayer(resourceStream, "audio/midi");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // A player keeps its stream; without one the stream is closed here.
            if (p == null && resourceStream != null) resourceStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return p;
    }

    /**
     * Negative levels are mirrored and levels over 100 capped, e.g. -30 becomes 30 and 150 becomes
     * 100; players without a volume control are left unchanged.
     */
    public static final void setVolume(Player p, int lvl) {
        try {
            if (lvl < 0) lvl = -lvl;
            if (lvl > 100) lvl = 100;
            VolumeControl vc = (VolumeControl) p.getControl("VolumeControl");
            if (vc != null) vc.setLevel(lvl);
        } catch (Exception ignored) {
        }
    }

    /**
     * Indexes the tiles grid column first; either index outside 0 to 7 returns -1.
     */
    public static final byte getTile(byte col, byte row) {
        if (col < 0 || col > 7 || row < 0 || row > 7) return -1;
        return tiles[col][row];
    }

    public static final void fillRect(Graphics g, int x, int y, int w, int h, int color) {
        // The clip is replaced, not intersected, and stays set after the call.
        g.setClip(x, y, w, h);
        g.setColor(color);
        g.fillRect(x, y, w, h);
    }

    public static final void drawRect(Graphics g, int x, int y, int w, int h, int color) {
        if (w < 1 || h < 1) return;
        g.setClip(x, y, w, h);
        g.setColor(color);
        // Size is reduced by one because drawRect covers one pixel more than its size; e.g. w 10
        // outlines columns x to x+9, inside the clip.
        g.drawRect(x, y, w - 1, h - 1);
    }

    public static final void drawImageRegion(Graphics g, Image img, int dstX, int dstY, int srcX, int srcY, int w, int h, int transform) {
        if (img == null) return;
        // Clips to the shared area kept in GraphicsHelper rather than to the drawn region; anchor
        // 0 places the region's top-left at dstX, dstY.
        g.setClip(GraphicsHelper.clipX, GraphicsHelper.clipY, GraphicsHelper.clipWidth, GraphicsHelper.clipHeight);
        g.drawRegion(img, srcX, srcY, w, h, transform, dstX, dstY, 0);
    }

    public static final void drawImageRegionAlt(Graphics g, Image img, int dstX, int dstY, int srcX, int srcY, int w, int h, int transform) {
        drawImageRegion(g, img, dstX, dstY, srcX, srcY, w, h, transform);
    }

    /**
     * Bounds may come in either order; e.g. clamp(15, 10, 0) returns 10 and clamp(-5, 0, 10)
     * returns 0.
     */
    public static final int clamp(int val, int a, int b) {
        if (val < Math.min(a, b)) val = Math.min(a, b);
        if (val > Math.max(a, b)) val = Math.max(a, b);
        return val;
    }

    /**
     * Works out the text box from the anchor itself and draws with anchor 0, clipping to that box;
     * e.g. HCENTER with a 40-pixel width at x 100 draws from x 80.
     */
    public static final void drawString(Graphics g, String text, int x, int y, int color, int anchor) {
        g.setFont(font);
        g.setColor(color);
        int offsetX = 0;
        int offsetY = 0;
        int w = font.stringWidth(text);
        int h = font.getHeight();
        // Left and top win ties, and no bit means left and top.
        if ((anchor & Graphics.LEFT) != 0) offsetX = 0;
        else if ((anchor & Graphics.HCENTER) != 0) offsetX = -w / 2;
        else if ((anchor & Graphics.RIGHT) != 0) offsetX = -w;
        // A BASELINE anchor matches no branch and is placed like TOP.
        if ((anchor & Graphics.TOP) != 0) offsetY = 0;
        else if ((anchor & Graphics.VCENTER) != 0) offsetY = -h / 2;
        else if ((anchor & Graphics.BOTTOM) != 0) offsetY = -h;
        g.setClip(x + offsetX, y + offsetY, w, h);
        g.drawString(text, x + offsetX, y + offsetY, 0);
    }
}
