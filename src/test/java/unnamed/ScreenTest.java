package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScreenTest {
	@Test
	public void theTurnedScreenIsKeptAndItsMatchIsPlayedThrough() throws Exception {
		GameRun.start();
		// the screen entry (10) steps upright to turned
		GameRun.choose(10);
		// the record keeps the choice, and a restart reads it back
		assertEquals(1, ImageRenderer.readRecord(0)[5]);
		Config.orientation = 0;
		GameData.init();
		assertEquals(1, Config.orientation);

		// two down from the entry, past Exit, is Match
		GameRun.startGame(2);
		assertEquals(1, Sprite.orientation);
		GameRun.waitFor("the clock", 30000, () -> GameState.minute > 2);
		GameRun.press(GameRun.LEFT_SOFT);
		GameRun.waitFor("the pause menu", 5000, () -> GameMain.gameState == 7);
		GameRun.press(GameRun.FIRE);
		GameRun.waitFor("play again", 5000, () -> GameMain.gameState == 6);
		GameRun.playToEnd(400000);
		// the result screen's turned twin
		assertEquals(5, RenderUtil.currentScreen);
	}
}
