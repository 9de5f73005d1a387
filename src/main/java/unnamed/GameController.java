package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The SDK's static hub: the MIDlet, the stage and canvas, the event queue the game thread
 * drains, key dispatch into the engine, the screen size, the record store and the font state.
 */
public final class GameController
{
	public static GameMidlet owner;
	public static MIDlet host;
	public static GameContext context;
	public static Stage stage;
	public static GameCanvas canvas;
	public static boolean needsRepaint;
	/** Held by the game thread while it runs events and ticks, and by paint. */
	public static final Object lock = new Object();
	public static int frameInterval = 1000 / GameMain.frameRate;

	/** Screen size as last reported by the canvas. */
	public static int screenWidth = 240;
	public static int screenHeight = 320;

	/** Back buffer for a canvas that is not double-buffered. */
	public static Image buffer;

	private static FontState fontState;
	private static RecordStore store;

	/** The back buffer at the game's fixed size; the rate sets the frame interval. */
	public static Image createBuffer(int w, int h, int frameRate)
	{
		screenWidth = w;
		screenHeight = h;
		frameInterval = 1000 / frameRate;
		return new Image(w, h);
	}

	public static void setBuffer(Image image)
	{
		buffer = image;
	}

	/**
	 * Queues an event for the game thread, packed as GameMidlet.run unpacks it: the type in the
	 * top 16 bits, then a and b. A full queue drops the event. Runs on the event thread, so it
	 * takes the queue's monitor and never the lock.
	 */
	public static void post(short type, short a, short b, GameMidlet m)
	{
		synchronized (m.eventQueue)
		{
			if (m.queueSize < m.eventQueue.length)
			{
				m.eventQueue[m.queueSize++] = ((long) type << 48) | ((long) (a & 0xffff) << 32) | ((long) (b & 0xffff) << 16);
			}
		}
	}

	/**
	 * pauseApp: the clock stops at pauseStart until startApp resumes. A repaint wish left from
	 * an earlier showNotify is dropped, or the game thread would resume at once.
	 */
	public static void onPause(GameMidlet m)
	{
		if (m.pauseStart == -1L)
		{
			m.pauseStart = System.currentTimeMillis();
		}
		m.wantsRepaint = false;
		post((short) 5, (short) 0, (short) 0, m);
	}

	/** The game ends: sounds stop, the game thread leaves its loop, the MIDlet is gone. */
	public static void onStop(GameMidlet m)
	{
		SoundManager.getInstance().stopAll();
		m.destroyed = true;
		m.notifyDestroyed();
	}

	public static int getCanvasWidth(GameCanvas c)
	{
		return c.getWidth();
	}

	public static int getCanvasHeight(GameCanvas c)
	{
		return c.getHeight();
	}

	public static void setScreenSize(int w, int h)
	{
		screenWidth = w;
		screenHeight = h;
	}

	public static boolean isScreenSize(int w, int h)
	{
		return w == screenWidth && h == screenHeight;
	}

	public static TimedStage timedStage()
	{
		return (TimedStage) context.stage;
	}

	public static void flushFrame()
	{
		needsRepaint = true;
	}

	/** Called under the lock, so it only asks for a repaint and never waits for it. */
	public static void refresh(boolean dirty)
	{
		canvas.repaint();
	}

	/** Events 1 and 2: key bits that are already translated. */
	public static void pressKey(int bits)
	{
		timedStage().engine.pressKey(bits, GameScreen.getTime());
	}

	public static void releaseKey(int bits)
	{
		timedStage().engine.releaseKey(bits, GameScreen.getTime());
	}

	/**
	 * A device key pressed or released: the engine gets its key bit, and presses also the raw
	 * code. The stage remembers the held code per bit, so a pause can release it. Stage.shown
	 * is true while the stage is visible.
	 */
	public static void applyKey(int code, boolean release, Stage s)
	{
		GameRenderer engine = ((TimedStage) s).engine;
		long t = GameScreen.getTime();
		int bit = keyBit(code);
		if (release)
		{
			if (s.heldCode == code)
			{
				s.heldCode = 0;
			}
			if (bit >= 0)
			{
				s.keyCodes[bit] = 0;
				engine.releaseKey(1 << bit, t);
			}
		}
		else if (s.shown)
		{
			// A hidden stage (paused false) takes no presses.
			s.heldCode = code;
			s.repeatClock = Integer.MAX_VALUE;
			if (bit >= 0)
			{
				s.keyCodes[bit] = code;
				engine.pressKey(1 << bit, t);
			}
			engine.handleKey(code, t);
		}
	}

	/**
	 * The key bit of a device code, -1 for none: 0-3 up, down, left, right, 4 fire, 5 and 6 the
	 * left and right soft keys, 7-16 the digits 0-9, 17 '*', 18 '#', 19 clear, 23 back.
	 */
	static int keyBit(int code)
	{
		if (code >= Canvas.KEY_NUM0 && code <= Canvas.KEY_NUM9)
		{
			return 7 + code - Canvas.KEY_NUM0;
		}
		switch (code)
		{
			case 0:
				return -1;
			case Canvas.KEY_STAR:
				return 17;
			case Canvas.KEY_POUND:
				return 18;
			case -6:
				return 5;
			case -7:
				return 6;
			case -8:
				return 19;
			case -11:
				return 23;
		}
		int action;
		try
		{
			action = canvas.getGameAction(code);
		}
		catch (IllegalArgumentException e)
		{
			return -1;
		}
		switch (action)
		{
			case Canvas.UP:
				return 0;
			case Canvas.DOWN:
				return 1;
			case Canvas.LEFT:
				return 2;
			case Canvas.RIGHT:
				return 3;
			case Canvas.FIRE:
				return 4;
		}
		return -1;
	}

	public static FontState fontState()
	{
		if (fontState == null)
		{
			fontState = new FontState();
		}
		return fontState;
	}

	public static short readShort(byte[] data, int offset)
	{
		return (short) ((data[offset] & 0xff) << 8 | data[offset + 1] & 0xff);
	}

	/**
	 * Binary search of c (unsigned) in the sorted codes[lo..hi]; notFound when absent, which
	 * callers pass as the index of the -1 sentinel in glyphOffsets.
	 */
	public static int indexOfChar(short[] codes, short c, int lo, int hi, int notFound, FontState state)
	{
		int key = c & 0xffff;
		while (lo <= hi)
		{
			int mid = (lo + hi) >>> 1;
			int v = codes[mid] & 0xffff;
			if (v < key)
			{
				lo = mid + 1;
			}
			else if (v > key)
			{
				hi = mid - 1;
			}
			else
			{
				return mid;
			}
		}
		return notFound;
	}

	public static void copy(short[] src, short[] dst, int n)
	{
		System.arraycopy(src, 0, dst, 0, n);
	}

	public static void copyBytes(byte[] dst, byte[] src, int offset, int n)
	{
		System.arraycopy(src, offset, dst, 0, n);
	}

	/** The game's record store, opened once and kept open. */
	public static Object openStore()
	{
		if (store == null)
		{
			try
			{
				store = RecordStore.openRecordStore("save", true);
			}
			catch (RecordStoreException e)
			{
				return null;
			}
		}
		return store;
	}

	/** Record id is stored as record id + 1 (record ids start at 1); missing records are added empty. */
	public static void store(int id, byte[] data, int length, Object rs)
	{
		RecordStore r = (RecordStore) rs;
		try
		{
			while (r.getNextRecordID() <= id + 1)
			{
				r.addRecord(null, 0, 0);
			}
			r.setRecord(id + 1, data, 0, length);
		}
		catch (RecordStoreException e)
		{
		}
	}

	public static int recordSize(int id, Object rs)
	{
		try
		{
			return ((RecordStore) rs).getRecordSize(id + 1);
		}
		catch (Exception e)
		{
			return -1;
		}
	}

	public static void readRecord(int id, byte[] buffer)
	{
		try
		{
			store.getRecord(id + 1, buffer, 0);
		}
		catch (RecordStoreException e)
		{
		}
	}

	// The font-file lookup chain of ImageRenderer.resourceExists: a name becomes a resource path.

	public static void prepare()
	{
		fontState();
	}

	public static String normalizeName(String name)
	{
		return name.trim();
	}

	public static String stripPrefix(String name)
	{
		return name.startsWith("/") ? name.substring(1) : name;
	}

	public static String lookupLocale(String name)
	{
		return "/" + name;
	}

	public static boolean isKnown(String path)
	{
		return GameController.class.getResourceAsStream(path) != null;
	}
}
