package unnamed;

import org.microemu.app.Headless;

/**
 * Test helper: runs GameMidlet in MicroEmulator's headless device, as the README's start command
 * does in a window, and plays it as a person would: keys go in through the canvas, frames are
 * ticked by GameMidlet's own game thread. Surefire gives each test class a JVM of its own.
 */
final class GameRun {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	static void start() throws InterruptedException {
		// the record store in memory: each test JVM keeps its settings to itself, so a turned screen
		// saved by one test doesn't reach another that starts beside it
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240", "320", "unnamed.GameMidlet" });
		waitFor("the main menu", 60000, () -> GameMain.gameState == 4 || GameMain.gameState == 1);
		// the first screen (state 1) asks for sound: the fire key answers and the logos run to the menu
		if (GameMain.gameState == 1)
			press(FIRE);
		waitFor("the main menu", 60000, () -> GameMain.gameState == 4);
	}

	interface Check {
		boolean holds();
	}

	static void waitFor(String what, long millis, Check check) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!check.holds()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what + " (state " + GameMain.gameState
						+ ", screen " + RenderUtil.currentScreen + ", phase " + GameState.phase + ")");
			Thread.sleep(20);
		}
	}

	/** A key pressed and released as the canvas gets it, with time for the game thread to see both. */
	static void press(int code) throws InterruptedException {
		GameController.canvas.keyPressed(code);
		Thread.sleep(120);
		GameController.canvas.keyReleased(code);
		Thread.sleep(120);
	}

	static void press(int code, int times) throws InterruptedException {
		for (int i = 0; i < times; i++)
			press(code);
	}

	/** Main menu entry n, counted from the top, chosen with the keys. */
	static void choose(int entry) throws InterruptedException {
		press(DOWN, entry);
		press(FIRE);
	}

	/** Into play from the main menu's entry. */
	static void startGame(int entry) throws InterruptedException {
		choose(entry);
		waitFor("the pre-match screen or play", 120000, () -> GameMain.gameState == 6 || RenderUtil.currentScreen == 17 || RenderUtil.currentScreen == 20);
		// the pre-match screen waits for the fire key
		while (GameMain.gameState != 6) {
			press(FIRE);
			waitFor("play", 120000, () -> GameMain.gameState == 6 || RenderUtil.currentScreen == 17 || RenderUtil.currentScreen == 20);
		}
	}

	/**
	 * Plays until the result screen: fire now and then for the player's side, and on the final
	 * whistle (phase 13) the left soft key that leaves the match.
	 */
	static void playToEnd(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!(GameMain.gameState == 7 || GameMain.gameState == 10) || !ended()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("the game did not end (state " + GameMain.gameState + ", phase "
						+ GameState.phase + ", period " + GameState.period + ", minute " + GameState.minute + ")");
			if (GameMain.gameState == 6) {
				drawScene();
				press(GameState.phase == 13 ? LEFT_SOFT : FIRE);
			}
			Thread.sleep(400);
		}
	}

	/** One frame of the match scene, drawn as GameMain draws it in play, but letting a fault through; its ARGB pixels. */
	static int[] drawScene() {
		javax.microedition.lcdui.Image screen = javax.microedition.lcdui.Image.createImage(240, 320);
		DrawTarget target = new DrawTarget();
		target.surface = screen.getGraphics();
		synchronized (GameController.lock) {
			Config.renderScene(target);
		}
		int[] pixels = new int[240 * 320];
		screen.getRGB(pixels, 0, 240, 0, 0, 240, 320);
		return pixels;
	}

	/** Pixels of the text outline colour (the fonts draw white on a near-black edge) in a part of a frame. */
	static int textPixels(int[] pixels, int x, int y, int w, int h) {
		int n = 0;
		for (int j = y; j < y + h; j++)
			for (int i = x; i < x + w; i++)
				if ((pixels[j * 240 + i] & 0xffffff) == 0x101010)
					n++;
		return n;
	}

	static boolean ended() {
		return GameState.hasEnded() || GameState.mode == 5 && GameState.modeDone;
	}
}
