/*
 * Entry point that wires the display, the splash screen and the game. Start, pause and exit first
 * go to AppHooks, and the default action runs only when that hook returns false. The splash loader
 * thread creates the GameCanvas and stores it in game, which destroyApp later uses to cancel the
 * game timer.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MainMidlet extends MIDlet implements CommandListener
{
	public SplashCanvas splash;

	public Display display;

	public GameCanvas game;

	public MainMidlet()
	{
		this.display = Display.getDisplay(this);
		this.splash = new SplashCanvas(this);
	}

	public final void startApp() throws MIDletStateChangeException
	{
		// A true result means AppHooks handled start, so the splash is not shown.
		if (!AppHooks.handleStart(this))
			showSplash();
	}

	public final void onPause()
	{
	}

	public final void pauseApp()
	{
		if(!AppHooks.handlePause()) {
		    onPause();
		}
		
	}

	public final void destroyApp(boolean unconditional) throws MIDletStateChangeException
	{
		try
		{
			// game stays null until the splash loader assigns it; the catch lets shutdown finish
			// either way.
			game.timer.cancel();
		}
		catch (Exception e)
		{
		}

		System.gc();
	}

	public final void stopGameQuietly(boolean unconditional)
	{
		try
		{
			// This wraps destroyApp to drop its checked exception and does not call
			// notifyDestroyed.
			destroyApp(unconditional);
		}
		catch (MIDletStateChangeException ex)
		{
		}
	}

	public final void requestExit()
	{
		if (!AppHooks.handleExit())
			notifyDestroyed();
	}

	public final void storeSetting(String key, boolean val)
	{
		AppHooks.storeSetting(key, val);
	}

	public final boolean isEnabled()
	{
		return AppHooks.enabled;
	}

	public final void commandAction(Command command, Displayable displayable)
	{

	}

	public final void showSplash() throws MIDletStateChangeException
	{
		// The loader thread is started before the splash becomes current, so loading runs while
		// the logo is shown.
		splash.loaderThread = new Thread(splash);
		splash.loaderThread.start();
		display.setCurrent(splash);
	}

}
