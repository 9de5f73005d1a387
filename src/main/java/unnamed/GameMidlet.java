/*
 * Runs the MIDlet lifecycle and the game thread. On first start it builds the shared
 * GameController objects, shows the canvas and starts a thread that runs run(). That thread loops
 * until destroyed. Each pass it holds GameController.lock, drains a small queue of packed long
 * events (key, pause, resume, repaint, stop, resize), and then either idles in 100 ms steps while
 * paused or advances the TimedStage engine at the frame rate and repaints. Lifecycle callbacks and
 * the game thread share state through GameController and these public flags.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet implements Runnable
{
	/**
	 * Origin of the game clock in run(). initOrResume moves it forward by each timed pause, so
	 * elapsed time skips that pause.
	 */
	private long timeBase = System.currentTimeMillis();
	/**
	 * -1 means no pause is being timed. Any other value is when a pause began, and run() then
	 * freezes the clock at that moment.
	 */
	public long pauseStart = -1;
	/**
	 * Fixed eight slots. The valid entries are indexes 0 to queueSize-1, and the consumer removes
	 * index 0 by shifting the rest down.
	 */
	public long[] eventQueue = new long[8];
	public int queueSize;
	public volatile boolean paused;
	public boolean needsInit;
	public volatile boolean waitingForInput;
	public boolean dirty;
	public boolean sleeping;
	
	public String title = "";
	
	private long lastResumeTime = System.currentTimeMillis();
	public volatile boolean destroyed;
	public boolean resumed;
	public boolean wantsRepaint;
	public Thread gameThread;

	/**
	 * Registers this MIDlet with GameController before startApp. needsInit makes the first
	 * initOrResume build everything.
	 */
	public GameMidlet()
	{
		needsInit = true;
		GameController.owner = this;
		GameController.host = this;
	}
	
	public void startApp()
	{
		initOrResume();
	}

	/**
	 * For example, with pauseStart 1000 and now 1500, timeBase grows by 500 and pauseStart returns
	 * to -1.
	 */
	public final void initOrResume()
	{
		if (pauseStart != -1L)
		{
			timeBase += System.currentTimeMillis() - pauseStart;
			pauseStart = -1L;
		}

		// Runs on first start only. Afterwards gameThread is set and run() has cleared needsInit,
		// so a later call can only post a resume event.
		if (gameThread == null && needsInit)
		{
			gameThread = new Thread(this);
			GameController.context = new GameContext();
			GameController.setBuffer(GameController.createBuffer(240, 320, GameMain.frameRate));
			GameController.stage = new TimedStage();
			GameController.canvas = new GameCanvas();
			GameController.needsRepaint = true;

			// The canvas must be current before the thread starts, because run() reads its size
			// first.
			Display.getDisplay(this).setCurrent(GameController.canvas);
			gameThread.start();
			return;
		}

		if (waitingForInput || paused)
		{
			// Type 6 is posted as an event so the resume work runs on the game thread under the
			// lock.
			GameController.post((short) 6, (short) 0, (short) 0, this);
		}
	}

	public void pauseApp()
	{
		GameController.onPause(this);
	}

	public void destroyApp(boolean unconditional)
	{
		// The guard makes a repeat call do nothing. Setting destroyed ends the run loop at its
		// next check.
		if (!destroyed)
		{
			destroyed = true;
			SoundManager.getInstance().stopAll();
		}
	}

	public void run()
	{
		GameController.canvas.active = true;
		GameController.setScreenSize(GameController.getCanvasWidth(GameController.canvas), GameController.getCanvasHeight(GameController.canvas));

		// With needsInit cleared, a later initOrResume can no longer start a second thread.
		needsInit = false;

		while (!destroyed)
		{
			long tickStart = System.currentTimeMillis();

			synchronized (GameController.lock)
			{
				while (queueSize > 0)
				{
					short type;
					int code;
					short width;
					short height;
					synchronized (eventQueue)
					{
						// Each queued event packs its type in the top 16 bits and its payload below
						long entry = eventQueue[0];
						type = (short) (entry >>> 48);
						// code spans bits 16–47, so for a resize event width is its upper half and
						// height its lower half.
						code = (int) ((entry & 0xffffffff0000L) >>> 16);
						width = (short) ((entry & 0xffff00000000L) >>> 32);
						height = (short) ((entry & 0xffff0000L) >>> 16);

						// With a single entry no shift is needed, because queueSize drops to 0.
						// After a shift, slot 7 keeps a stale copy that lies beyond queueSize.
						if (queueSize > 1)
						{
							for (int i = 0; i < 7; i++)
							{
								eventQueue[i] = eventQueue[i + 1];
							}
						}

						queueSize--;
					}

					switch (type)
					{
						case 1:
							GameController.pressKey(code);
							break;
						case 2:
							GameController.releaseKey(code);
							break;
						case 3:
							// The code is applied only when it differs from the stage's currently
							// held code.
							if (GameController.stage.heldCode != code)
							{
								GameController.applyKey(code, false, GameController.stage);
							}
							break;
						case 4:
							GameController.applyKey(code, true, GameController.stage);
							break;
						// Pausing hides the stage and releases all 33 held key codes. It also
						// stamps times[1] so the paused span can be added up later, and pauses the
						// engine once.
						case 5:
							waitingForInput = false;
							paused = true;

							Stage s = GameController.context.stage;
							if (s.shown)
							{
								s.shown = false;
								s.dirty = true;
								
								for (int k = 0; k < 33; k++)
								{
									GameController.applyKey(s.keyCodes[k], true, s);
								}
							}

							s = GameController.context.stage;
							// The guard keeps a repeated pause from overwriting the start stamp in
							// times[1].
							if (!s.timerRunning)
							{
								s.timerRunning = true;
								s.times[1] = System.currentTimeMillis();

								TimedStage ts = (TimedStage) s;
								if (!ts.enginePaused)
								{
									ts.engine.pause();
									ts.enginePaused = true;
								}
							}
							break;
						case 6:
							// This is stamped even when not paused, and it forces repaints for two
							// seconds in the loop below.
							lastResumeTime = System.currentTimeMillis();
							if (paused)
							{
								s = GameController.context.stage;
								if (!s.shown)
								{
									s.shown = true;
									s.dirty = true;
								}

								s = GameController.context.stage;
								if (s.timerRunning)
								{
									s.timerRunning = false;
									// For example, times[1] = 10000 and now = 13000 adds 3000 to
									// times[0].
									s.times[0] += System.currentTimeMillis() - s.times[1];
									s.times[1] = 0L;

									TimedStage ts = (TimedStage) s;
									if (ts.enginePaused)
									{
										// frameStart is the last frame's time. If it was 5000 and
										// the resume happens at 8000, pausedTotal grows by 3000,
										// and the engine time passed at updateTime skips that gap.
										ts.pausedTotal += System.currentTimeMillis() - ts.frameStart;

										GameScreen gs = GameController.timedStage().screen;
										// Clears cooldown, flash and motion so the first frame
										// after resuming starts from rest.
										gs.cooldown = 0;
										gs.flash = 0;
										gs.dx = 0;
										gs.dy = 0;

										ts.enginePaused = false;
										ts.engine.resume();
									}

									int x = GameController.getCanvasWidth(GameController.canvas);
									int y = GameController.getCanvasHeight(GameController.canvas);
									// Picks up a canvas size change that happened while paused.
									if (!GameController.isScreenSize(x, y))
									{
										GameController.setScreenSize(x, y);
									}
								}

								GameController.flushFrame();
								GameController.refresh(dirty);

								try
								{
									Thread.sleep(1L);
								}
								catch (InterruptedException ignored)
								{
								}

								paused = false;
								resumed = true;
							}
							break;
						case 7:
							GameController.needsRepaint = true;
							GameController.context.stage.dirty = true;
							break;
						case 8:
							s = GameController.context.stage;
							if (!s.ended)
							{
								s.ended = true;
							}
							GameController.onStop(GameController.owner);
							break;
						case 12:
							GameController.setScreenSize(width, height);
					}
				}
			}

			if (paused)
			{
				// Once the canvas is visible again, initOrResume posts a resume event, and the
				// next pass handles it.
				if (wantsRepaint && GameController.canvas.isShown())
				{
					wantsRepaint = false;
					initOrResume();
				}

				try
				{
					Thread.sleep(100L);
				}
				catch (Exception ignored)
				{
				}
			}
			else
			{
				long delta;
				synchronized (GameController.lock)
				{
					GameCanvas canvas = GameController.canvas;
					// While a pause is being timed, the clock stays at pauseStart.
					int time = pauseStart == -1L ? (int) (System.currentTimeMillis() - timeBase) : (int) (pauseStart - timeBase);

					int elapsed = time - canvas.lastTick;
					Stage s = GameController.context.stage;
					int offset = s.repeatClock;
					
					// Key-repeat clock. The Integer.MAX_VALUE mark starts a -350 ms delay, and
					// after that the clock wraps to 0 once it passes 150. With 50 ms ticks, -350
					// reaches 200 after 11 ticks and resets, then resets every 4 ticks (0, 50,
					// 100, 150, 200).
					if (s.heldCode != 0)
					{
						if (offset == Integer.MAX_VALUE)
						{
							offset = -350;
						}
						else
						{
							offset += elapsed;
							if (offset > 150)
							{
								offset = 0;
							}
						}
					}

					s.repeatClock = offset;
					TimedStage ts = (TimedStage) s;
					GameScreen scr = ts.screen;
					
					long now = System.currentTimeMillis();
					// Milliseconds per frame by integer division, for example 50 at 20 fps.
					long interval = 1000 / Timing.getFrameRate();
					long tickDelta = now - ts.lastFrameTime;
					
					if (tickDelta < interval)
					{
						try
						{
							// This sleep holds GameController.lock, so queued events wait until
							// the frame is timed.
							Thread.sleep(interval - tickDelta);
						}
						catch (InterruptedException ignored)
						{
						}
					}
					
					ts.lastFrameTime = System.currentTimeMillis();
					ts.frameStart = now;
					ts.engine.updateTime(now - ts.pausedTotal);
					
					ts.frameReady = true;
					if (scr.cooldown > 0)
					{
						scr.cooldown--;
					}
					
					scr.dx = 0;
					scr.dy = 0;
					
					canvas.lastTick = time;
					GameController.needsRepaint = true;
				}

				// destroyed may have been set during the tick, and returning here skips the
				// repaint.
				if (destroyed)
				{
					return;
				}

				// Within two seconds of the last resume event, every tick forces a full repaint.
				if (tickStart - lastResumeTime < 2000L)
				{
					GameController.needsRepaint = true;
					GameController.context.stage.dirty = true;
				}

				if (GameController.needsRepaint && GameController.context.stage.dirty)
				{
					GameController.canvas.repaint();
					try
					{
						GameController.canvas.serviceRepaints();
					}
					catch (Exception ignored)
					{
					}
				}

				int frameElapsed = (int) (System.currentTimeMillis() - tickStart);
				// For example, with frameInterval 50 and 20 ms of work the thread sleeps 30. With
				// 70 ms of work it sleeps the 1 ms minimum, so it always yields.
				delta = GameController.frameInterval - frameElapsed;
				try
				{
					if (delta < 1L)
					{
						delta = 1L;
					}
					Thread.sleep(delta);
				}
				catch (InterruptedException ignored)
				{
				}
			}
		}
	}
}
