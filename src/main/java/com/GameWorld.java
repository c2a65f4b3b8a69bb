/*
 * Holds the run's lasting data and one level in play, built by setStage from the tables that
 * GameCanvas.loadGameData fills. Actors sit in the actors array and the collision layers under the
 * same slot number, and every scan stops at layerSize. Each tick, update runs the scripts, the
 * skill cooldowns, the controls, the minion waves and the actors, then moves shots and trigger
 * sprites; render draws the result. Damage goes through hitActor and damagePlayer, which end the
 * level through win or lose or open the revive offer. ScriptManager calls back isReady, checkFlag
 * and onCommand once setStage has passed it this world.
 */
package com;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import d2.Camera;
import script.ScriptManager;
import util.GameMedia;

/**
 * The game world: the run data kept between levels and in the save slots, the data tables read by
 * GameCanvas.loadGameData, and one level in play with its map, actors, collision layers, shots and
 * trigger sprites. The player's side holds the kinds in allyKinds, the other side those in
 * enemyKinds; a level is won when the other side's base (kind 26) falls and lost when the
 * player's base (22 to 24) falls or the player falls with no revive.
 */
public final class GameWorld {
    // Run data: cleared by GameCanvas.resetGameData and kept in the save slots.
    public static int coinsHeld;
    public static int bonusCount;
    public static int selectedSlot;
    /**
     * tierSel cycles modulo this value, so it must stay at least 1.
     */
    public static int weaponTier = 1;
    public static int pendingKills;
    /**
     * Skill i can be used only while i is below this value.
     */
    public static int unlockLevel = 1;
    public static int bestScore;
    public static int thresholdIndex;
    public static int tierSel;
    public static int progressFlag;
    public static int dogCount;
    public static int[] slotValues;
    public static int[] slotLevels;
    public static int[] upgradeLevels;
    /** Cooldown ticks of the three skills; 0 or -1 means ready. */
    public static int[] skillCooldowns;
    public static int[][] statGrid;
    public static boolean[][] unlockMatrix = new boolean[3][3];
    public static boolean fieldOpen;
    public static boolean tutorialDone;

    // The results count (menu states 20 and 21): targets in statCaps, shown values in statValues.
    public static int[] statValues = new int[8];
    public static int statIndex;
    public static int statTicks;
    /** 0 minions killed, 1 heroes killed, 2 towers taken, 3 revives, 4 level factor, 5 win bonus, 6 health left in tenths, 7 level. */
    public static int[] statCaps = new int[8];

    // Data tables read by GameCanvas.loadGameData.
    /** Last waypoint number by level and path variant. */
    public static int[][] lastWaypoints;
    /** Actor placements: level, kind, column, row, path variant. */
    public static int[][] placements;
    /** Player stats by player level: health, damage, range. */
    public static int[][] playerStats;
    /** By level: player column, player row, ticks between minion waves. */
    public static int[][] levelTable;
    /** Level maps by level, row and column. */
    public static int[][][] gridData;
    /** Ten stat groups of rows of health, damage, range. */
    public static int[][][] abilityTable;

    public static final String[] skillNames = {"治疗术", "冲击波", "护盾术"};
    public static final String[] weaponNames = {"光束枪", "追踪导弹", "激光弹", "散射炮", "防护罩", "手雷"};
    public static boolean laserUnlocked;
    /** Kind variant of each level (towers 10 + it, 19 + it, base 22 + it), also its track. */
    public static final int[] levelOrder = {0, 0, 1, 2, 0, 1, 2, 1, 2};
    public static final String[] levelTrack = {"1.mid", "2.mid", "3.mid"};
    /**
     * Winning a level at or past this index ends the game instead of opening the next level.
     */
    public static final int LAST_LEVEL = 8;

    // The level in play.
    public static boolean acceptKeys;
    /**
     * Made only once, when it is still null, so later levels reuse it with its level and stats.
     */
    public static Creature player;
    /**
     * Indexes gridData, levelTable and lastWaypoints, and is shown on the panel.
     */
    public static int stage;
    /**
     * Set by damagePlayer when health reaches 0, and handled at the start of the next update.
     */
    public static boolean dead;
    /**
     * Dropping it stops the actor, shot and sprite loops partway through a tick.
     */
    public static boolean running;
    public static boolean ctrlLocked;
    public static boolean inputEnabled = true;
    /**
     * Minions killed this level; spawn also gives it to each new actor as its level.
     */
    public static int killCount;
    public static int minionCount;
    public static int spawnCount;
    /**
     * Damage of shots of type 3; every other shot type uses enemyTowerDamage.
     */
    public static int allyTowerDamage;
    public static int enemyTowerDamage;
    /**
     * The special tile the player last entered; walk starts a trigger only when a different
     * special tile is reached.
     */
    public static int lastTile;
    /** Unit steps in facing order: north, west, south, east. */
    public static final int[][] DIRECTIONS = {{0, -1}, {-1, 0}, {0, 1}, {1, 0}};
    /** The eight shot directions: the four facings, then north-west, south-west, south-east, north-east. */
    static final int[][] STEPS = {{0, -1}, {-1, 0}, {0, 1}, {1, 0}, {-1, -1}, {-1, 1}, {1, 1}, {1, -1}};
    /** Waypoint pixel positions by waypoint number. */
    public static int[][] waypoints;
    public static final int[] allyKinds = {44, 10, 11, 12, 22, 23, 24, 25};
    public static final int[] enemyKinds = {19, 20, 21, 26, 36, 37, 38, 39, 40, 41, 42};
    /** Collision layers: [layer][slot] = kind, x, y, width, height; kind -1 is an empty slot. */
    public static short[][][] layers;
    public static int layerSize;
    public static final int layerCount = 3;
    /**
     * Capacity of the actors array and of each layer; add compacts when layerSize reaches it.
     */
    static final int SLOTS = 200;
    /**
     * Same slot numbering as layers; removed actors leave null.
     */
    static Creature[] actors;
    /** Shots: x, y, direction, type, target slot or direction, ticks left. */
    static Vector shots = new Vector();
    /** Trigger sprites: see addTriggerSprite. */
    static Vector sprites = new Vector();
    /**
     * Counts from 0 each level and sets the minion wave timing.
     */
    static int ticks;
    /** The scripts' message on show, the ticks it stays, and the ticks a script waits. */
    static String message;
    static int messageTicks;
    static int waitTicks;
    /**
     * Pixel centre of the player's start tile; the return-home key moves the player here.
     */
    static int homeX;
    static int homeY;

    /** Builds level index level: its map, waypoints, the player and both sides' actors. */
    public void setStage(int level) {
        stage = level;
        Camera.map = gridData[level];
        // A waypoint stores its cell's top-left pixel: with 16-pixel tiles, value 7 at row 3,
        // column 5 gives waypoints[7] = {80, 48}.
        waypoints = new int[105][];
        for (int r = 0; r < Camera.map.length; r++) {
            for (int c = 0; c < Camera.map[r].length; c++) {
                if (Camera.map[r][c] >= 2 && Camera.map[r][c] < 105) {
                    waypoints[Camera.map[r][c]] = new int[]{c * Camera.tileWidth, r * Camera.tileHeight};
                }
            }
        }
        // Fresh layers and actors for each level; with layerSize 0, slots are handed out again
        // from the start.
        layers = new short[layerCount][SLOTS][5];
        actors = new Creature[SLOTS];
        layerSize = 0;
        shots.removeAllElements();
        sprites.removeAllElements();
        ticks = 0;
        killCount = minionCount = spawnCount = lastTile = 0;
        // A new array, so the results counters start from zero for this level.
        statCaps = new int[8];
        dead = false;
        running = true;
        ctrlLocked = false;
        inputEnabled = true;
        acceptKeys = true;
        // Tile centre: column 3 with 16-pixel tiles gives 3 * 16 + 8 = 56.
        homeX = levelTable[level][0] * Camera.tileWidth + Camera.tileWidth / 2;
        homeY = levelTable[level][1] * Camera.tileHeight + Camera.tileHeight / 2;
        if (player == null) {
            player = new Creature(GameCanvas.spriteBank, 44, false);
            player.initStats();
            player.speed = 4;
        }
        // A player read from a save slot has its stats but not its health.
        if (player.maxHealth == 0) {
            player.maxHealth = playerStats[player.level][0];
        }
        // Health is refilled at the start of every level.
        player.health = player.maxHealth;
        player.open(2, homeX, homeY, true);
        add(player);
        for (int i = 0; i < placements.length; i++) {
            // Minion kinds 36 to 39 are skipped here; update spawns them in waves.
            if (placements[i][0] == level && (placements[i][1] < 36 || placements[i][1] > 39)) {
                spawn(placements[i][1], placements[i][2], placements[i][3], placements[i][4]);
            }
        }
        Camera.focusOn(player.posX, player.posY - 30);
        message = null;
        messageTicks = waitTicks = 0;
        // The scripts are loaded and pointed at this world before the level-start triggers run, so
        // their commands reach this level.
        ScriptManager.load();
        ScriptManager.setTarget(this);
        ScriptManager.loadTriggers(null, true);
        startTriggers(0, level);
    }

    /** Places an actor of the kind on the centre of tile (col, row) and registers it in the layers. */
    static Creature spawn(int kind, int col, int row, int variant) {
        Creature c = new Creature(GameCanvas.spriteBank, kind, false);
        // Towers start at 2 facing south; the player's dormant towers (zero health) face north (0)
        // until the player raises them, and active ones fire from direction 1.
        c.open(2, col * Camera.tileWidth + Camera.tileWidth / 2, row * Camera.tileHeight + Camera.tileHeight / 2, true);
        c.variant = variant;
        // Variant 0 starts at waypoint 2, the first number. Variant v starts one past the last
        // waypoint of variant v - 1: if lastWaypoints[stage][0] is 9, variant 1 starts at 10.
        c.waypoint = variant == 0 ? 2 : lastWaypoints[stage][variant - 1] + 1;
        c.level = killCount;
        c.initStats();
        // A tower starts in state 1 when initStats gives it health, and in state 0 otherwise;
        // update fires only from state 1, and attack raises player-side dormant towers 10 to 12.
        if (Creature.isSpecialKind(kind, false, false)) {
            c.setState(c.health > 0 ? 1 : 0);
        }
        return add(c);
    }

    /**
     * Places an effect of the kind at (x, y): in animation 0 it acts on what it touches until its
     * animation ends, in animation 1 it lasts its lifetime and counts in spawnCount.
     */
    static Creature effect(int kind, int x, int y, int anim) {
        Creature c = new Creature(GameCanvas.spriteBank, kind, false);
        c.open(anim, x, y, true);
        if (anim != 0) {
            spawnCount++;
        }
        return add(c);
    }

    /** Registers the actor in the collision layers, making room first when they are full. */
    static Creature add(Creature c) {
        // Compacting comes first so that registerSelf always finds a free slot.
        if (layerSize >= SLOTS) {
            compact();
        }
        c.registerSelf();
        // registerSelf has set c.slot, which now indexes the same actor in both arrays.
        actors[c.slot] = c;
        return c;
    }

    /** Moves every live actor to the front slots, so the layers have room again; shots are dropped. */
    static void compact() {
        Creature[] old = actors;
        actors = new Creature[SLOTS];
        layers = new short[layerCount][SLOTS][5];
        layerSize = 0;
        // Shots hold target slot numbers, which compaction changes, so every shot is dropped.
        shots.removeAllElements();
        for (int i = 0; i < old.length; i++) {
            if (old[i] != null) {
                old[i].registerSelf();
                actors[old[i].slot] = old[i];
                // Resting heroes keep a slot but leave the layers until they respawn.
                if (old[i].resting) {
                    hide(old[i]);
                }
            }
        }
    }

    /** One tick of play. */
    public void update() {
        if (dead) {
            // Back from the revive offer: revived when it was bought, else the level is lost.
            if (!GameCanvas.reviveGranted) {
                lose();
                return;
            }
            GameCanvas.reviveGranted = false;
            dead = false;
            // Counts the revive for the results screen.
            statCaps[3]++;
            player.health = player.maxHealth;
        }
        ticks++;
        if (messageTicks > 0) {
            messageTicks--;
        }
        if (waitTicks > 0) {
            waitTicks--;
        }
        // Scripts run before the keys are read, so a lock or input command applies in the same
        // tick.
        ScriptManager.update();
        acceptKeys = !ctrlLocked && inputEnabled;
        // Only positive values count down, so -1 stays ready.
        for (int i = 0; i < skillCooldowns.length; i++) {
            if (skillCooldowns[i] > 0) {
                skillCooldowns[i]--;
            }
        }
        if (acceptKeys) {
            control();
        }
        // A skill used in control can end the level.
        if (!running) {
            return;
        }
        // Waves come when the tick count modulo the level's period is 20. A period of 300 gives
        // waves at ticks 20, 320 and 620; a period of 20 or less never gives a remainder of 20.
        if (ticks % levelTable[stage][2] == 20) {
            for (int i = 0; i < placements.length; i++) {
                if (placements[i][0] == stage && placements[i][1] >= 36 && placements[i][1] <= 39) {
                    spawn(placements[i][1], placements[i][2], placements[i][3], placements[i][4]);
                }
            }
        }
        // layerSize is read again on every pass, so actors added during this tick also run in it.
        for (int i = 0; i < layerSize && running; i++) {
            Creature c = actors[i];
            if (c == null || c == player) {
                continue;
            }
            // A resting hero only thinks until its respawn ends, then show puts it back into the
            // layers.
            if (c.resting) {
                c.think();
                if (!c.resting) {
                    show(c);
                }
                continue;
            }
            if (c.cooldown > 0) {
                c.cooldown--;
            }
            if (Creature.isSpecialKind(c.kind, false, false)) {
                if (c.getState() == 1) {
                    c.fireShot();
                }
            } else if (c.kind >= 36 && c.kind <= 42) {
                c.think();
            } else if (!Creature.isSpecialKind(c.kind, true, true)) {
                c.act();
                continue;
            }
            animate(c);
        }
        if (!running) {
            return;
        }
        // Immunity comes from skill 2.
        if (player.immunity > 0) {
            player.immunity--;
        }
        // Counts down the stun set by stunPlayer; only reaching zero clears stunned.
        if (player.delay > 0 && --player.delay == 0) {
            player.stunned = false;
        }
        animate(player);
        moveShots();
        moveSprites();
    }

    /** Advances an actor's animation; an attack or charge that has ended returns to facing. */
    static void animate(Creature c) {
        // update gets true while the state is below 8. When it returns true for an attack state,
        // the actor goes back to facing: state 10 becomes 2.
        if (c.update(c.getState() < 8) && c.getState() >= 8) {
            c.setState(c.getState() % 4);
        }
    }

    /** The player's keys: the help text's moves, attack, skills, return home and weapon change. */
    static void control() {
        int k = GameCanvas.keyState;
        // The menu and shop keys are checked before the stun test, so they work while stunned.
        if (GameCanvas.isPressed(32)) {
            pause(7);
            return;
        }
        if (GameCanvas.isPressed(64)) {
            pause(9);
            return;
        }
        if (player.stunned) {
            return;
        }
        // Key masks in skill order: heal, shock wave, shield.
        int[] skillKeys = {512, 1024, 256};
        for (int i = 0; i < 3; i++) {
            if (GameCanvas.isPressed(skillKeys[i]) && i < unlockLevel && skillCooldowns[i] <= 0) {
                applyItem(i);
                // 150 ticks pass before the skill can be used again.
                skillCooldowns[i] = 150;
            }
        }
        // A shock wave can end the level.
        if (!running) {
            return;
        }
        if (GameCanvas.isPressed(8192)) {
            player.moveTo(homeX, homeY);
            // The collision boxes are updated after the jump.
            player.updateRects(player.slot);
        }
        if (GameCanvas.isPressed(524288)) {
            // With weaponTier 3, tierSel cycles 0, 1, 2, 0.
            tierSel = (tierSel + 1) % weaponTier;
        }
        // Attacking takes priority over walking; walking waits while an attack animation (state 8
        // or higher) runs.
        if (GameCanvas.isPressed(32784)) {
            attack();
        } else if (player.getState() < 8) {
            // Each mask is tested with a bitwise AND in the order north, west, south, east. The
            // first match gives the direction, and -1 means none.
            int dir = (k & 4097) != 0 ? 0 : (k & 16388) != 0 ? 1 : (k & 262146) != 0 ? 2 : (k & 65544) != 0 ? 3 : -1;
            if (dir < 0) {
                // Walking states 4 to 7 fall back to standing states 0 to 3.
                if (player.getState() >= 4) {
                    player.setState(player.getState() % 4);
                }
            } else {
                walk(dir);
            }
        }
        if (!running) {
            return;
        }
        // The view centres 30 pixels above the player.
        Camera.focusOn(player.posX, player.posY - 30);
    }

    /** One step of the player: blocked by solid tiles and by actors in layer 1, sliding round corners. */
    static void walk(int dir) {
        // Walking states are 4 plus the direction, so walking west is state 5; the state is set
        // only when it changes.
        if (player.getState() != 4 + dir) {
            player.setState(4 + dir);
        }
        int lastX = player.posX;
        int lastY = player.posY;
        player.posX += DIRECTIONS[dir][0] * player.speed;
        player.posY += DIRECTIONS[dir][1] * player.speed;
        // Gets the position from before the step, which it can fall back to.
        player.tryAdvance(lastX, lastY, true, false);
        int tile = Camera.tileAt(player.posX, player.posY);
        // Tiles 105 and higher start triggers. lastTile changes only on such tiles, so going from
        // tile A to a normal tile and back to A starts nothing, while A, B, A starts the trigger
        // again.
        if (tile >= 105 && tile != lastTile) {
            lastTile = tile;
            startTriggers(1, tile);
        }
        player.updateRects(player.slot);
    }

    /**
     * Fire: the first weapon strikes the actors of the other side just ahead (and raises a dormant
     * tower of the player's side there); the tracking missile flies at the nearest enemy in view;
     * the laser hits every enemy on the line ahead.
     */
    static void attack() {
        int dir = player.getState() % 4;
        player.setState(8 + dir);
        // The point 16 pixels ahead is the missile's start and the anchor for choosing its target.
        int x = player.posX + DIRECTIONS[dir][0] * 16;
        int y = player.posY + DIRECTIONS[dir][1] * 16;
        int weapon = weapon();
        if (weapon == 1) {
            Creature near = null;
            // Picks the nearest visible, awake actor of the other side by the sum of x and y
            // distance.
            for (int i = 0; i < layerSize; i++) {
                Creature c = actors[i];
                if (c != null && !c.resting && side(c.kind) == 1 && isVisible(c.posX, c.posY)
                        && (near == null || Math.abs(c.posX - x) + Math.abs(c.posY - y) < Math.abs(near.posX - x) + Math.abs(near.posY - y))) {
                    near = c;
                }
            }
            if (near != null) {
                addSlotShot(x, y, dir, 3, near.slot, 0);
            }
            return;
        }
        // The beam tests one 16-by-16 box ahead; the laser tests ten boxes along the same line,
        // 160 pixels.
        int reach = weapon == 0 ? 1 : 10;
        for (int step = 1; step <= reach; step++) {
            int[] hit = Creature.collectOverlapping(44, 0, player.posX + DIRECTIONS[dir][0] * 16 * step - 8, player.posY + DIRECTIONS[dir][1] * 16 * step - 8, 16, 16);
            for (int j = 0; hit != null && j < hit.length; j++) {
                Creature c = actors[hit[j]];
                if (c == null) {
                    continue;
                }
                if (side(c.kind) == 1) {
                    hitActor(c, player.damage);
                } else if (c.kind >= 10 && c.kind <= 12 && c.health <= 0) {
                    c.health = c.maxHealth;
                    c.setState(1);
                }
            }
        }
    }

    /** The weapon selected: 0 the beam, then the tracking missile when bought, then the laser. */
    static int weapon() {
        // tierSel 1 gives the missile only when ownedB is set and falls back to the laser
        // otherwise; tierSel 2 is always the laser.
        return tierSel == 0 ? 0 : tierSel == 1 && GameCanvas.ownedB ? 1 : 2;
    }

    /** Leaves play for the in-play menu (7) or the shop (9), keeping the world. */
    static void pause(int state) {
        // Marks that the world waits to be resumed; lose clears the flag.
        GameCanvas.waitingResume = true;
        GameCanvas.setState(state, true);
    }

    /** 0 for the player's side, 1 for the other side, -1 for neither. */
    static int side(int kind) {
        for (int i = 0; i < allyKinds.length; i++) {
            if (allyKinds[i] == kind) {
                return 0;
            }
        }
        for (int i = 0; i < enemyKinds.length; i++) {
            if (enemyKinds[i] == kind) {
                return 1;
            }
        }
        return -1;
    }

    /** Draws the map, the actors, shots and trigger sprites in the play area and the player's state below. */
    public void render(Graphics g) {
        Camera.draw(g);
        for (int i = 0; i < layerSize; i++) {
            if (actors[i] != null && actors[i].active && !actors[i].resting) {
                actors[i].drawAt(g, -Camera.x, -Camera.y);
            }
        }
        // Shots, sprites and the message are clipped to the play view, so they do not draw over
        // the panel.
        g.setClip(0, 0, Camera.viewWidth, Camera.viewHeight);
        g.setColor(0xFFFF00);
        for (int i = 0; i < shots.size(); i++) {
            int[] s = (int[]) shots.elementAt(i);
            g.fillRect(s[0] - 2 - Camera.x, s[1] - 2 - Camera.y, 4, 4);
        }
        for (int i = 0; i < sprites.size(); i++) {
            int[] s = (int[]) sprites.elementAt(i);
            // Guard sprites are drawn blue and others orange. A sprite with the ring flag is drawn
            // as a 28-pixel circle, otherwise as a 6-pixel square.
            g.setColor(s[7] != 0 ? 0x00C0FF : 0xFF8000);
            if (s[8] != 0) {
                g.drawArc(s[2] - 14 - Camera.x, s[3] - 14 - Camera.y, 28, 28, 0, 360);
            } else {
                g.fillRect(s[2] - 3 - Camera.x, s[3] - 3 - Camera.y, 6, 6);
            }
        }
        if (messageTicks > 0) {
            g.setColor(0x000040);
            g.fillRect(0, 0, 240, 20);
            g.setColor(0xFFFFFF);
            g.setFont(GameMedia.font);
            g.drawString(message, 4, 3, 0);
        }
        // The panel fills the screen from y 252 to 320.
        g.setClip(0, 252, 240, 68);
        g.setColor(0);
        g.fillRect(0, 252, 240, 68);
        g.setColor(0x800000);
        g.fillRect(4, 258, 112, 8);
        g.setColor(0xFF2020);
        // Clamped filled width: 30 of 120 health gives 112 * 30 / 120 = 28 pixels, and max(1, …)
        // avoids dividing by zero.
        g.fillRect(4, 258, 112 * Math.max(0, Math.min(player.health, player.maxHealth)) / Math.max(1, player.maxHealth), 8);
        g.setColor(0x00FF00);
        g.setFont(GameMedia.font);
        g.drawString("第" + stage + "关  击杀 " + killCount, 124, 254, 0);
        g.drawString(weaponNames[weapon()], 4, 270, 0);
        for (int i = 0; i < 3; i++) {
            // A skill shows bright when it is unlocked and ready.
            g.setColor(i < unlockLevel && skillCooldowns[i] <= 0 ? 0x00FF00 : 0x406040);
            g.drawString(skillNames[i], 4 + i * 60, 290, 0);
        }
        g.setClip(0, 0, 240, 320);
    }

    /** Releases the level. */
    public void clear() {
        running = false;
        acceptKeys = false;
        actors = null;
        layers = null;
        layerSize = 0;
        shots.removeAllElements();
        sprites.removeAllElements();
        Camera.map = null;
    }

    /** The level is won: the results count, then the map and the next level, or the ending after the last. */
    static void win() {
        running = false;
        // The level factor is 1 for level 0 and 2 after it; health 45 of 60 gives 450 / 60 = 7
        // tenths.
        statCaps[4] = stage == 0 ? 1 : 2;
        statCaps[5] = 1;
        statCaps[6] = player.health * 10 / Math.max(1, player.maxHealth);
        statCaps[7] = stage;
        if (stage == 0) {
            tutorialDone = true;
        }
        if (stage >= LAST_LEVEL) {
            GameCanvas.hasActiveGame = false;
            GameCanvas.setState(10, true);
            return;
        }
        // Opens the menu state on the results count (20), with the next level index set.
        GameCanvas.levelIndex = stage + 1;
        GameCanvas.setState(3, true);
        GameCanvas.menuScreen.setState(20);
    }

    /** The level is lost: play ends as the in-play menu's quit ends it. */
    static void lose() {
        running = false;
        // With no resume pending and no active game, the canvas returns to the menu.
        GameCanvas.waitingResume = false;
        GameCanvas.hasActiveGame = false;
        GameCanvas.setState(3, true);
    }

    public static Creature findActorByType(int type) {
        // Returns the first awake actor of that kind in slot order, or null.
        for (int i = 0; i < layerSize; i++) {
            if (actors[i] != null && actors[i].kind == type && !actors[i].resting) {
                return actors[i];
            }
        }
        return null;
    }

    /** The actors of a kind whose body overlaps the box of half size (w, h) round (x, y). */
    public static Vector listActorsIn(int type, int x, int y, int w, int h) {
        Vector found = new Vector();
        for (int i = 0; i < layerSize; i++) {
            short[] r = layers[0][i];
            // Hidden and removed slots hold kind -1, so they never match. Strict overlap: a
            // 16-wide body at x 100 meets a half-width-8 box round x 110, since 100 < 118 and 116
            // > 102.
            if (r[0] == type && actors[i] != null && r[1] < x + w && r[1] + r[3] > x - w && r[2] < y + h && r[2] + r[4] > y - h) {
                found.addElement(actors[i]);
            }
        }
        return found;
    }

    public static Creature findActorIn(int type, int x, int y, int w, int h) {
        Vector found = listActorsIn(type, x, y, w, h);
        // The first match in slot order.
        return found.isEmpty() ? null : (Creature) found.elementAt(0);
    }

    public static Creature actorAt(int slot) {
        // Null when the slot is empty.
        return actors[slot];
    }

    public static void removeActor(int slot) {
        // Clears the layers first; then the slot no longer holds the actor.
        hide(actors[slot]);
        actors[slot] = null;
    }

    /** Takes an actor out of the collision layers, keeping its slot. */
    static void hide(Creature c) {
        for (int l = 0; l < layerCount; l++) {
            // Kind -1 in every layer makes scans and collisions skip the slot.
            layers[l][c.slot][0] = -1;
        }
    }

    /** Puts a respawned actor back into the collision layers at its slot. */
    static void show(Creature c) {
        for (int l = 0; l < layerCount; l++) {
            layers[l][c.slot][0] = (short) c.kind;
        }
        // The rectangles are updated from the actor's current position.
        c.updateRects(c.slot);
    }

    /**
     * A shot from (x, y): types 3 (the player's side), 4 (the other side's towers) and 5 (casters)
     * fly at the actor in slot target; type 6 flies in direction target (0 to 7).
     */
    public static void addSlotShot(int x, int y, int dir, int type, int target, int unused) {
        // Every shot lives 40 ticks; the last argument is not stored.
        shots.addElement(new int[]{x, y, dir, type, target, 40});
    }

    static void moveShots() {
        // Going backwards lets a removal skip no shot.
        for (int i = shots.size() - 1; i >= 0 && running; i--) {
            int[] s = (int[]) shots.elementAt(i);
            boolean done = --s[5] <= 0;
            int damage = s[3] == 3 ? allyTowerDamage : enemyTowerDamage;
            if (s[3] == 6) {
                // Direction shots move 6 pixels a tick and hit the player inside a 10-pixel box.
                s[0] += STEPS[s[4]][0] * 6;
                s[1] += STEPS[s[4]][1] * 6;
                if (Math.abs(s[0] - player.posX) < 10 && Math.abs(s[1] - player.posY) < 10) {
                    damagePlayer(s[4] % 4, 1, true, damage);
                    done = true;
                }
            } else if (layers[0][s[4]][0] < 0) {
                done = true;
            } else {
                short[] r = layers[0][s[4]];
                // Aims at the centre of the target's body. Within 8 pixels on both axes it hits;
                // otherwise it steps at most 8 per axis, so dx 20, dy -3 moves 8 and -3.
                int dx = r[1] + r[3] / 2 - s[0];
                int dy = r[2] + r[4] / 2 - s[1];
                if (Math.abs(dx) <= 8 && Math.abs(dy) <= 8) {
                    if (s[4] == player.slot) {
                        damagePlayer(s[2] % 4, 1, true, damage);
                    } else {
                        hitActor(actors[s[4]], damage);
                    }
                    done = true;
                } else {
                    s[0] += Math.max(-8, Math.min(8, dx));
                    s[1] += Math.max(-8, Math.min(8, dy));
                }
            }
            // A shot also ends on tile 1 or off the map (-1).
            if (done || Camera.tileAt(s[0], s[1]) == 1 || Camera.tileAt(s[0], s[1]) == -1) {
                shots.removeElement(s);
            }
        }
    }

    /**
     * A trigger sprite: id / 100 is its direction (0 to 7) and id % 100 its kind; it hits with
     * power (-1: the towers' damage) the side other than team. follow keeps it on the player, guard
     * makes it a shield that takes 90% of the player's damage, visible draws it as a ring; speed 0
     * moves 6 pixels a tick; life counts ticks down, -1 lasts the level.
     */
    public static void addTriggerSprite(int id, int owner, int x, int y, int power, int speed, boolean follow, boolean guard, boolean visible, int team, int life) {
        // Layout: 0 direction, 1 kind, 2 x, 3 y, 4 power, 5 speed, 6 follow, 7 guard, 8 ring, 9
        // team, 10 life, 11 owner. id 305 gives direction 3 and kind 5; the ring flag is kept only
        // for following sprites.
        sprites.addElement(new int[]{id / 100, id % 100, x, y, power, speed == 0 ? 6 : speed, follow ? 1 : 0, guard ? 1 : 0, visible && follow ? 1 : 0, team, life, owner});
    }

    static void moveSprites() {
        for (int i = sprites.size() - 1; i >= 0 && running; i--) {
            int[] s = (int[]) sprites.elementAt(i);
            // Only a positive life counts down, and the sprite ends when it reaches 0. A life of 0
            // or -1 never runs out.
            boolean done = s[10] > 0 && --s[10] == 0;
            // Following sprites stay on the player, so they never hit it and are never stopped by
            // walls.
            if (s[6] != 0) {
                s[2] = player.posX;
                s[3] = player.posY;
            } else {
                s[2] += STEPS[s[0] % 8][0] * s[5];
                s[3] += STEPS[s[0] % 8][1] * s[5];
                done |= Camera.tileAt(s[2], s[3]) == 1 || Camera.tileAt(s[2], s[3]) == -1;
                // A sprite hurts the player only when its team differs from the player's.
                if (s[9] != player.team && Math.abs(s[2] - player.posX) < 10 && Math.abs(s[3] - player.posY) < 10) {
                    damagePlayer(s[0] % 4, 1, true, s[4] < 0 ? enemyTowerDamage : s[4]);
                    done = true;
                }
            }
            if (done) {
                sprites.removeElement(s);
            }
        }
    }

    /** Damages an actor; true when it killed it. Heroes rest and respawn, the others are removed. */
    public static boolean hitActor(Creature c, int damage) {
        // Hits on sleeping actors, or after the level ended, are ignored.
        if (c == null || c.resting || !running) {
            return false;
        }
        if (c == player) {
            damagePlayer(player.getState() % 4, 1, true, damage);
            // The player's hit is reported as killing when it made the player fall.
            return dead;
        }
        c.health -= damage;
        if (c.health > 0) {
            return false;
        }
        // A hero rests for 150 ticks, leaves the layers, counts as a hero kill and leaves death
        // effect 45.
        if (Creature.isHero(c.kind)) {
            c.resting = true;
            c.respawnTimer = 150;
            c.state = 0;
            c.clearPath();
            hide(c);
            statCaps[1]++;
            effect(45, c.posX, c.posY, 1);
        } else {
            removeActor(c.slot);
        }
        // The outcome follows the kind: minions add to the kills, enemy towers 19 to 21 count as
        // taken, the enemy base 26 wins and player bases 22 to 24 lose.
        if (c.kind >= 36 && c.kind <= 39) {
            killCount++;
            statCaps[0]++;
        } else if (c.kind >= 19 && c.kind <= 21) {
            statCaps[2]++;
        } else if (c.kind == 26) {
            win();
        } else if (c.kind >= 22 && c.kind <= 24) {
            lose();
        }
        return true;
    }

    /** The player is stunned for ticks ticks. */
    public static void stunPlayer(Creature p, int ticks, boolean sound) {
        p.stunned = true;
        p.delay = ticks;
        if (sound) {
            // The stun length is passed on, but playSound always vibrates the same way.
            playSound(ticks);
        }
    }

    /**
     * Damages the player stepCount times, less armour (a tenth of it under a shield). At no health
     * the player falls, and the revive offer opens.
     */
    public static void damagePlayer(int dir, int stepCount, boolean sound, int damage) {
        if (dead || !running) {
            return;
        }
        // At least 1 per step: damage 10, armour 4 and two steps give 12. Under a shield this
        // becomes max(1, 12 / 10) = 1.
        int hurt = Math.max(1, damage - player.armor) * stepCount;
        // One guard sprite is enough; more do not reduce damage further.
        for (int i = 0; i < sprites.size(); i++) {
            if (((int[]) sprites.elementAt(i))[7] != 0) {
                hurt = Math.max(1, hurt / 10);
                break;
            }
        }
        player.health -= hurt;
        if (sound) {
            playSound(dir);
        }
        if (player.health <= 0) {
            player.health = 0;
            dead = true;
            player.state = 0;
            // Play leaves for the shop, opened on page 2 for the revive offer; update then reads
            // reviveGranted.
            pause(9);
            GameCanvas.shopPage = 2;
        }
    }

    /**
     * With single set, damages the actor in slot; otherwise the actor in slot blasts every actor of
     * the other side around (x, y) and is spent. True when it killed.
     */
    public static boolean attackArea(int slot, int damage, int x, int y, boolean single, boolean unused1, boolean unused2) {
        if (single) {
            return hitActor(actors[slot], damage);
        }
        boolean killed = false;
        // The blasting actor's side comes from its layer kind. Only actors of the other known side
        // are hit, never the blaster itself.
        int own = side(layers[0][slot][0]);
        // A 48-by-48 box centred on (x, y).
        int[] hit = Creature.collectOverlapping(-1, 0, x - 24, y - 24, 48, 48);
        for (int i = 0; hit != null && i < hit.length && running; i++) {
            if (hit[i] != slot && side(layers[0][hit[i]][0]) != own && side(layers[0][hit[i]][0]) >= 0) {
                killed |= hitActor(actors[hit[i]], damage);
            }
        }
        // Skipped when a hit ended the level or the slot is already empty.
        if (running && actors[slot] != null) {
            removeActor(slot);
            effect(43, x, y, 0);
        }
        return killed;
    }

    /** Starts the scripts' triggers on event type (0 a level starts, 1 the player enters a special tile) with its value; true when one started. */
    public static boolean startTriggers(int type, int value) {
        // ScriptManager takes the event's values as a list, so the single value is wrapped.
        Vector values = new Vector();
        values.addElement(new Integer(value));
        return ScriptManager.start(type, values);
    }

    public static boolean isVisible(int x, int y) {
        // A half-open world-pixel test against the camera view.
        return x >= Camera.x && x < Camera.x + Camera.viewWidth && y >= Camera.y && y < Camera.y + Camera.viewHeight;
    }

    /** The game has no sound effects: a hit vibrates briefly while sound is on. */
    public static void playSound(int id) {
        // instance is null until startApp runs. The vibration lasts 40 ms whatever the id.
        if (GameMedia.soundEnabled && MainMidlet.instance != null) {
            Display.getDisplay(MainMidlet.instance).vibrate(40);
        }
    }

    /** Items and skills on the player: 0 heal, 1 shock wave, 2 short invulnerability, 11 a caster's stun. */
    public static void applyItem(int id) {
        switch (id) {
            case 0:
                player.health = player.maxHealth;
                break;
            case 1:
                // Double the player's damage in a blast round the player.
                attackArea(player.slot, player.damage * 2, player.posX, player.posY, false, false, false);
                break;
            case 2:
                player.immunity = 60;
                break;
            case 11:
                // A 12-tick stun without vibration.
                stunPlayer(player, 12, false);
                break;
            default:
                break;
        }
    }

    /** The scripts wait while a message shows or a wait runs. */
    public boolean isReady() {
        // Both counters count down in update before ScriptManager.update runs.
        return messageTicks == 0 && waitTicks == 0;
    }

    /** Script conditions: 0 the level is value 0, 1 at least value 0 minions were killed. */
    public boolean checkFlag(int index, Vector values) {
        // Value 0 is read before the switch, so every call needs at least one value.
        int v = ((Integer) values.elementAt(0)).intValue();
        switch (index) {
            case 0:
                return stage == v;
            case 1:
                return killCount >= v;
            default:
                return false;
        }
    }

    /**
     * Script commands: 0 show script string value 0 for 40 ticks, 1 lock the controls (value 0
     * not 0), 2 take input (value 0 not 0), 3 wait value 0 ticks, 4 place an actor of kind value 0
     * on tile (value 1, value 2) with path variant value 3.
     */
    public void onCommand(int index, Vector values) {
        int v = ((Integer) values.elementAt(0)).intValue();
        switch (index) {
            case 0:
                message = ScriptManager.strings[v];
                // The message also holds the scripts for its 40 ticks through isReady.
                messageTicks = 40;
                break;
            case 1:
                ctrlLocked = v != 0;
                break;
            case 2:
                inputEnabled = v != 0;
                break;
            case 3:
                waitTicks = v;
                break;
            case 4:
                // Needs four values: kind, column, row and path variant.
                spawn(v, ((Integer) values.elementAt(1)).intValue(), ((Integer) values.elementAt(2)).intValue(), ((Integer) values.elementAt(3)).intValue());
                break;
            default:
                break;
        }
    }
}
