/*
 * Adapts GameMain to GameListener by forwarding time, keys and pause/resume to one engine.
 * render() checks orientation: when the screen is wider than tall and gameState is above 0, it
 * pauses the engine once and draws a centred text overlay on black. Until portrait returns it
 * drops time updates and key presses and releases, and then it resumes the engine once.
 */
package unnamed;

public final class GameRenderer implements GameListener
{
	private GameMain engine;
	
	/**
	 * These are static, so all instances share them and one paused state.
	 */
	private static volatile int frameCount = 0, lastFrame = 0;
	/**
	 * Only render() changes this flag. It blocks updateTime, pressKey and releaseKey, but not
	 * handleKey, pause or resume.
	 */
	private static boolean paused = false;
	
	public GameRenderer(GameScreen gameCanvas)
	{
		engine = new GameMain(gameCanvas);			
	}
	
	public final void init()
	{
		engine.init();
	}
		
	public final void updateTime(long msec)
	{
		if (paused) return;
		engine.update(msec);
	}
	
	public final void render(DrawTarget g)
	{
		int h = GameScreen.current().getHeight();
		int w = GameScreen.current().getWidth();
		
		// Landscape screen during play: suspend the game and draw the overlay instead
		if (h < w && GameMain.gameState > 0)
		{
			// Sound is stopped and the engine paused only on the change into landscape, not on
			// every frame.
			if (!paused)
			{
				GameMain.stopSound();
				engine.pause();
			}
			paused = true;
			
			// Loads shared text 6 from the sheet into both views before they are laid out.
			ImageRenderer.getSharedText(RenderUtil.sheet, 6, RenderUtil.mainView);
			ImageRenderer.getSharedText(RenderUtil.sheet, 6, RenderUtil.otherView);
			
			g.setClip(0, 0, w, h);
			g.setColor(0);
			g.fillRect(0, 0, w, h);
			g.setColor(0xFFFFFFFF);
			
			RenderUtil.prepareView(1, RenderUtil.mainView, RenderUtil.mainView.length(), w, h);
			RenderUtil.prepareView(1, RenderUtil.otherView, RenderUtil.otherView.length(), w, h);
			
			// Picks which view is drawn centred. For example, at 320×240 the centre is (160, 120).
			if (Config.splitEnabled != 0 && (GameMain.gameState == 6 || GameMain.gameState == 7 || GameMain.gameState == 3 || GameMain.gameState == 5))
			{
				RenderUtil.prepareView(1, RenderUtil.mainView, RenderUtil.mainView.length(), w, h);
				RenderUtil.drawSplit(g, RenderUtil.splitMask, w >> 1, h >> 1, 1, RenderUtil.mainView, 1, 3);
			}
			else		
			{
				RenderUtil.prepareView(1, RenderUtil.otherView, RenderUtil.otherView.length(), w, h);
				RenderUtil.drawSplit(g, RenderUtil.splitMask, w >> 1, h >> 1, 1, RenderUtil.otherView, 1, 3);
			}		
		}
		else
		{
			// The change back to portrait calls resume() once before normal rendering resumes. This
			// mirrors the pause() call made on entry.
			if (paused)
			{
				engine.resume();			
			}
			paused = false;
			engine.render(g);
		}
	}
	
	/**
	 * Calls the engine directly without touching the static paused flag.
	 */
	public final void pause()
	{
		engine.pause();
	}
	
	public final void resume()
	{
		engine.resume();
	}
	
	public final void pressKey(int keyCode, long msec)
	{
		if (paused) return;
		engine.keyPressed(keyCode, msec);
	}
	public final void releaseKey(int keyCode, long msec)
	{
		if (paused) return;
		engine.keyReleased(keyCode, msec);
	}	
	/**
	 * Forwarded even while the landscape overlay is shown.
	 */
	public final void handleKey(int eventType, long msec)
	{
		engine.setPendingCode(eventType, msec);
	}
	
}
