package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class MenuTest {
	@Test
	public void settingsAreToggledAndKeptAndMoreGamesOpensAndReturns() throws Exception {
		GameRun.start();
		// sound (entry 8): the switch flips and the record store keeps it
		boolean sound = GameMain.isSoundReady();
		GameRun.choose(8);
		assertNotEquals(sound, GameMain.isSoundReady());
		assertEquals(sound ? 0 : 1, ImageRenderer.readRecord(0)[1]);
		// vibration (entry 9)
		boolean vibration = GameData.vibration;
		GameRun.choose(1);
		assertNotEquals(vibration, GameData.vibration);
		assertEquals(vibration ? 0 : 1, ImageRenderer.readRecord(0)[2]);
		// what the record holds is what a restart applies
		GameMain.setSoundMute(sound);
		GameData.init();
		assertEquals(!sound, GameMain.isSoundReady());

		// More Games (entry 7) opens, and its back key returns to the main menu
		GameRun.press(GameRun.UP, 2);
		GameRun.press(GameRun.FIRE);
		GameRun.waitFor("More Games", 10000, () -> GameMain.gameState == 8);
		GameRun.press(GameRun.RIGHT_SOFT);
		GameRun.waitFor("the main menu", 30000, () -> GameMain.gameState == 4);
	}
}
