package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MatchTest {
	@Test
	public void aMatchIsPlayedToTheResultScreenWithPauseAndInterruption() throws Exception {
		GameRun.start();
		GameRun.startGame(0);
		assertEquals(1, GameState.mode);
		GameRun.waitFor("the clock", 30000, () -> GameState.minute > 2);

		// the pause key brings the pause menu over the match; resume gives play back where it was
		GameRun.press(GameRun.LEFT_SOFT);
		GameRun.waitFor("the pause menu", 5000, () -> GameMain.gameState == 7);
		int minute = GameState.minute;
		Thread.sleep(1000);
		assertEquals(minute, GameState.minute);
		GameRun.press(GameRun.FIRE);
		GameRun.waitFor("play again", 5000, () -> GameMain.gameState == 6);

		// the emulator pauses the MIDlet (a call comes in) and resumes it: the match waits in the pause menu
		GameController.owner.pauseApp();
		Thread.sleep(500);
		GameController.owner.startApp();
		GameRun.waitFor("the interruption's pause menu", 5000, () -> GameMain.gameState == 7);
		GameRun.press(GameRun.FIRE);
		GameRun.waitFor("play after the interruption", 5000, () -> GameMain.gameState == 6);

		GameRun.playToEnd(400000);
		assertTrue(GameState.hasEnded());
		assertEquals(4, RenderUtil.currentScreen);

		// the result menu's last entry goes back to the main menu
		GameRun.press(GameRun.UP);
		GameRun.press(GameRun.FIRE);
		GameRun.waitFor("the main menu", 30000, () -> GameMain.gameState == 4);
	}
}
