/*
 * Drives the upgrade shop, the save made on leaving it, a new game started over saved progress and
 * the end of the campaign through the phone's keys, then writes and reads a HighScores record
 * directly. The tests run in name order on one in-memory phone and build on each other: t2's funds
 * and levels are what t3 must first keep and then reset. Planet statuses read 1 for locked, 2 for
 * open and 3 for won.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The upgrade shop, saved progress, a new game over it, and the end of the campaign. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CampaignTest extends Phone {

	@BeforeClass
	public static void startPhone() {
		start("memory");
		newGameToMap();
	}

	@Test
	public void t1_shopChoosesBuysRefusesAndDoneSaves() {
		// The upgrade cursor stops at 0 and at 7 rather than wrapping. The new game's 1000 funds
		// buy the first weapon upgrade, leaving 0, and the next one, at 2000, is refused.
		open(SHOP, FIRE);
		press(UP);
		assertEquals(0, GameCanvas.upgradeIndex);
		press(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN);
		assertEquals(7, GameCanvas.upgradeIndex);
		press(UP, UP, UP, UP, UP, UP, UP);
		assertEquals(0, GameCanvas.upgradeIndex);
		press(FIRE);
		assertEquals(2, GameCanvas.mechLevels[0][0]);
		assertEquals(0, GameCanvas.balance);
		press(FIRE);
		assertEquals("2000 is more than the funds", 2, GameCanvas.mechLevels[0][0]);
		assertEquals(0, GameCanvas.balance);
		// Leaving the shop by the right soft key saves: the record holds funds 0 and mech 0's
		// weapon level 2 in topScores.
		open(MAP, RIGHT_SOFT);
		HighScores saved = new HighScores();
		assertEquals(0, saved.score);
		assertEquals(2, saved.topScores[0][0]);
	}

	@Test
	public void t2_upgradeCostsRiseByLevelUpToTheCap() {
		open(SHOP, FIRE);
		press(DOWN);
		// With 50000 funds all seven raises of mech 0's second stat succeed, costing 34000 in
		// total; a press at level 8 changes nothing.
		GameCanvas.balance = 50000;
		int[] costs = { 1000, 2000, 3000, 4000, 6000, 8000, 10000 };
		for (int level = 1; level <= 7; level++) {
			int funds = GameCanvas.balance;
			press(FIRE);
			assertEquals(level + 1, GameCanvas.mechLevels[0][1]);
			assertEquals(funds - costs[level - 1], GameCanvas.balance);
		}
		press(FIRE);
		assertEquals("level 8 is the top", 8, GameCanvas.mechLevels[0][1]);
		assertEquals(50000 - 34000, GameCanvas.balance);
		open(MAP, RIGHT_SOFT);
	}

	@Test
	public void t3_newGameOverSavedProgressAsksFirst() {
		// Saved progress makes the main menu offer Continue, so New Game asks first. Declining
		// with the right soft key keeps the 16000 and level 8; accepting with the left resets
		// funds to 1000, all levels to 1, planet 1 to open and planet 2 to locked, and saves that
		// at once.
		press(LEFT_SOFT);
		select(1);
		waitFor(() -> game.sta == MENU);
		assertEquals("Continue", game.menuItem[0]);
		select(1);
		assertTrue(GameCanvas.confirmingNewGame);
		press(RIGHT_SOFT);
		assertFalse(GameCanvas.confirmingNewGame);
		assertEquals(16000, GameCanvas.balance);
		assertEquals(8, GameCanvas.mechLevels[0][1]);
		assertEquals(16000, new HighScores().score);

		select(1);
		open(INTRO, LEFT_SOFT);
		assertFalse(GameCanvas.confirmingNewGame);
		assertEquals(1000, GameCanvas.balance);
		assertArrayEquals(new int[][] { { 1, 1 }, { 1, 1 }, { 1, 1 }, { 1, 1 } }, GameCanvas.mechLevels);
		HighScores saved = new HighScores();
		assertEquals(1000, saved.score);
		assertArrayEquals(new int[][] { { 1, 1 }, { 1, 1 }, { 1, 1 }, { 1, 1 } }, saved.topScores);
		assertEquals(2, saved.stats[1][2]);
		assertEquals(1, saved.stats[2][2]);
	}

	@Test
	public void t4_allPlanetsCompletedCongratulatesSavesAndDropsContinue() {
		open(MAP, LEFT_SOFT);
		// Marking all six planets won and then leaving the shop, which saves, ends the campaign.
		// allClr is set and the main menu returns without Continue; the saved progress reads empty
		// while the planet statuses stay.
		for (int i = 1; i <= 6; i++)
			GameCanvas.planets[i][2] = 3; // as if every battle was won
		open(SHOP, FIRE);
		open(MAP, RIGHT_SOFT);
		assertTrue(GameCanvas.allClr);
		waitFor(() -> game.sta == MENU);
		assertEquals("New Game", game.menuItem[0]);
		HighScores saved = new HighScores();
		assertTrue(saved.isEmpty());
		assertEquals(3, saved.stats[6][2]);
	}

	@Test
	public void t5_savedRecordReadsBackAsWritten() {
		// Each planet is saved with three values, and only the third, the status, reads back.
		// Saving a score of -1 empties the record.
		int[][] levels = { { 1, 2 }, { 3, 4 }, { 5, 6 }, { 7, 8 } };
		int[][] planets = new int[7][3];
		for (int i = 0; i < 7; i++)
			planets[i] = new int[] { 90 + i, 80 + i, i % 3 + 1 };
		new HighScores().save(4321, levels, planets);
		HighScores read = new HighScores();
		assertFalse(read.isEmpty());
		assertEquals(4321, read.score);
		assertArrayEquals(levels, read.topScores);
		for (int i = 0; i < 7; i++)
			assertArrayEquals("only the status is kept", new int[] { 0, 0, i % 3 + 1 }, read.stats[i]);
		read.save(-1, levels, planets);
		assertTrue(new HighScores().isEmpty());
	}
}
