/*
 * Runs a turn-based grid battle game on a 176x208 full-screen canvas: title and menus, scrolling
 * text pages, a map of seven planets, a mech upgrade screen, and battles in which four player
 * mechs and two to six enemy robots take turns firing at tiles. Every screen is drawn into the
 * static bufferImg through block, and paint copies that image to the display, while keyPressed
 * dispatches on sta. changeState switches screens by running applyState on a new thread, which
 * loads images and sets sta as its last step. A timer created in applyState(MAINMENU_NEW) ticks
 * every 83 ms, advances counter and requests repaints, and much of the battle logic (missile
 * flight, explosions, damage, turn hand-over, win and loss) advances inside paintBattle on those
 * repaints. Battle, map and upgrade code share state through many static fields, so the order in
 * which key handlers and paint set and clear flags matters.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main canvas.
 * Handles menu navigation, world map, upgrade screen, battle screen, and all rendering.
 */
public final class GameCanvas extends FullCanvas {

    // Screen geometry
    private static final int sW = 176;
    /**
     * The buffer image and every full-screen clip use this 176x208 size; paint's border rectangle
     * of 175x207 is each size minus one, so its outline lands on the last pixel row and column.
     */
    private static final int sH = 208;

    // Screen states
    private static final int TRANSITION = 30;
    /**
     * sta holds one of these codes. Neither paint nor keyPressed handles TRANSITION or ANI, so
     * while sta is TRANSITION the buffer keeps the previous frame under the border and key presses
     * are dropped.
     */
    private static final int BATTLE = 90;
    private static final int INTRO2 = 60;
    private static final int UPGR = 91;
    private static final int LOADING = 31;
    private static final int CHAPTERSELECT = 65;
    private static final int SPLASH = 20;
    private static final int INTRO = 42;
    private static final int MAINMENU = 12;
    /**
     * applyState(MAINMENU_NEW) is where this class starts the timer, creates soundPlayer and
     * scores, and makes this canvas current; the other states call methods on soundPlayer and
     * scores.
     */
    static final int MAINMENU_NEW = 11;
    private static final int ANI = 70;
    private static final int HS = 50;
    private static final int INTRO1 = 41;

    public MainMidlet midlet;  // reference to midlet (display, screen switching)
    public HighScores scores;
    /**
     * Created in applyState(MAINMENU_NEW) only while null, so later visits to that state do not
     * schedule a second task.
     */
    public Timer timer;         // game loop timer
    /**
     * Static, so static helpers such as paintExitScreen reach it; a new instance replaces it each
     * time applyState(MAINMENU_NEW) runs.
     */
    public static SoundPlayer soundPlayer;

    // Menu state
    public byte check;        // menu sub-mode (0=main, 1=pause)
    /**
     * A byte cursor into menuItem or pauseItem; the key handlers wrap it to the last index when it
     * drops below 0 and back to 0 past the end, casting the length back to byte.
     */
    public byte arrows;       // cursor position in menu
    /**
     * Index into planets, copied from selectedPlanet before startNewGame. applyState(BATTLE) picks
     * sprites, tiles and enemyCount from it, and it also serves as the enemy level for
     * setAttackPower and setArmor and as the reward multiplier on a win.
     */
    public byte battlePlanet; // planet being fought on
    /**
     * Zero or negative. paintTextPage starts at line -newValue / 12 and shifts each line's y by
     * newValue, and textPageKey changes it by 108 pixels, nine 12-pixel lines, per key.
     */
    public int newValue;      // scroll offset for instruction text

    /**
     * Advanced by the timer task only while menuOpen is false, wrapped from 9999 to 49, and reset
     * to 0 by most state changes and when a missile is fired. Blinking uses counter % 6 or % 12,
     * and the missile animation uses its absolute value.
     */
    public static int counter;  // frame counter for animations and timing
    public static int barX;     // x position of the battle screen border
    /**
     * Graphics of bufferImg. All paint helpers draw through it, and most set their own clip first
     * because the previous helper may have left a small one.
     */
    public static Graphics block;
    public static Image bufferImg;        // off-screen buffer image
    /**
     * Reloaded by applyState for each screen (logo, planet map, upgrade panel or battle border),
     * so each paint helper draws whatever the last applyState loaded.
     */
    public static Image bmb;          // background image
    public static Image arrowImg;     // scroll arrows for text screens
    public static Image titleImg;
    public static Image blurImg;      // overlay for the pause menu
    /**
     * While true, paintBattle skips the whole field and status drawing and keeps only the pause
     * overlay and soft labels. battleAndMapKey then ignores map and battle keys other than the
     * menu keys.
     */
    public static boolean blocked;

    /**
     * Lines of the current text page, set by loadText; an empty entry makes paintTextPage draw the
     * following line as a heading.
     */
    public String[] introDialogue;
    // Menu item labels
    public String[] menuItem;
    /**
     * Always four entries. battleAndMapKey maps arrows 0 to 3 to new game, main menu, sound toggle
     * and exit, and both sound toggles keep entry 2 in step with soundPlayer.enabled.
     */
    public String[] pauseItem;

    // UI state booleans
    public boolean menuOpen;               // pause menu is showing
    /**
     * When true, paintBattle and paintMap skip the "?" and right-hand soft labels while no menu is
     * open.
     */
    public boolean hideSoftLabels;
    /**
     * changeState sets it at once to LOADING for BATTLE, or to TRANSITION otherwise. applyState
     * sets the target value only after that state's resources are loaded.
     */
    public int sta;                        // current screen state

    /**
     * Picks the main menu layout: true gives five items without Continue, false gives six items
     * with Continue first. menuKey maps arrows with an offset of one between the two layouts.
     */
    public static boolean noSaveData;          // no save data exists (disable Continue)
    /**
     * While true, paintMenu covers the screen with the question, and menuKey accepts only key -6,
     * which resets and saves progress, or key -7, which closes the dialog.
     */
    public static boolean confirmingNewGame;         // new game confirmation dialog showing
    /**
     * Reset to 1000 by every new-game path, raised on a battle win by 1000 times the planet
     * number, lowered by upgrades, and passed to scores.save.
     */
    public static int balance;           // total funds
    /**
     * Ranges 0 to 6 and indexes planets and planetNames; 0 is the home entry, which opens the
     * upgrade screen instead of a battle.
     */
    public static byte selectedPlanet;             // selected planet index on the world map

    /**
     * Ranges 0 to 7: upgradeIndex / 2 is the mech and upgradeIndex % 2 picks weapon (0) or armor
     * (1). For example, 5 is mech 2's armor.
     */
    public static int upgradeIndex;      // selected row on the upgrade screen
    /**
     * Set by findCursorUnit to the index of the searched team's unit on the cursor tile, or to -1.
     */
    public static int cursorUnit;        // unit under the cursor, -1 if none
    /**
     * Index of the player mech carried by the cursor. While it is not -1, the move methods move
     * that mech along with the cursor and paintBattle blinks the cursor.
     */
    public static int movingUnit = -1;   // unit picked up for moving, -1 if none
    /**
     * Counts the frames of the "Battle Start" message from 0. At 29 input unlocks, and firing
     * needs it above 29. Setting it to 31 keeps the message from returning when battleStarted is
     * set true again.
     */
    public static int startTimer;        // frames of the "Battle Start" message
    /**
     * x shift into mapDotImg, whose 10x10 clip shows one of three frames: 0 for completed, 10 for
     * accessible and 20 for locked planets.
     */
    public static int dotOffset;         // map dot frame offset by planet status
    /**
     * Counts explosion frames: frames 0 to 15 show four 20-pixel bombImg frames, four frames each,
     * and the next frame resolves the hit or miss.
     */
    public static int explosionFrame;
    /**
     * Shake frames of a hit unit; damage is applied on the frame where it reaches 20.
     */
    public static int hitFrame;
    public static int targetEnemy;       // enemy that was hit
    public static int targetMech;        // player mech that was hit
    /**
     * Frames since enemyTurnPending was set. The enemy fires on the frame where it exceeds 10,
     * which is the twelfth frame after a reset to 0.
     */
    public static int setTime;           // delay before the enemy turn
    public static int aiTargetX;
    public static int aiTargetY;
    /**
     * Also indexes oil and motion, which keeps each side's misses apart, and paintBattle picks one
     * of two tile patterns from it.
     */
    public static int side;              // 0 = player shoots, 1 = enemy shoots
    /**
     * Index of the unit that the move methods carry: movingUnit for team 7, targetEnemy for team
     * 8, and -1 for none.
     */
    public static int movingIndex;
    /**
     * Random 0 to 4 for the hit enemy's walk: 0 to 3 try left, right, up and down, and 4 stops
     * without moving.
     */
    public static int aiDirection;
    /**
     * applyState(BATTLE) sets it from battlePlanet, and paintMap recomputes it from selectedPlanet
     * for display; for planets 1 to 6 both give 2, 3, 4, 4, 5 and 6.
     */
    public static int enemyCount;
    /**
     * Written by setAttackPower and setArmor just before each damage calculation and read
     * immediately after.
     */
    public static int attackPower;
    public static int armorValue;
    /**
     * The mech that fired. Its weapon level sets the damage of a hit, and it is marked as acted
     * when the explosion resolves.
     */
    public static int attackingMech;
    /**
     * Random 0 to 4 in enemyFire: 0 is left, 1 right, 2 up, 3 down, and 4 the lastHit tile itself.
     */
    public static int searchDirection;
    /**
     * Enemy misses since its last hit on a mech. Above 5, paintBattle clears lastHit so the enemy
     * returns to random targets.
     */
    public static int missCount;
    /**
     * Live enemies and live mechs; enemiesLeft reaching 0 wins the battle and mechsLeft reaching 0
     * loses it.
     */
    public static int enemiesLeft;
    public static int mechsLeft;
    /**
     * Frame counter shared by the destroyed-unit messages, the battle won and lost messages and
     * the all-planets-complete message; each user resets it to 0 when it starts.
     */
    public static int messageTimer;
    /**
     * Candidate tile that enemyFire hands to probeEnemy for checking against the enemy's recorded
     * misses.
     */
    public static int probeX;
    public static int probeY;

    public static Image[] heroImg;   // hero images (full frame)
    public static Image[] heroIcons; // hero icons (small, shown in status)
    public static Image[] robotImg;  // enemy robot images
    public static Image heroFrontImg;
    public static Image selectImg;
    public static Image tileImg;     // terrain tiles of the current planet
    public static Image mapDotImg;
    public static Image bombImg;
    public static Image studioLogo;
    public static Image missileImg;

    /**
     * Per mech, holds the weapon level at [0] and the armor level at [1], starting at 1.
     * paintUpgrade draws each level as 8 pixels of a 64-pixel bar, and loading saved progress
     * assigns scores.topScores to it.
     */
    public static int[][] mechLevels;     // mech stats: [weapon, armor]
    /**
     * Pixel positions of the four player mechs, x first. A destroyed mech is moved to x -20, off
     * the grid, so no cursor or hit check matches it.
     */
    public static int[][] animals;   // player mech positions
    /**
     * Rows of map x, map y and status. paintMap reads status 1 as locked, 2 as accessible and 3 as
     * completed; a battle win sets the planet to 3 and a locked next planet to 2.
     */
    public static int[][] planets;   // planet data: [x, y, status]
    /**
     * Enemy positions: grid cells chosen by placeEnemies and converted there to pixels in the same
     * layout as animals. A destroyed enemy is moved to x -20.
     */
    public static int[][] check0;    // enemy positions
    /**
     * Alias that the move methods and findCursorUnit point at animals or check0, so writes through
     * it move the real units.
     */
    public static int[][] odds;      // positions of the team being moved
    /**
     * Missed-shot tiles per side: [side][i] holds the cursor x, y at the miss, with room for 60
     * entries; motion[side] is the count and the next free slot.
     */
    public static int[][][] oil;     // missed shot positions per side

    public String[] mechNames;
    public String[] planetNames;
    public String[] statusLabels;

    /**
     * Filled by paintUpgrade on every frame from the current levels, so upgradeKey charges the
     * cost of each row as last painted.
     */
    public static int[] upgradeCosts;        // upgrade costs
    /**
     * Also serves as the enemy's target and the explosion position, so enemyFire moves the visible
     * cursor.
     */
    public static int[] cursorDisplayX; // cursor position [x, y]
    /**
     * Read as motion[side]; startNewGame sets both counts to 0.
     */
    public static int[] motion;        // missed shot count per side
    /**
     * Set to 50 each battle. HP bars are 20 pixels wide for 50 HP, so a mech at 35 HP shows a
     * 14-pixel bar.
     */
    public static int[] mechHp;          // player mech HP
    /**
     * Only the first enemyCount entries are set to 50 in applyState(BATTLE).
     */
    public static int[] enemyHp;        // enemy HP
    /**
     * Pixel position of the mech last hit by the enemy, or -1 for none; enemyFire searches the
     * neighbors of this tile before trying random ones.
     */
    public static int[] lastHit;       // last position where the enemy hit a mech
    /**
     * A round ends when every entry is true. Dead mechs are set to true so they never hold up a
     * round, and then all four are cleared.
     */
    public static boolean[] mechActed;    // mech has acted this round

    public static boolean aiming;            // player is aiming a missile
    /**
     * Set true when placement ends and again when the turn passes to the enemy, and cleared while
     * the player aims; key 5 selects a mech while it is true and shoots while aiming.
     */
    public static boolean battleStarted;
    public static boolean exploding;            // explosion animation running
    public static boolean enemyHit;           // enemy hit animation running
    public static boolean mechHit;        // player mech hit animation running
    /**
     * Set when a mech is chosen to fire and cleared by a miss, by a hit that hands over the turn,
     * or by a mech hit; the miss hand-over waits for it to be false.
     */
    public static boolean firing;
    public static boolean enemyTurnPending;           // enemy turn pending
    /**
     * Set when a mech is chosen to fire, so that the turn passes to the enemy after a recorded
     * player miss; cleared when that hand-over starts.
     */
    public static boolean awaitTurnEnd;
    /**
     * While true, battleAndMapKey ignores cursor moves and key 5. It is set when placement ends,
     * when a missile is fired and when the turn passes to the enemy, and it is cleared by misses,
     * by a surviving mech and after the start message.
     */
    public static boolean inputLocked;
    public static boolean enemyTurn;
    /**
     * For a player mech it lasts until moveDone; for an enemy the random walk runs and ends within
     * the same frame.
     */
    public static boolean moveAction = false;  // a hit unit may move
    /**
     * Result flag shared by several steps: a move method sets it when a unit actually moved, key 5
     * sets it to hold position, and probeEnemy uses it to report whether a candidate tile is free
     * of enemy misses.
     */
    public static boolean moveDone;
    /**
     * Hidden when a missile is fired or the enemy fires, and shown again after a miss, a mech hit
     * or the start message.
     */
    public static boolean showCursor = true;
    /**
     * Set on entering the map with planet 6 completed; paintMap then shows the congratulations for
     * 30 frames, saves and returns to the main menu.
     */
    public static boolean allClr = false;
    public static boolean enemyImmobilized;         // enemy immobilized
    public static boolean mechImmobilized;         // player mech immobilized
    public static boolean battleWon;
    public static boolean battleLost;
    public static boolean missileFlying;           // missile strike animation running
    public static boolean objAnim;        // full redraw of the battle field
    public static boolean canMove;
    public static boolean awaitingPlacement;          // battle loaded, waiting for placement to finish
    /**
     * Math.abs(random.nextInt() % n) gives 0 to n - 1; placeEnemies, enemyFire and the enemy's
     * random walk all draw this way.
     */
    public static Random random;
    /**
     * Cursor position before the last step; paintBattle redraws the 3x3 tile block from it when
     * objAnim is false.
     */
    public static int prevCursorX;
    public static int prevCursorY;
    /**
     * The player's last fire target, or -1. Choosing a mech to fire puts the cursor back on this
     * target.
     */
    public static int lastTargetX;
    public static int lastTargetY;

    /**
     * Sets up menu labels, the default campaign and the per-battle arrays. The static arrays
     * assigned here replace any left by an earlier canvas.
     */
    public GameCanvas(MainMidlet midlet) {
        this.midlet = midlet;
        menuItem = new String[] { "New Game", "Sound Off", "Instructions", "Exit" };
        pauseItem = new String[] { "New Game", "Main Menu", "Sound Off", "Exit" };
        // Default campaign: planet 0 completed, planet 1 accessible and the rest locked.
        planets = new int[][] { {20, 82, 3}, {44, 64, 2}, {58, 92, 1}, { 70, 58, 1}, {100, 34, 1}, {114, 96, 1}, {124, 70, 1}};
        mechLevels = new int[][] {{1, 1}, {1, 1}, {1, 1}, {1, 1}};
        upgradeCosts = new int[8];
        mechNames = new String[] { "Erumio V", "Psych", "Iocaem", "Edum Rho" };
        planetNames = new String[] { "Home Planet", "Erusiu Quartus", "C-34-B", "Muerd VIII", "Aeppoic Quintus",  "Kcauqu Zeta", "Xe-Sa Duo" };
        statusLabels = new String[] { "Access Granted", "Mission Incomplete", "Mission Complete", "Access Denied"};
        heroImg = new Image[4];
        robotImg = new Image[6];
        heroIcons = new Image[4];
        // -1 means no previous hit, so the enemy's first shot goes to a random tile.
        lastHit = new int[] { -1, -1 };
        // Sixty slots per side for missed tiles.
        oil = new int[2][60][2];
        motion = new int[2];
        mechHp = new int[4];
        enemyHp = new int[6];
        mechActed = new boolean[4];
        random = new Random();
        // block and bufferImg are static, so the off-screen buffer is created once and shared by later
        // canvases.
        if(block == null){
            bufferImg = Image.createImage(sW, sH);
            block = bufferImg.getGraphics();
        }
    }

    /**
     * Resets the clip because the last helper may have left a small one. Only the helper for sta
     * draws, so other states keep the previous frame under the border.
     */
    public final void paint(Graphics g) {
        block.setClip(0,0,sW,sH);
        if (sta == BATTLE) {
            paintBattle();
        } else if (sta == MAINMENU_NEW || sta == MAINMENU) {
            paintMenu();
        } else if (sta == CHAPTERSELECT) {
            paintMap();
        } else if (sta == UPGR) {
            paintUpgrade();
        } else if (sta == LOADING) {
            paintLoading();
        } else if (sta == INTRO || sta == INTRO1 || sta == INTRO2) {
            paintTextPage();   // story/intro screen
        } else if (sta == HS) {
            paintHighScores();  // high scores
        } else if (sta == SPLASH) {
            paintExitScreen();
        }
        block.setClip(0, 0, sW, sH);  // reset clip so border draws over full canvas
        block.setColor(0, 0, 0);
        block.drawRect(0, 0, 175, 207);
        // Everything is drawn into bufferImg through block; only this call copies it to the screen.
        g.drawImage(bufferImg, 0, 0, 0);
    }

    /**
     * Repaints when the canvas is shown so the buffer reaches the screen again.
     */
    public final void showNotify() {
        this.repaint();
    }

    // Called when app loses focus (incoming call etc) - auto-opens pause menu
    public final void hideNotify() {
        // Setting menuOpen also halts the timer task, which skips counting and repainting until a
        // menu key clears it.
        menuOpen = true;
        check = 1;
        this.repaint();
    }

    /**
     * Keys in TRANSITION, LOADING, SPLASH and ANI are dropped; on HS only key -7 does anything,
     * returning to the main menu.
     */
    public final void keyPressed(int keyCode) {
        if (sta != BATTLE && sta != CHAPTERSELECT) {
            if (sta == MAINMENU_NEW || sta == MAINMENU) {
                menuKey(keyCode);     // main menu keys
            } else if(sta == HS){
                if(keyCode == -7){
                    changeState(MAINMENU);
                }
            } else if (sta == UPGR) {
                upgradeKey(keyCode);    // upgrade screen keys
            } else if (sta == INTRO || sta == INTRO1 || sta == INTRO2) {
                textPageKey(keyCode);
            }
        } else {
            battleAndMapKey(keyCode);  // battle and world map keys
        }
    }

    /**
     * Repeats reach battleKeyRepeated only in battle, and releases reach battleKeyReleased the
     * same way.
     */
    public final void keyRepeated(int keyCode){
        if(sta == BATTLE)
           battleKeyRepeated(keyCode);
    }

    public final void keyReleased(int keyCode){
        if(sta == BATTLE)
           battleKeyReleased(keyCode);
    }

    /**
     * Resets the per-battle state for battlePlanet and enters BATTLE through changeState; planet
     * progress, levels and balance are kept.
     */
    private void startNewGame() {
        soundPlayer.stopSound(1, 0);
        System.gc();
        menuOpen = false;
        check = 0;
        arrows = 0;
        aiming = false;
        battleStarted = false;
        firing = false;
        enemyTurnPending = false;
        exploding = false;
        inputLocked = false;
        showCursor = true;
        motion[0] = 0;
        motion[1] = 0;
        // side 1 makes paintBattle draw the second tile pattern until the player's first shot sets
        // side to 0.
        side = 1;
        for(int i = 0 ; i <= 3 ; i ++)
            mechActed[i] = false;
        for(int i = 0 ; i <= 3 ; i ++) // fill array with 50 hp
            mechHp[i] = 50;
        // Set player spawn positions on the top row of the battle grid
        animals = new int[][]{{7, 17}, {27, 17}, {47, 17}, {67, 17}};
        // Clear enemy arrays for fresh generation
        check0 = new int[][]{{0,0},{0,0},{0,0},{0,0},{0,0},{0,0}};
        // odds is set again by every move before it is used.
        odds = new int[][]{{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}};
        // The cursor starts on mech 0's tile at (7, 17), which matches cursorUnit = 0 below.
        cursorDisplayX = new int[]{7,17};
        // Forces a full field redraw on the first battle frame.
        objAnim = true;
        canMove = true;
        // With no earlier target, the first aim starts from the cursor's current tile.
        lastTargetX = -1;
        lastTargetY = -1;
        cursorUnit = 0;
        missileFlying = false;
        moveAction = false;
        soundPlayer.playSound(9, 50, 1, 1);
        changeState(BATTLE);
    }

    /**
     * Fills introDialogue for INTRO, INTRO1 and INTRO2; other codes leave it unchanged.
     */
    private void loadText(int n) {
        if (n == INTRO) {
            introDialogue = new String[] { "", "Publisher:", "Sample Publisher", "www.publisher.example", "", "Developed by:", "Sample Studio", "www.studio.example"};
        }else if (n == INTRO2) {
            introDialogue = new String[] { "The year is 3020.", "The universe is infested", "with power hungry", "terrorist, The Draconians,", "who uses RoboMechs to",
                        "achieve their mission, to", "conquer the universe. You", "have been despatched by", "the Peace Federation to",
                        "deal with these", "terrorists. Your team will", "consist of 4 RoboMechs of", "destruction. Weighing up",
                        "to a hundred tons and", "bristling with an", "awesome array of powerful", "weaponry, these fearsome",
                        "war machines are piloted", "only by the best of the", "best, elite soldiers", "sworn to defend the", "universe." };
        } else if (n == INTRO1) {
            introDialogue = new String[] { "", "Planet Screen",
                "keypad 2 - up", "keypad 4 - left", "keypad 6 - right", "keypad 8 - down",
                "keypad 5 - enter", "", "Battle Screen",
                                                    "- Place ROBOMECH at", "  starting position by",
                                                    "  using keypad 5 to", "  select, keypad 2(up),",
                                                    "  4(left),6(right),", "  8(down) to move", "  ROBOMECH and 5 again", "  to placethem.",
                                                    "- Once the battle", "  commence, select a",
                                                    "  ROBOMECH and place",
                                                    "  target desired.", "- If any of your Robomech",
                                                    "  is bombed, you may move", "  it to a new position.",
                                                    "- After one of your", "  robomech initiated its", "  move, it will be the",
                                                    "  enemy's turn to move.", "  Player and Enemy will",
                                                    "  take turns to move", "- The game will go on", "  until one team lost all", "  its ROBOMECH." };
        }
    }

    /**
     * Returns at once: sta shows LOADING for BATTLE, or TRANSITION otherwise, until applyState
     * sets the target on the new thread. Clearing menuOpen lets the timer keep ticking and
     * repainting the loading screen.
     */
    public final void changeState(final int n){
        menuOpen = false;
        this.sta = TRANSITION;
        if(n == BATTLE){
            this.sta = LOADING;  // show loading screen while the battle loads
        }
        new Thread(){
            public final void run(){
                // The 2-second wait before loading gives the timer time to draw the LOADING
                // screen.
                if(n == BATTLE){  // give the loading screen time to show
                    try{
                        Thread.sleep(2000L);
                    }catch(Exception e){}
                }
                applyState(n);
            }
        }.start();
    }

    /**
     * Loads what tar needs, then sets sta to tar as the last step, so paint and keys keep seeing
     * TRANSITION or LOADING until loading ends. An exception inside a branch's try block ends that
     * block, and the state is still entered with whatever images were already loaded.
     */
    public final void applyState(int tar) {
        if(tar == BATTLE){
            try{
                // Shared images are created only while null, so they load once per run; bmb,
                // tileImg and the robot sprites are reloaded for every battle.
                if(blurImg == null){
                    blurImg = Image.createImage("/Blur.png");  // blur overlay for pause menu
                }
                for(int i = 0 ; i <= 3 ; i ++){
                    if(heroImg[i] == null){
                        heroImg[i] = Image.createImage("/Hero" + (i + 1) + ".png");
                    }
                    if(heroIcons[i] == null){
                        heroIcons[i] = Image.createImage("/Iconhero" + (i + 1) + ".png");
                    }
                }

                // Load robot sprites and tile texture per planet theme
                if(battlePlanet == 1){
                    // Each planet loads its robot sprites into robotImg, which is indexed like
                    // check0 and enemyHp, and its own tile strip.
                    robotImg[0] = Image.createImage("/Robot0.png");
                    robotImg[1] = Image.createImage("/Robot1.png");
                    enemyCount = 2;
                    tileImg = Image.createImage("/Crack.png");
                }else if(battlePlanet == 2){
                    robotImg[0] = Image.createImage("/Robot0.png");
                    robotImg[1] = Image.createImage("/Robot2.png");
                    robotImg[2] = Image.createImage("/Robot3.png");
                    enemyCount = 3;
                    tileImg = Image.createImage("/Sand.png");
                }else if(battlePlanet == 3){
                    robotImg[0] = Image.createImage("/Robot1.png");
                    robotImg[1] = Image.createImage("/Robot4.png");
                    robotImg[2] = Image.createImage("/Robot5.png");
                    robotImg[3] = Image.createImage("/Robot6.png");
                    enemyCount = 4;
                    tileImg = Image.createImage("/Grass.png");
                }else if(battlePlanet == 4){
                    robotImg[0] = Image.createImage("/Robot2.png");
                    robotImg[1] = Image.createImage("/Robot7.png");
                    robotImg[2] = Image.createImage("/Robot9.png");
                    robotImg[3] = Image.createImage("/Robot10.png");
                    robotImg[4] = Image.createImage("/Robot14.png");
                    enemyCount = 4;
                    tileImg = Image.createImage("/Volcano.png");
                }else if(battlePlanet == 5){
                    robotImg[0] = Image.createImage("/Robot3.png");
                    robotImg[1] = Image.createImage("/Robot7.png");
                    robotImg[2] = Image.createImage("/Robot11.png");
                    robotImg[3] = Image.createImage("/Robot12.png");
                    robotImg[4] = Image.createImage("/Robot13.png");
                    enemyCount = 5;
                    tileImg = Image.createImage("/Water.png");
                }else if(battlePlanet == 6){
                    robotImg[0] = Image.createImage("/Robot4.png");
                    robotImg[1] = Image.createImage("/Robot7.png");
                    robotImg[2] = Image.createImage("/Robot8.png");
                    robotImg[3] = Image.createImage("/Robot14.png");
                    robotImg[4] = Image.createImage("/Robot15.png");
                    robotImg[5] = Image.createImage("/Robot16.png");
                    enemyCount = 6;
                    tileImg = Image.createImage("/Ice.png");
                }
                // The battle counts down from these starting values.
                enemiesLeft = enemyCount;
                mechsLeft = 4;  // player unit count always 4
                if(selectImg == null){
                    selectImg = Image.createImage("/Select.png");
                }
                if(bombImg == null){
                    bombImg = Image.createImage("/Explode.png");
                }
                if(missileImg == null){
                    missileImg = Image.createImage("/Missle.png");
                }
                // Battle border, drawn at (barX, 160) in paintBattle.
                bmb = Image.createImage("/BattleScreenBorder.png");
                // Only the first enemyCount entries of enemyHp are used in a battle.
                for(int i = 0 ; i < enemyCount ; i ++){
                    enemyHp[i] = 50;  // set all enemy HP to 50
                }
            }catch(Exception e){}
            counter = 0;
            // Lets key -7 end placement only now that the sprites and enemyCount are ready.
            awaitingPlacement = true;
        }else if(tar == MAINMENU_NEW){
            if(timer == null){
                timer = new Timer();
                // Fires every 83 ms and does nothing while menuOpen is true. BATTLE, CHAPTERSELECT
                // and LOADING repaint on every tick, the menus, HS and ANI on every fifth tick,
                // and SPLASH waits 2 s and then exits the midlet. Other states, such as the text
                // pages and UPGR, rely on their key handlers to repaint.
                timer.schedule(new TimerTask(){
                    public final void run(){
                        if(!menuOpen){
                            if(++counter == 9999){
                                counter = 49;
                            }
                            // Requests garbage collection every 100 ticks, about every 8.3
                            // seconds.
                            if(counter % 100 == 0){
                                System.gc();
                            }
                            if(sta == BATTLE){
                                repaint();
                                return;
                            }
                            if(sta != MAINMENU_NEW && sta != MAINMENU && sta != HS && sta != ANI){
                                if(sta == CHAPTERSELECT){
                                    repaint();
                                    return;
                                }
                                if(sta == LOADING){
                                    repaint();
                                    return;
                                }
                                if(sta == SPLASH){  // show the splash, then quit
                                    try{
                                        Thread.sleep(2000L);
                                    }catch(Exception e){}
                                    midlet.stopGameQuietly(false);
                                    midlet.requestExit();
                                }
                            }else if(counter % 5 == 0){  // menus redraw every 5th tick
                                repaint();
                                return;
                            }
                        }
                    }
                }, 0L, 83L);
            }
            // A new SoundPlayer and a new HighScores are created each time this state is applied.
            soundPlayer = new SoundPlayer();
            scores = new HighScores();
            // Saved progress replaces the defaults: balance, mechLevels and the status column of
            // all seven planets.
            if(!scores.isEmpty()){
                noSaveData = true;
                balance = scores.score;
                mechLevels = scores.topScores;
                for(int i = 0 ; i < 7 ; i ++)
                    planets[i][2] = scores.stats[i][2];
            }
            try{
                bmb = Image.createImage("/MainLogo.png");
                titleImg = Image.createImage("/Title.png");
                studioLogo = Image.createImage("/Ozura.png");
            }catch(Exception e){
                System.out.println("Image not found\n" + e);
            }
            // Waits 2 seconds before the sound starts and this canvas is made current.
            try{
                Thread.sleep(2000L);
            }catch(Exception e){}
            try{
                soundPlayer.playSound(0, 50, 1, 1);
            }catch(Exception e){}
            counter = 0;
            // A null menuItem marks the first entry into the menu, so applyState(MAINMENU) skips
            // the menu sound that was just started here.
            menuItem = null;
            // Drops the references to the splash and its logo.
            midlet.splash.logo = null;
            midlet.splash = null;
            midlet.display.setCurrent(midlet.game);
        }else if(tar == MAINMENU){
            // menuItem is non-null on every later visit, so those visits play the menu sound.
            if(menuItem != null){
                try{
                    soundPlayer.playSound(0, 50, 1, 1);
                }catch(Exception e){}
            }
            // An empty store gives the five-item menu without Continue. The sound label is set
            // from soundPlayer.enabled, so it names the action the toggle would take.
            if(scores.isEmpty()){
                menuItem = new String[] { "New Game", "Sound Off", "Instructions", "About", "Exit" };
                if(!soundPlayer.enabled)
                    menuItem[1] = "Sound On";
                noSaveData = true;
            }else{
                menuItem = new String[] { "Continue", "New Game", "Sound Off", "Instructions", "About", "Exit" };
                if(!soundPlayer.enabled)
                    menuItem[2] = "Sound On";
                noSaveData = false;
            }
            try{
                bmb = Image.createImage("/MainLogo.png");
                titleImg = Image.createImage("/Title.png");
            }catch(Exception e){
                System.out.println("Image not found\n" + e);
            }
            counter = 0;
        }else if(tar == INTRO || tar == INTRO1 || tar == INTRO2 || tar == HS || tar == ANI){
            // HS and ANI have no text to load.
            if(tar != HS && tar != ANI)
                loadText(tar);
            // Text pages always open at the top.
            newValue = 0;
            try{
                bmb = Image.createImage("/MainLogo.png");
                titleImg = Image.createImage("/Title2.png");
                if(tar != HS){
                    // arrowImg is needed only by the scrolling pages.
                    arrowImg = Image.createImage("/LRUD.png");
                }
            }catch(Exception e){}
            counter = 0;
        }else if(tar == CHAPTERSELECT){
            try{
                // The map image is reloaded on each visit; blurImg and mapDotImg are loaded once.
                bmb = Image.createImage("/Planet.png");
                if(blurImg == null){
                    blurImg = Image.createImage("/Blur.png");
                }
                if(mapDotImg == null){
                    mapDotImg = Image.createImage("/Mapdot.png");
                }
            }catch(Exception e){}
            counter = 0;
            // Planet 6 at status 3 starts the completion message, which allClr drives in paintMap.
            if(planets[6][2] == 3){
                allClr = true;
                soundPlayer.playSound(2, 50, 1, 1);
                messageTimer = 0;
            }
        }else if(tar == UPGR){
            try{
                bmb = Image.createImage("/Upgrade.png");
                // Loads the upgrade panel and the strip of mech portraits that paintUpgrade uses.
                heroFrontImg = Image.createImage("/Herofront.png");
            }catch(Exception e){}
        }else if(tar == SPLASH){
            try{
                bmb = Image.createImage("/MainLogo.png");
                titleImg = Image.createImage("/Title.png");
            }catch(Exception e){}
        }
        // Set last so that no paint or key handler sees the new state before its images are
        // loaded.
        sta = tar;
        // serviceRepaints makes the first frame of the new state draw before the thread ends.
        this.repaint();
        this.serviceRepaints();
        System.gc();
    }

    /**
     * Draws one battle frame and advances the battle. Missile flight, explosion, hit resolution,
     * damage, turn hand-over and the won, lost and start messages each move on by one step per
     * painted frame, so they run at the timer's pace. Later steps in this method see flags that
     * earlier ones set in the same frame.
     */
    private void paintBattle() {
        block.setClip(0,0,sW,sH);
        block.setColor(255, 255, 255);
        block.setClip(0,0,sW,sH);
        block.setColor(0, 0, 0);
        // Everything up to the pause overlay is skipped while blocked.
        if(!blocked){
        // Field area; the tiles drawn below are clipped to it.
        block.setClip(3, 4, 170, 154);

        // Draw terrain grid tiles (each tile is 20x20 pixels, odd rows shifted by half a tile)
        if(objAnim){
            // Nine rows of 20-pixel tiles: odd rows start at x -13 and hold ten tiles, even rows
            // start at -3 and hold nine. tileImg is a strip of frames, so drawing it 20 or 40
            // pixels left of the clip shows its second or third frame. The listed (row, column)
            // pairs get the third frame, with one set for side 0 and another for side 1.
            for (int i = 0; i <= 8; i++) {
                if(i % 2 == 1){
                    for ( int j = 0; j <= 9; j ++){
                        block.setClip(-13 + j * 20, -3 + i * 20,  20, 20);
                        if(side == 0){
                            if((i == 1 && j == 1) || (i == 3 && j == 6) || (i == 3 && j == 4) || (i == 5 && j == 8))
                               block.drawImage(tileImg, -13 + j * 20 - 40, -3 + i * 20, 0);
                            else
                               block.drawImage(tileImg, -13 + j * 20 - 20, -3 + i * 20, 0);
                        }else{
                            if((i == 1 && j == 3) || (i == 3 && j == 7) || (i == 5 && j == 1) || (i == 5 && j == 6) || (i == 7 && j == 4))
                               block.drawImage(tileImg, -13 + j * 20 - 40, -3 + i * 20, 0);
                            else
                               block.drawImage(tileImg, -13 + j * 20 - 20, -3 + i * 20, 0);
                        }
                    }
                }else{
                    for ( int j = 0; j <= 8; j ++){
                        block.setClip(-3 + j * 20, -3 + i * 20,  20, 20);
                        if(side == 0){
                            if((i == 2 && j == 8) || (i == 4 && j == 1) || (i == 4 && j == 6) || (i == 6 && j == 2))
                               block.drawImage(tileImg, -3 + j * 20 - 40, -3 + i * 20, 0);
                            else
                               block.drawImage(tileImg, -3 + j * 20 - 20, -3 + i * 20, 0);
                        }else{
                            if((i == 2 && j == 4) || (i == 4 && j == 5) || (i == 4 && j == 8) || (i == 6 && j == 1))
                               block.drawImage(tileImg, -3 + j * 20 - 40, -3 + i * 20, 0);
                            else
                               block.drawImage(tileImg, -3 + j * 20 - 20, -3 + i * 20, 0);
                        }
                    }
                }
            }
            // Later frames only patch around the cursor until something sets objAnim again.
            objAnim = false;
        }else{
            // Only redraw the 3x3 tile block around the previous cursor position
            int tempX = prevCursorX / 20;
            // The loop variables swap roles here: i is the column and j the row, tested against
            // the same pairs. For example, a previous cursor at (47, 37) gives column 2 and row 1,
            // so columns 2 to 4 of rows 1 to 3 are redrawn.
            int tempY = prevCursorY / 20;
            for (int i = tempX; i < tempX + 3; i++) {
                for ( int j = tempY; j <  tempY + 3; j ++){
                    if(j % 2 == 1){
                        block.setClip(-13 + i * 20, -3 + j * 20,  20, 20);
                        if(side == 0){
                            if((j == 1 && i == 1) || (j == 3 && i == 6) || (j == 3 && i == 4) || (j == 5 && i == 8))
                               block.drawImage(tileImg, -13 + i * 20 - 40, -3 + j * 20, 0);
                            else
                               block.drawImage(tileImg, -13 + i * 20 - 20, -3 + j * 20, 0);
                        }else{
                            if((j == 1 && i == 3) || (j == 3 && i == 7) || (j == 5 && i == 1) || (j == 5 && i == 6) || (j == 7 && i == 4))
                               block.drawImage(tileImg, -13 + i * 20 - 40, -3 + j * 20, 0);
                            else
                               block.drawImage(tileImg, -13 + i * 20 - 20, -3 + j * 20, 0);
                        }
                    }
                    else {
                        block.setClip(-3 + i * 20, -3 + j * 20,  20, 20);
                        if(side == 0){
                            if((j == 2 && i == 8) || (j == 4 && i == 1) || (j == 4 && i == 6) || (j == 6 && i == 2))
                               block.drawImage(tileImg, -3 + i * 20 - 40, -3 + j * 20, 0);
                            else
                               block.drawImage(tileImg, -3 + i * 20 - 20, -3 + j * 20, 0);
                        }else{
                            if((j == 2 && i == 4) || (j == 4 && i == 5) || (j == 4 && i == 8) || (j == 6 && i == 1))
                               block.drawImage(tileImg, -3 + i * 20 - 40, -3 + j * 20, 0);
                            else
                               block.drawImage(tileImg, -3 + i * 20 - 20, -3 + j * 20, 0);
                        }
                    }
                 }
            }
            // canMove is re-enabled only after this partial repaint. battleAndMapKey therefore steps the
            // cursor at most one tile per frame, and each old position is repainted before the
            // next step.
            canMove = true;
        }
        block.setClip(0,0,sW,sH);
        // Anchor 20 is Graphics.TOP | Graphics.LEFT.
        block.drawImage(bmb,barX,160,20);
        // The status lines follow a priority, and only the first match draws: aiming, enemy
        // destroyed, mech destroyed, a unit under the cursor, placement, own turn, enemy's move.
        if(check == 0){
           if(aiming && !enemyImmobilized){  // aiming a missile
               if(battleWon){
                   TextRenderer.drawString(block,"Victory",88,170,1,1);
               }else{
                   TextRenderer.drawString(block,"target using direction",88,170,1,1);
                   TextRenderer.drawString(block,"Keys and 5 to fire missile",88,185,1,1);
               }
           }else if(enemyImmobilized){  // enemy immobilized
               TextRenderer.drawString(block,"Enemy mech has",88,170,1,1);
               TextRenderer.drawString(block,"been immobilized",88,185,1,1);
           }else if(mechImmobilized){  // player immobilized
               TextRenderer.drawString(block,"One of our Mech has",88,170,1,1);
               TextRenderer.drawString(block,"been immobilized",88,185,1,1);
           }else if(cursorUnit != -1){  // unit under cursor
                if(moveAction){
                   TextRenderer.drawString(block,"Press Direction Key to",88,170,1,1);
                   TextRenderer.drawString(block,"move or 5 to hold position",88,185,1,1);
                }else if(mechActed[cursorUnit]){  // robot already acted
                   block.drawImage(heroIcons[cursorUnit],12,170,0);
                   TextRenderer.drawString(block,"Moved",68,175,1,0);
                }else{
                   block.drawImage(heroIcons[cursorUnit],12,170,0);
                   TextRenderer.drawString(block,"Roboname: "+mechNames[cursorUnit],38,170,1,0);
                   TextRenderer.drawString(block,"Weapon "+mechLevels[cursorUnit][0]+"  Armor "+mechLevels[cursorUnit][1],38,185,1,0);
               }
           }else if(!battleStarted){
               TextRenderer.drawString(block,"Select battle point",88,170,1,1);
               TextRenderer.drawString(block,"for mechs",88,185,1,1);
           }else if(!inputLocked){
               TextRenderer.drawString(block,"Select mech using direction",88,170,1,1);
               TextRenderer.drawString(block,"keys and 5 to attack",88,185,1,1);
           }else if(enemyTurn){
               TextRenderer.drawString(block,"Enemy's move",88,170,1,1);
           }
        }

        // The cursor image is clipped to 24x20 at (x - 2, y + 2). Its first 24 pixels are the
        // select frame, and drawing it 24 pixels further left while aiming shows the second frame.
        block.setClip(cursorDisplayX[0] - 2, cursorDisplayX[1] + 2,  24, 20);
        if(showCursor){
            if(!aiming){
                if(movingUnit != -1){  // blink while a unit is picked up
                    // Visible on 3 of every 6 ticks.
                    if(counter % 6 < 3){
                        block.drawImage(selectImg, cursorDisplayX[0] - 2, cursorDisplayX[1] + 2, 0);
                    }
                }else{
                    block.drawImage(selectImg, cursorDisplayX[0] - 2, cursorDisplayX[1] + 2, 0);
                }
            }else{
                block.drawImage(selectImg, cursorDisplayX[0] - 2 - 24, cursorDisplayX[1] + 2, 0);
            }
        }

        if(missileFlying){  // missile strike animation (drawn lines radiating from sky)
            block.setClip(0,0,sW,sH);
            block.setColor(0, 0, 0);
            // The missile sequence blacks out the whole buffer, so objAnim is set when it ends to
            // restore the field.
            block.fillRect(0,0,sW - 1, sH - 1);
            block.setColor(255, 255, 255);

            // 4 different line patterns cycle for flash effect
            if(counter % 4 <= 0){
                block.drawLine(31, 6, 22, 22);
                block.drawLine(59, 8, 52, 30);
                block.drawLine(73, 7, 70, 35);
                block.drawLine(93, 6, 97, 27);
                block.drawLine(108, 6, 116, 28);
                block.drawLine(136, 5, 147, 25);
            }else if(counter % 4 <= 1){
                block.drawLine(17, 38, 4, 65);
                block.drawLine(47, 43, 36, 79);
                block.drawLine(69, 45, 64, 87);
                block.drawLine(102, 49, 107, 93);
                block.drawLine(124, 48, 138, 85);
                block.drawLine(153, 38, 169, 69);
            }else if(counter % 4 <= 2){
                block.drawLine(31, 6, 22, 22);
                block.drawLine( 32, 91, 9, 158);
                block.drawLine(62, 94, 54, 172);
                block.drawLine(110, 104, 121, 180);
                block.drawLine(144, 100, 167, 165);
                block.drawLine(136, 5, 147, 25);
            }else{
                block.drawLine(17, 38, 4, 65);
                block.drawLine(4, 170, 0, 185);
                block.drawLine(52, 187, 50, 207);
                block.drawLine(122, 189, 126, 207);
                block.drawLine(170, 173, 175, 188);
                block.drawLine(153, 38, 169, 69);
            }
            // missile rises in 3 steps
            if(counter < 5){
               // counter restarts at 0 when the missile is fired. Frames 0 to 4, 5 to 9 and 10 to
               // 14 draw it at y 166, 89 and 25, and the x offsets 48, 64 and 80 against the clip
               // at x 80 pick the third, second and first 16-pixel frame of missileImg. From frame
               // 15 the explosion takes over.
               block.setClip(80,166,16,40);
               block.drawImage(missileImg,48,166, 0);
            }else if(counter < 10){
               block.setClip(80,89,16,40);
               block.drawImage(missileImg,64,89, 0);
            }else if(counter < 15){
               block.setClip(80,25,16,40);
               block.drawImage(missileImg,80,25, 0);
            }else{  // missile reached target
               missileFlying = false;
               exploding = true;
               soundPlayer.playSound(11, 50, 1, 1);
               objAnim = true;
            }
        }

        // Repaints the current side's missed tiles with the first tile frame, which marks them on
        // the freshly drawn field; the y + 2 matches the cursor image's offset.
        if(enemyTurn && !missileFlying){  // redraw tiles of missed shots
            for(int i = 0 ; i < motion[side] ; i ++){
                block.setClip(oil[side][i][0],oil[side][i][1] + 2,20,20);
                block.drawImage(tileImg, oil[side][i][0], oil[side][i][1] + 2, 0);
            }
        }

        // Rows are drawn top to bottom, and each 32-pixel sprite sits 12 pixels above its tile, so
        // a mech on a lower row is drawn over the bottom of the one above.
        if(!aiming && !missileFlying){  // draw all player mech sprites, row by row
            for(int i = 17 ; i <= 137 ; i += 20){
                for( int j = 0 ; j <= 3 ; j ++){
                    if(animals[j][1] == i){
                        // Draw robot image 12px above tile, so the taller mech fits
                        block.setClip(animals[j][0],animals[j][1] - 12, 20, 32);
                        block.drawImage(heroImg[j], animals[j][0], animals[j][1] - 12, 0);
                    }
                }
            }

            if(cursorUnit != -1 && !exploding){  // HP bar of the mech under the cursor
                block.setClip(0,0,sW,sH);
                block.setColor(255, 0, 0);
                // The bar is hp * 20 / 50 pixels wide, so 35 HP gives 14.
                block.fillRect(animals[cursorUnit][0], animals[cursorUnit][1] + 21, mechHp[cursorUnit] * 20 / 50, 2);
                block.setColor(0, 0, 0);
                block.drawRect(animals[cursorUnit][0], animals[cursorUnit][1] + 21, 20, 2);
            }
        }

        if(aiming || enemyTurn){
            if(aiming && !missileFlying){
                for (int i = 0 ; i < motion[side] ; i ++ ){
                     block.setClip(oil[side][i][0],oil[side][i][1] + 2,20,20);
                     block.drawImage(tileImg, oil[side][i][0], oil[side][i][1] + 2, 0);
                     // Runs only when at least one player miss is recorded. awaitTurnEnd makes the
                     // handover happen once per shot; a hit hands over in the enemyHit branch instead.
                     if(i == motion[side] - 1 && !firing && awaitTurnEnd){
                         enemyTurnPending = true;
                         setTime = 0;
                         awaitTurnEnd = false;
                     }
                }
            }
            if(exploding){  // explosion animation
                block.setClip(cursorDisplayX[0],cursorDisplayX[1],20,20);
                // Frames 0 to 15 step through four 20-pixel bombImg frames, four frames each.
                if(explosionFrame >= 0 && explosionFrame < 4){
                    block.drawImage(bombImg,cursorDisplayX[0], cursorDisplayX[1], 0);
                }else if(explosionFrame >= 4 && explosionFrame < 8){
                    block.drawImage(bombImg,cursorDisplayX[0] - 20, cursorDisplayX[1], 0);
                }else if(explosionFrame >= 8 && explosionFrame < 12){
                    block.drawImage(bombImg,cursorDisplayX[0] - 40, cursorDisplayX[1], 0);
                }else if(explosionFrame >= 12 && explosionFrame < 16){
                    block.drawImage(bombImg,cursorDisplayX[0] - 60, cursorDisplayX[1], 0);
                }else if(side == 0){  // player shot: find the hit enemy
                    // A hit breaks out at the first matching enemy, and a miss is recorded only at
                    // the last index without a match. Destroyed enemies at x -20 never match. For
                    // example, with three enemies and the shot on check0[1], the loop stops at k =
                    // 1.
                    for(int k = 0 ; k < enemyCount ; k ++){
                        if(check0[k][0] == cursorDisplayX[0] && check0[k][1] == cursorDisplayX[1]){
                            targetEnemy = k;
                            enemyHit = true;
                            hitFrame = 0;
                            break;
                        }
                        if(k == enemyCount - 1){  // missed, remember the tile
                            firing = false;
                            inputLocked = false;
                            showCursor = true;
                            oil[side][motion[side]][0] = cursorDisplayX[0];
                            oil[side][motion[side]][1] = cursorDisplayX[1];
                            motion[side] ++;
                        }
                    }
                    // The mech counts as acted whether it hit or missed.
                    mechActed[attackingMech] = true;
                    // Dead mechs count as acted. The loop stops at the first mech still able to
                    // act, and it clears all flags only when all four are set. For example, flags
                    // true, false (mech dead, so set true), true, false stop at k = 3 with no
                    // reset.
                    for(int k = 0 ; k <= 3 ; k ++){
                        if(mechHp[k] <= 0)
                            mechActed[k] = true;
                        // once every mech has acted, start a new round
                        if(!mechActed[k])
                            break;
                        if(k == 3){
                            for(int l = 0 ; l <= 3 ; l ++)
                                mechActed[l] = false;
                        }
                    }
                    exploding = false;
                    objAnim = true;
                }else if(side == 1){  // enemy shot: find the hit mech
                    // Same search over the four mechs; a miss also raises missCount, and a hit
                    // resets it.
                    for(int k = 0 ; k <= 3 ; k ++){
                        if(animals[k][0] == cursorDisplayX[0] && animals[k][1] == cursorDisplayX[1]){
                           targetMech = k;
                           mechHit = true;
                           hitFrame = 0;
                           missCount = 0;
                           break;
                        }
                        if(k == 3){  // missed, remember the tile
                            firing = false;
                            inputLocked = false;
                            showCursor = true;
                            oil[side][motion[side]][0] = cursorDisplayX[0];
                            oil[side][motion[side]][1] = cursorDisplayX[1];
                            motion[side] ++ ;
                            missCount ++;
                        }
                    }
                    exploding = false;
                    // Refreshes cursorUnit for the tile the enemy fired at, which drives the
                    // status line and the HP bar.
                    findCursorUnit(7);
                    objAnim = true;
                }
                explosionFrame ++;
            }

            if(mechHit){  // enemy hit a player mech - shake animation then deal damage
                // After 20 shaking frames the damage is applied once, since mechHit is cleared at
                // the end of this branch.
                if(hitFrame >= 20){
                    // Stores the hit tile so that the next enemyFire searches around it.
                    lastHit[0] = animals[targetMech][0];
                    lastHit[1] = animals[targetMech][1];
                    // The enemy's attack level is the planet number, and the mech's armor level
                    // sets the defense. Planet 3 against armor level 2 deals 20 - 5 = 15, and
                    // planet 1 against armor level 3 deals 10 - 8 = 2. Against armor level 4 the
                    // difference is -2, so 3 is dealt.
                    setAttackPower(battlePlanet);
                    setArmor(mechLevels[targetMech][1]);
                    // Apply damage: attack power minus armor, minimum 3 damage
                    if(attackPower - armorValue > 0){
                        mechHp[targetMech] -= attackPower - armorValue;
                    }else{
                        mechHp[targetMech] -= 3;
                    }
                    if(mechHp[targetMech] <= 0){  // mech destroyed
                        // x = -20 is off the grid, so findCursorUnit and the hit checks never match the
                        // destroyed mech.
                        animals[targetMech][0] = -20;  // move off-screen
                        mechsLeft --;
                        moveAction = false;
                        mechImmobilized = true;
                        messageTimer = 0;
                        soundPlayer.playSound(10, 50, 1, 1);
                    }else{
                        moveAction = true;  // mech survived and may move away
                        inputLocked = false;
                    }
                    // The cursor comes back unless no mech is left.
                    if(mechsLeft > 0){
                        firing = false;
                        showCursor = true;
                    }

                    // Same round check as after a player shot, so a mech destroyed by this hit no
                    // longer holds up the round.
                    for(int k = 0 ; k <= 3 ; k ++){
                        if(mechHp[k] <= 0)
                            mechActed[k] = true;
                        if(!mechActed[k])
                            break;
                        if(k == 3){
                            for(int l = 0 ; l <= 3 ; l ++)
                                mechActed[l] = false;
                        }
                    }

                    // A surviving mech may now be moved; moveDone false keeps the move-action
                    // block below active.
                    moveDone = false;
                    mechHit = false;
                    objAnim = true;
                }else{
                    block.setClip(animals[targetMech][0],animals[targetMech][1] - 12, 20, 32);
                    if(counter % 6 < 3){
                        block.drawImage(heroImg[targetMech], animals[targetMech][0], animals[targetMech][1] - 12, 0);
                    }else{
                        block.drawImage(heroImg[targetMech], animals[targetMech][0]-20, animals[targetMech][1] - 12, 0);
                    }
                }
                hitFrame ++;
            }
            // While moveAction holds, the mech on the cursor tile, the one just hit, becomes
            // movingUnit each frame; moveDone, set by a successful step or by key 5, ends it.
            if(moveAction){
                if(moveDone){
                    movingUnit = -1;
                    moveAction = false;
                }else{
                    findCursorUnit(7);
                    movingUnit = cursorUnit;
                }
            }
            if(enemyHit){  // player hit an enemy - shake animation, damage, then enemy retreats
                // For 20 frames the enemy shakes, and its HP bar shows the value before this hit.
                if(hitFrame < 20){
                    block.setClip(check0[targetEnemy][0],check0[targetEnemy][1] - 12, 20, 32);
                    if(counter % 6 < 3){
                        block.drawImage(robotImg[targetEnemy], check0[targetEnemy][0], check0[targetEnemy][1] - 12, 0);
                    }else{
                        block.drawImage(robotImg[targetEnemy], check0[targetEnemy][0]-20, check0[targetEnemy][1] - 12, 0);
                    }
                    block.setClip(0,0,sW,sH);
                    block.setColor(255, 0, 0);
                    block.fillRect(check0[targetEnemy][0], check0[targetEnemy][1] + 21, enemyHp[targetEnemy] * 20 / 50, 2);
                    block.setColor(0, 0, 0);
                    block.drawRect(check0[targetEnemy][0], check0[targetEnemy][1] + 21, 20, 2);
               }else{
                   // The planet number is the enemy's armor level, and the attacking mech's weapon
                   // level sets the attack; weapon 3 on planet 2 deals 20 - 5 = 15.
                   setArmor(battlePlanet);
                   setAttackPower(mechLevels[attackingMech][0]);
                   // Apply damage: attack power minus armor, minimum 3 damage
                   if(attackPower - armorValue > 0){
                       enemyHp[targetEnemy] -= attackPower - armorValue;
                   }else{
                       enemyHp[targetEnemy] -= 3;
                   }
                   if(enemyHp[targetEnemy] <= 0){  // enemy destroyed
                        check0[targetEnemy][0] = -20;  // move off-screen
                        enemiesLeft --;
                        moveAction = false;
                        messageTimer = 0;
                        enemyImmobilized = true;
                        soundPlayer.playSound(10, 50, 1, 1);
                    }else{
                        moveAction = true;
                    }
                   // A surviving enemy takes its turn now. After a kill, the message block below
                   // either hands over the turn or declares the win after 20 frames.
                   if(enemiesLeft > 0 && !enemyImmobilized){
                        firing = false;
                        enemyTurnPending = true;
                        setTime = 0;
                        inputLocked = true;
                    }
                   enemyHit = false;
                   objAnim = true;
               }
                // The hit enemy takes at most one step. Each draw of 0 to 3 tries one move with
                // team 8, which shifts the cursor and check0[targetEnemy] together, and the loop
                // ends when a move sets moveDone or a 4 is drawn. A blocked step leaves moveDone
                // false, so the loop draws again.
                if(moveAction){  // the hit enemy moves in a random direction
                    moveDone = false;
                    while(!moveDone){
                        aiDirection = Math.abs(random.nextInt() % 5);
                        if(aiDirection == 0){
                            moveLeft(8);
                            continue;
                        }
                        if(aiDirection == 1){
                            moveRight(8);
                            continue;
                        }
                        if(aiDirection == 2){
                            moveUp(8);
                            continue;
                        }
                        if(aiDirection == 3){
                            moveDown(8);
                            continue;
                        }
                        moveDone = true;
                    }
                    TextRenderer.drawString(block,"move to "+check0[targetEnemy][0]+","+check0[targetEnemy][1],3,193,1,2);
                    moveAction = false;
                }
                hitFrame ++;
            }

            // setTime counts frames from 0, so the enemy fires on the twelfth frame after the
            // hand-over is requested. Setting side to 1 first makes the explosion resolve against
            // the mechs.
            if(enemyTurnPending){
                if(setTime > 10){  // hand the turn to the enemy
                    aiming = false;
                    side = 1;
                    inputLocked = true;
                    battleStarted = true;
                    enemyTurnPending = false;
                    enemyFire();
                }
                setTime ++;
            }

            // The enemy-destroyed message lasts 20 frames. On the last frame the battle is won if
            // no enemy is left; otherwise the enemy takes its turn.
            if(messageTimer < 20 && enemyImmobilized){
                if(messageTimer >= 19){
                    if(enemiesLeft <= 0){
                        battleWon = true;
                        soundPlayer.playSound(7, 50, 1, 1);
                        messageTimer = 0;
                    }else{
                        firing = false;
                        enemyTurnPending = true;
                        setTime = 0;
                        inputLocked = true;
                    }
                    enemyImmobilized = false;
                }
                messageTimer ++;
            }else if(messageTimer < 20 && mechImmobilized){
                // On the last frame of the mech-destroyed message the battle is lost at zero
                // mechs; otherwise input unlocks for the player.
                if(messageTimer >= 19){
                    if(mechsLeft <= 0){
                        battleLost = true;
                        soundPlayer.playSound(1, 50, 1, 1);
                        messageTimer = 0;
                    }else{
                        inputLocked = false;
                    }
                    mechImmobilized = false;
                }
                messageTimer ++;
            }
        }

        // After six enemy misses since its last hit, lastHit is forgotten.
        if(missCount > 5){  // enemy stops searching around the last hit
            lastHit[0] = -1;
            lastHit[1] = -1;
            missCount = 0;
        }

        // For 20 frames only the message shows. On frame 20 the reward of 1000 times the planet
        // number is added, the planet is marked completed, a locked next planet becomes
        // accessible, progress is saved and the map is entered; clearing battleWon makes this run
        // once. For example, winning planet 4 adds 4000 and unlocks planet 5 if it was still
        // locked.
        if(battleWon){
             if(messageTimer < 20){
                 TextRenderer.drawString(block,"Battle Won",88,84,2,1);
             }else{
                 TextRenderer.drawString(block,"Battle Won",88,84,2,1);
                 if(battlePlanet == 1){
                     balance += 1000;
                 }else if(battlePlanet == 2){
                     balance += 2000;
                 }else if(battlePlanet == 3){
                     balance += 3000;
                 }else if(battlePlanet == 4){
                     balance += 4000;
                 }else if(battlePlanet == 5){
                     balance += 5000;
                 }else if(battlePlanet == 6){
                     balance += 6000;
                 }
                 planets[battlePlanet][2] = 3;
                 // Planet 6 has no next planet, and this check keeps index 7 from being read.
                 if(battlePlanet != 6 && planets[battlePlanet + 1][2] == 1){
                    planets[battlePlanet + 1][2] = 2;  // unlock next planet
                 }
                 scores.save(balance,mechLevels,planets);
                 battleWon = false;
                 objAnim = true;
                 changeState(CHAPTERSELECT);
             }
             messageTimer ++;
        }else if(battleLost){
             // A loss returns to the map after 20 frames, with no reward and no save.
             if(messageTimer < 20){
                 TextRenderer.drawString(block,"Battle Lost",88,84,2,1);
             }else{
                 battleLost = false;
                 changeState(CHAPTERSELECT);
             }
             messageTimer ++;
        }

        // Shown for 30 frames after placement ends; on frame 29 input unlocks and the field is
        // redrawn to clear the text.
        if(battleStarted && startTimer < 30){
            TextRenderer.drawString(block,"Battle Start",88,84,2,1);
            if(startTimer == 29){
                inputLocked = false;
                showCursor = true;
                objAnim = true;
            }
            startTimer ++;
        }
        }
        // The pause overlay is drawn even while blocked.
        if(check == 1){
            block.setClip(0, 0, sW, sH);
            block.drawImage(blurImg,88,96,17);
            TextRenderer.drawString(block,pauseItem[arrows], 87, 100, 1, 1);
            TextRenderer.drawString(block,"(Press 5 to enter)", 87, 116, 1, 1);
        }
        // Soft-key labels; "Done" appears only during placement.
        if(!menuOpen){
           if(!hideSoftLabels){
               TextRenderer.drawString(block,"?",3,198,1,0);
               if(!battleStarted && !aiming){
                   TextRenderer.drawString(block,"Done",173,197,1,2);
               }
           }
        }else{
            if(check > 0){
                TextRenderer.drawString(block,"Select",3,198,1,0);
                TextRenderer.drawString(block,"Cancel",173,198,1,2);
            }else{
                TextRenderer.drawString(block,"Resume",3,198,1,0);
            }
        }
    }

    /**
     * Anchor 17 is Graphics.HCENTER | Graphics.TOP, so x 88 centers content on the 176-pixel
     * screen.
     */
    private void paintMenu() {
        block.drawImage(bmb, 88, 0, 17);
        block.drawImage(titleImg, 88, 10, 17);
        block.drawImage(studioLogo, 88, 196, 17);
        if(sta == MAINMENU_NEW){
            // The timer repaints menus only on ticks divisible by 5, so counter % 10 is 0 or 5 at
            // those repaints and the prompt alternates on each one.
            if(counter % 10 < 5){
                TextRenderer.drawString(block,"Press Any Key", 88, 168, 1, 1);
            }
        }else{
            // Unselected items are drawn at 16-pixel spacing from y 100; the selected one is drawn
            // last, 2 pixels higher and with style 3.
            for (int i=0; i < menuItem.length; i++) {
                if(i != arrows){
                    TextRenderer.drawString(block,menuItem[i], 88, 100+i* 16, 2, 1);
                }
            }
            TextRenderer.drawString(block,menuItem[arrows], 88, 100+arrows* 16- 2, 3, 1);
        }
        // Drawn last so it covers the menu completely.
        if(confirmingNewGame){  // new game confirmation dialog
           block.setClip(0,0,sW,sH);
           block.setColor(255, 255, 255);
           block.fillRect(0,0,sW,sH);
           TextRenderer.drawString(block,"Do you really",88,58,2,1);
           TextRenderer.drawString(block,"want to",88,78,2,1);
           TextRenderer.drawString(block,"start a",88,98,2,1);
           TextRenderer.drawString(block,"new game?",88,118,2,1);
           TextRenderer.drawString(block,"Yes",3,194,2,0);
           TextRenderer.drawString(block,"No",173,194,2,2);
        }
    }

    /**
     * Draws the labels of the high-score screen over the logo loaded by applyState.
     */
    private static void paintHighScores() {
        block.drawImage(bmb, 88, 0, 17);
        block.drawImage(titleImg, 10, 10, 20);
        TextRenderer.drawString(block,"High Scores", 10, 34, 3, 0);
        TextRenderer.drawString(block,"Highest Score:", 12, 85, 1, 0);
        TextRenderer.drawString(block,"Last Score:", 12, 120, 1, 0);
        TextRenderer.drawString(block,"Back", 173, 197, 1, 2);
    }

    /**
     * Shows introDialogue scrolled by newValue, under a title chosen from sta.
     */
    private void paintTextPage() {
        int lastLine = 0;
        block.drawImage(bmb, 88, 0, 17);
        block.drawImage(titleImg, 10, 10, 20);
        if(sta == INTRO2){
           TextRenderer.drawString(block,"Introduction", 10, 38, 3, 0);
        }else if(sta == INTRO){
           TextRenderer.drawString(block,"About", 10, 38, 3, 0);
        }else{
            TextRenderer.drawString(block,"Instructions", 10, 38, 3, 0);
        }
        // at most 10 lines are visible
        lastLine = - newValue / 12 + 10 > introDialogue.length ? introDialogue.length : - newValue / 12 + 10;
        for(int i = - newValue / 12; i < lastLine; i ++){
            // A line after an empty one is drawn as a heading at x 10; INTRO swaps styles 1 and 2
            // compared with the other pages.
            if(i != 0 && introDialogue[i - 1].equals("")){  // heading after a blank line
                TextRenderer.drawString(block,introDialogue[i], 10, 58 +  12*i + newValue - 1, (sta != INTRO) ? 2 : 1, 0);
            }else{
                TextRenderer.drawString(block,introDialogue[i], 15, 60 +  12*i + newValue, (sta != INTRO) ? 1 : 2, 0);
            }
        }
        // The up arrow shows once the page is scrolled down.
        if(newValue < 0){
            block.setClip(84, 193, 7, 7);
            block.drawImage(arrowImg, 70,193, 20);  // up
        }
        // The down arrow shows while the last visible index, 9 - newValue / 12, is before the
        // final line.
        if(9 - newValue / 12 < introDialogue.length - 1){
            block.setClip(84, 201, 7, 7);
            block.drawImage(arrowImg, 63,201, 20);  // down
        }
        if(sta == INTRO2){
            TextRenderer.drawString(block,"Next", 3, 197, 1, 0);
        }
        TextRenderer.drawString(block,"Back", 173, 197, 1, 2);
    }

    private static void paintLoading() {
        if(bmb != null)
            block.drawImage(bmb, 88, 0, 17);
        // The dots grow every 3 ticks: counter % 12 / 3 gives 0 to 3, so counter 7 keeps 12 + 2
        // characters, "Please wait ..". The x position comes from the full message's width, so the
        // text does not shift.
        String msg = "Please wait ...";
        TextRenderer.drawString(block,"Loading", 88, 99, 2, 1);
        // animate the trailing dots
        TextRenderer.drawString(block,msg.substring(0,msg.length()-3 + (counter%12/3)), 88-
                  TextRenderer.stringWidth(msg,1)/2 , 114, 1, 0);
    }

    private static void paintExitScreen() {
        block.drawImage(bmb, 88, 0, 17);
        soundPlayer.stopSound(0, 0);
        soundPlayer.stopSound(1, 0);
        block.drawImage(titleImg, 88, 44, 17);
        TextRenderer.drawString(block,"Powered by", 88, 139, 2, 1);
        TextRenderer.drawString(block,"Sample Studio", 88, 154, 1, 1);
        TextRenderer.drawString(block,"www.studio.example", 88, 164, 1, 1);
    }

    /**
     * Any key on the press-any-key screen only opens the menu. Items are matched by index with the
     * noSaveData offset: with Continue, 0 is Continue, 1 New Game, 2 sound, 3 Instructions, 4
     * About and 5 Exit; without it, each is one lower.
     */
    private void menuKey(int key) {
        int selectedOpt = getGameAction(key);
        if(sta == MAINMENU_NEW){
            changeState(MAINMENU);
            return;
        }
        if(confirmingNewGame){
            if(key == -6){//Yes
                // Once confirmed, progress is reset and saved before the intro.
                planets = new int[][] { {20, 82, 3}, {44, 64, 2}, {58, 92, 1}, {70, 58, 1}, {100, 34, 1}, {114, 96, 1},{124, 70, 1}};
                mechLevels = new int[][]{{1, 1}, {1, 1}, {1, 1}, {1, 1}};
                balance = 1000;
                selectedPlanet = 0;
                arrows = 0;
                check = 0;
                scores.save(balance,mechLevels,planets);
                confirmingNewGame = false;
                changeState(INTRO2);
            }else if(key == -7){//No
                confirmingNewGame = false;
                arrows = 0;
                check = 0;
            }
        }else if(selectedOpt != FIRE && key != KEY_NUM5 && key != -6){
            // Keys other than fire, 5 and -6 only move the selection: left and up step back, right
            // and down step forward, wrapping at both ends.
            if(selectedOpt == LEFT || key == KEY_NUM4 || selectedOpt == UP || key == KEY_NUM2){
               arrows--;
               if( arrows < 0 )
                  arrows = (byte)(menuItem.length - 1) ;
            }else if(selectedOpt == RIGHT || key == KEY_NUM6 || selectedOpt == DOWN || key == KEY_NUM8){
               arrows ++;
               if( arrows > (menuItem.length - 1) )
                  arrows = 0;
            }
        }else if(!noSaveData && arrows == 0){  // Continue: load saved data
            // Continue reloads the saved values, replacing anything changed in memory since the
            // last save, and shows the intro before the map.
            balance = scores.score;
            mechLevels = scores.topScores;
            for(int i = 0 ; i < 7 ; i ++)
                planets[i][2] = scores.stats[i][2];
            arrows = 0;
            check = 0;
            upgradeIndex = 0;
            selectedPlanet = 0;
            changeState(INTRO2);
        }else if((!noSaveData && arrows == 1) || (noSaveData && arrows == 0)){  // New Game
            // With saved progress (noSaveData false), New Game asks for confirmation first; without it,
            // the game starts directly.
            if(!noSaveData){
                confirmingNewGame = true;
                arrows = 0;
            }else{
                // Nothing is saved here; progress reaches scores at the next scores.save call.
                planets = new int[][] { {20, 82, 3}, {44, 64, 2}, {58, 92, 1}, {70, 58, 1}, {100, 34, 1}, {114, 96, 1},{124, 70, 1}};
                mechLevels = new int[][]{{1, 1}, {1, 1}, {1, 1}, {1, 1}};
                balance = 1000;
                selectedPlanet = 0;
                arrows = 0;
                check = 0;
                changeState(INTRO2);
            }
        }else if((!noSaveData && arrows == 2) || (noSaveData && arrows == 1)){  // Sound toggle
            // Turning sound off also stops sound 0. pauseItem is kept in step so both menus show
            // the same label.
            try{
                if(soundPlayer.enabled){
                    soundPlayer.stopSound(0, 0);
                    soundPlayer.enabled = false;
                    // menuItem[arrows] relies on arrows pointing at the sound entry, whose index
                    // depends on noSaveData.
                    menuItem[arrows] = "Sound On";
                    pauseItem[2] = "Sound On";
                }else{
                    soundPlayer.enabled = true;
                    menuItem[arrows] = "Sound Off";
                    pauseItem[2] = "Sound Off";
                }
            }catch(Exception e){}
        }else if((!noSaveData && arrows == 3) || (noSaveData && arrows == 2)){
            changeState(INTRO1);
        }else if((!noSaveData && arrows == 4) || (noSaveData && arrows == 3)){
            changeState(INTRO);
        }else{
            // The last item in either layout exits through the SPLASH screen, which the timer
            // closes after 2 seconds.
            changeState(SPLASH);
        }
        this.repaint();
    }

    /**
     * Key -7 always returns to the main menu, and -6 acts only on INTRO2, whose "Next" leads to
     * the map.
     */
    private void textPageKey(int key) {
        if(key == -7){
            changeState(MAINMENU);
            return;
        }
        if(key == -6){
            if(sta == INTRO2){
                selectedPlanet = 0;
                check = 0;
                arrows = 0;
                changeState(CHAPTERSELECT);
            }
        }else{
            int g = getGameAction(key);
            if(g == DOWN || key == KEY_NUM8){  // scroll down one page
                if(10 - newValue / 12 < introDialogue.length){
                    newValue -= 12*9;
                }
            }else if((g == UP || key == KEY_NUM2) && newValue < 0){  // scroll up one page
                // Scrolling up stops at 0, the top of the page.
                newValue += 12*9;
            }
            this.repaint();
            this.serviceRepaints();
        }
    }

    /**
     * Handles map and battle keys in a fixed order: closing an open menu, opening the pause menu
     * with -6, closing it with -7, pause navigation, then map or battle input. Each earlier case
     * ends the handling, so a key that opens or closes a menu never also moves the cursor.
     */
    private void battleAndMapKey(int key) {
        if (menuOpen && check == 0 && key == -6) {
            check = 0;
            arrows  = 0;
            menuOpen = false;
            return;
        }

        if (key == -6 && check == 0) {  // open pause menu
            check = 1;
            menuOpen = true;
            this.repaint();
            this.serviceRepaints();
            return;
        }

        if (key == -7 && check != 0 ) {  // close pause menu
            check = 0;
            arrows  = 0;
            // Full redraw so the overlay disappears from the field.
            objAnim = true;
            menuOpen = false;
            return;
        }

        if (check > 0) {
            // In the pause menu only left and right move the selection, and -6, fire or 5 choose
            // an item.
            int selectedOpt = getGameAction(key);
            if(selectedOpt == LEFT || key == KEY_NUM4){
                arrows--;
                if(arrows < 0){
                  arrows = (byte)(pauseItem.length - 1) ;
                }
                this.repaint();
                this.serviceRepaints();
                return;
            }
            if(selectedOpt == RIGHT || key == KEY_NUM6){
                arrows++;
                if( arrows > (pauseItem.length - 1) ){
                   arrows = 0;
                }
                this.repaint();
                this.serviceRepaints();
                return;
            }
            if (key == -6 || selectedOpt == FIRE || key == KEY_NUM5) {
                if (arrows == 0) {//new game
                    // Resets and saves progress without asking and goes straight to the map.
                    planets = new int[][] { {20, 82, 3}, {44, 64, 2}, {58, 92, 1}, {70, 58, 1}, {100, 34, 1}, {114, 96, 1},{124, 70, 1}};
                    mechLevels = new int[][]{{1, 1}, {1, 1}, {1, 1}, {1, 1}};
                    balance = 1000;
                    selectedPlanet = 0;
                    arrows = 0;
                    check = 0;
                    scores.save(balance,mechLevels,planets);
                    changeState(CHAPTERSELECT);
                    return;
                }
                if(arrows == 1){//back to main menu
                    arrows = 0;
                    check = 0;
                    changeState(MAINMENU);
                    return;
                }
                if(arrows == 2){//sound toggle
                    try{
                        if(soundPlayer.enabled){
                            soundPlayer.stopSound(0, 0);
                            soundPlayer.enabled = false;
                            pauseItem[2] = "Sound On";
                        }else if(!soundPlayer.enabled){
                            soundPlayer.enabled = true;
                            pauseItem[2] = "Sound Off";
                        }
                    }catch(Exception e){}
                    this.repaint();
                    this.serviceRepaints();
                    return;
                }
                // exit
                changeState(SPLASH);
                return;
            }
        }else if(!blocked && check == 0){
            int selectedOpt = getGameAction(key);
            // On the map, fire, 5 or -7 enter the selected planet: 0 opens the upgrade screen, and
            // a locked planet does nothing.
            if(sta == CHAPTERSELECT){
                if(selectedOpt == FIRE || key == KEY_NUM5 || key == -7){
                    if(selectedPlanet == 0){
                        changeState(UPGR);
                        upgradeIndex = 0;
                    }else if(planets[selectedPlanet][2] != 1){ // planet is accessible
                        battlePlanet = selectedPlanet;
                        // startNewGame moves to BATTLE with battlePlanet already set.
                        startNewGame();
                    }
                }else if(selectedOpt == LEFT || key == KEY_NUM4){
                    // Left and right keep the selection within 0 to 6.
                    if(selectedPlanet > 0){
                        selectedPlanet --;
                    }
                }else if((selectedOpt == RIGHT || key == KEY_NUM6) && selectedPlanet < 6){
                    selectedPlanet ++;
                }
                this.repaint();
                this.serviceRepaints();
                return;
            }
            // awaitingPlacement is set only after applyState has loaded the battle, so this key is ignored
            // while loading. Enemies are placed only now, after the mechs' positions are fixed.
            if(key == -7 && !battleStarted && awaitingPlacement){  // placement done, start the battle
                awaitingPlacement = false;
                startTimer = 0;
                battleStarted = true;
                inputLocked = true;
                movingUnit = -1;
                placeEnemies();
            }

            if((selectedOpt == LEFT || key == KEY_NUM4 || selectedOpt == RIGHT || key == KEY_NUM6
                    || selectedOpt == UP || key == KEY_NUM2 || selectedOpt == DOWN || key == KEY_NUM8) && !inputLocked){
                // Records the position before the step; paintBattle() repaints the tiles around it.
                prevCursorX = cursorDisplayX[0];
                prevCursorY = cursorDisplayX[1];
            }

            // Team 7 moves the cursor and any carried mech. A key does nothing while inputLocked
            // is set or before the previous step has been repainted.
            if((selectedOpt == LEFT || key == KEY_NUM4) && !inputLocked && canMove){
                moveLeft(7);
            }else if((selectedOpt == RIGHT || key == KEY_NUM6) && !inputLocked && canMove){
                moveRight(7);
            }else if((selectedOpt == UP || key == KEY_NUM2) && !inputLocked && canMove){
                moveUp(7);
            }else if((selectedOpt == DOWN || key == KEY_NUM8) && !inputLocked && canMove){
                moveDown(7);
            }

            // Blocks further steps until paintBattle() has repainted around prevCursor.
            canMove = false;
            // Refreshes cursorUnit for the status line and for key 5.
            findCursorUnit(7);

            if((selectedOpt == FIRE || key == KEY_NUM5) && !inputLocked){
               if(battleStarted && !moveAction){  // select the mech that attacks
                    // Needs the start message finished, a mech on the cursor tile, and that mech
                    // not yet acted this round.
                    if(startTimer > 29 && cursorUnit != -1 && !mechActed[cursorUnit]){
                        soundPlayer.playSound(4, 50, 1, 1);
                        aiming = true;
                        battleStarted = false;
                        startTimer = 31;
                        firing = true;
                        awaitTurnEnd = true;
                        side = 0;
                        attackingMech = cursorUnit;
                        objAnim = true;
                        if(lastTargetX != -1 && lastTargetY != -1){  // aim at the previous target
                            cursorDisplayX[0] = lastTargetX;
                            cursorDisplayX[1] = lastTargetY;
                        }
                    }
               }else if(aiming){  // fire at the cursor unless that tile was already missed
                    // Only the player's own earlier misses block a shot; otherwise the missile
                    // starts, and paintBattle carries it through the explosion to the result.
                    boolean alreadyMissed = false;
                    for(int i = 0 ; i < motion[0] ; i ++){
                        if(oil[0][i][0] == cursorDisplayX[0] && oil[0][i][1] == cursorDisplayX[1]){
                           alreadyMissed = true;
                           break;
                        }
                    }
                    if(!alreadyMissed){
                        soundPlayer.playSound(6, 50, 1, 1);
                        counter = 0;  // start missile animation
                        missileFlying = true;
                        showCursor = false;
                        explosionFrame = 0;
                        inputLocked = true;
                        lastTargetX = cursorDisplayX[0];
                        lastTargetY = cursorDisplayX[1];
                    }
               }else if(moveAction){  // hold position
                    moveDone = true;
               }else if(cursorUnit != -1 && movingUnit == -1){  // pick up a mech
                    movingUnit = cursorUnit;
               }else if(movingUnit != -1){  // put it down
                    movingUnit = -1;
               }
            }
        }
    }

    /**
     * Draws the planet dots, the selected planet's details and any pause or completion overlay.
     */
    private void paintMap() {  // draws world map with planet locations and names
        if(bmb != null)
            block.drawImage(bmb, 88, 0, 17);

        for(int k = 0 ; k <= 6 ; k ++){
            if(planets[k][2] == 1){
                dotOffset = 20;  // locked
            }else if(planets[k][2] == 2){
                dotOffset = 10;  // accessible
            }else if(planets[k][2] == 3){
                dotOffset = 0;   // completed
            }
            block.setClip(planets[k][0],planets[k][1], 10, 10);
            // The selected planet blinks, shown for 6 of every 12 ticks.
            if(selectedPlanet != k || counter % 12 < 6){  // selected planet blinks
              block.drawImage(mapDotImg, planets[k][0] - dotOffset, planets[k][1], 0);
            }
        }
        // For display only; applyState(BATTLE) sets the value used in battle.
        if(selectedPlanet < 4){
            enemyCount = selectedPlanet + 1;
        }else{
            enemyCount = selectedPlanet;
        }

        // Planet 0 is completed from the start but skips the completed label, so it shows only
        // "Access Granted"; the enemy count appears only for the other planets.
        if(check == 0){
                TextRenderer.drawString(block,"Name  : "+planetNames[selectedPlanet],10,155,1,0);
                if(planets[selectedPlanet][2] == 1){
                    TextRenderer.drawString(block,"Status: "+statusLabels[3],10,167,1,0);
                }else if(planets[selectedPlanet][2] == 2){
                    TextRenderer.drawString(block,"Status: "+statusLabels[0],10,167,1,0);
                    TextRenderer.drawString(block,"        "+statusLabels[1],10,179,1,0);
                }else if(planets[selectedPlanet][2] == 3 && selectedPlanet != 0){
                    TextRenderer.drawString(block,"Status: "+statusLabels[0],10,167,1,0);
                    TextRenderer.drawString(block,"        "+statusLabels[2],10,179,1,0);
                }else{
                    TextRenderer.drawString(block,"Status: "+statusLabels[0],10,167,1,0);
                }
                if(selectedPlanet != 0){
                    TextRenderer.drawString(block,"No. of enemy: "+enemyCount,10,191,1,0);
                }
        }
        // allClr lasts for 30 frames, after which progress is saved and the main menu returns.
        if(allClr){
            if(messageTimer < 30){
                TextRenderer.drawString(block,"Congratulations",88,84,2,1);
                TextRenderer.drawString(block,"All levels completed",88,104,1,1);
            }else{
                allClr = false;
                scores.save(-1,mechLevels,planets);
                changeState(MAINMENU);
            }
            messageTimer ++;
        }

        if(check == 1){
            block.setClip(0, 0, sW, sH);
            block.drawImage(blurImg,88,96,17);
            TextRenderer.drawString(block,pauseItem[arrows], 87, 100, 1, 1);
            TextRenderer.drawString(block,"(Press 5 to enter)", 87, 116, 1, 1);
        }
        if(!menuOpen){
            if(!hideSoftLabels){
                TextRenderer.drawString(block,"?",3,198,1,0);
                TextRenderer.drawString(block,"Select",173,198,1,2);
            }
        }else{
            if(check > 0){
                TextRenderer.drawString(block,"Select",3,198,1,0);
                TextRenderer.drawString(block,"Cancel",173,198,1,2);
            }else{
                TextRenderer.drawString(block,"Resume",3,198,1,0);
            }
        }
    }

    /**
     * Draws each mech's levels as bars and the cost of every next level. upgradeCosts is filled
     * here, so the screen must be painted before upgradeKey reads it; applyState(UPGR) repaints
     * right after setting sta.
     */
    private void paintUpgrade() {  // upgrade screen
        if(bmb != null)
            block.drawImage(bmb, 88, 0, 17);
        for(int i = 0 ; i <= 3 ; i ++){
            block.setClip(8, 7 + 45 * i, 20, 32);
            // heroFrontImg is a strip of 20-pixel portraits, so drawing it at 8 - 20 * i inside
            // the clip at x 8 shows portrait i.
            block.drawImage(heroFrontImg, 8 - 20 * i, 7 + 45 * i, 0);
        }
        block.setClip(0, 0, sW, sH);
        block.setColor(240, 240, 240);
        // highlight the selected weapon or armor row
        if(upgradeIndex % 2 == 0){
            // Weapon rows (even upgradeIndex) are highlighted at y 12 and armor rows at y 28, in
            // 45-pixel blocks per mech.
            block.fillRect(44, 12 + 45 * (upgradeIndex / 2), 125, 16);
        }else{
            block.fillRect(44, 28 + 45 * (upgradeIndex / 2), 125, 15);
        }
        block.setColor(0, 0, 0);
        for(int i = 0 ; i <= 3 ; i ++){
            TextRenderer.drawString(block, mechNames[i], 50, 2 + 45 * i, 2, 0);
            TextRenderer.drawString(block, "Weapon", 50, 13 + 45 * i, 1, 0);
            TextRenderer.drawString(block, "Armor", 50, 28 + 45 * i, 1, 0);
            // Eight outlines, each 8 pixels longer than the last, mark the steps; the filled part
            // is 8 pixels per level, so level 8 fills all 64.
            for(int j = 1 ; j <= 8 ; j ++){
                block.drawRect(50, 23 + 45 * i, j * 8, 3);
                block.drawRect(50, 38 + 45 * i, j * 8, 3);
            }
            block.fillRect(50, 23 + 45 * i, 8 * mechLevels[i][0], 3);
            block.fillRect(50, 38 + 45 * i, 8 * mechLevels[i][1], 3);
        }
        // cost of the next level
        for(int i = 0 ; i <= 7 ; i ++){
            // Slot i is mech i / 2, with weapon or armor chosen by i % 2, priced by its current
            // level. For example, mech 1's armor at level 3 is slot 3, costs 3000 and is drawn at
            // y 30 + 45 = 75.
            int level = mechLevels[i / 2][i % 2];
            if(level == 0){
                upgradeCosts[i] = 500;
            }else if(level == 1){
                upgradeCosts[i] = 1000;
            }else if(level == 2){
                upgradeCosts[i] = 2000;
            }else if(level == 3){
                upgradeCosts[i] = 3000;
            }else if(level == 4){
                upgradeCosts[i] = 4000;
            }else if(level == 5){
                upgradeCosts[i] = 6000;
            }else if(level == 6){
                upgradeCosts[i] = 8000;
            }else if(level == 7){
                upgradeCosts[i] = 10000;
            }
            if(i % 2 == 0){
                TextRenderer.drawString(block, upgradeCosts[i] + "", 165, 14 + 45 * (i / 2), 1, 2);
            }else{
                TextRenderer.drawString(block, upgradeCosts[i] + "", 165, 30 + 45 * (i / 2), 1, 2);
            }
        }
        TextRenderer.drawString(block, "Total funds", 130, 185, 1, 2);
        TextRenderer.drawString(block, balance + "", 165, 185, 1, 2);
        TextRenderer.drawString(block, "Done", 173, 197, 1, 2);
    }

    private void upgradeKey(int key){  // upgrade screen keys
        int selectedOpt = getGameAction(key);
        if(sta == UPGR){
            // Key -7 saves levels and funds and returns to the map.
            if(key == -7){
                scores.save(balance,mechLevels,planets);
                changeState(CHAPTERSELECT);
            }else if(selectedOpt != UP && key != KEY_NUM2){
                if(selectedOpt != DOWN && key != KEY_NUM8){
                    // Buying needs funds of at least the row's cost and a level of 7 or less. With
                    // 2500 funds and a row at level 2 costing 2000, the level becomes 3 and 500
                    // remain.
                    if((selectedOpt == FIRE || key == KEY_NUM5) && balance >= upgradeCosts[upgradeIndex]
                            && mechLevels[upgradeIndex / 2][upgradeIndex % 2] <= 7){
                        mechLevels[upgradeIndex / 2][upgradeIndex % 2] ++;
                        balance -= upgradeCosts[upgradeIndex];
                        soundPlayer.playSound(8, 50, 1, 1);
                    }
                }else if(upgradeIndex < 7){
                    // The selection stays within 0 to 7.
                    upgradeIndex ++;
                    soundPlayer.playSound(3, 50, 1, 1);
                }
            }else if(upgradeIndex > 0){
                upgradeIndex --;
                soundPlayer.playSound(3, 50, 1, 1);
            }
        }
        this.repaint();
        this.serviceRepaints();
    }

    private void battleKeyRepeated(int key){
        if(!blocked && check == 0 && counter > 60){
            getGameAction(key);
        }
    }

    private void battleKeyReleased(int key){
        getGameAction(key);
    }

    // team 7 moves the player's mechs, team 8 the enemy robots
    private void moveLeft(int team){
        // Team 7 moves the cursor and, when movingUnit is set, the picked-up mech. Team 8 moves
        // the cursor together with enemy targetEnemy. The cursor moves first and findCursorUnit checks the
        // new tile; a unit carried onto an occupied tile is put back.
        if(team == 7){
            // odds refers to animals here, so writes through it move the mech itself; for team 8
            // it refers to check0.
            odds = animals;
            movingIndex = movingUnit;
        }else if(team == 8){
            odds = check0;
            movingIndex = targetEnemy;
        }
        // x above 17 keeps the cursor on the grid. Even rows start at x 7 and odd rows at 17, so
        // from 27 the cursor can reach 7, but from 17 it stays.
        if(cursorDisplayX[0] > 17){
            cursorDisplayX[0] -= 20;
            findCursorUnit(team);
            // A carried unit follows only onto an empty tile; with nothing carried, the cursor
            // moves freely.
            if(movingIndex != -1 && cursorUnit == -1){
                odds[movingIndex][0] -= 20;
                soundPlayer.playSound(5, 50, 1, 1);
                moveDone = true;
            }else if(movingIndex != -1 && cursorUnit != -1){  // tile taken
                cursorDisplayX[0] += 20;
            }
        }
        // a tile with a missed shot can't be entered
        if(team == 8 && moveDone){
            // An enemy cannot step onto a tile where the player missed, and a carried mech cannot
            // step onto one where the enemy missed; such a step is undone for both the unit and
            // the cursor.
            for(int j = 0 ; j < motion[0] ; j ++){
                if(cursorDisplayX[0] == oil[0][j][0] && cursorDisplayX[1] == oil[0][j][1]){
                    moveDone = false;
                    cursorDisplayX[0] += 20;
                    odds[movingIndex][0] += 20;
                    break;
                }
            }
        }else if(team == 7 && moveDone){
            for(int j = 0 ; j < motion[1] ; j ++){
                if(cursorDisplayX[0] == oil[1][j][0] && cursorDisplayX[1] == oil[1][j][1]){
                    moveDone = false;
                    cursorDisplayX[0] += 20;
                    if(movingUnit != -1){
                        odds[movingUnit][0] += 20;
                    }
                    break;
                }
            }
        }
        if(team == 7){
            animals = odds;
            animals[0] = odds[0];
            animals[1] = odds[1];
            return;
        }
        check0 = odds;
        check0[0] = odds[0];
        check0[1] = odds[1];
    }

    /**
     * Mirror of moveLeft. x below 137 limits the step, so even rows reach 147 from 127 and odd
     * rows stop at 137.
     */
    private void moveRight(int team){
        if(team == 7){
            odds = animals;
            movingIndex = movingUnit;
        }else if(team == 8){
            odds = check0;
            movingIndex = targetEnemy;
        }
        if(cursorDisplayX[0] < 137){
            cursorDisplayX[0] += 20;
            findCursorUnit(team);
            if(movingIndex != -1 && cursorUnit == -1){
                odds[movingIndex][0] += 20;
                soundPlayer.playSound(5, 50, 1, 1);
                moveDone = true;
            }else if(movingIndex != -1 && cursorUnit != -1){
                cursorDisplayX[0] -= 20;
            }
        }
        if(team == 8 && moveDone){
            for(int j = 0 ; j < motion[0] ; j ++){
                if(cursorDisplayX[0] == oil[0][j][0] && cursorDisplayX[1] == oil[0][j][1]){
                    moveDone = false;
                    cursorDisplayX[0] -= 20;
                    odds[movingIndex][0] -= 20;
                    break;
                }
            }
        }else if(team == 7 && moveDone){
            for(int j = 0 ; j < motion[1] ; j ++){
                if(cursorDisplayX[0] == oil[1][j][0] && cursorDisplayX[1] == oil[1][j][1]){
                    moveDone = false;
                    cursorDisplayX[0] -= 20;
                    if(movingUnit != -1){
                        odds[movingUnit][0] -= 20;
                    }
                    break;
                }
            }
        }
        if(team == 7){
            animals[0] = odds[0];
            animals[1] = odds[1];
            return;
        }
        check0[0] = odds[0];
        check0[1] = odds[1];
    }

    /**
     * Moves one row up with the half-tile row offset, and otherwise works like moveLeft, restoring
     * the saved old position when blocked.
     */
    private void moveUp(int team){
        if(team == 7){
            odds = animals;
            movingIndex = movingUnit;
        }else if(team == 8){
            odds = check0;
            movingIndex = targetEnemy;
        }
        int oldX = cursorDisplayX[0];
        int oldY = cursorDisplayX[1];
        // y above 17 stops the cursor at the top row.
        if(cursorDisplayX[1] > 17){
            // rows are offset by half a tile
            if((cursorDisplayX[1] + 3) % 40 == 20){
                // Rows are 20 pixels apart from y 17, and (y + 3) % 40 == 20 holds on even rows (y
                // 17, 57, ...). From an even row x grows by 10 to reach the odd row, except at x
                // 147, which goes to 137; from an odd row x drops by 10. For example, (7, 57) goes
                // to (17, 37), (147, 57) to (137, 37) and (17, 37) to (7, 17).
                if(cursorDisplayX[0] < 147)
                    cursorDisplayX[0] += 10;
                else
                    cursorDisplayX[0] -= 10;
            }else{
                cursorDisplayX[0] -= 10;
            }
            cursorDisplayX[1] -= 20;
            findCursorUnit(team);
            if(movingIndex != -1 && cursorUnit == -1){
                odds[movingIndex][0] = cursorDisplayX[0];
                odds[movingIndex][1] = cursorDisplayX[1];
                soundPlayer.playSound(5, 50, 1, 1);
                moveDone = true;
            }else if(movingIndex != -1 && cursorUnit != -1){
                cursorDisplayX[0] = oldX;
                cursorDisplayX[1] = oldY;
            }
        }
        if(team == 8 && moveDone){
            for(int j = 0 ; j < motion[0] ; j ++){
                if(cursorDisplayX[0] == oil[0][j][0] && cursorDisplayX[1] == oil[0][j][1]){
                    moveDone = false;
                    cursorDisplayX[0] = oldX;
                    cursorDisplayX[1] = oldY;
                    odds[movingIndex][0] = oldX;
                    odds[movingIndex][1] = oldY;
                    break;
                }
            }
        }else if(team == 7 && moveDone){
            for(int j = 0 ; j < motion[1] ; j ++){
                if(cursorDisplayX[0] == oil[1][j][0] && cursorDisplayX[1] == oil[1][j][1]){
                    moveDone = false;
                    cursorDisplayX[0] = oldX;
                    cursorDisplayX[1] = oldY;
                    if(movingUnit != -1){
                        odds[movingUnit][0] = oldX;
                        odds[movingUnit][1] = oldY;
                    }
                    break;
                }
            }
        }
        if(team == 7){
            animals[0] = odds[0];
            animals[1] = odds[1];
            return;
        }
        check0[0] = odds[0];
        check0[1] = odds[1];
    }

    /**
     * Mirror of moveUp for one row down; y below 137 stops the cursor at the bottom row, and the
     * same parity rule sets x, so (7, 17) goes to (17, 37).
     */
    private void moveDown(int team){
        if(team == 7){
            odds = animals;
            movingIndex = movingUnit;
        }else if(team == 8){
            odds = check0;
            movingIndex = targetEnemy;
        }
        int oldX = cursorDisplayX[0];
        int oldY = cursorDisplayX[1];
        if(cursorDisplayX[1] < 137){
            if((cursorDisplayX[1] + 3) % 40 == 20){
                if(cursorDisplayX[0] < 147)
                    cursorDisplayX[0] += 10;
                else
                    cursorDisplayX[0] -= 10;
            }else{
                cursorDisplayX[0] -= 10;
            }
            cursorDisplayX[1] += 20;
            findCursorUnit(team);
            if(movingIndex != -1 && cursorUnit == -1){
                odds[movingIndex][0] = cursorDisplayX[0];
                odds[movingIndex][1] = cursorDisplayX[1];
                soundPlayer.playSound(5, 50, 1, 1);
                moveDone = true;
            }else if(movingIndex != -1 && cursorUnit != -1){
                cursorDisplayX[0] = oldX;
                cursorDisplayX[1] = oldY;
            }
        }
        if(team == 8 && moveDone){
            for(int j = 0 ; j < motion[0] ; j ++){
                if(cursorDisplayX[0] == oil[0][j][0] && cursorDisplayX[1] == oil[0][j][1]){
                    moveDone = false;
                    cursorDisplayX[0] = oldX;
                    cursorDisplayX[1] = oldY;
                    odds[movingIndex][0] = oldX;
                    odds[movingIndex][1] = oldY;
                    break;
                }
            }
        }else if(team == 7 && moveDone){
            for(int j = 0 ; j < motion[1] ; j ++){
                if(cursorDisplayX[0] == oil[1][j][0] && cursorDisplayX[1] == oil[1][j][1]){
                    moveDone = false;
                    cursorDisplayX[0] = oldX;
                    cursorDisplayX[1] = oldY;
                    if(movingUnit != -1){
                        odds[movingUnit][0] = oldX;
                        odds[movingUnit][1] = oldY;
                    }
                    break;
                }
            }
        }
        if(team == 7){
            animals[0] = odds[0];
            animals[1] = odds[1];
            return;
        }
        check0[0] = odds[0];
        check0[1] = odds[1];
    }

    // finds the unit of the given team under the cursor
    private static void findCursorUnit(int team){
        int count;
        if(team == 7){
            odds = animals;
            count = 4;
        }else{
            odds = check0;
            count = enemyCount;
        }
        // Returns at the first matching unit; each failed check sets -1, so no match ends with -1,
        // and with count 0 cursorUnit keeps its old value. It also repoints odds, but the move
        // methods call it with their own team, so odds still refers to the array they move.
        for(int i = 0 ; i < count ; i ++){
            if(cursorDisplayX[0] == odds[i][0] && cursorDisplayX[1] == odds[i][1]){
                cursorUnit = i;
                return;
            }
            cursorUnit = -1;
        }
    }

    /**
     * Levels 1 to 8 give 10 to 45, five more per level.
     */
    private static void setAttackPower(int level){
        // Levels outside 1 to 8 leave attackPower unchanged.
        if(level == 1){
            attackPower = 10;
            return;
        }
        if(level == 2){
            attackPower = 15;
            return;
        }
        if(level == 3){
            attackPower = 20;
            return;
        }
        if(level == 4){
            attackPower = 25;
            return;
        }
        if(level == 5){
            attackPower = 30;
            return;
        }
        if(level == 6){
            attackPower = 35;
            return;
        }
        if(level == 7){
            attackPower = 40;
            return;
        }
        if(level == 8){
            attackPower = 45;
        }
    }

    /**
     * Levels 1 to 8 give 0, 5, 8, 12, 18, 25, 33 and 42.
     */
    private static void setArmor(int level){
        // Levels outside 1 to 8 leave armorValue unchanged.
        if(level == 1){
            armorValue = 0;
            return;
        }
        if(level == 2){
            armorValue = 5;
            return;
        }
        if(level == 3){
            armorValue = 8;
            return;
        }
        if(level == 4){
            armorValue = 12;
            return;
        }
        if(level == 5){
            armorValue = 18;
            return;
        }
        if(level == 6){
            armorValue = 25;
            return;
        }
        if(level == 7){
            armorValue = 33;
            return;
        }
        if(level == 8){
            armorValue = 42;
        }
    }

    // random, non-overlapping enemy start tiles
    private static void placeEnemies(){
        // Picks grid cells: row 0 to 6, and column 0 to 7 on even rows or 0 to 6 on odd rows,
        // matching the tile layout.
        for(int i = 0 ; i < enemyCount ; i ++){
            check0[i][1] = Math.abs(random.nextInt() % 7);
            if(check0[i][1] % 2 == 0){
                check0[i][0] = Math.abs(random.nextInt() % 8);
            }else{
                check0[i][0] = Math.abs(random.nextInt() % 7);
            }
            // A duplicate draws a new cell and sets j to -1, which the loop's increment turns into
            // 0, so the new cell is checked against every earlier enemy again.
            for(int j = 0 ; j < i ; j ++){
                if(check0[i][0] == check0[j][0] && check0[i][1] == check0[j][1]){
                    check0[i][1] = Math.abs(random.nextInt() % 7);
                    if(check0[i][1] % 2 == 0){
                        check0[i][0] = Math.abs(random.nextInt() % 8);
                    }else{
                        check0[i][0] = Math.abs(random.nextInt() % 7);
                    }
                    j = -1;  // check against all placed enemies again
                }
            }
        }
        // grid cells to pixels
        for(int i = 0 ; i < enemyCount ; i ++){
            if(check0[i][1] % 2 == 0){
                // Cell to pixels: x is 7 + 20 * column on even rows and 17 + 20 * column on odd
                // rows, and y is 17 + 20 * row. For example, column 3 of row 2 becomes (67, 57).
                check0[i][0] = 7 + 20 * check0[i][0];
            }else{
                check0[i][0] = 17 + 20 * check0[i][0];
            }
            check0[i][1] = 17 + 20 * check0[i][1];
            System.out.println("Final " + check0[i][0] + " " + check0[i][1]);
        }
    }

    /**
     * moveDone turns false as soon as (probeX, probeY) matches a recorded enemy miss, and is true
     * when no recorded miss matches, including when there are none.
     */
    private static void probeEnemy(){
        moveDone = true;
        for(int j = 0 ; j < motion[1] ; j ++){
            if(probeX == oil[1][j][0] && probeY == oil[1][j][1]){
                moveDone = false;
                return;
            }
            if(j == motion[1] - 1){
                moveDone = true;
            }
        }
    }

    // picks the enemy's target: near the last hit if there was one, else a random tile
    private void enemyFire() {
        // The labeled block lets the search leave both the loop and the block once a free tile is
        // found, which keeps lastHit for the next turn.
        searchNearHit: {
            if(lastHit[0] != -1){
                moveDone = false;
                cursorDisplayX[0] = lastHit[0];
                cursorDisplayX[1] = lastHit[1];
                int tries = 0;
                // Runs up to nine passes from the lastHit tile: a draw of 0 to 3 tries the
                // neighbor left, right, up or down, using the same row-offset rule as moveUp, and
                // 4 retries the lastHit tile. probeEnemy accepts a tile with no recorded enemy
                // miss, and a found tile ends the search at the top of the following pass; a draw
                // that hits the grid edge tries nothing.
                do {
                    if(moveDone){
                        break searchNearHit;
                    }
                    searchDirection = Math.abs(random.nextInt() % 5);
                    probeX = cursorDisplayX[0];
                    probeY = cursorDisplayX[1];
                    if(searchDirection == 0){
                        if(cursorDisplayX[0] > 17){
                            probeX -= 20;
                            probeEnemy();
                            if(moveDone){
                                cursorDisplayX[0] = probeX;
                            }
                        }
                    }else if(searchDirection == 1){
                        if(cursorDisplayX[0] < 137){
                            probeX += 20;
                            probeEnemy();
                            if(moveDone){
                                cursorDisplayX[0] = probeX;
                            }
                        }
                    }else if(searchDirection == 2){
                        if(cursorDisplayX[1] > 17){
                            if((probeY + 3) % 40 == 20){
                                if(probeX < 147)
                                    probeX += 10;
                                else
                                    probeX -= 10;
                            }else{
                                probeX -= 10;
                            }
                            probeY -= 20;
                            probeEnemy();
                            if(moveDone){
                                cursorDisplayX[0] = probeX;
                                cursorDisplayX[1] = probeY;
                            }
                        }
                    }else if(searchDirection == 3){
                        if(cursorDisplayX[1] < 137){
                            if((probeY + 3) % 40 == 20){
                                if(probeX < 147)
                                    probeX += 10;
                                else
                                    probeX -= 10;
                            }else{
                                probeX -= 10;
                            }
                            probeY += 20;
                            probeEnemy();
                            if(moveDone){
                                cursorDisplayX[0] = probeX;
                                cursorDisplayX[1] = probeY;
                            }
                        }
                    }else{
                        probeEnemy();
                        if(moveDone){
                            cursorDisplayX[0] = lastHit[0];
                            cursorDisplayX[1] = lastHit[1];
                        }
                    }
                } while(++tries <= 8);
                // No free tile was taken, so lastHit is dropped and the random pick below runs
                // instead.
                lastHit[0] = -1;
                lastHit[1] = -1;
            }
        }
        // Also runs when there was no hit to search around.
        if(lastHit[0] == -1){
            // Picks a random tile in the same layout as placeEnemies. A tile already missed by the
            // enemy is replaced, and the scan restarts with i = -1. For example, row 3 gives x =
            // 17 + 20 * column and y = 77.
            aiTargetY = Math.abs(random.nextInt() % 7);
            if(aiTargetY % 2 == 0){
                aiTargetX = Math.abs(random.nextInt() % 8) * 20 + 7;
            }else{
                aiTargetX = Math.abs(random.nextInt() % 7) * 20 + 17;
            }
            aiTargetY = aiTargetY * 20 + 17;
            for(int i = 0 ; i < motion[1] ; i ++){
                if(aiTargetX == oil[1][i][0] && aiTargetY == oil[1][i][1]){  // already missed there, pick again
                    aiTargetY = Math.abs(random.nextInt() % 7);
                    if(aiTargetY % 2 == 0){
                        aiTargetX = Math.abs(random.nextInt() % 8) * 20 + 7;
                    }else{
                        aiTargetX = Math.abs(random.nextInt() % 7) * 20 + 17;
                    }
                    aiTargetY = aiTargetY * 20 + 17;
                    i = -1;
                }
            }
            cursorDisplayX[0] = aiTargetX;
            cursorDisplayX[1] = aiTargetY;
        }
        // Starts the explosion at the chosen tile; paintBattle resolves it against the mechs
        // because the caller has set side to 1.
        exploding = true;
        objAnim = true;
        soundPlayer.playSound(6, 50, 1, 1);
        showCursor = false;
        // enemyTurn keeps the aiming and enemy branch of paintBattle running and lets the status
        // line show "Enemy's move".
        enemyTurn = true;
        explosionFrame = 0;
        objAnim = true;
    }
}
