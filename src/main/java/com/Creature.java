/*
 * Models a game creature that loads its stats from shared tables, runs an AI state machine on each
 * think call, fires shots and pushes others in fireShot and act, and moves through a tile map.
 * registerSelf claims a slot index; every layer of GameWorld.layers keeps that creature's row
 * there as kind, x, y, width and height, and a negative kind marks a free row. Movement helpers
 * change posX and posY, then copy the new boxes into those rows through updateRects. All creatures
 * share the static box array, so each fetchRect or readRects call overwrites what the previous one
 * left there.
 */
package com;

import java.util.Vector;

import d2.Camera;
import util.GraphicsHelper;

public final class Creature extends d2.Actor {

    // Per-direction spread directions used by burst attacks
    public static final byte[][] spreadDirections = { {0, 4, 7}, {1, 4, 5}, {2, 5, 6}, {3, 6, 7} };

    /** Creature type id. */
    public final int kind = resolveKind();

    // Instance state
    public boolean active = true;
    /**
     * While true, think does nothing but count down respawnTimer through updateRespawn.
     */
    public boolean resting = false;
    public boolean stunned = false;
    public int maxHealth;
    public int health;
    /**
     * Row index into the ability table; initStats and updateRespawn clamp it to the table's last
     * row.
     */
    public int level;
    /**
     * Ability table group chosen by initStats from kind (36 gives 0, 37 gives 1, 38 and 39 give 9,
     * 40-42 give 2-4); updateRespawn reloads stats from it.
     */
    public int tableIndex;

    /**
     * Damage per hit; the contact pushes in act pass half of it to the player.
     */
    public int damage;
    public int range;
    public int speed;
    public int armor;
    public int team;
    /**
     * Charge progress for kind 40 in chargeMove: 0 idle, 1 winding up, 2 dashing.
     */
    public int phase;
    /**
     * Counts the 12-px dash moves in phase 2; the dash ends when it reaches 12.
     */
    public int step;

    // Path finding
    private byte[] path;
    /**
     * Counts 4-px steps along path; each entry stands for one 16-px tile, so pathIndex / 4 selects
     * the entry, e.g. values 4 to 7 all walk path[1].
     */
    private int pathIndex;
    private int pathLength;
    private boolean hasPath;
    /**
     * Point the stored path was planned for; tryMove drops the path once the requested point is 5
     * or more tiles from it on either axis.
     */
    private int targetX;
    private int targetY;
    /**
     * Per buildPath mode: the last loop index reached, then the x and y where the walk stopped;
     * pathTo compares these rows to choose between the two routes.
     */
    private int[][] pathEnds = new int[2][3];

    // Action/attack state
    public int frameBase;
    /**
     * True while an attack animation (states 8-23) runs; tryMove clears it once the state falls
     * outside that range.
     */
    public boolean attacking;
    public boolean shooting;
    public Creature target;
    /**
     * Index of this creature's row in every GameWorld.layers table; -2 until registerSelf assigns
     * one.
     */
    public int slot = -2;
   
    public int waitTicks = 10;
    public int pinned;         // when non-zero the creature cannot be knocked back
   
    // Cooldowns
    public int burstCooldown = 10;  // value cooldown is reset to after firing
    public int cooldown;    // Shot cooldown between attacks
    public int delay;    // Ticks to wait before acting
    public int immunity;   // Damage immunity timer
    /**
     * Selects the column of GameWorld.lastWaypoints for the current stage when think decides the
     * route has ended.
     */
    protected int variant;
    protected int state;
    /**
     * Index into GameWorld.waypoints of the next route point; think compares it with the tile
     * value under the creature.
     */
    protected int waypoint;

    // Shared scratch rectangle
    public static int[] box = new int[40];
   
    /**
     * act counts it down only while the state is not 0 and input is live.
     */
    protected int fuse = 100;  // Lifetime timer for temporary actors
   
    protected int scratchA;
    protected int scratchB;

    // Spawn/respawn position
    public int homeX;
    public int homeY;

    // per-stage retreat tile for types 40-42
    public static final int[][] retreatTiles = { {}, {}, {30, 15}, {66, 31}, {28, 9}, {45, 12}, {6, 14}, {44, 9}, {36,8} };

    // Respawn cooldown
    public int respawnTimer;

    // Inactive creatures skip thinking and firing
    public boolean enabled = true;

    // Edge sweep used by tryAdvance
    public int[] lineStart = new int[2];
    /**
     * lineStart and lineEnd are the two corners of the box edge that tryAdvance probes, set by
     * setSweepLine.
     */
    public int[] lineEnd = new int[2];
    /**
     * Unit vector along the edge, (1, 0) for a horizontal edge and (0, 1) for a vertical one.
     */
    public int[] lineStep = new int[2];
    /**
     * Number of probe points along the edge, one per whole tile, at least 1.
     */
    public int lineCount;

    public Creature(d2.SpriteBank ms, int graphicsId, boolean loadFirst) {
        super(ms, graphicsId, loadFirst);
    }

    /** Initialize stats from the ability tables for this creature type. */
    public final void initStats() {
        // Kind 44 reads playerStats by level: column 0 health, 1 damage, 2 range; no stage scaling
        // follows.
        if ( kind == 44 ) {
            range = GameWorld.playerStats[level][2];
            damage = GameWorld.playerStats[level][1];
            health = maxHealth = GameWorld.playerStats[level][0];
            return;
        }
        // Kinds 10-12 and 19-26 scale by stage instead of level: 22-25 use group 6, 26 group 7,
        // 19-21 group 8 and the remaining 10-12 group 5, each row indexed by GameWorld.stage.
        if ( isSpecialKind(kind, true, true) ) {
            int group = isHeavy(kind) ? 6 : isBoss(kind) ? 7 : groupOf(kind) == 0 ? 5 : 8;
            damage = GameWorld.abilityTable[group][GameWorld.stage][1];
            range = GameWorld.abilityTable[group][GameWorld.stage][2];
            health = maxHealth = GameWorld.abilityTable[group][GameWorld.stage][0];
            // The tower damage globals receive the table value before the multipliers below; group
            // 5 also starts with no health.
            if ( group == 5 ) {
                GameWorld.allyTowerDamage = damage;
                health = 0;
            }
            else if ( group == 8 ) {
                GameWorld.enemyTowerDamage = damage;
            }
            // Bonuses use value / 10 * n, so they grow in steps of 10: at stage 0, damage 25 in
            // group 8 becomes 25 + 2 * 7 = 39, and any value below 10 gets no bonus. Group 5
            // triples damage.
            switch ( group ) {
            case 5:
                damage += damage * 2;
                break;
            case 6:
                health = maxHealth += maxHealth;
                break;
            case 7:
                health = maxHealth += maxHealth;
                break;
            case 8:
                if ( GameWorld.stage <= 1 ) {
                    damage += damage / 10 * 7;
                    range += range / 10 * 4;
                    health = maxHealth += maxHealth / 10 * 3;
                    break;
                }
                if ( GameWorld.stage <= 6 ) {
                    damage += damage / 10 * 12;
                    range += range / 10 * 7;
                    health = maxHealth += maxHealth / 10 * 15;
                    break;
                }
                damage += damage / 10 * 15;
                range += range / 10 * 12;
                health = maxHealth += maxHealth / 10 * 15;
                break;
            }
            return;
        }
        // Kinds not listed here keep whatever tableIndex already holds; kinds 40-42 also record
        // their spawn point for later respawns.
        switch ( kind ) {
        case 36:
            tableIndex = 0;
            break;
        case 37:
            tableIndex = 1;
            break;
        case 38:
        case 39:
            tableIndex = 9;
            break;
        case 40:
        case 41:
        case 42:
            tableIndex = 2 + (kind - 40);
            homeX = posX;
            homeY = posY;
            break;
        }
        // Without strictCheck, isInList rejects 19-21, 25 and 26 even when they appear in
        // enemyKinds.
        if ( isInList(kind, false) ) {
            // A level past the table end is clamped, e.g. level 12 in a 10-row table reads row 9
            // and stores level 9.
            if ( level >= GameWorld.abilityTable[tableIndex].length ) {
                level = GameWorld.abilityTable[tableIndex].length - 1;
            }
            range = GameWorld.abilityTable[tableIndex][level][2];
            damage = GameWorld.abilityTable[tableIndex][level][1];
            health = maxHealth = GameWorld.abilityTable[tableIndex][level][0];
            // Kinds 36-39 only count as minions. Kind 41 gets +20% damage; kind 40 triples damage
            // and gets +20% health; any other listed kind gets +20% damage (+120% in hard mode)
            // and double health, all in steps of 10.
            if ( kind != 36 && kind != 37 && kind != 38 && kind != 39 ) {
                if ( kind == 41 ) {
                    damage += damage / 10 * 2;
                }
                else if ( kind == 40 ) {
                    damage += damage * 2;
                    health = maxHealth += maxHealth / 10 * 2;
                }
                else {
                    if ( GameCanvas.hardMode ) {
                        damage += damage / 10 * 12;
                    }
                    else {
                        damage += damage / 10 * 2;
                    }
                    health = maxHealth += maxHealth;
                }
            }
            else {
                GameWorld.minionCount++;
            }
            // Stage scaling stacks on the kind bonus: at stage 2, a maxHealth of 100 becomes 100 +
            // 10 * 30 = 400. Stage 0 returns unscaled.
            if ( GameWorld.stage == 0 ) return;
            if ( GameWorld.stage <= 1 ) {
                damage += damage / 10 * 5;
                range += range / 10 * 6;
                health = maxHealth += maxHealth / 10 * 30;
                return;
            }
            if ( GameWorld.stage <= 3 ) {
                damage += damage / 10 * 6;
                range += range / 10 * 6;
                health = maxHealth += maxHealth / 10 * 30;
                return;
            }
            if ( GameWorld.stage <= 6 ) {
                damage += damage / 10 * 8;
                range += range / 10 * 8;
                health = maxHealth += maxHealth / 10 * 25;
                return;
            }
            damage += damage / 10 * 10;
            range += range / 10 * 10;
            health = maxHealth += maxHealth / 10 * 25;
        }
    }

    /**
     * Counts down respawn timer, then resets creature to spawn position.
     */
    public final void updateRespawn() {
        // Runs once per think call while resting. On expiry, the level is taken from
        // GameWorld.killCount and clamped, and stats come straight from the table row, without the
        // kind or stage adjustments initStats applies.
        respawnTimer--;
        if ( respawnTimer <= 0 ) {
            level = GameWorld.killCount;
            active = true;
            resting = false;
            posX = homeX;
            posY = homeY;
            if ( level >= GameWorld.abilityTable[tableIndex].length ) {
                level = GameWorld.abilityTable[tableIndex].length - 1;
            }
            range = GameWorld.abilityTable[tableIndex][level][2];
            damage = GameWorld.abilityTable[tableIndex][level][1];
            health = maxHealth = GameWorld.abilityTable[tableIndex][level][0];
        }
       
    }

    /** Rotate direction counter-clockwise. */
    protected final int nextDirection(int dir) {
        // With 0 north, 1 west, 2 south and 3 east, as directionTowards assigns them, this steps
        // N, W, S, E and back to N; any other input yields 0.
        switch ( dir ) {
        case 0:
            return 1;
        case 1:
            return 2;
        case 2:
            return 3;
        case 3:
            return 0;
        }
        return 0;
    }

    /** Rotate direction clockwise. */
    protected final int prevDirection(int dir) {
        // Inverse of nextDirection, e.g. 1 gives 0 and 0 gives 3; any other input also yields 0.
        switch ( dir ) {
        case 0:
            return 3;
        case 1:
            return 0;
        case 2:
            return 1;
        case 3:
            return 2;
        default:
            return 0;
        }
    }

    /** Cardinal direction from this actor towards other. */
    protected final int directionTowards(d2.Actor other, int fallback) {
        // Vertical wins unless the horizontal gap is strictly larger: dx = 10 with dy = -10 gives
        // 0 (north), and equal positions give 2 (south).
        if ( other == null ) return fallback;
        int x = other.posX;
        int y = other.posY;
        int d;
        if ( y < posY ) {
            d = 0; // North
        }
        else {
            d = 2; // South
        }
        if ( Math.abs(x - posX) > Math.abs(y - posY) ) {
            if ( x > posX ) {
                d = 3; // East
            }
            else {
                d = 1; // West
            }
        }
        return d;
    }

    /** Return the opposite cardinal direction. */
    protected final int oppositeDirection(int dir) {
        // Maps 0 to 2, 2 to 0, 1 to 3 and 3 to 1; callers must pass 0-3, so larger values are
        // reduced with % 4 first.
        return dir % 2 == 0 ? 2 - dir : 4 - dir;
    }

    /** Creature Think - state machine for movement and AI. */
    public final void think() {
        // Order matters: a disabled creature does nothing, a resting one only counts down its
        // respawn, and a pending delay uses up the tick before any AI runs.
        if ( !enabled ) return;
       
        // Handle respawn if resting
        if ( resting ) {
            updateRespawn();
            return;
        }
       
        // Handle initial spawn delay
        if ( delay > 0 ) {
            delay--;
            return;
        }

        // Behaviour of types 40-42
        if ( isHero(kind) ) {
            // Kinds 40-42 stand still while GameWorld.dead is set.
            if ( GameWorld.dead ) return;

            // Target selection: below 90% health target a type 25 actor, otherwise the player
            if ( health < maxHealth / 10 * 9 ) {
                target = GameWorld.findActorByType(25);
            }
            else {
                target = GameWorld.player;
            }

            // retreatTiles is indexed by stage and its first two rows are empty, so this branch
            // needs stage 2 or later; tile coordinates times 16 give pixels.
            int retreatX = retreatTiles[GameWorld.stage][0];
            int retreatY = retreatTiles[GameWorld.stage][1];

            switch ( state ) {
            case 0:
                // State 0 replaces the target chosen above with the player.
                target = GameWorld.player;
                tryMove(target.posX, target.posY);
                // Retreat if low health and away from the retreat tile
                if ( health < maxHealth / 10 * 3 && (
                        Math.abs(posX - retreatX * 16) >= 96 || Math.abs(posY - retreatY * 16) >= 96) ) {
                    // 96 px is six 16-px tiles, so a creature already close to its retreat tile
                    // keeps fighting at low health.
                    state = 1;
                }
                break;
            case 1:
                tryMove(retreatX * 16, retreatY * 16);
                // Arrival is tested by tile, so any point inside the retreat tile counts.
                if ( posX / 16 == retreatX && posY / 16 == retreatY ) {
                    state = 2;
                    setState(2);
                }
                break;
            case 2:
                // Regenerates maxHealth / 2000 per tick until full: with maxHealth 4000 that is 2
                // per tick, or 1000 ticks from 30% to 80%. Below 2000 the gain is 0, and only the
                // player's approach ends this state.
                health += health >= maxHealth ? 0 : maxHealth / 2000;
                // Re-engage when healed enough or when the player comes near
                if ( health > maxHealth / 10 * 8 || (
                        Math.abs(posX - GameWorld.player.posX) < 96 && Math.abs(posY - GameWorld.player.posY) < 96) ) {
                    state = 0;
                }
                break;
            case 3:
                // State 3, also set by casterMove, backs off toward the retreat tile until the
                // player is 6 tiles away on either axis, then picks a state 4-7 from the larger
                // offset and the relative position, and returns to state 0.
                tryMove(retreatX * Camera.tileWidth, retreatY * Camera.tileHeight);
                int dx = Math.abs(posX - GameWorld.player.posX);
                int dy = Math.abs(posY - GameWorld.player.posY);
                if ( dx >= Camera.tileWidth * 6 || dy >= Camera.tileHeight * 6 ) {
                    state = 0;
                    if ( dx > dy ) {
                        if ( posY > GameWorld.player.posY ) {
                            setState(4);
                        }
                        else {
                            setState(6);
                        }
                    }
                    else {
                        if ( posX > GameWorld.player.posX ) {
                            setState(5);
                        }
                        else {
                            setState(7);
                        }
                    }
                }
                break;
            }
            return;
        }

        // Standard enemy chase AI
        target = null;
       
        // Initialize target selection
        if ( GameWorld.stage == 0 ) {
            // Stage 0 always targets the player; elsewhere the player is chosen within 96 px while
            // alive, otherwise actors of two kinds derived from levelOrder are searched.
            target = GameWorld.player;
        }
        else if ( Math.abs(posX - GameWorld.player.posX) < 96 && Math.abs(posY - GameWorld.player.posY) < 96 && !GameWorld.dead ) {
            target = GameWorld.player;
        }
        else {
            // Find enemy target (stages 1+)
            int[] targetTypes = new int[] {
                10 + GameWorld.levelOrder[GameWorld.stage],
                22 + GameWorld.levelOrder[GameWorld.stage]
            };
            for ( int i = 0; i < targetTypes.length; i++ ) {
                // Searches a 128 by 128 area around the creature; entries are cast to Creature.
                Vector nearby = GameWorld.listActorsIn(targetTypes[i], posX, posY, 128, 128);
                for ( int j = 0; j < nearby.size(); j++ ) {
                    target = (Creature)nearby.elementAt(j);
                    if ( target == null ) continue;
                    // Skip type 10-12 actors facing direction 0
                    if ( target.kind >= 10 && target.kind <= 12 && target.getState() == 0 ) {
                        target = null;
                        continue;
                    }
                    break;
                }
            }
        }
       
        // Check if within chase range of waypoint/target
        boolean targetInRange = false;
        if ( GameWorld.stage == 0 ) {
            // Outside stage 0, a chase also requires staying within 160 px of the current
            // waypoint, so a target that pulls the creature farther is given up.
            targetInRange = true;
        }
        else if ( target != null ) {
            targetInRange = Math.abs(posX - target.posX) < 128 && Math.abs(posY - target.posY) < 128 &&
                Math.abs(posX - GameWorld.waypoints[waypoint][0]) < 160 &&
                Math.abs(posY - GameWorld.waypoints[waypoint][1]) < 160;
        }

        // State 0: Following tile path
        switch ( state ) {
        case 0:
            // A waypoint counts as reached when the tile value under the creature equals its
            // index; past the stage's last waypoint for this variant, the creature switches to
            // state 3. The break skips moving for this tick.
            if ( Camera.tileAt(posX, posY) == waypoint || waypoint > GameWorld.lastWaypoints[GameWorld.stage][variant] ) {
                waypoint++;
                if ( waypoint > GameWorld.lastWaypoints[GameWorld.stage][variant] ) {
                    state = 3;
                    return;
                }
                break;
            }
           
            // If a target is in range start chase, otherwise continue pathing
            if ( targetInRange ) {
                state = 1;
            }
            else {
                // Aims at the waypoint tile's centre, the stored corner plus half a tile.
                tryMove(
                    GameWorld.waypoints[waypoint][0] + Camera.tileWidth / 2,
                    GameWorld.waypoints[waypoint][1] + Camera.tileHeight / 2);
            }
            return;

        // State 1: Chasing target
        case 1:
            if ( targetInRange ) {
                tryMove(target.posX, target.posY);
                return;
            }
            // When the target leaves range, state 2 walks back to the current waypoint before
            // route following resumes.
            state = 2;
            return;

        // State 2: Returning to path
        case 2:
            // Returning ends on the current waypoint tile itself, leaving state 0 to advance the
            // index.
            if ( Camera.tileAt(posX, posY) == waypoint ) {
                state = 0;
                return;
            }
            tryMove(
                GameWorld.waypoints[waypoint][0] + Camera.tileWidth / 2,
                GameWorld.waypoints[waypoint][1] + Camera.tileHeight / 2);
            return;

        // State 3: End of path - chase player
        case 3:
            if ( target != null ) {
                tryMove(target.posX, target.posY);
            }
            break;
        }
    }

    /** Periodically fires a shot at an overlapping actor of the opposing type list. */
    public final void fireShot() {
        if ( !enabled ) return;
       
        // group 0 creatures aim at enemy kinds, the others at ally kinds
        boolean allyTower = groupOf(kind) == 0;

        // Timing: group 0 fires every 15 ticks, the others every 25 ticks
        if ( allyTower ? GameCanvas.frameTick % 15L == 0L : GameCanvas.frameTick % 25L == 0L ) {
            // Rect 2 is the sight area: the first layer-0 actor of the opposing list overlapping
            // it, excluding this kind and the base special kinds, becomes the target slot.
            fetchRect(box, 2, getState(), 0);
           
            // find a target in the appropriate list
            int idx = findBlockerFromList(kind, allyTower ? GameWorld.enemyKinds : GameWorld.allyKinds, 0, box[0], box[1], box[2], box[3], false);
            if ( idx > -1 && hasFreeTarget(allyTower ? GameWorld.enemyKinds : GameWorld.allyKinds, GameWorld.layers[0][idx][0]) ) {
                // Refills box with rect 4, whose centre is the muzzle point; the shot is type 3
                // for group 0 and type 4 otherwise, aimed at the found slot index.
                fetchRect(box, 4, getState(), 0);
                // group 0 creatures only fire while facing direction 1
                if ( allyTower && getState() == 1 || !allyTower ) {
                    GameWorld.addSlotShot(
                        box[0] + box[2] / 2,
                        box[1] + box[3] / 2,
                        0,
                        allyTower ? 3 : 4,
                        idx, 0
                    );
                }
            }
        }
    }

    /** True if type is in list and is not a special kind. */
    public final boolean hasFreeTarget(int[] list, int type) {
        // An empty list returns false.
        for ( int j = 0; j < list.length; j++ ) {
            if ( type == list[j] && !isSpecialKind(type, false, false) ) return true;
        }
        return false;
    }

    /** Handles contact with other actors, or counts down the lifetime when not facing direction 0. */
    public final void act() {
        // State 0 is live behaviour; when update(false) returns true, the creature's slot is
        // removed and nothing else runs.
        if ( getState() == 0 ) {
            if ( update(false) ) {
                GameWorld.removeActor(slot);
                return;
            }
            if ( readRects(box, 2) > 0 ) {
                // Pushes refill the shared box, so the overlap checks read this copy of it.
                int[] own = { box[0], box[1], box[2], box[3] };
                // for each overlapping slot of another type
                for ( int k = 0; k < GameWorld.layerSize; k++ ) {
                    // Skips free slots and actors of the same kind; the next two tests reject
                    // slots whose layer-0 box does not overlap own on x or y, and touching edges
                    // do not count.
                    if ( GameWorld.layers[0][k][0] < 0 || kind == GameWorld.layers[0][k][0] ) continue;
                    if ( own[0] + own[2] <= GameWorld.layers[0][k][1] || own[0] >= GameWorld.layers[0][k][1] + GameWorld.layers[0][k][3] ) continue;
                    if ( own[1] + own[3] <= GameWorld.layers[0][k][2] || own[1] >= GameWorld.layers[0][k][2] + GameWorld.layers[0][k][4] ) continue;

                    // Indexes below allyKinds.length read allyKinds, and the rest read enemyKinds.
                    // A type listed more than once is handled once per listing.
                    for ( int i = 0; i < GameWorld.allyKinds.length + GameWorld.enemyKinds.length; i++ ) {
                        if ( (i >= GameWorld.allyKinds.length || GameWorld.allyKinds[i] != GameWorld.layers[0][k][0])
                        		&& (i < GameWorld.allyKinds.length || GameWorld.enemyKinds[i - GameWorld.allyKinds.length] != GameWorld.layers[0][k][0]) ) continue;

                        // ally kinds: push the player back or hit the actor; enemy kinds: push the actor away
                        if ( i < GameWorld.allyKinds.length ) {
                            // Pushes the player up to 8 times, 4 px each, and each push also calls
                            // damagePlayer with half this creature's damage: up to 32 px and eight
                            // hits. Landing on a tile of 105 or above, other than
                            // GameWorld.lastTile outside stage 0, fires its triggers and puts the
                            // player back at the start point.
                            if ( GameWorld.layers[0][k][0] == GameWorld.player.kind ) {
                                int dir = directionTowards(GameWorld.player, 0);
                                int originalX = GameWorld.player.posX;
                                int originalY = GameWorld.player.posY;
                                int bounce = 0;
                                while ( bounce < 8 ) {
                                    knockback(dir, true, 4, 1, damage / 2);
                                    int tile = Camera.tileAt(GameWorld.player.posX, GameWorld.player.posY);
                                    if ( tile >= 105 && (tile != GameWorld.lastTile || GameWorld.stage == 0) ) {
                                        GameWorld.startTriggers(1, tile);
                                        GameWorld.player.posX = originalX;
                                        GameWorld.player.posY = originalY;
                                        break;
                                    }
                                    bounce++;
                                }
                            } else {
                                // Other ally kinds take 30 damage through the actor found around
                                // own box's centre, searched with half its width and height.
                                GameWorld.hitActor(GameWorld.findActorIn(GameWorld.layers[0][k][0], own[0] + own[2] / 2, own[1] + own[3] / 2, own[2] / 2, own[3] / 2), 30);
                            }
                        } else if ( !isSpecialKind(GameWorld.layers[0][k][0], true, true) ) {
                            // Enemy kinds outside the special, heavy and boss sets that are not
                            // pinned, and for which attackArea returns false, are shoved 32 px
                            // away from this creature; when that step is blocked, the actor is
                            // turned to the opposite of d.
                            Creature c = GameWorld.actorAt(k);
                            if ( c.pinned == 0 && !GameWorld.attackArea(k, damage, GameWorld.layers[0][k][1] + GameWorld.layers[0][k][3], GameWorld.layers[0][k][2] + GameWorld.layers[0][k][4], true, false, false) ) {
                                int d = directionTowards(c, 0);
                                if ( c.tryStepAlong(d, 32) ) {
                                    c.setState(d % 2 == 0 ? 2 - d % 4 : 4 - d % 4);
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // Outside state 0 the creature is a timed object that pauses while controls are locked
            // or input is off. When the fuse runs out, spawnCount drops and the slot is freed; in
            // the last 20 ticks, active is true on 4 of every 7 frames (frameTick % 7 in 3..6).
            if ( GameWorld.ctrlLocked || !GameWorld.inputEnabled ) return;
            fuse--;
            if ( fuse <= 0 ) {
                GameWorld.spawnCount--;
                GameWorld.removeActor(slot);
                return;
            }
            if ( fuse <= 20 ) {
                active = GameCanvas.frameTick % 7L >= 3L;
            }
        }
    }

    /** Chooses a direction toward the given point, attacking when in contact. Returns false if none was chosen. */
    public final boolean tryMove(int targetX, int targetY) {
        // box first holds the player's layer-0 rect; chargeMove reads it, and later calls
        // overwrite it.
        int bearing = getState();
        int direction = 0;
        GameWorld.player.fetchRect(box, 0, GameWorld.player.getState(), 0);

        if ( attacking ) {
            // While attacking keep the attack frame and try to land the hit
            direction = frameBase + bearing % 4;

            if ( !shooting || isHero(kind) ) {
                int bodyHit = readRects(box, 2);
                boolean knockPlayer = false;
                if ( bodyHit == 0 && (bodyHit = readRects(box, 4)) > 0 ) {
                    knockPlayer = true;
                    if ( GameWorld.isVisible(posX, posY) && kind == 40 ) {
                        GameWorld.playSound(8);
                    }
                }

                if ( bodyHit > 0 ) {
                    shooting = tryAttackTarget(direction, knockPlayer);
                }
            }

            // A state outside 8..23 means the attack animation has ended, so both flags reset.
            if ( bearing < 8 || bearing >= 24 ) {
                shooting = false;
                attacking = false;
            }
        }
        else if ( (kind == 40 && (direction = chargeMove(bearing)) > -1) ||
                (kind == 41 && (direction = casterMove(bearing)) > -1) ||
                (kind == 42 && (direction = burstMove(bearing)) > -1)) {
            // Specialized behaviours for particular creature kinds
        }
        else if ( hasPath ) {
            // Each call walks 4 px along path[pathIndex / 4] and drops the path at its end or on a
            // blocked step.
            if ( Math.abs(targetX - this.targetX) < Camera.tileWidth * 5 &&
                    Math.abs(targetY - this.targetY) < Camera.tileHeight * 5 ) {
                direction = path[pathIndex / 4];
                boolean blocked = tryStepAlong(direction, 4);
                pathIndex++;
                if ( pathIndex / 4 >= pathLength || blocked ) {
                    clearPath();
                }
            }
            else {
                clearPath();
            }
        }
        else if ( bearing == 4 || bearing == 6 ) {
            // Facing north or south (4 or 6) tries the vertical axis first, otherwise the
            // horizontal one, so the creature keeps its axis. A negative result means blocked or
            // already aligned; it passes to the other axis and finally to attackOrMove.
            if ( (direction = tryStepAlongY(targetY)) <= -1 &&
            		(direction = tryStepAlongX(targetX)) <= -1 ) {
                direction = attackOrMove(targetX, targetY, bearing);
            }
        }
        else if ( (direction = tryStepAlongX(targetX)) <= -1 &&
                (direction = tryStepAlongY(targetY)) <= -1 ) {
            direction = attackOrMove(targetX, targetY, bearing);
        }

        // attackOrMove returns 0 after planning a path, so that case still reports true and sets
        // state 0.
        if ( direction < 0 ) return false;
        if ( getState() != direction ) {
            setState(direction);
        }
        return true;
    }

    /** Starts the attack animation when touching the target, otherwise plans a path to the point. */
    public final int attackOrMove(int targetX, int targetY, int bearing) {
        // Contact with the target (own box grown by 8) starts an attack facing it; kind 40 uses
        // frame base 12 when randomInt(0, 100) exceeds 80, else 8. Kind 37 instead calls
        // attackArea with its maxHealth at its own position and returns 0.
        if ( isTouchingTarget() ) {
            if ( !isSpecial(kind) ) {
                attacking = true;
                frameBase = kind == 40 && GraphicsHelper.randomInt(0, 100) > 80 ? 12 : 8;
                return frameBase + directionTowards(target, bearing % 4);
            }
            GameWorld.attackArea(slot, maxHealth, posX, posY, false, false, false);
        }
        else {
            pathTo(targetX, targetY);
        }
        return 0;
    }

    /** Charge behaviour of type 40. Returns -1 when it does not take over the movement. */
    public final int chargeMove(int bearing) {
        int direction = -1;

        if ( phase > 0 ) {
            direction = frameBase + bearing % 4;

            // Phase 1 waits for the wind-up frames (base 16) to end, that is, a state outside
            // 8..23, then switches to the dash frames (base 20).
            if ( phase == 1 ) {
                if ( bearing < 8 || bearing >= 24 ) {
                    frameBase = 20;
                    direction = frameBase + bearing % 4;
                    phase = 2;
                    step = 0;
                }
            }
            else if ( phase == 2 ) {
                // Dashes 12 px per call along DIRECTIONS for the facing; after 12 calls, 144 px,
                // the dash ends. Hitting another layer-1 box, tile 1 or the map edge (-1) steps
                // back 8 px and ends it; if the player was hit, an attack starts and the player is
                // stunned.
                posX += GameWorld.DIRECTIONS[bearing % 4][0] * 12;
                posY += GameWorld.DIRECTIONS[bearing % 4][1] * 12;
                step++;

                fetchRect(box, 0, direction, 0);
                int blocker = findOverlapping(slot, 1, box[0], box[1], box[2], box[3]);
                int tile = Camera.tileAt(posX, posY);
                if ( blocker > -1 || tile == 1 || tile == -1 ) {
                    posX -= GameWorld.DIRECTIONS[bearing % 4][0] * 8;
                    posY -= GameWorld.DIRECTIONS[bearing % 4][1] * 8;
                    phase = 0;
                    if ( blocker == GameWorld.player.slot ) {
                        attacking = true;
                        frameBase = 8;
                        direction = frameBase + bearing % 4;
                        GameWorld.stunPlayer(GameWorld.player, 4, true);
                    }
                }
                else {
                    direction = bearing;
                    updateRects(slot);
                    if ( step >= 12 ) {
                        phase = 0;
                    }
                }
            }
        }
        else if ( kind == 40 && GraphicsHelper.randomInt(0, 100) >= 95 &&
                GraphicsHelper.rectsOverlap(posX - 60, posY - 60, 120, 120,
                    box[0], box[1], box[2], box[3]) ) {
            // box still holds the player's rect from tryMove, so this close attack fires only when
            // that rect overlaps the 120-px square centred on the creature.
            attacking = true;
            frameBase = 12;
            direction = frameBase + directionTowards(target, bearing % 4);
        }
        else if ( kind == 40 && GraphicsHelper.randomInt(0, 100) >= 90 ) {
            // The charge starts only when the player is lined up: within 8 px on one axis and 10
            // tiles on the other.
            if ( (Math.abs(posX - GameWorld.player.posX) <= 8 &&
                    Math.abs(posY - GameWorld.player.posY) <= Camera.tileHeight * 10) ||
                    (Math.abs(posX - GameWorld.player.posX) <= Camera.tileWidth * 10 &&
                    Math.abs(posY - GameWorld.player.posY) <= 8) ) {
                frameBase = 16;
                direction = frameBase + directionTowards(GameWorld.player, bearing) % 4;
                phase = 1;
            }
        }

        return direction;
    }

    /** Casting and shooting behaviour of type 41. Returns -1 when it does not take over the movement. */
    public final int casterMove(int bearing) {
        int direction = -1;

        // First branch: a rare use of item 11 while the game is running, the player is within 6
        // tiles and not immune; the bearing is kept.
        if ( GraphicsHelper.randomInt(0, 100) > 98 &&
                GameWorld.running &&
                Math.abs(posX - GameWorld.player.posX) <= Camera.tileWidth * 6 &&
                Math.abs(posY - GameWorld.player.posY) <= Camera.tileHeight * 6 &&
                GameWorld.player.immunity == 0 ) {
            GameWorld.applyItem(11);
            direction = bearing;
        }
        else if ( GraphicsHelper.randomInt(0, 100) > 95 &&
                Math.abs(posX - GameWorld.player.posX) <= Camera.tileWidth * 3 &&
                Math.abs(posY - GameWorld.player.posY) <= Camera.tileHeight * 3 ) {
            // Very close, the caster may use item 11, then switches think into state 3, backing
            // off toward its retreat tile.
            if ( GraphicsHelper.randomInt(0, 100) > 80 && GameWorld.running ) {
                GameWorld.applyItem(11);
            }
            state = 3;
            direction = bearing;
        }
        else if ( state == 0 && (
                (Math.abs(posX - GameWorld.player.posX) <= 8 &&
                Math.abs(posY + 8 - GameWorld.player.posY) <= Camera.tileHeight * 10) ||
                (Math.abs(posX - GameWorld.player.posX) <= Camera.tileWidth * 10 &&
                Math.abs(posY + 8 - GameWorld.player.posY) <= 8)) ||
                (state == 0 && bearing >= 8 && bearing < 12) ) {
            // With the player lined up (offset 8 px in y) or a shooting frame in progress, fires
            // type 5 at the player's slot from rect 4's centre and restarts the cooldown; while
            // the cooldown is pending, it keeps its bearing.
            if ( cooldown == 0 ) {
                if ( readRects(box, 4) > 0 ) {
                    GameWorld.addSlotShot(box[0] + box[2] / 2, box[1] + box[3] / 2,
                        bearing, 5, GameWorld.player.slot, 0);
                    cooldown = burstCooldown;
                }
                direction = 8 + directionTowards(GameWorld.player, bearing) % 4;
            }
            else {
                direction = bearing;
            }
        }

        return direction;
    }

    /** Burst behaviour of type 42 when the player is lined up. Returns -1 otherwise. */
    public final int burstMove(int bearing) {
        int direction = -1;

        // Fires when the player is within 32 px on one axis and 9 tiles on the other, or when
        // already in shooting frames 8-11.
        if ( (Math.abs(posX - GameWorld.player.posX) <= 32 &&
                Math.abs(posY + 8 - GameWorld.player.posY) <= Camera.tileHeight * 9) ||
                (Math.abs(posX - GameWorld.player.posX) <= Camera.tileWidth * 9 &&
                Math.abs(posY + 8 - GameWorld.player.posY) <= 32) ||
                (bearing >= 8 && bearing < 12) ) {
            // mode picks shots (0) or trigger sprites (1); count is 1 or 3.
            int mode = GraphicsHelper.randomInt(0, 1);
            int count = GraphicsHelper.randomInt(0, 100) > 70 ? 3 : 1;
            direction = fireBurst(mode, count, bearing);
        }

        return direction;
    }

    /** Spawns directional burst projectiles around the creature. */
    public final int fireBurst(int mode, int count, int bearing) {
        int direction = 0;

        // Fires only with cooldown 0 and a rect 4. count picks how many of the facing row's three
        // spread entries are used: facing 2 with count 3 uses 2, 5 and 6; with count 1 it uses
        // only 2.
        if ( cooldown == 0 ) {
            int lookDir = 8 + directionTowards(GameWorld.player, bearing) % 4;
            direction = lookDir;
            if ( readRects(box, 4) > 0 ) {
                for ( int i = 0; i < count; i++ ) {
                    if ( mode == 0 ) {
                        GameWorld.addSlotShot(
                            box[0] + box[2] / 2,
                            box[1] + box[3] / 2,
                            bearing,
                            6,
                            spreadDirections[lookDir % 4][i],
                            0);
                    }
                    else {
                        // Mode 1 spawns trigger sprites 25 px below the creature, each id derived
                        // from the spread entry.
                        GameWorld.addTriggerSprite(
                            spreadDirections[lookDir % 4][i] * 100 + 25,
                            0,
                            posX,
                            posY + 25,
                            -1,
                            0,
                            false,
                            false,
                            true,
                            -1,
                            12);
                    }
                }
                cooldown = burstCooldown;
            }
        }
        else {
            direction = bearing;
        }

        return direction;
    }

    /** True if this creature's box, grown by 8 on each side, overlaps the target's box. */
    public final boolean isTouchingTarget() {
        if ( target == null ) return false;
        // Example: own box (100, 100, 16, 16) becomes (92, 92, 32, 32). The target's box then
        // overwrites the shared box, which is why the grown bounds are copied to locals first.
        readRects(box, 0);
        int left = box[0] - 8;
        int top = box[1] - 8;
        int width = box[2] + 16;
        int height = box[3] + 16;

        target.readRects(box, 0);
        return left + width > box[0] &&
               left < box[0] + box[2] &&
               top + height > box[1] &&
               top < box[1] + box[3];
    }

    /**
     * Compares the attack rect tryMove left in box with the target's layer-0 row. Targets of kind
     * 44 or 25 make it act on GameWorld.player: an 8-px push with full damage unless immune,
     * pinned or in states 12-15, then 18 ticks of immunity. Other targets go through hitActor, and
     * a true result resets this creature's state to 0.
     */
    public final boolean tryAttackTarget(int dir, boolean knockPlayer) {
        if ( target == null ) return false;
        if ( GraphicsHelper.rectsOverlap(box[0], box[1], box[2], box[3],
                GameWorld.layers[0][target.slot][1], GameWorld.layers[0][target.slot][2],
                GameWorld.layers[0][target.slot][3], GameWorld.layers[0][target.slot][4]) ) {
            if ( target.kind == 44 || target.kind == 25 ) {
                if ( GameWorld.player.immunity > 0 ) return false;
                int playerDir = GameWorld.player.getState();
                if ( (playerDir < 12 || playerDir >= 16) &&
                    GameWorld.player.pinned == 0 ) {
                    int lastX = GameWorld.player.posX;
                    int lastY = GameWorld.player.posY;
                    knockback(dir, true, 8, 1, damage);
                    int tile = Camera.tileAt(GameWorld.player.posX, GameWorld.player.posY);
                    // A push onto a tile of 105 or above is undone, except onto GameWorld.lastTile
                    // outside stage 0.
                    if ( tile >= 105 && (tile != GameWorld.lastTile || GameWorld.stage == 0) ) {
                        GameWorld.player.posX = lastX;
                        GameWorld.player.posY = lastY;
                    }
                    if ( knockPlayer ) {
                        GameWorld.stunPlayer(GameWorld.player, 4, true);
                    }
                    GameWorld.player.immunity = 18;
                    return true;
                }
                return false;
            }
            state = !GameWorld.hitActor(target, damage) ? state : 0;
            return true;
        }
        return false;
    }

    /** Damages the player and pushes them power pixels in direction dir. */
    public final void knockback(int dir, boolean playSound, int power, int stepCount, int sourceDamage) {
        // Pinned players take neither damage nor push.
        if ( GameWorld.player.pinned > 0 ) return;

        GameWorld.damagePlayer(dir, stepCount, playSound, sourceDamage);
        int lastX = GameWorld.player.posX;
        int lastY = GameWorld.player.posY;

        switch ( dir % 4 ) {
        case 0:
            GameWorld.player.posY -= power;
            break;
        case 1:
            GameWorld.player.posX -= power;
            break;
        case 2:
            GameWorld.player.posY += power;
            break;
        case 3:
            GameWorld.player.posX += power;
            break;
        }

        // tryAdvance on the player checks the edge opposite its facing without sliding and reverts
        // a push into a wall; then the player's boxes and the camera, aimed 30 px above the
        // player, follow.
        GameWorld.player.tryAdvance(lastX, lastY, false, true);
        GameWorld.player.updateRects(GameWorld.player.slot);
        Camera.focusOn(GameWorld.player.posX, GameWorld.player.posY - 30);
    }

    /** Builds paths toward the point turning to either side and keeps the better one. */
    public final void pathTo(int targetPosX, int targetPosY) {
        // The first step is vertical when the target shares the tile column, otherwise horizontal;
        // path entries use 4 north, 5 west, 6 south and 7 east.
        if ( targetPosX == posX && targetPosY == posY ) return;
       
        int dir = 0;
        if ( targetPosX / Camera.tileWidth == posX / Camera.tileWidth ) {
            if ( targetPosY > posY ) {
                dir = 6; // South
            } else {
                dir = 4; // North
            }
        } else {
            if ( targetPosX > posX ) {
                dir = 7; // East
            } else {
                dir = 5; // West
            }
        }
        byte startDir = (byte)dir;
       
        // Calculate both path directions
        path = new byte[80];
        int pathLen1 = buildPath(0, startDir, targetPosX, targetPosY);
        byte[] tempPath = new byte[pathLen1];
        System.arraycopy(path, 0, tempPath, 0, pathLen1);
        int pathLen2 = buildPath(1, startDir, targetPosX, targetPosY);

        // When neither walk stopped before 80 steps, the route whose end lies farther from the
        // start by Manhattan distance is kept; otherwise the one with fewer entries, with ties
        // going to mode 1.
        if ( pathEnds[0][0] == path.length - 1 && pathEnds[1][0] == path.length - 1 ) {
            int dist1 = Math.abs(pathEnds[0][1] - posX) + Math.abs(pathEnds[0][2] - posY);
            int dist2 = Math.abs(pathEnds[1][1] - posX) + Math.abs(pathEnds[1][2] - posY);
            if ( dist1 > dist2 ) {
                pathLength = pathLen1;
                System.arraycopy(tempPath, 0, path, 0, tempPath.length);
            } else {
                pathLength = pathLen2;
            }
        }
        else if ( pathLen1 < pathLen2 ) {
            pathLength = pathLen1;
            System.arraycopy(tempPath, 0, path, 0, tempPath.length);
        }
        else {
            pathLength = pathLen2;
        }

        targetX = targetPosX;
        targetY = targetPosY;
        // An empty result leaves hasPath false, so tryMove steps directly on the next call.
        hasPath = pathLength > 0;
    }

    /** Clear path state. */
    public final void clearPath() {
        // Called by tryMove when a path ends, a step is blocked or the requested point drifts too
        // far.
        pathIndex = 0;
        pathLength = 0;
        path = null;
        hasPath = false;
    }

    /** 
     * Walks toward the target tile by tile, turning at obstacles (mode picks the turn side),
     * and stores the steps in path. Returns the number of steps stored.
     */
    public final int buildPath(int mode, byte startDir, int targetPosX, int targetPosY) {
        // posX and posY are moved to each probe point so fetchRect and readRects measure there;
        // the start position is restored before returning.
        int startPosX = posX;
        int plotX = posX;
        int startPosY = posY;
        int plotY = posY;
        byte currentDir = startDir;
        int count = 0;
        int index = 0;
       
        for ( int i = 0; i < path.length; i++ ) {
            index = i;
            int prevX = plotX;
            int prevY = plotY;
           
            // Calculate next position based on current direction
            switch ( startDir ) {
            case 4: // North
                plotY -= 16;
                break;
            case 5: // West
                plotX -= 16;
                break;
            case 6: // South
                plotY += 16;
                break;
            case 7: // East
                plotX += 16;
                break;
            }
           
            int alternatePosX = plotX;
            int alternatePosY = plotY;
            int bestDir = 0;
            // The probe box is fetched facing state 0, so the same shape is tested in every
            // direction.
            posX = plotX;
            posY = plotY;
           
            if ( startDir >= 0 ) {
                fetchRect(Creature.box, 1, 0, 0);
            }

            // On a free tile, heading opposite the initial direction turns perpendicular (mode 0
            // via prevDirection, mode 1 via nextDirection). Moving horizontally and not yet past
            // the target column keeps going; otherwise it picks the vertical turn toward the
            // target and probes one tile that way. The vertical case mirrors this.
            if ( Camera.tileAt(plotX, plotY) != 1 && findObstacle(Creature.box[0], Creature.box[1], Creature.box[2], Creature.box[3]) <= 0 ) {
                if ( startDir % 4 == oppositeDirection(currentDir % 4) ) {
                    if ( mode == 0 ) {
                        bestDir = 4 + prevDirection(startDir % 4);
                    }
                    else {
                        bestDir = 4 + nextDirection(startDir % 4);
                    }
                }
                else if ( startDir != 4 && startDir != 6 ) {
                    if ( startDir == 5 && plotX > targetPosX || startDir == 7 && plotX < targetPosX ) {
                        bestDir = startDir;
                    }
                    else if ( targetPosY > plotY ) {
                        alternatePosY += 16;
                        bestDir = 6;
                    }
                    else {
                        alternatePosY -= 16;
                        bestDir = 4;
                    }
                }
                else if ( startDir == 4 && plotY > targetPosY || startDir == 6 && plotY < targetPosY ) {
                    bestDir = startDir;
                }
                else if ( targetPosX > plotX ) {
                    alternatePosX += 16;
                    bestDir = 7;
                }
                else {
                    alternatePosX -= 16;
                    bestDir = 5;
                }
            }
            else {
                // Blocked: stay on the previous tile and turn
                plotX = prevX;
                alternatePosX = prevX;
                plotY = prevY;
                alternatePosY = prevY;
                // Blocked turns go the other way from reversal turns: mode 0 uses nextDirection,
                // mode 1 prevDirection.
                if ( mode == 0 ) {
                    bestDir = 4 + nextDirection(startDir % 4);
                }
                else {
                    bestDir = 4 + prevDirection(startDir % 4);
                }
                // -1 marks "turning": the next iteration's switch does not move, the box refill is
                // skipped, and the store step below adopts bestDir without storing an entry.
                startDir = -1;
            }

            // Validate this position
            posX = plotX;
            posY = plotY;
            // Reloads box with the layer-0 rect at the probe for the reach test below.
            readRects(Creature.box, 0);
            // The walk ends when the probe or its alternate lands in the target's tile, and
            // neither is stored.
            if ( plotX / Camera.tileWidth == targetPosX / Camera.tileWidth &&
                plotY / Camera.tileHeight == targetPosY / Camera.tileHeight ) break;
            if ( alternatePosX / Camera.tileWidth == targetPosX / Camera.tileWidth &&
                alternatePosY / Camera.tileHeight == targetPosY / Camera.tileHeight ) break;

            // Stop once the target's box is within reach
            if ( target != null && GameWorld.layers[0][target.slot][0] >= 0 &&
                GameWorld.layers[0][target.slot][1] + GameWorld.layers[0][target.slot][3] + 8 > Creature.box[0] &&
                GameWorld.layers[0][target.slot][1] - 8 < Creature.box[0] + Creature.box[2] &&
                GameWorld.layers[0][target.slot][2] + GameWorld.layers[0][target.slot][4] + 8 > Creature.box[1] &&
                GameWorld.layers[0][target.slot][2] - 8 < Creature.box[1] + Creature.box[3] ) {
               
                // Reach compares the target's layer-0 box, grown by 8 px, with own layer-0 box at
                // the probe; the pending turn is stored as the final entry.
                path[count] = (byte)bestDir;
                count++;
                break;
            }
           
            // Store path entry
            if ( startDir > -1 ) {
                path[count] = startDir;
                count++;
            }
            else {
                startDir = (byte)bestDir;
            }
           
            // Turn if the alternate position is free
            posX = alternatePosX;
            posY = alternatePosY;
            fetchRect(Creature.box, 1, 0, 0);
            // The turn is taken only when the alternate tile is open; otherwise the walk continues
            // straight on the next pass.
            if ( Camera.tileAt(alternatePosX, alternatePosY) != 1 && findObstacle(Creature.box[0], Creature.box[1], Creature.box[2], Creature.box[3]) == 0 ) {
                startDir = (byte)bestDir;
            }
        }
       
        // pathEnds[mode][0] equals path.length - 1 only when no break ended the walk.
        pathEnds[mode][0] = index;
        pathEnds[mode][1] = plotX;
        pathEnds[mode][2] = plotY;
       
        // Restore original position
        posX = startPosX;
        posY = startPosY;
       
        return count;
    }

    /** Steps horizontally toward targetX; a negative direction means the step was blocked. */
    public final int tryStepAlongX(int targetX) {
        // Compares in 4-px cells: posX 100 and targetX 103 share cell 25, giving -99 (aligned). A
        // step returns 5 or 7, and a blocked step -5 or -7.
        if ( targetX / 4 < posX / 4 ) {
            return tryStepBy(5, -4, 0) ? -5 : 5;
        }
        if ( targetX / 4 > posX / 4 ) {
            return tryStepBy(7, 4, 0) ? -7 : 7;
        }
        return -99;
    }

    /**
     * Vertical counterpart: 4 north, 6 south, negated when blocked, and -99 when aligned.
     */
    public final int tryStepAlongY(int targetY) {
        if ( targetY / 4 < posY / 4 ) {
            return tryStepBy(4, 0, -4) ? -4 : 4;
        }
        if ( targetY / 4 > posY / 4 ) {
            return tryStepBy(6, 0, 4) ? -6 : 6;
        }
        return -99;
    }

    /** Steps amount pixels in direction dir; returns true if blocked. */
    public final boolean tryStepAlong(int dir, int amount) {
        // Reduces dir modulo 4, so both 0-3 and 4-7 work; a negative dir moves nothing and returns
        // false.
        switch ( dir % 4 ) {
        case 0:
            return tryStepBy(dir, 0, -amount);
        case 1:
            return tryStepBy(dir, -amount, 0);
        case 2:
            return tryStepBy(dir, 0, amount);
        case 3:
            return tryStepBy(dir, amount, 0);
        }
        return false;
    }

    /** Moves by (dx, dy) unless blocked; returns true if blocked. */
    public final boolean tryStepBy(int dir, int dx, int dy) {
        // Moves first so fetchRect measures the layer-1 box (facing dir) at the new spot; a free
        // step commits through updateRects, and a blocked one is reverted without touching the
        // layers.
        posX += dx;
        posY += dy;
        fetchRect(Creature.box, 1, dir, 0);
        boolean blocked = Camera.tileAt(posX, posY) == 1 || findObstacle(Creature.box[0], Creature.box[1], Creature.box[2], Creature.box[3]) > 0;
        if ( !blocked ) {
            updateRects(slot);
            return false;
        }
        posX -= dx;
        posY -= dy;
        return true;
    }

    /** 
     * Checks the current position for collisions and slides around corners.
     * On collision restores the given position, snaps it to the grid and returns true.
     */
    public final boolean tryAdvance(int lastX, int lastY, boolean allowSlide, boolean oppositeEdge) {
        boolean blockedEdge1 = false;
        boolean blockedEdge2 = false;
        boolean blockedObstacle = false;
        // Probes own layer-1 box with points one tile apart along the leading edge, or the
        // trailing edge with oppositeEdge. A wall at the first point flags the start corner, one
        // at any later point is a hard block, and the end point flags the end corner. An off-map
        // corner (-1) is always a hard block.
        readRects(Creature.box, 1);
        setSweepLine(oppositeEdge, Creature.box[0], Creature.box[1], Creature.box[2], Creature.box[3]);

        for ( int i = 0; i < lineCount; i++ ) {
            if ( Camera.tileAt(lineStart[0] + lineStep[0] * (i * Camera.tileWidth),
                                lineStart[1] + lineStep[1] * (i * Camera.tileWidth)) == 1 ) {
                if ( i == 0 ) {
                    blockedEdge1 = true;
                }
                else {
                    blockedEdge2 = true;
                }
            }
        }
       
        if ( Camera.tileAt(lineEnd[0], lineEnd[1]) == 1 ) {
            blockedObstacle = true;
        }
       
        if ( Camera.tileAt(lineStart[0], lineStart[1]) == -1 ||
            Camera.tileAt(lineEnd[0], lineEnd[1]) == -1 ) {
            blockedEdge2 = true;
        }

        // Check for obstacle collision
        int obstacleResult = findObstacle(Creature.box[0], Creature.box[1], Creature.box[2], Creature.box[3]);
        if ( obstacleResult > 0 ) {
            if ( obstacleResult == 1 ) {
                blockedEdge1 = true;
            }
            else if ( obstacleResult == 2 ) {
                blockedEdge2 = true;
            }
            else {
                blockedObstacle = true;
            }
        }

        // Apply movement/sliding logic
        if ( blockedEdge2 || blockedEdge1 && blockedObstacle ) {
            blockedEdge2 = true;
        }
        else if ( blockedEdge1 && allowSlide ) {
            // Only the start corner is caught, so the creature slides 8 px toward the end corner.
            // The next branch mirrors this for the end corner. Either slide becomes a hard block if the
            // new spot is blocked.
            if ( Camera.tileAt(lineStart[0] + lineStep[0] * 8, lineStart[1] + lineStep[1] * 8) != 1 ) {
                posX += lineStep[0] * 8;
                posY += lineStep[1] * 8;
               
                // The re-check uses the creature's position as the box corner with the old width
                // and height.
                if ( Camera.tileAt(posX, posY) == 1 ||
                    findObstacle(posX, posY, Creature.box[2], Creature.box[3]) > 0 ) {
                    blockedEdge2 = true;
                }
            }
            else {
                blockedEdge2 = true;
            }
        }
        else if ( blockedObstacle && allowSlide ) {
            if ( Camera.tileAt(lineStart[0] - lineStep[0] * 8, lineStart[1] - lineStep[1] * 8) != 1 ) {
                posX -= lineStep[0] * 8;
                posY -= lineStep[1] * 8;
               
                if ( Camera.tileAt(posX, posY) == 1 ||
                    findObstacle(posX, posY, Creature.box[2], Creature.box[3]) > 0 ) {
                    blockedEdge2 = true;
                }
            }
            else {
                blockedEdge2 = true;
            }
        }

        // Collision: restore original position and snap
        if ( blockedEdge2 ) {
            posX = lastX;
            posY = lastY;
           
            // Tile-only blocks snap the leading edge onto the 8-px grid: facing north with box top
            // 37, posY drops by 5 so the top sits at 32; facing south with bottom 43, posY grows
            // by 5 to put it at 48.
            if ( obstacleResult == 0 ) {
                readRects(Creature.box, 1);
               
                switch ( getState() % 4 ) {
                case 0: // North
                    posY -= Creature.box[1] % 8;
                    break;
                case 1: // West
                    posX -= Creature.box[0] % 8;
                    break;
                case 2: { // South
                        int offset = (Creature.box[1] + Creature.box[3]) % 8;
                        posY += offset == 0 ? 0 : 8 - offset;
                        break;
                    }
                case 3: { // East
                        int offset = (Creature.box[0] + Creature.box[2]) % 8;
                        posX += offset == 0 ? 0 : 8 - offset;
                        break;
                    }
                }
            }
            return true;
        }
        return false;
    }

    /** 
     * Sets the edge of the box facing the current direction as the sweep line.
     * opposite: true uses the opposite direction.
     */
    public final void setSweepLine(boolean opposite, int posX, int posY, int width, int height) {
        // The position arguments shadow the fields, so the line comes from the box passed in, and
        // the south edge sits 2 px above the box bottom. lineCount is the edge length in whole
        // tiles, at least 1: a 24-px edge with 16-px tiles gives 1.
        int dir = getState() % 4;
        if ( opposite ) {
            dir = dir % 2 == 0 ? 2 - dir % 4 : 4 - dir % 4;
        }

        switch ( dir ) {
        case 0: // North
            lineStart[0] = posX;
            lineStart[1] = posY;
            lineEnd[0] = posX + width - 1;
            lineEnd[1] = posY;
            lineStep[0] = 1;
            lineStep[1] = 0;
            lineCount = width / Camera.tileWidth;
            lineCount = lineCount == 0 ? 1 : lineCount;
            break;
        case 1: // West
            lineStart[0] = posX;
            lineStart[1] = posY;
            lineEnd[0] = posX;
            lineEnd[1] = posY + height - 1;
            lineStep[0] = 0;
            lineStep[1] = 1;
            lineCount = height / Camera.tileHeight;
            lineCount = lineCount == 0 ? 1 : lineCount;
            break;
        case 2: // South
            lineStart[0] = posX;
            lineStart[1] = posY + height - 2;
            lineEnd[0] = posX + width - 1;
            lineEnd[1] = posY + height - 2;
            lineStep[0] = 1;
            lineStep[1] = 0;
            lineCount = width / Camera.tileWidth;
            lineCount = lineCount == 0 ? 1 : lineCount;
            break;
        case 3: // East
            lineStart[0] = posX + width - 1;
            lineStart[1] = posY;
            lineEnd[0] = posX + width - 1;
            lineEnd[1] = posY + height - 1;
            lineStep[0] = 0;
            lineStep[1] = 1;
            lineCount = height / Camera.tileHeight;
            lineCount = lineCount == 0 ? 1 : lineCount;
        }
    }

    /** Find obstacle collision: 0 none, 1 and 3 on either side, 2 straight ahead. */
    public final int findObstacle(int posX, int posY, int width, int height) {
        // Only the first overlapping layer-1 slot, skipping own and free slots, decides. Enemy
        // kinds accepted by isInList count as straight ahead (2). Otherwise, with an even state,
        // the box is past the obstacle's centre (1) when its left edge is right of that centre, or
        // before it (3) when its centre is left of the obstacle; odd states compare y the same
        // way.
        for ( int i = 0; i < GameWorld.layerSize; i++ ) {
            if ( GameWorld.layers[1][i][0] < 0 || i == slot ||
                posX + width <= GameWorld.layers[1][i][1] ||
                posX >= GameWorld.layers[1][i][1] + GameWorld.layers[1][i][3] ||
                posY + height <= GameWorld.layers[1][i][2] ||
                posY >= GameWorld.layers[1][i][2] + GameWorld.layers[1][i][4] ) continue;
           
            if ( isInList(GameWorld.layers[1][i][0], false) ) {
                return 2;
            }
           
            if ( getState() % 2 == 0 ) {
                if ( posX > GameWorld.layers[1][i][1] + GameWorld.layers[1][i][3] / 2 ) {
                    return 1;
                }
                if ( posX + width / 2 < GameWorld.layers[1][i][1] ) {
                    return 3;
                }
                return 2;
            }
            if ( posY > GameWorld.layers[1][i][2] + GameWorld.layers[1][i][4] / 2 ) {
                return 1;
            }
            if ( posY + height / 2 < GameWorld.layers[1][i][2] ) {
                return 3;
            }
            return 2;
        }
        return 0;
    }

    /** Find the first overlapping slot whose type is in the list. */
    public static final int findBlockerFromList(int ownKind, int[] types, int layer, int posX, int posY, int width, int height, boolean includeSpecial) {
        // Returns the first matching slot in index order; with includeSpecial false, kinds in
        // isSpecialKind's base set (10-12, 19-21) are skipped.
        for ( int i = 0; i < GameWorld.layerSize; i++ ) {
            if ( GameWorld.layers[layer][i][0] < 0 || ownKind == GameWorld.layers[layer][i][0] ||
                posX + width <= GameWorld.layers[layer][i][1] ||
                posX >= GameWorld.layers[layer][i][1] + GameWorld.layers[layer][i][3] ||
                posY + height <= GameWorld.layers[layer][i][2] ||
                posY >= GameWorld.layers[layer][i][2] + GameWorld.layers[layer][i][4] ) continue;
           
            for ( int j = 0; j < types.length; j++ ) {
                if ( types[j] == GameWorld.layers[layer][i][0] ) {
                    if ( includeSpecial || 
                        !includeSpecial && !isSpecialKind(types[j], false, false) ) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * The first slot of the layer that holds the kind and overlaps the rectangle.
     */
    public static final int findRectAt(int kind, int layer, int posX, int posY, int width, int height) {
        // Matching the exact kind also skips free rows unless kind is negative; returns -1 when no
        // slot matches.
        for ( int i = 0; i < GameWorld.layerSize; i++ ) {
            if ( GameWorld.layers[layer][i][0] == kind &&
                posX + width > GameWorld.layers[layer][i][1] &&
                posX < GameWorld.layers[layer][i][1] + GameWorld.layers[layer][i][3] &&
                posY + height > GameWorld.layers[layer][i][2] &&
                posY < GameWorld.layers[layer][i][2] + GameWorld.layers[layer][i][4] ) {
                return i;
            }
        }
        return -1;
    }

    /** Find the first used slot other than excludeSlot overlapping the rectangle. */
    public static final int findOverlapping(int excludeSlot, int layer, int posX, int posY, int width, int height) {
        // Edges that only touch do not overlap; chargeMove uses this on layer 1 to stop a dash.
        for ( int i = 0; i < GameWorld.layerSize; i++ ) {
            if ( GameWorld.layers[layer][i][0] >= 0 && i != excludeSlot &&
                posX + width > GameWorld.layers[layer][i][1] &&
                posX < GameWorld.layers[layer][i][1] + GameWorld.layers[layer][i][3] &&
                posY + height > GameWorld.layers[layer][i][2] &&
                posY < GameWorld.layers[layer][i][2] + GameWorld.layers[layer][i][4] ) {
                return i;
            }
        }
        return -1;
    }

    /** Gather overlapping slots of other types; null if none. */
    public static final int[] collectOverlapping(int excludeKind, int layer, int posX, int posY, int width, int height) {
        // Fills a layerSize buffer, then trims it to the count, so the result has no unused
        // entries; null instead of an empty array when nothing overlaps.
        int count = 0;
        int[] result = new int[GameWorld.layerSize];

        for ( int i = 0; i < GameWorld.layerSize; i++ ) {
            if ( GameWorld.layers[layer][i][0] >= 0 && excludeKind != GameWorld.layers[layer][i][0] &&
                posX + width > GameWorld.layers[layer][i][1] &&
                posX < GameWorld.layers[layer][i][1] + GameWorld.layers[layer][i][3] &&
                posY + height > GameWorld.layers[layer][i][2] &&
                posY < GameWorld.layers[layer][i][2] + GameWorld.layers[layer][i][4] ) {
                result[count] = i;
                count++;
            }
        }
        if ( count == 0 ) return null;
       
        int[] result2 = new int[count];
        System.arraycopy(result, 0, result2, 0, count);
        return result2;
    }

    /** Add creature collision boxes to the collision layers in a new slot. */
    public final void registerSelf() {
        // Appends one row to every layer at layerSize, with layer 2 taking rect 6. A layer without
        // a rect gets kind -1, so searches skip it. A second call takes another slot and leaves
        // the old rows in place.
        for ( int layer = 0; layer < GameWorld.layerCount; layer++ ) {
            int result = fetchRect(Creature.box, layer == 2 ? 6 : layer, getState(), 0);
            if ( result > 0 ) {
                GameWorld.layers[layer][GameWorld.layerSize][0] = (short)kind;
                GameWorld.layers[layer][GameWorld.layerSize][1] = (short)Creature.box[0];
                GameWorld.layers[layer][GameWorld.layerSize][2] = (short)Creature.box[1];
                GameWorld.layers[layer][GameWorld.layerSize][3] = (short)Creature.box[2];
                GameWorld.layers[layer][GameWorld.layerSize][4] = (short)Creature.box[3];
            }
            else {
                GameWorld.layers[layer][GameWorld.layerSize][0] = -1;
            }
        }
        slot = GameWorld.layerSize;
        GameWorld.layerSize++;
    }

    /** Update creature collision boxes in the collision layers. */
    public final void updateRects(int slotIdx) {
        // Layer 0 reads the current rect, layer 1 fetches it for the current state, and later
        // layers use rect 6 as in registerSelf. Only geometry is rewritten: a missing rect leaves
        // the old box, and the kind column is untouched.
        for ( int layer = 0; layer < GameWorld.layerCount; layer++ ) {
            int result = 0;
            if ( layer == 0 ) {
                result = readRects(Creature.box, layer);
            }
            else if ( layer == 1 ) {
                result = fetchRect(Creature.box, layer, getState(), 0);
            }
            else {
                result = fetchRect(Creature.box, 6, getState(), 0);
            }

            if ( result > 0 ) {
                GameWorld.layers[layer][slotIdx][1] = (short)Creature.box[0];
                GameWorld.layers[layer][slotIdx][2] = (short)Creature.box[1];
                GameWorld.layers[layer][slotIdx][3] = (short)Creature.box[2];
                GameWorld.layers[layer][slotIdx][4] = (short)Creature.box[3];
            }
        }
    }

    // =========== State Query Methods ===========

    /** Check if creature type is one of 40-42. */
    public static final boolean isHero(int k) {
        return k == 40 || k == 41 || k == 42;
    }

    /** Type 37 hits the area around itself instead of starting an attack. */
    public static final boolean isSpecial(int k) {
        return k == 37;
    }

    /** Check if type is in the enemy kind list (for attack validation). */
    public static final boolean isInList(int k, boolean strictCheck) {
        // Without strictCheck, enemy kinds 19-21, 25 and 26 are not accepted.
        for ( int i = 0; i < GameWorld.enemyKinds.length; i++ ) {
            // Example: k = 20 is rejected unless strictCheck is set, while k = 22 passes whenever
            // it is listed.
            if ( k == GameWorld.enemyKinds[i] && (strictCheck ||
                k < 19 || k > 21 && k != 25 && k != 26) ) {
                return true;
            }
        }
        return false;
    }

    /** Get creature group (1 for types 19-21, else 0). */
    public static final int groupOf(int k) {
        // initStats and fireShot treat group 1 (19-21) differently from all other kinds.
        return k >= 19 && k <= 21 ? 1 : 0;
    }

    /** Types 10-12 and 19-21, plus 22-25 and 26 when the flags ask for them. */
    public static final boolean isSpecialKind(int k, boolean withHeavy, boolean withBoss) {
        // The base set is 10-12 and 19-21; withHeavy adds 22-25 and withBoss adds 26.
        return k >= 10 && k <= 12 || k >= 19 && k <= 21 || withHeavy && k >= 22 && k <= 24 || withHeavy && k == 25 || withBoss && k == 26;
    }

    /** Check if type is one of 22-25. */
    public static final boolean isHeavy(int k) {
        return k == 25 || k == 22 || k == 23 || k == 24;
    }

    /** Check if type is boss (type 26). */
    public static final boolean isBoss(int k) {
        return k == 26;
    }

}
