package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The device's keys reach GameMain as the key bits mapKeys reads, through the canvas, the event
 * queue and the game thread; a pause lets go of a key held down. Played in a match, where
 * GameMain keeps the held keys from tick to tick (the menus clear them every tick). The soft keys
 * are left to the menu tests.
 */
public class KeyTest {
	@BeforeClass
	public static void boot() throws Exception {
		GameRun.start();
		GameRun.startGame(0);
	}

	/** The key bit GameMain holds while the device key is down, 0 after its release. */
	private static int held(int code) throws InterruptedException {
		GameController.canvas.keyPressed(code);
		Thread.sleep(150);
		int bits = GameMain.keyState;
		GameController.canvas.keyReleased(code);
		Thread.sleep(150);
		assertEquals(0, GameMain.keyState);
		return bits;
	}

	@Test
	public void deviceKeysGiveTheirKeyBitsAndAPauseLetsGoOfThem() throws Exception {
		assertEquals(0x1, held(GameRun.UP));
		assertEquals(0x2, held(GameRun.DOWN));
		assertEquals(0x4, held(GameRun.LEFT));
		assertEquals(0x8, held(GameRun.RIGHT));
		assertEquals(0x10, held(GameRun.FIRE));
		for (int n = 0; n <= 9; n++)
			assertEquals(0x80 << n, held(Canvas.KEY_NUM0 + n));
		assertEquals(0x20000, held(Canvas.KEY_STAR));
		assertEquals(0x40000, held(Canvas.KEY_POUND));

		// hidden (a call), the game lets go of the key held down and takes no presses
		GameController.canvas.keyPressed(GameRun.DOWN);
		Thread.sleep(150);
		assertEquals(0x2, GameMain.keyState);
		GameController.canvas.hideNotify();
		Thread.sleep(300);
		assertEquals(0, GameMain.keyState);
		GameController.canvas.keyPressed(GameRun.UP);
		Thread.sleep(300);
		assertEquals(0, GameMain.keyState);
		GameController.canvas.keyReleased(GameRun.UP);
		GameController.canvas.showNotify();
		// back, the match stands in its pause menu (the menus clear the keys every tick)
		GameRun.waitFor("the pause menu", 5000, () -> GameMain.gameState == 7);
	}
}
