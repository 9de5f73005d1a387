package unnamed;

/** Supplies SoundManager with the bytes of a sound (GameMain.loadSound). */
public interface GameTicker
{
	byte[] loadSound(int index);
}
