/*
 * Chooses option 11, waits for the exit popup at game state 11, and checks that the popup's OK
 * command ends the MIDlet while the state stays 11.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;

import org.junit.Test;

public class ExitTest {
	@Test
	public void theExitEntryAsksAndEndsTheMidlet() throws Exception {
		GameRun.start();
		GameRun.choose(11);
		GameRun.waitFor("the exit popup", 5000, () -> GameMain.gameState == 11);
		// the popup's OK command, as the device's soft key gives it to the listener
		Field ok = RenderUtil.class.getDeclaredField("popupOk");
		Field listener = RenderUtil.class.getDeclaredField("listener");
		// Both fields are private; without setAccessible the get calls below throw
		// IllegalAccessException.
		ok.setAccessible(true);
		listener.setAccessible(true);
		((RenderUtil) listener.get(null)).commandAction((Command) ok.get(null), null);
		GameRun.waitFor("the MIDlet's end", 5000, () -> GameController.owner.destroyed);
		assertEquals(11, GameMain.gameState);
	}
}
