package unnamed;

/**
 * Quadratic Bezier paths. computeBezier/setPoint serve the aim preview; points[0] is the ball's
 * current flight: [0..2] start, [3..5] end, [6..8] unused/elapsed/total steps, [9..11] control point.
 */
public final class Trajectory {

	public static int[][] points = new int[1][12];

	// the preview curve: start, control, end, segment count
	private static final int[] previewCurve = new int[10];

	public static void computeBezier(int[] out, int off, int segs, int x0, int y0, int z0, int x1, int y1, int z1, int bendX, int bendY) {
		control(previewCurve, x0, y0, z0, x1, y1, z1, bendX, bendY);
		previewCurve[9] = segs > 0 ? segs : 1;
		out[off] = x0;
		out[off + 1] = y0;
		out[off + 2] = z0;
	}

	public static void setPoint(int[] out, int off, int seg) {
		pointAt(previewCurve, seg, previewCurve[9], out, off);
	}

	// the ball flies along a new path of the given number of ticks
	public static void launch(int[] from, int x1, int y1, int z1, int bendX, int bendY, int steps) {
		int[] p = points[0];
		control(flightCurve, from[0], from[1], from[2], x1, y1, z1, bendX, bendY);
		p[0] = from[0];
		p[1] = from[1];
		p[2] = from[2];
		p[3] = x1;
		p[4] = y1;
		p[5] = z1;
		p[9] = flightCurve[3];
		p[10] = flightCurve[4];
		p[11] = flightCurve[5];
		p[7] = 0;
		p[8] = steps > 0 ? steps : 1;
	}

	private static final int[] flightCurve = new int[10];

	public static boolean isActive() {
		return points[0][8] > 0 && points[0][7] < points[0][8];
	}

	public static void stop() {
		points[0][7] = points[0][8] = 0;
	}

	// advances one tick and writes position and velocity into the ball
	public static void step(int[] ball) {
		int[] p = points[0];
		flightCurve[0] = p[0];
		flightCurve[1] = p[1];
		flightCurve[2] = p[2];
		flightCurve[3] = p[9];
		flightCurve[4] = p[10];
		flightCurve[5] = p[11];
		flightCurve[6] = p[3];
		flightCurve[7] = p[4];
		flightCurve[8] = p[5];
		int x = ball[0], y = ball[1], z = ball[2];
		p[7]++;
		pointAt(flightCurve, p[7], p[8], ball, 0);
		ball[3] = ball[0] - x;
		ball[4] = ball[1] - y;
		ball[5] = ball[2] - z;
	}

	public static int getX() {
		return points[0][3];
	}

	public static int getY() {
		return points[0][4];
	}

	// control point: halfway, moved sideways by bendX and raised by bendY
	private static void control(int[] c, int x0, int y0, int z0, int x1, int y1, int z1, int bendX, int bendY) {
		int dx = x1 - x0;
		int dy = y1 - y0;
		int len = MathUtil.sqrt(dx * dx + dy * dy);
		if (len == 0)
			len = 1;
		c[0] = x0;
		c[1] = y0;
		c[2] = z0;
		c[3] = (x0 + x1 >> 1) - (int) ((long) dy * bendX / len);
		c[4] = (y0 + y1 >> 1) + (int) ((long) dx * bendX / len);
		c[5] = (z0 + z1 >> 1) + bendY;
		c[6] = x1;
		c[7] = y1;
		c[8] = z1;
	}

	private static void pointAt(int[] c, int seg, int segs, int[] out, int off) {
		if (seg > segs)
			seg = segs;
		long t = (seg << 10) / segs;
		long u = 1024 - t;
		for (int i = 0; i < 3; i++)
			out[off + i] = (int) ((u * u * c[i] + 2 * u * t * c[3 + i] + t * t * c[6 + i]) >> 20);
	}
}
