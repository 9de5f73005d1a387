package unnamed;

/** Run state of the application as GameMidlet.run drives it. */
public class Stage
{
	/** True while the stage is visible and running: event 5 clears it, event 6 sets it. */
	public boolean shown = true;
	/** Repaint gate; nothing clears it. */
	public boolean dirty = true;
	/** Device key code held for each key bit (index = bit number), released on pause. */
	public int[] keyCodes = new int[33];
	public boolean timerRunning;
	/** [0] total paused milliseconds, [1] start of the current pause. */
	public long[] times = new long[2];
	public boolean ended;
	/** Device code of the key held down (0 for none), and its auto-repeat clock. */
	public int heldCode;
	public int repeatClock;
}
