/*
 * Runs the game on record stores kept as files, so progress saved before Exit survives a second
 * start of the MIDlet in the same JVM. The tests run in name order: t1 starts a new game, t3 saves
 * through the shop and exits, and t4 relaunches and continues from that save. Pause and resume go
 * through MicroEmulator's MIDletAccess, as the phone itself would do.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.file.Files;
import java.util.TimerTask;
import javax.microedition.lcdui.Form;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** The phone pausing and resuming the game, its settings hooks, Exit, and a restart with saved progress. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LifecycleTest extends Phone {

	@BeforeClass
	public static void startPhone() throws Exception {
		// record stores as files under a fresh ~/.microemulator/, kept across a restart
		System.setProperty("user.home", Files.createTempDirectory("phone").toString());
		start("file");
	}

	@Test
	public void t1_phonePauseAndResumeBringBackTheSameGame() throws Exception {
		newGameToMap();
		GameCanvas shown = game;
		MIDletAccess phone = MIDletBridge.getMIDletAccess(midlet);
		// Pausing and covering the screen with a form, as a call would, must open the pause menu;
		// resuming must show the very same GameCanvas, still on the map with pause menu 1 up.
		phone.pauseApp();
		midlet.display.setCurrent(new Form("Incoming call"));
		waitFor(() -> game.menuOpen);
		phone.startApp();
		waitFor(() -> midlet.display.getCurrent() == shown);
		assertSame(shown, midlet.game);
		assertEquals(MAP, game.sta);
		assertEquals("the pause menu shows", 1, game.check);
		press(RIGHT_SOFT);
		assertFalse(game.menuOpen);
	}

	@Test
	public void t2_settingsAndEnabledGoThroughAppHooks() {
		// storeSetting on the MIDlet must reach AppHooks.settings as Boolean values, and isEnabled
		// must report true while AppHooks.enabled keeps its initial true.
		midlet.storeSetting("vibra", false);
		assertEquals(Boolean.FALSE, AppHooks.settings.get("vibra"));
		midlet.storeSetting("vibra", true);
		assertEquals(Boolean.TRUE, AppHooks.settings.get("vibra"));
		assertTrue(midlet.isEnabled());
	}

	@Test
	public void t3_exitShowsExitScreenThenDestroysTheMidletAndItsTimer() {
		// One upgrade and leaving the shop save progress for t4; Exit then shows the exit screen
		// until the MIDlet is destroyed.
		open(SHOP, FIRE);
		press(DOWN, FIRE);
		open(MAP, RIGHT_SOFT);
		press(LEFT_SOFT);
		select(3);
		waitFor(() -> game.sta == EXIT_SCREEN);
		waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
		// Scheduling on a cancelled Timer throws IllegalStateException, so a schedule that
		// succeeds means the game's timer kept running.
		try {
			game.timer.schedule(new TimerTask() {
				public void run() {
				}
			}, 0);
			fail("the game's timer still runs");
		} catch (IllegalStateException cancelled) {
		}
	}

	@Test
	public void t4_continueBringsSavedProgressBackAfterRestart() {
		GameCanvas before = game;
		// balance is static and outlives the first GameCanvas, so it reading 0 after being set to
		// -5 shows the saved funds were loaded at the title. The values are spoiled again before
		// Continue, so the ones after it must come from the record: funds 0, level 2 from t3's
		// upgrade, planet 1 open and planet 2 locked.
		GameCanvas.balance = -5;
		start("file");
		assertNotSame(before, game);
		assertEquals("loaded at the title", 0, GameCanvas.balance);
		open(MENU, FIRE);
		assertEquals("Continue", game.menuItem[0]);
		GameCanvas.balance = -5;
		GameCanvas.mechLevels = new int[4][2];
		GameCanvas.planets[1][2] = 1;
		select(0);
		waitFor(() -> game.sta == INTRO);
		assertEquals(0, GameCanvas.balance);
		assertEquals(2, GameCanvas.mechLevels[0][1]);
		assertEquals(2, GameCanvas.planets[1][2]);
		assertEquals(1, GameCanvas.planets[2][2]);
	}
}
