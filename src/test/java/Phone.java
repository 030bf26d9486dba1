import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.nokia.mid.sound.Sound;
import java.lang.reflect.Field;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Canvas;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the game's MIDlet in MicroEmulator's headless launcher and plays it by the phone's keys. */
abstract class Phone {

	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;
	static final int UP = Canvas.KEY_NUM2, LEFT = Canvas.KEY_NUM4, FIRE = Canvas.KEY_NUM5,
			RIGHT = Canvas.KEY_NUM6, DOWN = Canvas.KEY_NUM8;
	// screen states of GameCanvas.sta
	static final int TITLE = 11, MENU = 12, EXIT_SCREEN = 20, INSTRUCTIONS = 41, ABOUT = 42,
			INTRO = 60, MAP = 65, BATTLE = 90, SHOP = 91;

	static MainMidlet midlet;
	static GameCanvas game;
	static boolean splashAtStart;

	static void start(String rms) {
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] { "--rms", rms, "--appclassloader", "system", "MainMidlet" });
		midlet = (MainMidlet) MIDletBridge.getCurrentMIDlet();
		waitFor(() -> midlet.display.getCurrent() != null);
		splashAtStart = midlet.display.getCurrent() instanceof SplashCanvas;
		waitFor(() -> midlet.game != null && midlet.game.sta == TITLE);
		game = midlet.game;
	}

	/** Presses the keys, then waits until the phone's event thread has handed them to the game. */
	static void press(int... keys) {
		DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		for (int key : keys) {
			display.keyPressed(key);
			display.keyReleased(key);
			sleep(150);
		}
		AtomicBoolean handled = new AtomicBoolean();
		midlet.display.callSerially(() -> handled.set(true));
		waitFor(handled::get);
	}

	/** Presses the keys, then waits for the screen that they open. */
	static void open(int screen, int... keys) {
		press(keys);
		waitFor(() -> game.sta == screen);
	}

	static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			sleep(20);
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Moves the cursor of the main or pause menu to the item and selects it. */
	static void select(int item) {
		for (int i = 0; i < 6 && game.arrows != item; i++)
			press(RIGHT);
		press(FIRE);
	}

	/** From the title or the main menu of a game with no saved progress: New Game, then Next. */
	static void newGameToMap() {
		if (game.sta == TITLE)
			open(MENU, FIRE);
		open(INTRO, FIRE);
		open(MAP, LEFT_SOFT);
	}

	/** Moves the battle cursor tile by tile, a step per frame, as the player's keys do. */
	static void moveCursorTo(int[] tile) {
		int[] c = GameCanvas.cursorDisplayX;
		for (int i = 0; i < 20 && (c[0] != tile[0] || c[1] != tile[1]); i++) {
			step(c[1] > tile[1] ? UP : c[1] < tile[1] ? DOWN : c[0] > tile[0] ? LEFT : RIGHT);
		}
		assertArrayEquals(tile, new int[] { c[0], c[1] });
	}

	/** Presses a direction key in battle once the last step has been drawn. */
	static void step(int key) {
		waitFor(() -> GameCanvas.canMove);
		press(key);
	}

	/** Picks the mech up to attack with it. */
	static void choose(int mech) {
		moveCursorTo(GameCanvas.animals[mech]);
		press(FIRE);
		assertTrue(GameCanvas.aiming);
	}

	/** Once the player's shot has landed, sets the enemy to search first the tile it last hit. */
	static void enemyRepliesAt(int[] tile) {
		waitFor(() -> GameCanvas.enemyTurnPending && GameCanvas.setTime > 0);
		GameCanvas.lastHit[0] = tile[0];
		GameCanvas.lastHit[1] = tile[1];
		GameCanvas.random = new Random(2); // its first search step: the tile itself
	}

	/** Waits until the enemy's reply to the player's shot has landed and the player may act. */
	static void waitForPlayersTurn() {
		waitFor(() -> GameCanvas.side == 1 && !GameCanvas.inputLocked && !GameCanvas.exploding
				&& !GameCanvas.mechHit);
		if (GameCanvas.moveAction) { // a hit mech holds its position
			press(FIRE);
			waitFor(() -> !GameCanvas.moveAction);
		}
	}

	static Sound sound(int i) throws Exception {
		Field sounds = SoundPlayer.class.getDeclaredField("sounds");
		sounds.setAccessible(true);
		return ((Sound[]) sounds.get(GameCanvas.soundPlayer))[i];
	}
}
