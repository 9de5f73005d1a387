package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules of the match engine, each through GameState.update as the game thread ticks it: a
 * situation is written into the engine under the game's lock, and the test waits for what the rule
 * makes of it. One emulator for the class; every test starts its game from the main menu and goes
 * back there.
 */
public class GameRulesTest {
	@BeforeClass
	public static void boot() throws InterruptedException {
		GameRun.start();
	}

	/** Back to the main menu: the pause or result menu's last entry of two. */
	@After
	public void leave() throws InterruptedException {
		// the soft key again until the menu comes: in some phases of the end it is not taken
		long end = System.currentTimeMillis() + 20000;
		while (GameMain.gameState == 6) {
			if (System.currentTimeMillis() > end)
				GameRun.waitFor("the pause or result menu", 0, () -> GameMain.gameState != 6);
			GameRun.press(GameRun.LEFT_SOFT);
			Thread.sleep(1000);
		}
		GameRun.press(GameRun.DOWN);
		GameRun.press(GameRun.FIRE);
		GameRun.waitFor("the main menu", 60000, () -> GameMain.gameState == 4);
	}

	/** Waits, with fire for the human's side when a set piece or a penalty is his, as a player would. */
	private static void play(String what, long millis, GameRun.Check check) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!check.holds()) {
			if (System.currentTimeMillis() > end)
				GameRun.waitFor(what, 0, check);
			int phase = GameState.phase;
			if (GameState.turnSide == 0 && (phase == 5 || phase == 6 || phase == 8 || phase == 9))
				GameRun.press(GameRun.FIRE);
			else
				Thread.sleep(20);
		}
	}

	/** The ball, free and still, put at (x, y, z) with footballer last the last to have played it. */
	private static void ballAt(int x, int y, int z, int[] last) {
		Ball.stopBall(x, y);
		Ball.ballState[2] = z;
		Ball.lastTouch = last;
	}

	@Test
	public void aGoalCountsForTheSideWhoseGoalItIsNotAndTheOtherSideKicksOff() throws Exception {
		GameRun.startGame(0);
		GameRun.waitFor("play", 30000, () -> GameState.phase == 2);
		// team 0's striker puts the ball over team 1's goal line between the posts
		int[] striker = Ball.players[0][10];
		int home, away;
		synchronized (GameController.lock) {
			ballAt(Ball.CX, Ball.goalY(0) == Ball.L ? Ball.L + 100 : -100, 0, striker);
			home = Ball.teamStats[0][6];
			away = Ball.teamStats[1][6];
		}
		GameRun.waitFor("the goal", 5000, () -> GameState.phase == 1 && GameState.subPhase == 8);
		assertEquals(home + 1, Ball.teamStats[0][6]);
		assertEquals(away, Ball.teamStats[1][6]);
		assertEquals(0, GameState.focusTeam);
		assertEquals(10, GameState.focusPlayer);
		assertSame(striker, Ball.goalScorer);
		play("the kick-off after the goal", 30000, () -> GameState.phase == 1 && (GameState.subPhase == 2 || GameState.subPhase == 4));
		assertEquals(1, GameState.turnSide);

		// an own goal: team 0's defender puts it into team 0's goal, and team 1 scores
		play("play", 30000, () -> GameState.phase == 2);
		synchronized (GameController.lock) {
			ballAt(Ball.CX + 500, Ball.ownGoalY(0) == 0 ? -100 : Ball.L + 100, 200, Ball.players[0][3]);
			home = Ball.teamStats[0][6];
			away = Ball.teamStats[1][6];
		}
		GameRun.waitFor("the own goal", 5000, () -> GameState.phase == 1 && GameState.subPhase == 8);
		assertEquals(home, Ball.teamStats[0][6]);
		assertEquals(away + 1, Ball.teamStats[1][6]);
		assertNull(Ball.goalScorer);
		play("the kick-off after the own goal", 30000, () -> GameState.phase == 1 && (GameState.subPhase == 2 || GameState.subPhase == 4));
		assertEquals(0, GameState.turnSide);
	}

	@Test
	public void theBallOutOfPlayRestartsByWhereItLeftAndWhoPlayedItLast() throws Exception {
		GameRun.startGame(0);
		int goal = Ball.goalY(0), beyond = goal == Ball.L ? Ball.L + 100 : -100;

		// over the touch line off team 0: team 1 throws in where it left
		play("play", 30000, () -> GameState.phase == 2);
		synchronized (GameController.lock) {
			ballAt(-100, Ball.CY + 2000, 0, Ball.players[0][5]);
		}
		GameRun.waitFor("the stoppage", 5000, () -> GameState.phase == 3);
		assertEquals(1, GameState.turnSide);
		assertEquals(0, Ball.ballState[0]);
		assertEquals(Ball.CY + 2000, Ball.ballState[1]);
		GameRun.waitFor("the throw-in", 5000, () -> GameState.phase == 5);
		assertEquals(1, GameState.activePlayer[12]);

		// over team 1's goal line, above the bar, off team 0's foot: no goal, a goal kick for team 1's keeper
		play("play", 30000, () -> GameState.phase == 2);
		int goals;
		synchronized (GameController.lock) {
			ballAt(Ball.CX - 300, beyond, Ball.BAR + 100, Ball.players[0][10]);
			goals = Ball.teamStats[0][6];
		}
		GameRun.waitFor("the stoppage", 5000, () -> GameState.phase == 3);
		assertEquals(goals, Ball.teamStats[0][6]);
		assertEquals(1, GameState.turnSide);
		assertEquals(Ball.CX - 1800, Ball.ballState[0]);
		assertEquals(goal == Ball.L ? Ball.L - 1200 : 1200, Ball.ballState[1]);
		GameRun.waitFor("the goal kick", 5000, () -> GameState.phase == 10);
		assertSame(Ball.players[1][0], GameState.activePlayer);

		// wide of the post off team 1's defender: a corner for team 0 from the nearer corner
		play("play", 30000, () -> GameState.phase == 2);
		synchronized (GameController.lock) {
			ballAt(Ball.POST_L - 500, beyond, 0, Ball.players[1][4]);
		}
		GameRun.waitFor("the stoppage", 5000, () -> GameState.phase == 3);
		assertEquals(0, GameState.turnSide);
		assertEquals(0, Ball.ballState[0]);
		assertEquals(goal, Ball.ballState[1]);
		GameRun.waitFor("the corner", 5000, () -> GameState.phase == 6);
		assertSame(Ball.players[0][7], GameState.activePlayer);
	}

	@Test
	public void halvesEndAfterTheirAddedTimeAndAFriendlyEndsAfterTheSecond() throws Exception {
		GameRun.startGame(0);
		GameRun.waitFor("the kick-off", 30000, () -> GameState.phase == 1);
		int first = GameState.turnSide;
		// halves of one minute, so the test does not wait 45
		synchronized (GameController.lock) {
			GameState.periodLength[0] = GameState.periodLength[1] = 1;
		}
		play("half time", 60000, () -> GameState.phase == 4);
		assertEquals(0, GameState.period);
		assertTrue("added time " + GameState.addedMinutes, GameState.addedMinutes >= 1 && GameState.addedMinutes <= 4);
		assertTrue("ended at minute " + GameState.minute, GameState.minute >= 1 + GameState.addedMinutes);

		// the second half: the clock from nought, the other side kicks off
		play("the second half", 30000, () -> GameState.period == 1 && GameState.phase == 1);
		assertEquals(0, GameState.minute);
		assertEquals(0, GameState.addedMinutes);
		assertEquals(first ^ 1, GameState.turnSide);

		// level or not, a friendly has no extra time: the final result, then the end
		synchronized (GameController.lock) {
			Ball.teamStats[1][6] = Ball.teamStats[0][6];
		}
		play("full time", 60000, () -> GameState.phase == 4);
		assertEquals(1, GameState.period);
		GameRun.waitFor("the final result", 10000, () -> GameState.phase != 4);
		assertEquals(15, GameState.phase);
		assertEquals(1, GameState.period);
		GameRun.waitFor("the end", 10000, () -> GameState.phase == 13);
		assertTrue(GameState.hasEnded());
	}

	/** After the next kick's result is in (and before it is acted on), the tally becomes n kicks, a and b goals. */
	private static void afterNextKick(int n, int a, int b) throws InterruptedException {
		int before = GameState.shootoutKicks;
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			synchronized (GameController.lock) {
				if (GameState.shootoutKicks != before) {
					tally(n, a, b);
					return;
				}
			}
			if (System.currentTimeMillis() > end)
				GameRun.waitFor("kick " + (before + 1), 0, () -> false);
			if (GameState.turnSide == 0 && GameState.phase == 8)
				GameRun.press(GameRun.FIRE);
			else
				Thread.sleep(20);
		}
	}

	private static void tally(int n, int a, int b) {
		GameState.shootoutKicks = n;
		Ball.teamStats[0][15] = (short) a;
		Ball.teamStats[1][15] = (short) b;
	}

	/** The shoot-out goes on with kick n: team n & 1 steps up. */
	private static void goesOn(int n) throws InterruptedException {
		GameRun.waitFor("the decision after " + n, 10000, () -> GameState.phase == 13 || GameState.phase == 8 && GameState.subPhase == 12);
		assertEquals("after " + n + " kicks", 8, GameState.phase);
		assertEquals(n & 1, GameState.turnSide);
	}

	private static void decided(int n) throws InterruptedException {
		GameRun.waitFor("the decision after " + n, 10000, () -> GameState.phase == 13 || GameState.phase == 8 && GameState.subPhase == 12);
		// the shoot-out's own ending: play waits for the left soft key
		assertEquals("after " + n + " kicks", 13, GameState.phase);
	}

	/** From the end back to the wait after the last kick, which decides on the tally again. */
	private static void decideAgain(int n, int a, int b) {
		synchronized (GameController.lock) {
			tally(n, a, b);
			GameState.setScreen(8, 14, -1, -1);
		}
	}

	@Test
	public void theShootOutIsDecidedAfterFiveEachOrWhenOneSideCannotCatchUpOrInSuddenDeath() throws Exception {
		GameRun.startGame(5);
		GameRun.waitFor("the first penalty", 30000, () -> GameState.phase == 8);
		// 3-1 with team 0's four and team 1's three taken: team 1 can still draw level
		afterNextKick(7, 3, 1);
		goesOn(7);
		// level after five each: sudden death
		afterNextKick(10, 4, 4);
		goesOn(10);
		// team 0 scored its sixth: team 1 still kicks
		afterNextKick(11, 5, 4);
		goesOn(11);
		// team 1 missed its sixth
		afterNextKick(12, 5, 4);
		decided(12);
		// 2-4 with four each taken: team 0 cannot catch up
		decideAgain(8, 2, 4);
		decided(8);
		// 4-3 after five each
		decideAgain(10, 4, 3);
		decided(10);
		assertTrue(GameState.hasEnded());
	}

	@Test
	public void theThirtySecondChallengeCountsGoalsOnItsOwnClockAndStopsAtThirtySeconds() throws Exception {
		GameRun.startGame(4);
		GameRun.waitFor("play", 30000, () -> GameState.phase == 2);
		int elapsed;
		synchronized (GameController.lock) {
			ballAt(Ball.CX, Ball.goalY(0) == Ball.L ? Ball.L + 100 : -100, 0, Ball.players[0][10]);
			elapsed = GameState.elapsedMillis;
		}
		// a goal counts for the challenge; the attack starts again from the striker, and the clock waits
		GameRun.waitFor("the goal", 5000, () -> GameState.phase == 1 && GameState.subPhase == 8);
		assertEquals(1, GameState.challengeCount);
		GameRun.waitFor("the restart", 10000, () -> GameState.phase == 1 && GameState.subPhase == 5);
		assertEquals(0, GameState.turnSide);
		assertEquals(elapsed, GameState.elapsedMillis);

		GameRun.waitFor("play", 10000, () -> GameState.phase == 2);
		synchronized (GameController.lock) {
			GameState.elapsedMillis = 29000;
		}
		GameRun.waitFor("the end of the challenge", 10000, () -> GameState.modeDone);
		assertEquals(13, GameState.phase);
		assertEquals(30000, GameState.elapsedMillis);
		assertFalse(Ball.live);
	}
}
