package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class CompetitionTest {
	@Test
	public void aCompetitionRoundIsPlayedToItsEnd() throws Exception {
		GameRun.start();
		GameRun.startGame(2);
		assertNotNull(Career.current);
		assertEquals(1, RenderUtil.progress);
		GameRun.playToEnd(500000);
		// a knock-out round has a winner: extra time and penalties decide a draw
		assertNotEquals(Ball.teamStats[0][6] * 100 + Ball.teamStats[0][15], Ball.teamStats[1][6] * 100 + Ball.teamStats[1][15]);
	}
}
