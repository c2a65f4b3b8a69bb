/*
 * Provides integer sine from a 360-entry table loaded at class load, inverse sine by scanning that
 * table, an integer square root, wrapping of angles into 0 to 359, and a direction angle built
 * from these. atan2Degrees takes the vector length with sqrt, matches the scaled ratio with
 * arcsin, then places the result by quadrant.
 */
package util;

public final class Trig {
    public static final int[] sinTable = new int[360];

    static {
        GameMedia.loadIntResource("/res/sin.bin", 0, sinTable);
    }

    public static final int sin(int deg) {
        return sinTable[normalizeAngle(deg)];
    }

    // Inverse sine by searching the table for the closest value.
    public static final int arcsin(long q) {
        int bestAngle = 0;
        long bestDiff = Integer.MAX_VALUE;
        // Returns -90 to 90; on ties the lower angle wins.
        for (int a = -90; a <= 90; a++) {
            long d = Math.abs(q - sin(a));
            if (d < bestDiff) {
                bestDiff = d;
                bestAngle = a;
            }
        }
        return bestAngle;
    }

    // Integer square root, bit by bit.
    public static final long sqrt(long q) {
        long root = 0;
        // E.g. q 10 returns 3; starting at bit 2^30 gives floor roots for q below 2^32.
        for (long bit = 1L << 30; bit != 0; bit >>= 2) {
            long candidate = root | bit;
            root >>= 1;
            if (q >= candidate) {
                q -= candidate;
                root |= bit;
            }
        }
        return root;
    }

    public static final int normalizeAngle(int deg) {
        if (deg < 0) {
            int n = 360 - deg;
            // E.g. -30 gives n 390, then 360 - 30 = 330; -360 gives 0.
            return (360 - n % 360) % 360;
        }
        if (deg >= 360) {
            deg = deg % 360;
        }
        return deg;
    }

    /**
     * Returns -1 for a zero-length vector, else 0 to 359. The ratio |dx|/len is scaled by 65536
     * before arcsin matches it. For an arcsin result of 30: dz>0, dx>0 gives 150; dz<=0, dx>=0
     * gives 30; dz<=0, dx<0 gives 330; dz>0, dx<=0 gives 210.
     */
    public static final int atan2Degrees(long dx, long dz) {
        long len;
        if ((len = sqrt(dx * dx + dz * dz)) == 0L) return -1;
        int angle = arcsin(Math.abs(dx << 16) / len);
        if (dz <= 0) {
            if (dx >= 0) angle += 180;
            else angle = 180 - angle;
        } else {
            if (dx > 0) angle = -angle;
        }
        angle = normalizeAngle(angle) - 180;
        return angle < 0 ? angle + 360 : angle;
    }
}
