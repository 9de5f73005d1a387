package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules of the match scene (Config): a kit palette is built from the team's colours, and a
 * frame of play or of the penalty close-up is drawn to its end, the HUD included, with each side in
 * its kit. Frames are drawn into an image of their own under the game's lock, so the game thread
 * and the canvas are held while the test draws.
 */
public class SceneRulesTest {
	@BeforeClass
	public static void boot() throws InterruptedException {
		GameRun.start();
	}

	@After
	public void leave() throws InterruptedException {
		if (GameMain.gameState == 4)
			return;
		while (GameMain.gameState == 6) {
			GameRun.press(GameRun.LEFT_SOFT);
			Thread.sleep(1000);
		}
		GameRun.press(GameRun.DOWN);
		GameRun.press(GameRun.FIRE);
		GameRun.waitFor("the main menu", 60000, () -> GameMain.gameState == 4);
	}

	/** One frame of the scene as the canvas draws it, as ARGB pixels; frameCount rises at its very end. */
	private static int[] drawFrame() {
		javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(240, 320);
		DrawTarget target = new DrawTarget();
		target.surface = image.getGraphics();
		int[] pixels = new int[240 * 320];
		synchronized (GameController.lock) {
			int frames = Config.frameCount;
			Config.renderScene(target);
			assertEquals("the frame was drawn to its end", frames + 1, Config.frameCount);
		}
		image.getRGB(pixels, 0, 240, 0, 0, 240, 320);
		return pixels;
	}

	/**
	 * Whether a pixel of colour rgb shows in one of the frames of the next ten seconds: the camera
	 * follows the ball, and a match opens with a fade from black.
	 */
	private static boolean shows(int rgb) throws InterruptedException {
		for (int i = 0; i < 40; i++) {
			int[] pixels = drawFrame();
			for (int p = 0; p < pixels.length; p++)
				if ((pixels[p] & 0xffffff) == rgb)
					return true;
			Thread.sleep(250);
		}
		return false;
	}

	@Test
	public void aKitPaletteHoldsTheKitColoursInDarkeningBands() {
		int[] kit = {0xd02020, 0xffffff, 0x2040d0, 0x102040, 0x808080, 0xe0b090, 0x604020, 0, 0x000000};
		byte[] palette = Config.expandPixels(kit);
		assertEquals(93, palette.length);
		// entry 0 stays black; kit colour k starts band 3k + 1, the next two bands darker
		for (int k = 0; k < 5; k++) {
			int e = 3 * (3 * k + 1);
			assertEquals(kit[k], (palette[e] & 255) << 16 | (palette[e + 1] & 255) << 8 | palette[e + 2] & 255);
			assertTrue((palette[e + 3] & 255) <= (palette[e] & 255) && (palette[e + 6] & 255) <= (palette[e + 3] & 255));
		}
		assertEquals(0, palette[0] | palette[1] | palette[2]);
	}

	@Test
	public void aFrameOfPlayIsDrawnWholeWithBothSidesInTheirKits() throws Exception {
		GameRun.startGame(0);
		GameRun.waitFor("play", 30000, () -> GameState.phase == 2);
		assertTrue("home shirts", shows(Config.teamKitColors[0][0]));
		assertTrue("away shirts", shows(Config.teamKitColors[1][0]));
	}

	@Test
	public void thePenaltyCloseUpShowsTheTakerInHisSidesKit() throws Exception {
		GameRun.startGame(5);
		GameRun.waitFor("the penalty close-up", 30000, () -> GameState.isPenaltyView());
		assertTrue("the taker's shirt", shows(Config.teamKitColors[GameState.turnSide][0]));
	}
}
