package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class ShootoutTest {
	@Test
	public void aPenaltyShootOutIsDecidedKickByKick() throws Exception {
		GameRun.start();
		GameRun.startGame(5);
		assertEquals(99, GameState.mode);
		GameRun.playToEnd(300000);
		assertNotEquals(Ball.teamStats[0][15], Ball.teamStats[1][15]);
		// the end names the winner on penalties: no centred message judges the level goals a draw
		GameRun.drawScene();
		assertNotEquals("DRAW", RenderUtil.scratchText.toString());
	}
}
