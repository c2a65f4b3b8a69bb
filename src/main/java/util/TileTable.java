/*
 * Shares one 8 by 8 byte grid; only the reference is final.
 */
package util;

/**
 * The 8 by 8 grid of tile values that GameMedia.getTile reads, shared by every class that
 * implements this.
 */
public interface TileTable {
    byte[][] tiles = new byte[8][8];
}
