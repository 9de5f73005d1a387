/*
 * Boots the game through GameRun.start and checks it settles at game state 4 and screen 2.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BootTest {
	@Test
	public void bootsThroughTheLogosToTheMainMenu() throws Exception {
		GameRun.start();
		assertEquals(4, GameMain.gameState);
		assertEquals(2, RenderUtil.currentScreen);
	}
}
