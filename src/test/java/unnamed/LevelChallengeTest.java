/*
 * Plays a level through: main menu entry 6 opens the levels hub, fire starts its level, and play
 * runs on to the result screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LevelChallengeTest {
	@Test
	public void aLevelIsPlayedFromItsHubToTheResult() throws Exception {
		GameRun.start();
		GameRun.choose(6);
		GameRun.waitFor("the levels hub", 5000, () -> RenderUtil.currentScreen == 40);
		GameRun.press(GameRun.FIRE);
		GameRun.waitFor("play", 120000, () -> GameMain.gameState == 6);
		assertEquals(4, RenderUtil.gameMode);
		GameRun.playToEnd(400000);
		// Screen 4 is the upright result screen; ScreenTest expects its turned twin, 5, when the
		// screen is turned.
		assertEquals(4, RenderUtil.currentScreen);
	}
}
