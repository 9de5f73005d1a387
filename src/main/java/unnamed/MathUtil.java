package unnamed;

/**
 * Integer maths on 256-step angles (0 = +y, the key-map slot 0; 64 = +x; x = sin, y = cos). The tables are filled by GameMain.init: sinTable is a full
 * sine wave in 16.16 fixed point, atanTable[i] is atan(i/512) in angle steps (0..32).
 */
public final class MathUtil {

	public static int[] sinTable;
	public static byte[] atanTable;
	public static int[][] points;
	public static int[] values;
	public static long seed;

	// Linear congruential generator (the constants of java.util.Random); never negative.
	public static int nextRandom() {
		seed = seed * 0x5DEECE66DL + 0xBL & 0xFFFFFFFFFFFFL;
		return (int) (seed >>> 17);
	}

	public static int abs(int v) {
		return v < 0 ? -v : v;
	}

	public static int min(int a, int b) {
		return a < b ? a : b;
	}

	public static int max(int a, int b) {
		return a > b ? a : b;
	}

	public static int wrap(int v, int n) {
		return v % n;
	}

	public static int sqrt(int v) {
		if (v <= 0)
			return 0;
		int r = v;
		int s = (r + 1) >> 1;
		while (s < r) {
			r = s;
			s = (r + v / r) >> 1;
		}
		return r;
	}

	public static int sin(int a) {
		return sinTable[a & 0xFF];
	}

	public static int cos(int a) {
		return sinTable[a + 64 & 0xFF];
	}

	// angle of the vector (dx, dy): 0 = +y, 64 = +x, so dx = sin and dy = cos of the result
	public static int angle(int dx, int dy) {
		int ax = abs(dx);
		int ay = abs(dy);
		if (ax == 0 && ay == 0)
			return 0;
		int a;
		if (ax <= ay)
			a = atanTable[(int) (((long) ax << 9) / ay)];
		else
			a = 64 - atanTable[(int) (((long) ay << 9) / ax)];
		if (dy < 0)
			a = 128 - a;
		if (dx < 0)
			a = -a;
		return a & 0xFF;
	}

	public static int angleTo(int[] from, int[] to) {
		return angle(to[0] - from[0], to[1] - from[1]);
	}

	// unsigned gap between two angles, 0..128
	public static int angleDiff(int a, int b) {
		int d = b - a & 0xFF;
		return d > 128 ? 256 - d : d;
	}

	// turn from a to b, -128..127 (positive = increasing angle)
	public static int signedAngleDiff(int a, int b) {
		return (b - a + 128 & 0xFF) - 128;
	}

	// true when dir lies on the arc that runs from low up to high
	public static boolean inArc(int dir, int low, int high) {
		return (dir - low & 0xFF) <= (high - low & 0xFF);
	}

	public static int distanceSq(int[] a, int[] b) {
		int dx = a[0] - b[0];
		int dy = a[1] - b[1];
		return dx * dx + dy * dy;
	}

	public static int distance(int[] a, int[] b) {
		return sqrt(distanceSq(a, b));
	}

	public static int distanceTo(int[] a, int x, int y) {
		int dx = a[0] - x;
		int dy = a[1] - y;
		return sqrt(dx * dx + dy * dy);
	}

	public static int distance3d(int[] a, int[] b) {
		int dx = a[0] - b[0] >> 2;
		int dy = a[1] - b[1] >> 2;
		int dz = a[2] - b[2] >> 2;
		return sqrt(dx * dx + dy * dy + dz * dz) << 2;
	}

	// world units to the coarse units of footballer [36] (256 world units each)
	public static int toUnits(int d) {
		return d >> 8;
	}
}
