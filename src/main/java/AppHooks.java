import java.util.Hashtable;

/**
 * Hooks that MainMidlet runs on start, pause and exit. Each returns whether it handled the event
 * itself, so that MainMidlet skips its own handling.
 */
public final class AppHooks
{
	public static boolean enabled = true;

	static final Hashtable settings = new Hashtable();

	public static boolean handleStart(MainMidlet midlet)
	{
		// First launch: MainMidlet shows the splash and builds the game. On a resume the game
		// already exists and comes back as it was.
		if (midlet.game == null)
			return false;
		midlet.display.setCurrent(midlet.game);
		return true;
	}

	public static boolean handlePause()
	{
		return false;
	}

	public static boolean handleExit()
	{
		return false;
	}

	public static void storeSetting(String key, boolean val)
	{
		settings.put(key, new Boolean(val));
	}
}
