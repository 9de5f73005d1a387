package unnamed;

/**
 * Settings and progress kept in the record store (record 0), and the string table.
 * Record 0: version, sound on, vibration on, highest level reached, competitions won, screen
 * (Config.orientation: 0 upright, 1 and 2 turned).
 */
public final class GameData
{
	private static final int RECORD = 0;
	private static final int VERSION = 1;

	public static boolean vibration = true;
	/** Highest level of the level challenge that can be played. */
	public static int levelReached = 1;
	public static int competitionsWon;
	/** Strings in the loaded table; ids at or past it read as empty. */
	public static int stringCount;

	/** The saved settings, applied to the sound and vibration switches. */
	public static void init()
	{
		boolean sound = true;
		byte[] data = ImageRenderer.readRecord(RECORD);
		if (data != null && data.length >= 5 && data[0] == VERSION)
		{
			sound = data[1] != 0;
			vibration = data[2] != 0;
			levelReached = data[3];
			competitionsWon = data[4];
			// a record saved before the screen setting has no sixth byte: upright
			if (data.length >= 6)
				Config.orientation = data[5];
		}
		GameMain.setSoundMute(!sound);
		GameMain.setDebugKeys(vibration);
	}

	/** The string table of the device's language: the header /t_hdr, then table 1 of /t_<locale>. */
	public static void load()
	{
		byte[] header = ResourceLoader.loadBytes("/t_hdr");
		if (header == null)
			return;
		ImageRenderer.loadTextHeader(header);
		int locale = ImageRenderer.selectLocale(-1);
		ImageRenderer.setLocale(locale < 0 ? -1 - locale : locale);
		stringCount = ImageRenderer.loadTable(1);
	}

	public static void save()
	{
		byte[] data = { VERSION, (byte) (GameMain.isSoundReady() ? 1 : 0), (byte) (vibration ? 1 : 0),
				(byte) levelReached, (byte) competitionsWon, (byte) Config.orientation };
		ImageRenderer.writeRecord(RECORD, data);
	}
}
