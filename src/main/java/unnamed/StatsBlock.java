package unnamed;

/**
 * A controller's power/timing bar. The cursor sweeps 0..128 and back while the bar runs;
 * points holds the bands as (start, end, kind) triples, kind 2 being the sweet spot.
 */
public final class StatsBlock {

	public int mode;
	public int kind;
	public int hasTrail;
	public int pointCount;
	public int[] points = new int[9];
	public int cursor;
	// final cursor after finish(), -1 after cancel()
	public int value = -1;
	public int[] player;

	private boolean active;
	private int elapsed;
	private int duration;

	public void start(int[] p, int kind, int ms, int mode, int param) {
		this.player = p;
		this.kind = kind;
		this.mode = mode;
		this.duration = ms;
		this.elapsed = 0;
		this.cursor = 0;
		this.value = -1;
		// a better rating (param 0..100) widens the sweet spot
		int w = 16 + param / 10;
		// a tackle is best timed early, a kick at a good height of the bar
		int mid = kind == 5 ? 40 : 96;
		points[0] = 0;
		points[1] = mid - w;
		points[2] = 0;
		points[3] = mid - w;
		points[4] = mid + w;
		points[5] = 2;
		points[6] = mid + w;
		points[7] = 128;
		points[8] = 3;
		pointCount = 3;
		hasTrail = mode;
		active = true;
	}

	// one tick: the cursor runs up in 0.8 s and back down; the time limit ends the bar
	public void update() {
		if (!active)
			return;
		elapsed += 1000 / GameMain.frameRate;
		int t = elapsed % 1600;
		cursor = t < 800 ? t * 128 / 800 : (1600 - t) * 128 / 800;
		if (elapsed >= duration)
			finish();
	}

	public boolean isActive() {
		return active;
	}

	public void cancel() {
		active = false;
		value = -1;
	}

	public void stop() {
		cancel();
	}

	public void finish() {
		active = false;
		value = cursor;
	}

	// 0 while the cursor is in the sweet spot, 1 outside it
	public int getStage() {
		return cursor >= points[3] && cursor < points[4] ? 0 : 1;
	}
}
