package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TurnTest {
	/** A frame painted as the device paints the canvas. */
	private static void paint(int w, int h) {
		javax.microedition.lcdui.Image screen = javax.microedition.lcdui.Image.createImage(w, h);
		GameController.canvas.paint(screen.getGraphics());
	}

	@Test
	public void turningThePhoneFreezesTheMatchAndTurningBackGivesItBack() throws Exception {
		GameRun.start();
		GameRun.startGame(0);
		GameRun.waitFor("the clock", 30000, () -> GameState.minute > 0);

		GameController.canvas.sizeChanged(320, 240);
		Thread.sleep(300);
		paint(320, 240);
		// the landscape frame freezes the match
		int minute = GameState.minute;
		Thread.sleep(2500);
		paint(320, 240);
		assertEquals(minute, GameState.minute);

		// turned back, the match waits in the pause menu
		GameController.canvas.sizeChanged(240, 320);
		Thread.sleep(300);
		paint(240, 320);
		GameRun.waitFor("the pause menu", 5000, () -> GameMain.gameState == 7);
		GameRun.press(GameRun.FIRE);
		GameRun.waitFor("play", 5000, () -> GameMain.gameState == 6);
		// a set piece waits for the player's kick before the clock runs on
		long end = System.currentTimeMillis() + 30000;
		while (GameState.minute <= minute && System.currentTimeMillis() < end)
			GameRun.press(GameRun.FIRE);
		assertTrue(GameState.minute > minute);
	}
}
