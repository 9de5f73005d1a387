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
		GameRun.waitFor("play", 30000, () -> GameState.phase == 2);
		// the time left shows inside the stopwatch, top right
		assertTrue(GameRun.textPixels(GameRun.drawScene(), 150, 18, 90, 42) > 50);
		GameRun.waitFor("the time to run out", 60000, () -> GameState.modeDone);
		assertEquals(30000, GameState.elapsedMillis);
		// play waits for the left soft key, and its label says so
		assertTrue(GameRun.textPixels(GameRun.drawScene(), 0, 296, 120, 24) > 50);
		GameRun.playToEnd(120000);
	}
}
