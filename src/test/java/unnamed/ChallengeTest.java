package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ChallengeTest {
	@Test
	public void theThirtySecondChallengeEndsAtThirtySeconds() throws Exception {
		GameRun.start();
		GameRun.startGame(4);
		assertEquals(5, GameState.mode);
		GameRun.playToEnd(120000);
		assertTrue(GameState.modeDone);
		assertEquals(30000, GameState.elapsedMillis);
	}
}
