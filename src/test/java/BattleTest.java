/*
 * Plays one battle on planet 1 through the phone's keys, from placing the mechs to winning. It
 * then plays a second battle on planet 2 to check damage, the round reset and defeat, and finally
 * calls GameCanvas's private placement and aiming methods by reflection over many seeds. The tests
 * run in name order and share the GameCanvas state each one leaves behind: t1 places the mechs
 * that t2 fires with, and t3's win is what opens planet 2 for t4. GameCanvas.random is reseeded
 * just before each roll, so enemy placement and the enemy's search repeat exactly.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Battles: set-up, turns, damage, the round, winning and losing, and the enemy's placement and aim. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest extends Phone {

	/**
	 * One phone serves the whole class, started with in-memory record stores and taken from the
	 * title through a new game and into planet 1's battle; the tests begin once mechs may be
	 * placed.
	 */
	@BeforeClass
	public static void startPhone() {
		start("memory");
		newGameToMap();
		press(RIGHT);
		open(BATTLE, FIRE);
		waitFor(() -> GameCanvas.awaitingPlacement);
	}

	@Test
	public void t1_setUpMovesMechsAndDonePlacesEnemies() {
		assertEquals(0, GameCanvas.cursorUnit);
		press(FIRE);
		assertEquals(0, GameCanvas.movingUnit);
		// Stepping right leaves mech 0 at {7, 17}, because mech 1 stands on the tile to its right;
		// the step down then lands on {17, 37}, since odd rows start 10 further right than even
		// ones.
		step(RIGHT);
		assertArrayEquals("mech 1 holds that tile", new int[] { 7, 17 }, GameCanvas.animals[0]);
		step(DOWN);
		assertArrayEquals(new int[] { 17, 37 }, GameCanvas.animals[0]);
		press(FIRE);
		assertEquals(-1, GameCanvas.movingUnit);

		// Seeding just before Done, the right soft key, makes the enemy placement it triggers
		// repeatable; both enemies must land on grid tiles.
		GameCanvas.random = new Random(1);
		press(RIGHT_SOFT);
		assertTrue(GameCanvas.battleStarted);
		assertTrue(onGrid(GameCanvas.check0[0]) && onGrid(GameCanvas.check0[1]));
		waitFor(() -> !GameCanvas.inputLocked);
	}

	@Test
	public void t2_turnsMissHitReplyMoveAndActOncePerRound() {
		// Mech 0 fires at a tile no enemy holds; the miss becomes the first entry of the player's
		// miss list oil[0], counted by motion[0].
		choose(0);
		int[] miss = emptyTile();
		moveCursorTo(miss);
		press(FIRE);
		// enemyRepliesAt makes the reply hit mech 1, taking it from 50 hp to 40; a hit mech then
		// gets one move, which is spent stepping down.
		enemyRepliesAt(GameCanvas.animals[1]);
		assertArrayEquals(miss, GameCanvas.oil[0][0]);
		assertEquals(1, GameCanvas.motion[0]);
		waitFor(() -> GameCanvas.moveAction && !GameCanvas.mechHit);
		assertEquals("enemy attack 10 less armour 0", 40, GameCanvas.mechHp[1]);
		step(DOWN);
		assertArrayEquals("the hit mech moved away", new int[] { 37, 37 }, GameCanvas.animals[1]);
		waitFor(() -> !GameCanvas.moveAction);

		// Each mech acts once a round, so choosing mech 0 again must not start aiming; mech 2 then
		// tries the missed tile, which fires nothing, and then the first enemy.
		moveCursorTo(GameCanvas.animals[0]);
		press(FIRE);
		assertFalse("mech 0 has acted this round", GameCanvas.aiming);
		choose(2);
		moveCursorTo(miss);
		press(FIRE);
		assertFalse("a missed tile is not fired at again", GameCanvas.missileFlying);
		moveCursorTo(GameCanvas.check0[0]);
		press(FIRE);
		// Waiting for the hp to drop below 50 lets the missile land without a fixed delay.
		waitFor(() -> GameCanvas.enemyHp[0] < 50);
		assertEquals("attack 10 less armour 0", 40, GameCanvas.enemyHp[0]);
		waitForPlayersTurn();
	}

	@Test
	public void t3_battleWonPaysOpensNextPlanetAndSaves() {
		int funds = GameCanvas.balance;
		// With both enemies at 1 hp, any hit kills: the first kill leaves enemiesLeft at 1, and
		// the second ends the battle and returns to the map.
		GameCanvas.enemyHp[0] = GameCanvas.enemyHp[1] = 1;
		choose(1);
		moveCursorTo(GameCanvas.check0[0]);
		press(FIRE);
		waitForPlayersTurn();
		assertEquals(1, GameCanvas.enemiesLeft);
		choose(3);
		moveCursorTo(GameCanvas.check0[1]);
		press(FIRE);
		waitFor(() -> game.sta == MAP);
		// A win adds 1000 funds and marks planet 1 won (status 3) and planet 2 open (status 2); a
		// HighScores read back from the record store must hold the same values, which proves the
		// win was saved.
		assertEquals(funds + 1000, GameCanvas.balance);
		assertEquals(3, GameCanvas.planets[1][2]);
		assertEquals(2, GameCanvas.planets[2][2]);
		HighScores saved = new HighScores();
		assertEquals(GameCanvas.balance, saved.score);
		assertEquals(3, saved.stats[1][2]);
		assertEquals(2, saved.stats[2][2]);
	}

	@Test
	public void t4_damageIsAttackLessArmourAndAtLeastThree() {
		press(RIGHT);
		open(BATTLE, FIRE);
		waitFor(() -> GameCanvas.awaitingPlacement);
		assertEquals(3, GameCanvas.enemyCount);
		press(RIGHT_SOFT);
		waitFor(() -> !GameCanvas.inputLocked);
		// Levels are raised directly: weapon level 8 is attack 45 and armour level 7 is armour 33,
		// per the notes beside them.
		GameCanvas.mechLevels[0][0] = 8; // weapon 45
		GameCanvas.mechLevels[1][1] = 7; // armour 33
		choose(0);
		moveCursorTo(GameCanvas.check0[0]);
		press(FIRE);
		enemyRepliesAt(GameCanvas.animals[1]);
		// 45 less planet 2's armour 5 is 40 damage, taking the first enemy from 50 hp to 10.
		assertEquals("weapon 45 less planet 2's armour 5", 10, GameCanvas.enemyHp[0]);
		waitForPlayersTurn();
		// 15 less 33 is negative, so the floor of 3 damage applies and mech 1 goes from 50 hp to
		// 47.
		assertEquals("planet 2's attack 15 less armour 33", 47, GameCanvas.mechHp[1]);
	}

	@Test
	public void t5_roundResetsOnceEveryMechHasActedOrIsDestroyed() {
		// Mech 0 fired in t4; marking mech 1 as acted and mech 3 as destroyed leaves mech 2's shot
		// as the round's last action, and every acted flag must clear before the enemy's turn.
		GameCanvas.mechActed[1] = true;
		GameCanvas.mechHp[3] = 0;
		choose(2);
		moveCursorTo(emptyTile());
		press(FIRE);
		waitFor(() -> GameCanvas.enemyTurnPending);
		for (int i = 0; i < 4; i++)
			assertFalse(GameCanvas.mechActed[i]);
		waitForPlayersTurn();
	}

	@Test
	public void t6_battleLostReturnsToMapWithNothingSaved() {
		HighScores before = new HighScores();
		int funds = GameCanvas.balance;
		// With one mech left and mech 0 at 3 hp, the enemy's hit of at least 3 loses the battle;
		// funds, planet 2's open status and the saved record must all equal their values from
		// before.
		GameCanvas.mechsLeft = 1;
		GameCanvas.mechHp[0] = 3;
		choose(0);
		moveCursorTo(emptyTile());
		press(FIRE);
		enemyRepliesAt(GameCanvas.animals[0]);
		waitFor(() -> GameCanvas.battleLost);
		waitFor(() -> game.sta == MAP);
		assertEquals(funds, GameCanvas.balance);
		assertEquals(2, GameCanvas.planets[2][2]);
		HighScores after = new HighScores();
		assertEquals(before.score, after.score);
		assertEquals(Arrays.deepToString(before.topScores), Arrays.deepToString(after.topScores));
		assertEquals(Arrays.deepToString(before.stats), Arrays.deepToString(after.stats));
	}

	@Test
	public void t7_enemiesArePlacedOnDistinctGridTiles() throws Exception {
		// placeEnemies is private and static, so it is invoked by reflection with a null receiver.
		Method place = GameCanvas.class.getDeclaredMethod("placeEnemies");
		place.setAccessible(true);
		// Four right presses select planet 6, which has 6 enemies; check0 is replaced for each of
		// 1000 seeds so that stale positions can't pass, and the set of coordinate pairs catches
		// any duplicate tile.
		press(RIGHT, RIGHT, RIGHT, RIGHT);
		assertEquals("the map shows planet 6", 6, GameCanvas.selectedPlanet);
		waitFor(() -> GameCanvas.enemyCount == 6);
		for (int seed = 0; seed < 1000; seed++) {
			GameCanvas.random = new Random(seed);
			GameCanvas.check0 = new int[6][2];
			place.invoke(null);
			Set<List<Integer>> tiles = new HashSet<>();
			for (int[] enemy : GameCanvas.check0) {
				assertTrue(Arrays.toString(enemy), onGrid(enemy));
				tiles.add(Arrays.asList(enemy[0], enemy[1]));
			}
			assertEquals(6, tiles.size());
		}
	}

	@Test
	public void t8_enemyAimsAtOrNextToItsLastHitBeforeAnyMiss() throws Exception {
		// With no enemy misses recorded and the last hit at {57, 77}, the aim must be that tile,
		// {37, 77} or {77, 77} on its row, or {47, 57} or {47, 97} on the rows above and below.
		Set<List<Integer>> near = new HashSet<>(Arrays.asList(Arrays.asList(57, 77), Arrays.asList(37, 77),
				Arrays.asList(77, 77), Arrays.asList(47, 57), Arrays.asList(47, 97)));
		GameCanvas.motion[1] = 0;
		for (int seed = 0; seed < 20; seed++) {
			assertTrue(near.contains(enemyTarget(seed, new int[] { 57, 77 })));
		}
	}

	@Test
	public void t9_enemyNeverAimsAtATileItMissed() throws Exception {
		// Fills the enemy's miss list oil[1] with every grid tile except {77, 77} and {147, 137}.
		// Four even rows of 8 tiles plus three odd rows of 7 make 53, less 2 is 51; whether or not
		// there is a last hit, the aim must fall on one of the two tiles left.
		GameCanvas.motion[1] = 0;
		for (int y = 17; y <= 137; y += 20)
			for (int x = (y - 17) % 40 == 0 ? 7 : 17; x <= 147; x += 20)
				if (!(x == 77 && y == 77) && !(x == 147 && y == 137))
					GameCanvas.oil[1][GameCanvas.motion[1]++] = new int[] { x, y };
		assertEquals(51, GameCanvas.motion[1]);
		Set<List<Integer>> free = new HashSet<>(Arrays.asList(Arrays.asList(77, 77), Arrays.asList(147, 137)));
		for (int seed = 0; seed < 20; seed++) {
			assertTrue(free.contains(enemyTarget(seed, new int[] { 57, 77 })));
			assertTrue(free.contains(enemyTarget(seed, new int[] { -1, -1 })));
		}
	}

	/** The tile that the enemy fires at next, after its last hit at lastHit ({-1, -1}: none). */
	private static List<Integer> enemyTarget(int seed, int[] lastHit) throws Exception {
		// enemyFire is an instance method, so it runs on the shared game; the tile it picks is
		// read back from the battle cursor. lastHit is cloned so that the method's changes never
		// reach the caller's array.
		Method aim = GameCanvas.class.getDeclaredMethod("enemyFire");
		aim.setAccessible(true);
		GameCanvas.random = new Random(seed);
		GameCanvas.lastHit = lastHit.clone();
		aim.invoke(game);
		return Arrays.asList(GameCanvas.cursorDisplayX[0], GameCanvas.cursorDisplayX[1]);
	}

	private static boolean onGrid(int[] tile) {
		// The row is (y - 17) / 20 and must be 0 to 6 with no remainder; even rows hold x = 7, 27,
		// …, 147 and odd rows x = 17, …, 137. For example {47, 57} is row 2, starting at 7, and
		// (47 - 7) % 20 == 0.
		int row = (tile[1] - 17) / 20, first = row % 2 == 0 ? 7 : 17, last = row % 2 == 0 ? 147 : 137;
		return (tile[1] - 17) % 20 == 0 && row >= 0 && row <= 6 && (tile[0] - first) % 20 == 0
				&& tile[0] >= first && tile[0] <= last;
	}

	/** A tile in the second row that no enemy stands on and that the player has not missed. */
	private static int[] emptyTile() {
		// Scans row 1 (y 37) from left to right and skips any column that an enemy in check0 holds
		// or that the player's miss list already contains.
		search: for (int x = 17; x <= 137; x += 20) {
			for (int[] enemy : GameCanvas.check0)
				if (enemy[0] == x && enemy[1] == 37)
					continue search;
			for (int i = 0; i < GameCanvas.motion[0]; i++)
				if (GameCanvas.oil[0][i][0] == x && GameCanvas.oil[0][i][1] == 37)
					continue search;
			return new int[] { x, 37 };
		}
		throw new AssertionError("no empty tile");
	}
}
