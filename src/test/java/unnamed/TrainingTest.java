package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class TrainingTest {
	@Test
	public void eachDrillIsDoneByItsOwnActionAndTheArrowsAloneDoNone() throws Exception {
		GameRun.start();
		GameRun.startGame(3);
		assertEquals(2, GameState.mode);
		GameRun.waitFor("play", 10000, () -> GameState.phase == 2);
		// the passing drill stays open under ten presses of left and right and up held for two seconds
		for (int i = 0; i < 5; i++) {
			GameRun.press(GameRun.LEFT);
			GameRun.press(GameRun.RIGHT);
		}
		hold(GameRun.UP, 2000);
		assertEquals(1, RenderUtil.nextIndex);
		assertEquals(0, RenderUtil.actionCounts[0]);
		// the camera has followed the player the arrows ran with the ball
		synchronized (GameController.lock) {
			assertEquals("the camera's mode", 2, Config.cameraMode);
			Config.computeScreenPos(Ball.ballState[0], Ball.ballState[1], 0);
			int x = Config.screenPos[0] - Config.cameraX, y = Config.screenPos[1] - Config.cameraY;
			assertTrue("the ball at " + x + ", " + y, x >= 0 && x < 240 && y >= 0 && y < 320);
		}
		// fire passes; 0 tapped, pressed twice and held shoots; right runs the ball at the goal.
		// Each drill done shows its panel (screen 10), which the fire key closes for the next one.
		long end = System.currentTimeMillis() + 300000;
		while (RenderUtil.nextIndex != -1) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("the drills did not run out (drill " + RenderUtil.nextIndex + ")");
			GameRun.drawScene();
			if (RenderUtil.currentScreen == 10 || RenderUtil.drillKind == 1)
				GameRun.press(GameRun.FIRE);
			else if (RenderUtil.drillKind == 5)
				hold(GameRun.RIGHT, 500);
			else if (RenderUtil.drillOption == 1)
				GameRun.press(Canvas.KEY_NUM0);
			else if (RenderUtil.drillOption == 2) {
				hold(Canvas.KEY_NUM0, 40);
				hold(Canvas.KEY_NUM0, 40);
			} else
				hold(Canvas.KEY_NUM0, 600);
			Thread.sleep(300);
		}
		GameRun.press(GameRun.LEFT_SOFT);
		GameRun.waitFor("the main menu", 30000, () -> GameMain.gameState == 4);
	}

	private static void hold(int code, long millis) throws InterruptedException {
		GameController.canvas.keyPressed(code);
		Thread.sleep(millis);
		GameController.canvas.keyReleased(code);
		Thread.sleep(40);
	}
}
