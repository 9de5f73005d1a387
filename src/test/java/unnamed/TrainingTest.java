package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TrainingTest {
	@Test
	public void theDrillsAreDoneOneAfterAnotherAndThePauseKeyThenLeavesTraining() throws Exception {
		GameRun.start();
		GameRun.startGame(3);
		assertEquals(2, GameState.mode);
		// each drill done shows its panel (screen 10), which the fire key closes for the next one
		long end = System.currentTimeMillis() + 120000;
		while (RenderUtil.nextIndex != -1) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("the drills did not run out (drill " + RenderUtil.nextIndex + ")");
			GameRun.drawScene();
			GameRun.press(GameRun.FIRE);
			Thread.sleep(300);
		}
		GameRun.press(GameRun.LEFT_SOFT);
		GameRun.waitFor("the main menu", 30000, () -> GameMain.gameState == 4);
	}
}
