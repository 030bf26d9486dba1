/*
 * Walks a fresh game with no saved progress from the splash and title through the main menu, its
 * text pages, a new game, the introduction, the world map and the pause menu, then measures the
 * bitmap font's widths and alignment. The tests run in name order on one in-memory phone, and each
 * starts on the screen the one before left: t5 needs the main menu that t4 returns to, and t8 the
 * menu that t7 opens. Sound is checked through the state of the first Sound, read from SoundPlayer
 * by reflection.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.nokia.mid.sound.Sound;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The menus, text pages, introduction, world map and pause menu of a game with no saved progress. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest extends Phone {

	@BeforeClass
	public static void startPhone() {
		start("memory");
	}

	@Test
	public void t1_splashThenTitleThenAnyKeyOpensMainMenu() {
		// The splash must be the first screen shown and must be released once the game shows; the
		// pound key, like any key, leaves the title.
		assertTrue(splashAtStart);
		assertEquals(TITLE, game.sta);
		waitFor(() -> midlet.display.getCurrent() == game);
		assertEquals(null, midlet.splash);
		open(MENU, Canvas.KEY_POUND);
	}

	@Test
	public void t2_menuCursorWrapsBothWays() {
		// The cursor wraps: up from the first of five items goes to the last, and two steps down
		// from there reach the second.
		assertArrayEquals(new String[] { "New Game", "Sound Off", "Instructions", "About", "Exit" }, game.menuItem);
		assertEquals(0, game.arrows);
		press(UP);
		assertEquals(4, game.arrows);
		press(DOWN, DOWN);
		assertEquals(1, game.arrows);
		press(UP);
		assertEquals(0, game.arrows);
	}

	@Test
	public void t3_soundOffFromMainMenuStopsTheTuneUntilOn() throws Exception {
		// Sound Off stops the tune and relabels both the main and the pause menu items. Returning
		// from Instructions must not restart the tune while sound is off; after Sound On,
		// returning from About starts it again.
		assertEquals(Sound.SOUND_PLAYING, sound(0).state);
		select(1);
		assertEquals("Sound On", game.menuItem[1]);
		assertEquals("Sound On", game.pauseItem[2]);
		assertNotEquals(Sound.SOUND_PLAYING, sound(0).state);
		// the menu's tune starts on each return to the menu, but not while sound is off
		select(2);
		waitFor(() -> game.sta == INSTRUCTIONS);
		open(MENU, RIGHT_SOFT);
		assertEquals("Sound On", game.menuItem[1]);
		assertNotEquals(Sound.SOUND_PLAYING, sound(0).state);
		select(1);
		assertEquals("Sound Off", game.menuItem[1]);
		assertEquals("Sound Off", game.pauseItem[2]);
		select(3);
		waitFor(() -> game.sta == ABOUT);
		open(MENU, RIGHT_SOFT);
		assertEquals(Sound.SOUND_PLAYING, sound(0).state);
	}

	@Test
	public void t4_instructionsScrollDownAndUpAndBackReturns() {
		// Each down press scrolls Instructions by 108 and the fourth has no effect, so three steps
		// reach the end and one up press leaves -216. About does not scroll at all.
		select(2);
		waitFor(() -> game.sta == INSTRUCTIONS);
		press(DOWN, DOWN, DOWN, DOWN);
		assertEquals(-3 * 108, game.newValue);
		press(UP);
		assertEquals(-2 * 108, game.newValue);
		open(MENU, RIGHT_SOFT);
		select(3);
		waitFor(() -> game.sta == ABOUT);
		press(DOWN);
		assertEquals(0, game.newValue);
		open(MENU, RIGHT_SOFT);
	}

	@Test
	public void t5_newGameWithNoSaveOpensIntroductionAtOnce() {
		// Balance is spoiled first, so 1000 proves a reset. A new game sets every mech level to 1
		// and the planet statuses to 3, 2 and then 1s, and saves nothing yet.
		GameCanvas.balance = 7;
		select(0);
		waitFor(() -> game.sta == INTRO);
		assertEquals(1000, GameCanvas.balance);
		assertArrayEquals(new int[][] { { 1, 1 }, { 1, 1 }, { 1, 1 }, { 1, 1 } }, GameCanvas.mechLevels);
		int[] status = new int[7];
		for (int i = 0; i < 7; i++)
			status[i] = GameCanvas.planets[i][2];
		assertArrayEquals(new int[] { 3, 2, 1, 1, 1, 1, 1 }, status);
		assertTrue(new HighScores().isEmpty());
	}

	@Test
	public void t6_introductionScrollsAndNextOpensMap() {
		// The introduction scrolls one 108 step, and Next, the left soft key, opens the map on
		// planet 0.
		press(DOWN);
		assertEquals(-108, game.newValue);
		open(MAP, LEFT_SOFT);
		assertEquals(0, GameCanvas.selectedPlanet);
	}

	@Test
	public void t7_worldMapChoosesPlanetsShopAndBattles() {
		// Left at planet 0 stays put, and FIRE on locked planet 2 keeps the map. Planet 1 opens a
		// battle with 2 enemies, and its pause menu opens on New Game, so one step right reaches
		// Main Menu.
		press(LEFT);
		assertEquals(0, GameCanvas.selectedPlanet);
		press(RIGHT, RIGHT);
		assertEquals(2, GameCanvas.selectedPlanet);
		press(FIRE);
		assertEquals("a locked planet starts no battle", MAP, game.sta);
		press(LEFT, LEFT);
		open(SHOP, FIRE);
		open(MAP, RIGHT_SOFT);
		press(RIGHT);
		open(BATTLE, FIRE);
		assertEquals(1, game.battlePlanet);
		assertEquals(2, GameCanvas.enemyCount);
		// the pause menu in battle leads back to the main menu
		press(LEFT_SOFT);
		assertTrue(game.menuOpen);
		open(MENU, RIGHT, FIRE);
	}

	@Test
	public void t8_pauseMenuOnMapCyclesTogglesSoundAndStartsNewGame() throws Exception {
		// Leaving the shop in t7 saved progress, so the menu offers Continue.
		assertEquals("Continue", game.menuItem[0]);
		open(INTRO, FIRE);
		open(MAP, LEFT_SOFT);
		GameCanvas.balance = 5;
		// The pause menu opens on item 0 with check at 1, wraps left to Exit, and closes by the
		// right soft key with check back at 0.
		press(LEFT_SOFT);
		assertTrue(game.menuOpen);
		assertEquals(1, game.check);
		press(LEFT);
		assertEquals("Exit", game.pauseItem[game.arrows]);
		press(RIGHT, RIGHT);
		assertEquals("Main Menu", game.pauseItem[game.arrows]);
		press(RIGHT_SOFT);
		assertFalse(game.menuOpen);
		assertEquals(0, game.check);

		// Item 2 flips soundPlayer.enabled and its label together, and stops the tune when it
		// turns sound off.
		press(LEFT_SOFT, RIGHT, RIGHT, FIRE);
		assertEquals("Sound On", game.pauseItem[2]);
		assertFalse(GameCanvas.soundPlayer.enabled);
		assertNotEquals(Sound.SOUND_PLAYING, sound(0).state);
		press(FIRE);
		assertEquals("Sound Off", game.pauseItem[2]);
		assertTrue(GameCanvas.soundPlayer.enabled);

		// New Game from the pause menu asks nothing: it goes straight back to the map, with 1000
		// funds already saved.
		press(LEFT, LEFT);
		assertEquals("New Game", game.pauseItem[game.arrows]);
		open(MAP, FIRE);
		assertEquals(1000, GameCanvas.balance);
		assertEquals(1000, new HighScores().score);
		assertFalse(game.menuOpen);
	}

	@Test
	public void t9_bitmapTextWidthsAlignmentAndTheCallersClip() {
		// Widths are the sums of per-character widths in fonts 1 to 3; "HI" in font 1 is 11. Font
		// 4 and the empty string measure 0.
		assertEquals(11, TextRenderer.stringWidth("HI", 1));
		assertEquals(6 + 7 + 3, TextRenderer.stringWidth("aM!", 1));
		assertEquals(11 + 7 + 4 + 10, TextRenderer.stringWidth("xI,/", 2));
		assertEquals(14 + 13 + 4 + 9, TextRenderer.stringWidth("Ma.#", 3));
		assertEquals(0, TextRenderer.stringWidth("HI", 4));
		assertEquals(0, TextRenderer.stringWidth("", 1));

		// Alignment 0 starts the ink at x; 1 centres it, 50 - 11 / 2 = 45 with integer division; 3
		// ends it at x; 2 ends it one column earlier.
		assertEquals(50, leftInk(0, 50));
		assertEquals(50 - 11 / 2, leftInk(1, 50));
		assertEquals(50 - 1 - 11, leftInk(2, 50));
		assertEquals(50 - 11, leftInk(3, 50));

		// After drawing, the clip set by the caller must be back as it was.
		Graphics g = Image.createImage(100, 20).getGraphics();
		g.setClip(10, 5, 60, 12);
		TextRenderer.drawString(g, "HI", 50, 5, 1, 1);
		assertArrayEquals("the caller's clip is back", new int[] { 10, 5, 60, 12 },
				new int[] { g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight() });
	}

	/** The first column that "HI" in the small font inks when drawn at x with this alignment. */
	private static int leftInk(int align, int x) {
		// Scans pixel row 8 of a mutable image, white when created, for the first non-white
		// column, ignoring alpha; -1 means no ink on that row.
		Image image = Image.createImage(100, 20);
		Graphics g = image.getGraphics();
		TextRenderer.drawString(g, "HI", x, 5, 1, align);
		int[] row = new int[100];
		image.getRGB(row, 0, 100, 0, 8, 100, 1);
		for (int i = 0; i < 100; i++)
			if ((row[i] & 0xFFFFFF) != 0xFFFFFF)
				return i;
		return -1;
	}
}
