/*
 * Gives other code the frame rate held in GameMain.frameRate.
 */
package unnamed;

public final class Timing
{
	public static int getFrameRate()
	{
		return GameMain.frameRate;
	}
}
