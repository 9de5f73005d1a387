package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * RenderUtil's text rules (argument cells, string groups, line splitting) and the menu rules a
 * whole game does not reach quickly: how a competition round or a level ends. The game runs in
 * the headless emulator; the menu cases are set up with the game thread held off (the lock).
 */
public class TextTest {
	private static final int FIRE = 0x10;

	@BeforeClass
	public static void boot() throws Exception {
		GameRun.start();
	}

	@Test
	public void argumentCellsAreFilledAndTheSubCountsFromTheId() {
		synchronized (GameController.lock) {
			cells();
		}
	}

	private static void cells() {
		RenderUtil.messageArgs[0][0] = new TextSource("Reds");
		RenderUtil.messageArgs[0][1] = new TextSource("2");
		RenderUtil.messageArgs[0][2] = new TextSource("1");
		RenderUtil.messageArgs[0][3] = new TextSource("Blues");
		// 1234 is "%0 %1 - %2 %3"
		assertEquals("Reds 2 - 1 Blues", RenderUtil.loadText(null, 1234, 0).toString());
		// a text passed in is refilled and returned; 1251 + 1 is 1252, "%0 v %1"
		TextSource mine = new TextSource("old");
		assertSame(mine, RenderUtil.loadText(mine, 1251, 1));
		assertEquals("Reds v 2", mine.toString());
		// entry 16 of the match messages (697) is the goal text Config spells with letter images
		TextSource goal = new TextSource();
		assertEquals(5, RenderUtil.loadString(goal, 697, 16));
		assertEquals("GOAL!", goal.toString());
		// the HUD's numbers go through the shared scratch text
		assertSame(RenderUtil.scratchText, RenderUtil.formatText(new TextSource(":07")));
		assertEquals(":07", RenderUtil.scratchText.toString());
	}

	@Test
	public void theTurnedPhoneMessageIsSplitIntoLinesThatFit() {
		synchronized (GameController.lock) {
			split();
		}
	}

	private static void split() {
		TextSource text = new TextSource("Turn the phone back upright to go on with the game|now");
		RenderUtil.prepareView(1, text, text.length(), 140, 320);
		short[] lines = RenderUtil.splitMask;
		int count = lines[0];
		assertTrue(count >= 3);
		for (int i = 1; i <= count; i++) {
			int start = lines[i];
			int length = lines[i + 1] - start;
			// a trailing space or the '|' break is not drawn
			if (text.getChar(start + length - 1) == ' ' || text.getChar(start + length - 1) == '|')
				length--;
			assertTrue(ImageRenderer.measureRange(text, start, length) <= 140 - 20);
		}
		// '|' forces the last word onto a line of its own
		assertEquals("now", text.toString().substring(lines[count]));
	}

	/** The menu over an ended competition match, with the given goals; FIRE on its first entry. */
	private static void endCompetitionMatch(int round, int goals, int against) {
		synchronized (GameController.lock) {
			// a match has been played: the menus come back on the screen set before their loading
			RenderUtil.gameStarted = true;
			Career.start();
			RenderUtil.progress = round;
			RenderUtil.gameMode = 1;
			RenderUtil.matchType = 2;
			GameState.mode = 1;
			GameState.phase = 13;
			Ball.teamStats[0][6] = (short) goals;
			Ball.teamStats[1][6] = (short) against;
			GameMain.setState(7);
			RenderUtil.handleInput(FIRE);
		}
	}

	@Test
	public void aWonRoundLeadsOnAndALostOneOrTheFinalEndsTheCompetition() throws Exception {
		endCompetitionMatch(1, 2, 1);
		assertEquals(2, RenderUtil.progress);
		assertNotNull(Career.current);
		assertEquals(40, RenderUtil.currentScreen);
		GameRun.waitFor("the competition's hub", 30000, () -> GameMain.gameState == 4 && RenderUtil.currentScreen == 40);

		// knocked out: the only entry goes to the main menu
		endCompetitionMatch(2, 0, 1);
		assertNull(Career.current);
		assertEquals(0, RenderUtil.progress);
		GameRun.waitFor("the main menu", 30000, () -> GameMain.gameState == 4 && RenderUtil.currentScreen == 2);

		// the final won: the competition is over and counted
		int won = GameData.competitionsWon;
		endCompetitionMatch(5, 1, 0);
		assertNull(Career.current);
		assertEquals(won + 1, GameData.competitionsWon);
		assertEquals(won + 1, ImageRenderer.readRecord(0)[4]);
		GameRun.waitFor("the main menu", 30000, () -> GameMain.gameState == 4 && RenderUtil.currentScreen == 2);
	}

	@Test
	public void aLevelWithAnObjectiveMetUnlocksTheNextAndAFailedOneIsRetried() throws Exception {
		int reached = GameData.levelReached;
		synchronized (GameController.lock) {
			RenderUtil.gameStarted = true;
			Career.current = null;
			RenderUtil.gameMode = 4;
			RenderUtil.progress = reached;
			RenderUtil.matchType = 0;
			GameState.mode = 4;
			GameState.phase = 13;
			GameState.firstBonusMet = false;
			GameMain.setState(7);
			// failed: FIRE plays the level again
			RenderUtil.handleInput(FIRE);
		}
		assertEquals(5, GameMain.gameState);
		assertEquals(reached, RenderUtil.progress);
		assertEquals(reached, GameData.levelReached);

		synchronized (GameController.lock) {
			GameState.phase = 13;
			GameState.firstBonusMet = true;
			GameMain.setState(7);
			RenderUtil.handleInput(FIRE);
		}
		assertEquals(40, RenderUtil.currentScreen);
		assertEquals(reached + 1, RenderUtil.progress);
		assertEquals(reached + 1, GameData.levelReached);
		assertEquals(reached + 1, ImageRenderer.readRecord(0)[3]);
	}
}
