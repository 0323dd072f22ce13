/*
 * Resolves melee hits and movement collisions for the actors in a side-view fight on a full-screen
 * Nokia canvas. Each check first works out a probe box: the actor's centre-based x and y become a
 * top-left corner, moved one step in the facing direction, or against it while knocked back.
 * applyAttacks scans the actor array for live, in-view actors of another team inside that box. It
 * applies damage, reaction and death animations, hit effects and the combo stage kept in cameraX2.
 * isFreeOfSprites tests the probe box only against other actors; canMoveTo first checks map bounds
 * and tiles, then runs the same actor test. All three reset collisionIndex and tileBlocked on
 * entry, so callers must read them straight after the call they care about.
 */
import com.nokia.mid.ui.FullCanvas;

public class GameCanvas extends FullCanvas implements Runnable {

    /**
     * Read together with stage and battlePhase in applyAttacks to pick the one fight (chapter 0,
     * stage 4, battle phase 2) in which certain deaths set viewColor.
     */
    public int chapter;

    public int stage;

    /**
     * Map dimensions (in tiles)
     */
    public int mapCols, mapRows;

    /**
     * Tile dimensions (in pixels)
     */
    public int tileWidth, tileHeight;

    /**
     * Compared with 2 in applyAttacks; together with chapter 0 and stage 4 this enables the
     * viewColor and dialog step on a death.
     */
    private int battlePhase;

    /**
     * Number of actors (including empty slots)
     */
    private int actorCount;

    /**
     * The player actor
     */
    private Actor player;

    /**
     * Array of actors
     */
    private Actor[] actors;

    private boolean canAct;

    /**
     * Starts the tracked fight at 0 and is written only while still 0: the first type 6 death sets
     * it to 1 and starts dialog (0, 27, 0), the first type 3 death sets it to 2, and later deaths
     * change nothing.
     */
    private int viewColor;

    /**
     * Every check sets this to -1 on entry; only a tile stop in canMoveTo leaves it at i, which is
     * 0 there.
     */
    int collisionIndex;

    /**
     * Set when a blocked tile stopped the last move
     */
    boolean tileBlocked;

    int mode;

    /**
     * Combo stage (0 to 3)
     */
    int cameraX2;

    /**
     * Combo timer
     */
    int comboTimer;

    /**
     * Reset to 0 each time the combo stage in cameraX2 advances.
     */
    int cameraZoom;

    /**
     * Set true whenever the combo stage advances; applyAttacks never sets it back to false.
     */
    boolean isAutoPlaying;


    /**
     * Handles attacks from an actor
     */
    public void applyAttacks(Actor actor) {
        int i = 0;
        collisionIndex = -1;
        tileBlocked = false;
        boolean foundEnemy = false;
        // x and y are the actor's centre, so half the size is taken off to get the top-left
        // corner: x 100 with width 20 gives hitX 90.
        int hitX = actor.x - (actor.width >> 1);
        int hitY = actor.y - (actor.height >> 1);
        // The box is pushed one step toward the facing direction: facing right with stepX 4 turns
        // hitX 90 into 94. A direction outside 0 to 3 leaves the box where the actor stands.
        switch (actor.direction) {
            case 0:   // up
                hitY = hitY - actor.stepY;
                break;
            case 1:   // down
                hitY = hitY + actor.stepY;
                break;
            case 2:   // left
                hitX = hitX - actor.stepX;
                break;
            case 3:   // right
                hitX = hitX + actor.stepX;
                break;
        }
        int onScreen = 1;
        int j;
        for (j = 0; j < actorCount; j++) {
            if (actors[j] != null) {
                // Targets must be active, in view, not type 0 and still alive. A target that
                // reaches the death branch below was therefore brought to zero health during this
                // very call.
                if (actors[j].active == true && isInView(actors[j]) && actors[j].type != 0 && actors[j].health > 0) {
                    int dX = Math.abs(actors[j].x - actor.x) / tileWidth;
                    // Distances are in whole tiles, so tileWidth and tileHeight must be non-zero.
                    // An x gap of 300 with 16-pixel tiles gives 18, which passes the under-20
                    // range test that follows together with the other-team test.
                    int dY = Math.abs(actors[j].y - actor.y) / tileHeight;

                    //So enemies don't attack themselves
                    if (actors[j].team != actor.team && dX < 20 && dY < 20) {
                        // A hit counts if the target overlaps the probe box, or failing that if
                        // the attacker overlaps a box built from the target's own x, y and size.
                        if (actors[j].intersects(hitX, hitY, actor.width, actor.height) == false) {
                            if (actor.intersects(actors[j].x, actors[j].y, actors[j].width, actors[j].height) == false) {
                                foundEnemy = false;
                            } else {
                                foundEnemy = true;
                            }
                        } else {
                            foundEnemy = true;
                        }

                        if (foundEnemy) {
                            // Skill branch: the attacker is type 1, or type 18 with role kind 6 to
                            // 9. The target's action timer and step are reset on any contact, but
                            // skill damage lands only while the player plays a spin or sweep
                            // animation.
                            if (actor.type == 1 || (actor.type == 18 && (actor.role.kind == 6 || actor.role.kind == 7 || actor.role.kind == 8 || actor.role.kind == 9))) {
                                actors[j].actionTimer = 0;

                                actors[j].actionStep = 0;
                                // The listed types are the ones that can be damaged. Skill damage
                                // needs the target to be hittable, not invincible, not already in
                                // a death animation and of role kind 9 or lower.
                                if ((actors[j].type == 3 || actors[j].type == 5 || actors[j].type == 8 || actors[j].type == 9 || actors[j].type == 7 || actors[j].type == 6 || actors[j].type == 12 || actors[j].type == 13 || actors[j].type == 15) && (player.animation == Actor.SPIN_START || player.animation == Actor.SPIN_END || player.animation == Actor.SWEEP_START || player.animation == Actor.SWEEP_END) && actors[j].hittable && !actors[j].invincible && actors[j].animation != Actor.DEATH_FLIPPED && actors[j].animation != Actor.DEATH && actors[j].role.kind <= 9) {
                                    // Skill damage is the flat player.skillDamage, with no defense
                                    // taken off, and this branch does not clear hittable.
                                    actors[j].health = actors[j].health - player.skillDamage;
                                    actors[j].knockback = true;
                                    faceTarget(actors[j]);
                                    if (actors[j].flipped) {
                                        actors[j].setAnimation(Actor.HURT_FLIPPED);
                                    }
                                    if (!actors[j].flipped) {
                                        actors[j].setAnimation(Actor.HURT);
                                    }
                                }
                            }


                            // Normal-hit branch: the attacker is type 1, or type 18 with role kind
                            // 1 or 2. A type 1 attacker can pass both this test and the skill test
                            // above on the same target.
                            if (actor.type == 1 || (actor.type == 18 && (actor.role.kind == 1 || actor.role.kind == 2))) {
                                actors[j].actionTimer = 0;

                                actors[j].actionStep = 0;
                                if ((actors[j].type == 3 || actors[j].type == 5 || actors[j].type == 8 || actors[j].type == 9 || actors[j].type == 7 || actors[j].type == 6 || actors[j].type == 12 || actors[j].type == 13 || actors[j].type == 15) && actors[j].hittable && !actors[j].invincible && actors[j].animation != Actor.DEATH_FLIPPED && actors[j].animation != Actor.DEATH) {
                                    // The wait time of a type 6 target is raised to 500 only while
                                    // it still equals its starting value, so only the first hit
                                    // changes it.
                                    if (actors[j].type == 6 && actors[j].waitTime == actors[j].initialWaitTime) {
                                        actors[j].waitTime = 500;
                                    }
                                    if (player.animation >= Actor.SWEEP_START && player.animation <= Actor.SWEEP_END || player.animation >= Actor.SPIN_START && player.animation <= Actor.SPIN_END || player.animation < Actor.BASIC_START || player.animation <= Actor.BASIC_LIMIT) {
                                    }
                                    // First case: the target is already in a hurt animation and is
                                    // still hittable, with role kind 4 or lower. It is hit again
                                    // without any combo-stage change.
                                    if ((actors[j].animation == Actor.HURT || actors[j].animation == Actor.HURT_FLIPPED) && actors[j].hittable && actors[j].role.kind <= 4) {
                                        // Clears the target mark on every actor so that only the
                                        // one just hit carries mark 1.
                                        for (i = 0; i < actorCount; i++) {
                                            if (actors[i] != null) {
                                                actors[i].targetMark = 0;
                                            }
                                        }
                                        actors[j].wasHit = true;
                                        actors[j].targetMark = 1;
                                        actors[j].hitTimer = 0;
                                        // Type 15 targets get their hit effect 40 pixels above
                                        // their y; all others get it at their position.
                                        if (actors[j].type == 15) {
                                            stopActorAndAddEffect(actors[j].x, actors[j].y - 40, 0, j);
                                        } else {
                                            stopActorAndAddEffect(actors[j].x, actors[j].y, 0, j);
                                        }
                                        // Damage is attack minus defense, floored at 1, and
                                        // doubled when randomRange(0, 5) returns 4. Attack 12
                                        // against defense 9 gives 3, or 6 when doubled; attack 5
                                        // against defense 9 gives 1, or 2.
                                        if (randomRange(0, 5) == 4) {
                                            actors[j].lastDamage = 2 * ((player.attack - actors[j].defense) > 0 ? player.attack - actors[j].defense : 1);
                                            actors[j].health -= actors[j].lastDamage;
                                        } else {
                                            actors[j].lastDamage = player.attack - actors[j].defense > 0 ? player.attack - actors[j].defense : 1;
                                            actors[j].health -= actors[j].lastDamage;
                                        }

                                        //The actor takes the hit
                                        if (actors[j].health > 0) {
                                            // A surviving target is knocked down by a third-combo
                                            // strike and plays the hurt animation for any other
                                            // strike. It is pushed back 5 and turned to face its
                                            // attacker, and its hit count goes up.
                                            if (player.animation == Actor.COMBO3_STRIKE_ALT || player.animation == Actor.COMBO3_STRIKE) {
                                                actors[j].knockback = true;
                                                actors[j].knockbackDistance = 5;
                                                faceTarget(actors[j]);
                                                if (actors[j].flipped) {
                                                    actors[j].setAnimation(Actor.KNOCKDOWN_FLIPPED);
                                                }
                                                if (!actors[j].flipped) {
                                                    actors[j].setAnimation(Actor.KNOCKDOWN);
                                                }
                                                actors[j].hitCount = actors[j].hitCount + 1;
                                            } else {
                                                actors[j].knockback = true;
                                                actors[j].knockbackDistance = 5;
                                                faceTarget(actors[j]);
                                                if (actors[j].flipped) {
                                                    actors[j].setAnimation(Actor.HURT_FLIPPED);
                                                }
                                                if (!actors[j].flipped) {
                                                    actors[j].setAnimation(Actor.HURT);
                                                }
                                                actors[j].hitCount = actors[j].hitCount + 1;
                                            }
                                        }

                                        // Clearing hittable here means the second case below,
                                        // which needs hittable, is skipped for this target in this
                                        // call.
                                        actors[j].hittable = false;
                                    }


                                    // Second case: the target is not yet hurt. This is the only
                                    // place that advances the combo stage and picks a reaction by
                                    // strike type.
                                    if (actors[j].animation != Actor.HURT && actors[j].animation != Actor.HURT_FLIPPED && actors[j].hittable) {
                                        for (i = 0; i < actorCount; i++) {
                                            if (actors[i] != null) {
                                                actors[i].targetMark = 0;
                                            }
                                        }
                                        actors[j].wasHit = true;
                                        actors[j].targetMark = 1;
                                        actors[j].hitTimer = 0;
                                        if (actors[j].flipped) {
                                            // Both flipped and unflipped targets go through the
                                            // same chain. The strikes are tested from the third
                                            // combo down, so one hit advances the combo stage at
                                            // most once.
                                            if (player.animation == Actor.COMBO3_STRIKE || player.animation == Actor.COMBO3_STRIKE_ALT) {
                                                // The stage moves from 2 to 3 only on a third-combo
                                                // strike. On every advance the zoom goes back to 0,
                                                // the timer is set to 20 and auto-play is switched
                                                // on. At any other stage the hit effect still plays.
                                                if (cameraX2 == 2) {
                                                    if (player.animation == Actor.COMBO3_STRIKE || player.animation == Actor.COMBO3_STRIKE_ALT) {
                                                        cameraX2 = 3;
                                                        cameraZoom = 0;
                                                        comboTimer = 20;
                                                        isAutoPlaying = true;
                                                    }
                                                }
                                                if (actors[j].type == 15) {
                                                    stopActorAndAddEffect(actors[j].x, actors[j].y - 40, 0, j);
                                                } else {
                                                    stopActorAndAddEffect(actors[j].x, actors[j].y, 0, j);
                                                }
                                            } else if (player.animation == Actor.COMBO2_STRIKE || player.animation == Actor.COMBO2_STRIKE_ALT || player.animation == Actor.SWEEP_END || player.animation == Actor.SWEEP_START) {
                                                if (cameraX2 == 1) {
                                                    if (player.animation == Actor.COMBO2_STRIKE || player.animation == Actor.COMBO2_STRIKE_ALT) {
                                                        cameraX2 = 2;
                                                        cameraZoom = 0;
                                                        comboTimer = 20;
                                                        isAutoPlaying = true;
                                                    }
                                                }
                                                if (actors[j].type == 15) {
                                                    stopActorAndAddEffect(actors[j].x, actors[j].y - 40, 0, j);
                                                } else {
                                                    stopActorAndAddEffect(actors[j].x, actors[j].y, 0, j);
                                                }
                                            } else if (player.animation >= Actor.BASIC_START || player.animation >= Actor.COMBO1_STRIKE) {
                                                if (cameraX2 == 0) {
                                                    if (player.animation == Actor.COMBO1_STRIKE || player.animation == Actor.COMBO1_STRIKE_ALT) {
                                                        cameraX2 = 1;
                                                        cameraZoom = 0;
                                                        comboTimer = 20;
                                                        isAutoPlaying = true;
                                                    }
                                                }
                                                if (actors[j].type == 15) {
                                                    stopActorAndAddEffect(actors[j].x, actors[j].y - 40, 0, j);
                                                } else {
                                                    stopActorAndAddEffect(actors[j].x, actors[j].y, 0, j);
                                                }
                                            }
                                        } else {
                                            if (player.animation == Actor.COMBO3_STRIKE || player.animation == Actor.COMBO3_STRIKE_ALT) {
                                                if (cameraX2 == 2) {
                                                    if (player.animation == Actor.COMBO3_STRIKE || player.animation == Actor.COMBO3_STRIKE_ALT) {
                                                        cameraX2 = 3;
                                                        cameraZoom = 0;
                                                        comboTimer = 20;
                                                        isAutoPlaying = true;
                                                    }
                                                }
                                                if (actors[j].type == 15) {
                                                    stopActorAndAddEffect(actors[j].x, actors[j].y - 40, 0, j);
                                                } else {
                                                    stopActorAndAddEffect(actors[j].x, actors[j].y, 0, j);
                                                }
                                            } else if (player.animation == Actor.COMBO2_STRIKE || player.animation == Actor.COMBO2_STRIKE_ALT || player.animation == Actor.SWEEP_END || player.animation == Actor.SWEEP_START) {
                                                if (cameraX2 == 1) {
                                                    if (player.animation == Actor.COMBO2_STRIKE || player.animation == Actor.COMBO2_STRIKE_ALT) {
                                                        cameraX2 = 2;
                                                        cameraZoom = 0;
                                                        comboTimer = 20;
                                                        isAutoPlaying = true;
                                                    }
                                                }
                                                if (actors[j].type == 15) {
                                                    stopActorAndAddEffect(actors[j].x, actors[j].y - 40, 0, j);
                                                } else {
                                                    stopActorAndAddEffect(actors[j].x, actors[j].y, 0, j);
                                                }
                                            } else if (player.animation >= Actor.BASIC_START || player.animation >= Actor.COMBO1_STRIKE) {
                                                if (cameraX2 == 0) {
                                                    if (player.animation == Actor.COMBO1_STRIKE || player.animation == Actor.COMBO1_STRIKE_ALT) {
                                                        cameraX2 = 1;
                                                        cameraZoom = 0;
                                                        comboTimer = 20;
                                                        isAutoPlaying = true;
                                                    }
                                                }
                                                if (actors[j].type == 15) {
                                                    stopActorAndAddEffect(actors[j].x, actors[j].y - 40, 0, j);
                                                } else {
                                                    stopActorAndAddEffect(actors[j].x, actors[j].y, 0, j);
                                                }
                                            }
                                        }
                                        // Same damage rule as in the first case: attack minus
                                        // defense, at least 1, doubled when randomRange(0, 5)
                                        // returns 4.
                                        if (randomRange(0, 5) == 4) {
                                            actors[j].lastDamage = 2 * ((player.attack - actors[j].defense) > 0 ? player.attack - actors[j].defense : 1);
                                            actors[j].health -= actors[j].lastDamage;
                                        } else {
                                            actors[j].lastDamage = player.attack - actors[j].defense > 0 ? player.attack - actors[j].defense : 1;
                                            actors[j].health -= actors[j].lastDamage;
                                        }

                                        //The actor takes the hit
                                        if (actors[j].health > 0) {
                                            // The reaction depends on the strike: kick gives high
                                            // hurt, the basic to first-combo range gives low hurt,
                                            // second combo or sweep gives plain hurt, and third
                                            // combo gives knockdown. These are separate ifs, so if
                                            // more than one matches, the last one sets the
                                            // animation and hitCount rises once for each.
                                            if (player.animation == Actor.KICK || player.animation == Actor.KICK_ALT) {
                                                actors[j].knockback = true;
                                                actors[j].knockbackDistance = 5;
                                                faceTarget(actors[j]);
                                                if (actors[j].flipped) {
                                                    actors[j].setAnimation(Actor.HURT_HIGH_FLIPPED);
                                                }
                                                if (!actors[j].flipped) {
                                                    actors[j].setAnimation(Actor.HURT_HIGH);
                                                }
                                                actors[j].hitCount = actors[j].hitCount + 1;
                                            }
                                            if (player.animation >= Actor.BASIC_START && player.animation <= Actor.COMBO1_STRIKE) {
                                                actors[j].knockback = true;
                                                actors[j].knockbackDistance = 5;
                                                faceTarget(actors[j]);
                                                if (actors[j].flipped) {
                                                    actors[j].setAnimation(Actor.HURT_LOW_FLIPPED);
                                                }
                                                if (!actors[j].flipped) {
                                                    actors[j].setAnimation(Actor.HURT_LOW);
                                                }
                                                actors[j].hitCount = actors[j].hitCount + 1;
                                            }
                                            if (player.animation == Actor.COMBO2_STRIKE_ALT || player.animation == Actor.COMBO2_STRIKE || player.animation == Actor.SWEEP_END || player.animation == Actor.SWEEP_START) {
                                                actors[j].knockback = true;
                                                actors[j].knockbackDistance = 5;
                                                faceTarget(actors[j]);
                                                if (actors[j].flipped) {
                                                    actors[j].setAnimation(Actor.HURT_FLIPPED);
                                                }
                                                if (!actors[j].flipped) {
                                                    actors[j].setAnimation(Actor.HURT);
                                                }
                                                actors[j].hitCount = actors[j].hitCount + 1;
                                            }
                                            if (player.animation == Actor.COMBO3_STRIKE_ALT || player.animation == Actor.COMBO3_STRIKE) {
                                                actors[j].knockback = true;
                                                actors[j].knockbackDistance = 5;
                                                faceTarget(actors[j]);
                                                if (actors[j].flipped) {
                                                    actors[j].setAnimation(Actor.KNOCKDOWN_FLIPPED);
                                                }
                                                if (!actors[j].flipped) {
                                                    actors[j].setAnimation(Actor.KNOCKDOWN);
                                                }
                                                actors[j].hitCount = actors[j].hitCount + 1;
                                            }
                                        }

                                        actors[j].hittable = false;
                                    }
                                    // Any target that got through the hittable, not-invincible,
                                    // not-dying filter loses hittable, even if neither case above
                                    // applied to it.
                                    actors[j].hittable = false;
                                }
                                // Death handling runs only inside the normal-hit branch; a kill
                                // made only by the skill branch does not pass through here.
                                if ((actors[j].type == 3 || actors[j].type == 5 || actors[j].type == 8 || actors[j].type == 9 || actors[j].type == 7 || actors[j].type == 6 || actors[j].type == 12 || actors[j].type == 13 || actors[j].type == 15) && actors[j].health <= 0) {
                                    // The fight-specific step: only the first type 6 or type 3
                                    // death while viewColor is still 0 changes it. A type 6 death
                                    // also opens dialog (0, 27, 0).
                                    if (chapter == 0 && this.battlePhase == 2 && this.stage == 4) {
                                        if (actors[j].type == 6 && this.viewColor == 0) {
                                            this.viewColor = 1;
                                            startDialog(0, 27, 0);
                                        }
                                        if (actors[j].type == 3 && this.viewColor == 0) {
                                            this.viewColor = 2;
                                        }
                                    }
                                    // A target that was not in a hurt animation gets a death
                                    // animation, no knockback distance and a reset hit count.
                                    // Targets from the second case end up here, because their
                                    // reaction block is skipped once health drops to zero or
                                    // below.
                                    if (actors[j].animation != Actor.HURT && actors[j].animation != Actor.HURT_FLIPPED) {
                                        actors[j].knockback = true;
                                        actors[j].knockbackDistance = 0;
                                        if (actors[j].flipped) {
                                            actors[j].setAnimation(Actor.DEATH_FLIPPED);
                                        }
                                        if (!actors[j].flipped) {
                                            actors[j].setAnimation(Actor.DEATH);
                                        }
                                        actors[j].hitCount = 0;
                                    } else {
                                        // A target already in a hurt animation, as in the first
                                        // case, dies only to a third-combo strike. Any other
                                        // strike replays the hurt animation with knockback 5, so
                                        // health stays at zero or below without a death animation
                                        // here.
                                        if (player.animation == Actor.COMBO3_STRIKE_ALT || player.animation == Actor.COMBO3_STRIKE) {
                                            actors[j].knockback = true;
                                            actors[j].knockbackDistance = 0;
                                            if (actors[j].flipped) {
                                                actors[j].setAnimation(Actor.DEATH_FLIPPED);
                                            }
                                            if (!actors[j].flipped) {
                                                actors[j].setAnimation(Actor.DEATH);
                                            }
                                            actors[j].hitCount = 0;
                                        } else {
                                            actors[j].knockback = true;
                                            actors[j].knockbackDistance = 5;
                                            faceTarget(actors[j]);
                                            if (actors[j].flipped) {
                                                actors[j].setAnimation(Actor.HURT_FLIPPED);
                                            }
                                            if (!actors[j].flipped) {
                                                actors[j].setAnimation(Actor.HURT);
                                            }
                                            actors[j].hitCount = actors[j].hitCount + 1;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns whether the actor's next position is free of other actors
     */
    public boolean isFreeOfSprites(Actor actor) {
        // Both outputs are reset and never set afterwards, so after this call collisionIndex is
        // always -1 and tileBlocked always false.
        collisionIndex = -1;
        tileBlocked = false;
        int i = 0;
        // This starts true and a single false makes the method return at once, so no result
        // carries over from one actor to the next.
        boolean foundCollision = true;
        // Same centre-to-corner step as in applyAttacks: x 100 with width 20 gives 90.
        int hitX = actor.x - (actor.width >> 1);
        int hitY = actor.y - (actor.height >> 1);
        int hitWidth = actor.width;
        int hitHeight = actor.height;
        // While knocked back the box moves against the facing direction. An actor facing right
        // with stepX 4 tests hitX 86 instead of 94, because knockback pushes it backwards.
        switch (actor.direction) {
            case 0:   // up
                if (actor.knockback == true) {
                    hitY = hitY + actor.stepY;
                } else {
                    hitY = hitY - actor.stepY;
                }
                break;
            case 1:   // down
                if (actor.knockback == true) {
                    hitY = hitY - actor.stepY;
                } else {
                    hitY = hitY + actor.stepY;
                }
                break;
            case 2:   // left
                if (actor.knockback == true) {
                    hitX = hitX + actor.stepX;
                } else {
                    hitX = hitX - actor.stepX;
                }
                break;
            case 3:   // right
                if (actor.knockback == true) {
                    hitX = hitX - actor.stepX;
                } else {
                    hitX = hitX + actor.stepX;
                }
                break;
        }
        for (int j = 0; j < actorCount; j++) {
            if (actors[j] != null) {
                // Type 0 and type 1 actors are never obstacles. A moving actor of type 17 or 27
                // fails this test for every j, so the method returns true for it without testing
                // any actor.
                if (actors[j].type != 0 && actor.type != 17 && actor.type != 27 && actors[j].active == true && actors[j].type != 1 && isInView(actors[j])) {
                    // Tile distances again, with a 200-tile range, so tile sizes must be non-zero.
                    int dX = Math.abs(actors[j].x - actor.x) / tileWidth;
                    int dY = Math.abs(actors[j].y - actor.y) / tileHeight;

                    //Ignore actors of the same side
                    if (actors[j].team != actor.team && dX < 200 && dY < 200) {
                        // Nine points of the probe box are tried against the other actor: four
                        // corners, the centre and four edge midpoints. The first point inside it
                        // blocks the move.
                        if (actors[j].contains(hitX, hitY) == true) {
                            foundCollision = false;
                        } else if (actors[j].contains(hitX + hitWidth, hitY) == true) {
                            foundCollision = false;
                        } else if (actors[j].contains(hitX, hitY + hitHeight) == true) {
                            foundCollision = false;
                        } else if (actors[j].contains(hitX + hitWidth, hitY + hitHeight) == true) {
                            foundCollision = false;
                        } else if (actors[j].contains(hitX + (hitWidth >> 1), hitY + (hitHeight >> 1)) == true) {
                            foundCollision = false;
                        } else if (actors[j].contains(hitX + (hitWidth >> 1), hitY) == true) {
                            foundCollision = false;
                        } else if (actors[j].contains(hitX + (hitWidth >> 1), hitY + hitHeight) == true) {
                            foundCollision = false;
                        } else if (actors[j].contains(hitX, hitY + (hitHeight >> 1)) == true) {
                            foundCollision = false;
                        } else if (actors[j].contains(hitX + hitWidth, hitY + (hitHeight >> 1)) == true) {
                            foundCollision = false;
                        }
                        if (!foundCollision) {
                            if (actors[j].type == 20) {
                            }
                            // The first blocking actor ends the scan; actors later in the array
                            // are not checked.
                            return false;
                        }
                    }
                }
            }
        }
        // True when no opposing actor in range covers any of the nine points, and also when
        // nothing was checked at all.
        return true;
    }

    /**
     * Checks if the actor can move where they're going: map bounds, tiles and other actors
     */
    public boolean canMoveTo(Actor actor) {
        // Reset on entry; a tile stop sets tileBlocked true and collisionIndex to i, while an edge
        // or actor stop leaves them at false and -1.
        collisionIndex = -1;
        tileBlocked = false;
        int i = 0;
        boolean foundCollision = true;
        // Top-left corner of the box from the centre-based position, then moved by one step
        // exactly as in isFreeOfSprites, including the reversal under knockback.
        int hitX = actor.x - (actor.width >> 1);
        int hitY = actor.y - (actor.height >> 1);
        int hitWidth = actor.width;
        int hitHeight = actor.height;
        switch (actor.direction) {
            case 0:   // up
                if (actor.knockback == true) {
                    hitY = hitY + actor.stepY;
                } else {
                    hitY = hitY - actor.stepY;
                }
                break;
            case 1:   // down
                if (actor.knockback == true) {
                    hitY = hitY - actor.stepY;
                } else {
                    hitY = hitY + actor.stepY;
                }
                break;
            case 2:   // left
                if (actor.knockback == true) {
                    hitX = hitX + actor.stepX;
                } else {
                    hitX = hitX - actor.stepX;
                }
                break;
            case 3:   // right
                if (actor.knockback == true) {
                    hitX = hitX - actor.stepX;
                } else {
                    hitX = hitX + actor.stepX;
                }
                break;
        }
        // The box has to lie fully inside the map, with the far edge strictly below the map size.
        // With 20 columns of 16 pixels the limit is 320, so hitX 300 with width 20 is refused.
        // Doing this first also keeps the tile indexes below in range for isTileOpen.
        if (hitX < 0 || hitY < 0 || hitX + hitWidth >= mapCols * tileWidth || hitY + hitHeight >= mapRows * tileHeight) {
            // Actors of type 17 or 27 that would leave the map are switched off as well as
            // refused.
            if (actor.type == 17 || actor.type == 27) {
                actor.active = false;
            }
            return false;
        }
        // Types 17 and 27 skip both the tile tests and the actor tests, so for them only the map
        // bounds matter.
        if (actor.type != 17 && actor.type != 27) {
            //Edge midpoints
            collisionIndex = i;
            // Nine tile samples are tested in order: edge midpoints, then corners, then centre.
            // Each pixel point is divided by the tile size to get a tile, and the first closed
            // tile stops the move.
            if (!isTileOpen((hitX + (hitWidth >> 1)) / tileWidth, hitY / tileHeight)) {
                tileBlocked = true;
                return false;
            }
            collisionIndex = i;
            if (!isTileOpen((hitX + (hitWidth >> 1)) / tileWidth, (hitY + hitHeight) / tileHeight)) {
                tileBlocked = true;
                return false;
            }
            collisionIndex = i;
            if (!isTileOpen(hitX / tileWidth, (hitY + (hitHeight >> 1)) / tileHeight)) {
                tileBlocked = true;
                return false;
            }
            collisionIndex = i;
            if (!isTileOpen((hitX + hitWidth) / tileWidth, (hitY + (hitHeight >> 1)) / tileHeight)) {
                tileBlocked = true;
                return false;
            }
            //Corners
            collisionIndex = i;
            // The corners catch diagonal overlaps that the midpoint samples can miss when the box
            // spans more than one tile.
            if (!isTileOpen(hitX / tileWidth, hitY / tileHeight)) {
                tileBlocked = true;
                return false;
            }

            collisionIndex = i;
            if (!isTileOpen((hitX + hitWidth) / tileWidth, hitY / tileHeight)) {
                tileBlocked = true;
                return false;
            }
            collisionIndex = i;
            if (!isTileOpen((hitX + hitWidth) / tileWidth, (hitY + hitHeight) / tileHeight)) {
                tileBlocked = true;
                return false;
            }

            collisionIndex = i;
            if (!isTileOpen(hitX / tileWidth, (hitY + hitHeight) / tileHeight)) {
                tileBlocked = true;
                return false;
            }
            //Centre
            collisionIndex = i;
            // The centre tile is tested last; it blocks on its own only if every edge and corner
            // sample was open.
            if (!isTileOpen((hitX + (hitWidth >> 1)) / tileWidth, (hitY + (hitHeight >> 1)) / tileHeight)) {
                tileBlocked = true;
                return false;
            }

        }
        // Runs only after bounds and tiles pass. It is the same nine-point test against opposing
        // actors as in isFreeOfSprites, so an actor stop leaves tileBlocked false.
        for (int j = 0; j < actorCount; j++) {
            if (actors[j] != null) {
                if (actors[j].type != 0 && actor.type != 17 && actor.type != 27 && actors[j].active == true && actors[j].type != 1 && isInView(actors[j])) {
                    int dX = Math.abs(actors[j].x - actor.x) / tileWidth;
                    int dY = Math.abs(actors[j].y - actor.y) / tileHeight;

                    //Ignore actors of the same side
                    if (actors[j].team != actor.team && dX < 200 && dY < 200) {
                        if (actors[j].contains(hitX, hitY) == true) {
                            foundCollision = false;
                        } else if (actors[j].contains(hitX + hitWidth, hitY) == true) {
                            foundCollision = false;
                        } else if (actors[j].contains(hitX, hitY + hitHeight) == true) {
                            foundCollision = false;
                        } else if (actors[j].contains(hitX + hitWidth, hitY + hitHeight) == true) {
                            foundCollision = false;
                        } else if (actors[j].contains(hitX + (hitWidth >> 1), hitY + (hitHeight >> 1)) == true) {
                            foundCollision = false;
                        } else if (actors[j].contains(hitX + (hitWidth >> 1), hitY) == true) {
                            foundCollision = false;
                        } else if (actors[j].contains(hitX + (hitWidth >> 1), hitY + hitHeight) == true) {
                            foundCollision = false;
                        } else if (actors[j].contains(hitX, hitY + (hitHeight >> 1)) == true) {
                            foundCollision = false;
                        } else if (actors[j].contains(hitX + hitWidth, hitY + (hitHeight >> 1)) == true) {
                            foundCollision = false;
                        }
                        if (!foundCollision) {
                            if (actors[j].type == 20) {
                            }
                            // Stops at the first opposing actor that covers a sample point.
                            return false;
                        }
                    }
                }
            }
        }
        // True only when the map bounds, all nine tile samples and every opposing actor in range
        // allow the move.
        return true;
    }

}
