/*
 * Drives the player in a side-scrolling fighting game on a Nokia full-screen canvas. Each frame,
 * updatePlayer clamps the player's power, health and stamina and counts down the screen shake. It
 * then reads the static key flags and takes exactly one action: a special, a walk, a combo attack
 * or a return to standing. Finally it steps attack animations forward and drops their hit boxes
 * through addHitBox. The helpers below compare actor positions with the player and check the
 * scroll edges. The player, scroll and shake fields are shared state that every step reads and
 * writes, so the order of steps within a frame matters.
 */
import com.nokia.mid.ui.FullCanvas;
import java.io.InputStream;
import javax.microedition.lcdui.Image;

/**
 * Extends the Nokia FullCanvas so drawing can use the whole display, and implements Runnable so a
 * thread can run the frame loop.
 */
public class GameCanvas extends FullCanvas implements Runnable {

    public  static final int     MAX_TRIES         = 3;
    public  static final int     KEY_CLEAR_CODE    = -21;
    public  static final int     ITEM_55           = 55;
    public  static final int     ITEM_35           = 35;

    public  int                  menuIndex;
    private Image                backImage;
    private int                  loadStep;
    public  int                  level;
    public  int                  score;
    public  boolean              gameOver;
    public  int                  mapCols;
    public  int                  tileWidth;
    Image[]                      extraImages;

    private static final byte    DEFAULT_SPEED = 3;
    private static final byte    ROW_GAP       = 12;
    private static final byte    PANEL_LEFT    = 15;
    private static final byte    LINE_HEIGHT   = 16;
    private static final byte    SIZE_HUGE     = 22;

    private int                  attackCooldown;
    private int                  specialTimer;
    private int                  specialFrame;

    // ── Key state ─────────────────────────────────────────────────────────────
    private static boolean       fireHeld;
    private static boolean       backPressed;
    private static boolean       keyUp;
    private static boolean       downPressed;
    private static boolean       keyLeft;
    private static boolean       keyRight;
    private static boolean       bonusPressed;
    private static boolean       fivePressed;
    private static boolean       actionHeld;

    // ── Game actors and sprites ───────────────────────────────────────────────
    private int                  actorCount;
    private Actor                player;
    private Actor[]              actors;
    private Sprite[]             sprites;
    private Effect[]             effects;
    private boolean              hasPendingShot;
    private Sprite               activeEffect;

    /**
     * Per-frame counters and timers that the frame update reads and writes.
     */
    private int                  attackFrames;
    private int                  deathTimer;
    private int                  animFrame;
    private int                  frameCounter;
    private int                  attackPower;
    private int                  cursorY;
    private int                  splashTimer;
    private int                  counter;

    // ── Dialog system ─────────────────────────────────────────────────────────
    private boolean              paused;
    private String[]             dialogLines;
    private int                  dialogIndex;
    boolean                      inputLocked;
    private int                  introTimer;
    private byte                 dialogState;
    private byte                 dialogPrevState;

    int                          playerDirection;
    private boolean              comboQueued;
    /**
     * Zero means no special is running; the special branch of updatePlayer sets it to 1, and
     * updateSpecial runs every frame while it stays above zero.
     */
    private int                  specialPhase;
    private int                  eventTimer;
    int                          stepCounter;

    // ── Screen shake ──────────────────────────────────────────────────────────
    int                          shakePower;
    int                          shakeTime;
    int                          shakeOffset;
    boolean                      flashOn;

    // ── Scrolling ─────────────────────────────────────────────────────────────
    public  int                  scrollX;
    public  int                  scrollY;

    boolean                      autoPlay;
    int                          blinkState;  // 0=normal, 3=blink frame
    private InputStream          dataStream;
    boolean                      isHintActive;
    private String[]             labelTexts;

    /**
     * Per-frame player update: clamps stats, handles input for special
     * attacks, movement and combos, and spawns attack hit boxes.
     */
    private void updatePlayer() {
        // Keeps power between 0 and 100 before any test reads it. For example, 120 becomes 100 and
        // -5 becomes 0, so the 50-point special check below always sees a value in range.
        if (player.power > 100) {
            player.power = 100;
        }
        if (player.power < 0) {
            player.power = 0;
        }
        // updateSpecial runs before input is handled, so a special already running advances even
        // on frames where another branch below is taken.
        if (specialPhase > 0) {
            updateSpecial();
        }
        if (shakePower > 0) {
            // Example: with shakeTime at 12 and shakePower positive, the values run 11, 10, 9, 8,
            // so the flash turns off on the fourth frame and the rest of the shake is reset four
            // frames later.
            shakeTime--;
        }
        if (shakeTime <= 0) {
            shakeOffset = 0;
            shakePower = 0;
            shakeTime = 0;
        }
        if (shakeTime == 8) {
            flashOn = false;
        }
        // A pending hit is only cleared once a strike animation has reached frame 1; in every
        // other animation the flag stays set.
        if (player.hitPending) {
            if (player.animation == Actor.STRIKE_RIGHT && player.animator.frame == 1) {
                player.hitPending = false;
            }
            if (player.animation == Actor.STRIKE_LEFT && player.animator.frame == 1) {
                player.hitPending = false;
            }
        }
        // Health and stamina are clamped here, before movement and attacks, so the rest of the
        // frame sees in-range values. Stamina that hits zero or goes below is pinned at exactly 0.
        if (player.health > player.maxHealth) {
            player.health = player.maxHealth;
        }
        if (player.stamina > player.maxStamina) {
            player.stamina = player.maxStamina;
        }
        if (player.stamina <= 0) {
            player.stamina = 0;
        }
        // Copied before any branch below can change player.direction, so playerDirection holds the
        // direction from the start of this frame.
        playerDirection = player.direction;
        // The branches form one if-else chain, so at most one input acts per frame: special first,
        // then up, down, left, right, the attack key, and standing last. Unlike the other
        // branches, the special does not test health. It needs 50 power, no special running and
        // specialUsed at 0, and it is refused while the player is hurt.
        if (!inputLocked && (actionHeld || fivePressed) && player.power >= 50 && specialPhase == 0 && player.specialUsed == 0
                && player.animation != Actor.HURT_RIGHT && player.animation != Actor.HURT_LEFT) {
            // Special attack costs half of the power bar
            startAttack();
            resetAnimation();
            // specialUsed stays 1 until the idle branch sees the animation finish, which stops a
            // held key from starting a second special straight away.
            player.specialUsed = 1;
            player.power -= 50;
            // The special animation and its sprite are only started if no other attack is already
            // running; the power cost and specialPhase are applied either way.
            if (!player.attacking) {
                player.attackPending = true;
                player.attacking = true;
                if (player.facingRight) {
                    player.setAnimation(Actor.SPECIAL_RIGHT);
                    spawnSprite(32, player.x, player.y, Actor.STAND_RIGHT, 5);
                } else {
                    player.setAnimation(Actor.SPECIAL_LEFT);
                    spawnSprite(32, player.x, player.y, Actor.STAND_LEFT, 5);
                }
            }
            specialFrame = 0;
            specialPhase = 1;
            // specialFrame restarts at zero. The ATTACK3 branch below uses its parity to choose
            // blink frames.
            specialTimer = 30;
        } else if (player.health > 0 && !inputLocked && keyUp && !player.attacking
                && player.animation != Actor.HURT_RIGHT && player.animation != Actor.HURT_LEFT) {
            // Codes 0 to 3 mean up, down, left and right, both here and in movePlayer. Moving up
            // or down keeps the current facing and only picks the matching walk animation.
            player.setMoveDirection((byte) 0);
            resetAnimation();
            if (player.facingRight) {
                player.setAnimation(Actor.WALK_RIGHT);
            } else {
                player.setAnimation(Actor.WALK_LEFT);
            }
            // canPlace is tested before every move, so the player only moves when the test passes,
            // and otherwise just plays the walk animation on the spot.
            if (canPlace(player)) {
                movePlayer(0);
            }
        } else if (player.health > 0 && !inputLocked && downPressed && !player.attacking
                && player.animation != Actor.HURT_RIGHT && player.animation != Actor.HURT_LEFT) {
            player.setMoveDirection((byte) 1);
            resetAnimation();
            if (player.facingRight) {
                player.setAnimation(Actor.WALK_RIGHT);
            } else {
                player.setAnimation(Actor.WALK_LEFT);
            }
            if (canPlace(player)) {
                movePlayer(1);
            }
        } else if (player.health > 0 && !inputLocked && keyLeft && !player.attacking
                && player.animation != Actor.HURT_RIGHT && player.animation != Actor.HURT_LEFT) {
            resetAnimation();
            // facingRight is set before the animation test, so the test that follows always picks
            // WALK_LEFT here and WALK_RIGHT in the right-hand branch.
            player.facingRight = false;
            player.setMoveDirection((byte) 2);
            if (player.facingRight) {
                player.setAnimation(Actor.WALK_RIGHT);
            } else {
                player.setAnimation(Actor.WALK_LEFT);
            }
            if (canPlace(player)) {
                movePlayer(2);
            }
        } else if (player.health > 0 && !inputLocked && keyRight && !player.attacking
                && player.animation != Actor.HURT_RIGHT && player.animation != Actor.HURT_LEFT) {
            resetAnimation();
            player.facingRight = true;
            player.setMoveDirection((byte) 3);
            if (player.facingRight) {
                player.setAnimation(Actor.WALK_RIGHT);
            } else {
                player.setAnimation(Actor.WALK_LEFT);
            }
            if (canPlace(player)) {
                movePlayer(3);
            }
        } else if (player.health > 0 && !inputLocked && backPressed
                && player.animation != Actor.HURT_RIGHT && player.animation != Actor.HURT_LEFT) {
            // The attack branch is not gated on player.attacking, which is how repeated presses
            // can chain a combo while an attack is still playing.
            startAttack();
            // Each active actor is passed to targetActor before the attack starts. The animation
            // is only chosen afterwards, and only if player.attackBlocked is false at that point.
            for (int i = 0; i < actorCount; i++) {
                if (actors[i] != null && actors[i].active) {
                    targetActor(actors[i]);
                }
            }
            if (!player.attackBlocked) {
                // Combo chain: attack 2 leads to attack 3, attack 1 to attack 2
                if (player.animation >= Actor.ATTACK2_RIGHT && player.animation <= Actor.ATTACK2_LEFT && player.animator.frame >= 0) {
                    player.attackPending = true;
                    player.attacking = true;
                    if (player.facingRight) {
                        player.setAnimation(Actor.ATTACK3_RIGHT);
                    } else {
                        player.setAnimation(Actor.ATTACK3_LEFT);
                    }
                }
                if (player.animation >= Actor.ATTACK1_RIGHT && player.animation <= Actor.ATTACK1_LEFT && player.animator.frame >= 0) {
                    player.attackPending = true;
                    player.attacking = true;
                    if (player.facingRight) {
                        player.setAnimation(Actor.ATTACK2_RIGHT);
                    } else {
                        player.setAnimation(Actor.ATTACK2_LEFT);
                    }
                }
                // A fresh attack 1 only starts when no attack is running. An attack-3 press that
                // matched neither combo test leaves the animation unchanged.
                if (!player.attacking) {
                    player.attackPending = true;
                    player.attacking = true;
                    if (player.facingRight) {
                        player.setAnimation(Actor.ATTACK1_RIGHT);
                    } else {
                        player.setAnimation(Actor.ATTACK1_LEFT);
                    }
                }
            }
        } else if (specialPhase <= 0) {
            if (player.animator.finished && player.specialUsed == 1) {
                player.specialUsed = 0;
            }
            if (player.health > 0) {
                // The ranges run from each *_RIGHT constant to its *_LEFT constant. This covers
                // attacks 1 to 4, the special, strike and sweep, but not the dash.
                if ((player.animation >= Actor.ATTACK1_RIGHT && player.animation <= Actor.ATTACK4_LEFT
                        || player.animation >= Actor.SPECIAL_RIGHT && player.animation <= Actor.SPECIAL_LEFT
                        || player.animation >= Actor.STRIKE_RIGHT && player.animation <= Actor.STRIKE_LEFT
                        || player.animation >= Actor.SWEEP_RIGHT && player.animation <= Actor.SWEEP_LEFT) && player.animator.finished) {
                    comboQueued = false;
                    player.specialUsed = 0;
                    player.attacking = false;
                    resetAnimation();
                }
                if (player.animation != Actor.KNOCKDOWN_RIGHT && player.animation != Actor.KNOCKDOWN_LEFT
                        && player.animation != Actor.HURT_RIGHT && player.animation != Actor.HURT_LEFT && !player.attacking) {
                    resetAnimation();
                    if (player.facingRight) {
                        player.setAnimation(Actor.STAND_RIGHT);
                    } else {
                        player.setAnimation(Actor.STAND_LEFT);
                    }
                }
            }
        }
        // Hurt knockback moves the player away from the facing side, at speed 10 for frames 0 and
        // 1 and at speed 5 after that. Clearing attacking here means being hit cancels any attack
        // in progress.
        if (player.animation == Actor.HURT_RIGHT || player.animation == Actor.HURT_LEFT) {
            // Knock back against the facing direction
            if (player.animator.frame < 2) {
                player.speed = 10;
                if (player.facingRight) {
                    // Facing right uses direction 2, which is left, so the push always goes
                    // backwards.
                    player.direction = 2;
                    if (canPlace(player)) {
                        movePlayer(2);
                    }
                } else {
                    player.direction = 3;
                    if (canPlace(player)) {
                        movePlayer(3);
                    }
                }
            } else {
                player.speed = 5;
            }
            player.attacking = false;
            if (player.animator.finished) {
                resetAnimation();
                if (player.facingRight) {
                    player.setAnimation(Actor.STAND_RIGHT);
                } else {
                    player.setAnimation(Actor.STAND_LEFT);
                }
            }
        }
        // Unlike hurt, knockdown pushes the player back on every frame of the animation at the
        // current speed, and then returns to standing once the animation is finished.
        if (player.animation == Actor.KNOCKDOWN_RIGHT || player.animation == Actor.KNOCKDOWN_LEFT) {
            if (player.facingRight) {
                player.direction = 2;
                if (canPlace(player)) {
                    movePlayer(2);
                }
            } else {
                player.direction = 3;
                if (canPlace(player)) {
                    movePlayer(3);
                }
            }
            player.attacking = false;
            if (player.animator.finished) {
                resetAnimation();
                if (player.facingRight) {
                    player.setAnimation(Actor.STAND_RIGHT);
                } else {
                    player.setAnimation(Actor.STAND_LEFT);
                }
            }
        }
        // Attack animations step the player forward and spawn their hit box
        if (player.animation != Actor.ATTACK1_RIGHT && player.animation != Actor.ATTACK1_LEFT) {
            if (player.animation != Actor.ATTACK2_RIGHT && player.animation != Actor.ATTACK2_LEFT) {
                if (player.animation != Actor.ATTACK3_RIGHT && player.animation != Actor.ATTACK3_LEFT) {
                    if (player.animation != Actor.ATTACK4_RIGHT && player.animation != Actor.ATTACK4_LEFT) {
                        if (player.animation != Actor.SPECIAL_RIGHT && player.animation != Actor.SPECIAL_LEFT) {
                            if (player.animation != Actor.DASH_RIGHT && player.animation != Actor.DASH_LEFT) {
                                if (player.animation != Actor.SWEEP_RIGHT && player.animation != Actor.SWEEP_LEFT) {
                                    player.speed = 5;
                                } else {
                                    // Sweep steps the player forward on frame 1 and drops its hit
                                    // box on frame 2. Unlike the other cases, it ignores
                                    // isBlocked.
                                    if (player.facingRight) {
                                        player.direction = 3;
                                    } else {
                                        player.direction = 2;
                                    }
                                    if (!canPlace(player)) {
                                        player.speed = 0;
                                    }
                                    if (player.animator.frame == 1 && canPlace(player)) {
                                        if (player.facingRight) {
                                            movePlayer(3);
                                        } else {
                                            movePlayer(2);
                                        }
                                    }
                                    if (player.animator.frame == 2 && player.attackPending) {
                                        int i = 70;
                                        int i1 = 20;
                                        // The offset array is picked by facing: index 0, which is
                                        // +44, when facing right, and index 1, which is -44, when
                                        // facing left. For example, with player.x at 100 the box
                                        // is placed at 144 or 56.
                                        int[] is = {44, -44};
                                        int i2 = player.facingRight ? 0 : 1;
                                        addHitBox(1, player.x + is[i2], player.y, i, i1);
                                        // attackPending is cleared after the first box, so each
                                        // attack press adds at most one hit box even when a frame
                                        // lasts several updates.
                                        player.attackPending = false;
                                    }
                                }
                            } else {
                                player.speed = 4;
                                if (player.facingRight) {
                                    player.direction = 3;
                                } else {
                                    player.direction = 2;
                                }
                                // isBlocked returns false near a scrolled map edge, and the speed
                                // is then zeroed so the dash step does not carry the player past
                                // that edge.
                                if (!isBlocked(player)) {
                                    player.speed = 0;
                                }
                                if (!canPlace(player)) {
                                    player.speed = 0;
                                }
                                if (player.animator.frame == 1 && canPlace(player)) {
                                    if (player.facingRight) {
                                        movePlayer(3);
                                    } else {
                                        movePlayer(2);
                                    }
                                }
                                if (player.animator.frame == 1 && player.attackPending) {
                                    int i = 80;
                                    int i1 = 16;
                                    int[] is = {40, -40};
                                    int i2 = player.facingRight ? 0 : 1;
                                    addHitBox(1, player.x + is[i2], player.y, i, i1);
                                    player.attackPending = false;
                                }
                            }
                        } else if (player.animator.frame == 1 && player.attackPending) {
                            int i = 240;
                            int i1 = 320;
                            int[] is = {24, -24};
                            int i2 = player.facingRight ? 0 : 1;
                            addHitBox(1, player.x + is[i2], player.y, i, i1);
                            player.attackPending = false;
                        }
                    } else if (player.animator.frame == 1 && player.attackPending) {
                        int i = 48;
                        int i1 = 16;
                        int[] is = {24, -24};
                        int i2 = player.facingRight ? 0 : 1;
                        addHitBox(1, player.x + is[i2], player.y, i, i1);
                        player.attackPending = false;
                    }
                } else {
                    // specialPhase is also cleared here, once the attack 3 animation is finished.
                    if (specialPhase > 0 && player.animator.finished) {
                        specialPhase = 0;
                    }
                    // blinkState is 3 only on frames 3 to 5 of attack 3, and then only while
                    // specialFrame is even; it is 0 on every other frame. For example,
                    // specialFrame 4 on frame 3 gives blinkState 3, while specialFrame 5 gives 0.
                    if (player.animator.frame != 3 && player.animator.frame != 4 && player.animator.frame != 5) {
                        blinkState = 0;
                    } else if (specialFrame % 2 == 0) {
                        blinkState = 3;
                    } else {
                        blinkState = 0;
                    }
                    player.speed = 4;
                    if (player.facingRight) {
                        player.direction = 3;
                    } else {
                        player.direction = 2;
                    }
                    if (!isBlocked(player)) {
                        player.speed = 0;
                    }
                    if (!canPlace(player)) {
                        player.speed = 0;
                    }
                    // Attack 3 steps forward on frames 1 to 3, not just on frame 1, and adds its
                    // 96 by 16 box at offset ±16 on frame 3.
                    if ((player.animator.frame == 1 || player.animator.frame == 2 || player.animator.frame == 3) && canPlace(player)) {
                        if (player.facingRight) {
                            movePlayer(3);
                        } else {
                            movePlayer(2);
                        }
                    }
                    if (player.animator.frame == 3 && player.attackPending) {
                        int i = 96;
                        int i1 = 16;
                        int[] is = {16, -16};
                        int i2 = player.facingRight ? 0 : 1;
                        addHitBox(1, player.x + is[i2], player.y, i, i1);
                        player.attackPending = false;
                        // Attacks 1, 2 and 3 also clear attacking when their box is added, so the
                        // attack key can start or chain the next attack straight away.
                        player.attacking = false;
                    }
                }
            } else {
                player.speed = 4;
                if (player.facingRight) {
                    player.direction = 3;
                } else {
                    player.direction = 2;
                }
                if (!isBlocked(player)) {
                    player.speed = 0;
                }
                if (!canPlace(player)) {
                    player.speed = 0;
                }
                if (player.animator.frame == 1 && canPlace(player)) {
                    if (player.facingRight) {
                        movePlayer(3);
                    } else {
                        movePlayer(2);
                    }
                }
                // Attack 2 adds a box with the values 64 and 16 at offset ±32 on frame 1, the same
                // frame as its forward step.
                if (player.animator.frame == 1 && player.attackPending) {
                    int i = 64;
                    int i1 = 16;
                    int[] is = {32, -32};
                    int i2 = player.facingRight ? 0 : 1;
                    addHitBox(1, player.x + is[i2], player.y, i, i1);
                    player.attackPending = false;
                    player.attacking = false;
                }
            }
        } else {
            // Attack 1: speed 4, one forward step and a box with the values 72 and 16 at offset
            // ±36, all on frame 1.
            player.speed = 4;
            if (player.facingRight) {
                player.direction = 3;
            } else {
                player.direction = 2;
            }
            if (!isBlocked(player)) {
                player.speed = 0;
            }
            if (!canPlace(player)) {
                player.speed = 0;
            }
            if (player.animator.frame == 1 && canPlace(player)) {
                if (player.facingRight) {
                    movePlayer(3);
                } else {
                    movePlayer(2);
                }
            }
            if (player.animator.frame == 1 && player.attackPending) {
                int i = 72;
                int i1 = 16;
                int[] is = {36, -36};
                int i2 = player.facingRight ? 0 : 1;
                addHitBox(1, player.x + is[i2], player.y, i, i1);
                player.attackPending = false;
                player.attacking = false;
            }
        }
    }

    /**
     * Returns {@code false} when the view is scrolled to a map edge and the
     * player is close to that edge.
     */
    public boolean isBlocked(Actor ld) {
        // Returns false in two cases. The first is when scrollX is 0 and player.screenX is below
        // 20. The second is when scrollX equals 176 minus mapCols * tileWidth and the map's pixel
        // width is less than player.x + 50. For example, with 30 columns of 16 pixels the width is
        // 480, so the second case needs scrollX at -304 and player.x above 430. The test reads
        // only the player's fields.
        if (scrollX == 0 && player.screenX < 20 || scrollX == 176 - mapCols * tileWidth && mapCols * tileWidth < player.x + 50) {
            return false;
        }
        return true;
    }

    /** Squared pixel distance between the actor and the player (avoids a sqrt call). */
    public int distanceSquared(Actor ld) {
        // Example: an actor at (10, 0) and the player at (4, 8) give 6 * 6 + 8 * 8 = 100. The
        // result is computed in int, so it is only meaningful while the squared sum fits in an
        // int.
        return (ld.x - player.x) * (ld.x - player.x) + (ld.y - player.y) * (ld.y - player.y);
    }

    /** Squared horizontal-only distance between the actor and the player. */
    public int xDistanceSquared(Actor ld) {
        return (ld.x - player.x) * (ld.x - player.x);
    }

    /** Squared vertical-only distance between the actor and the player. */
    public int yDistanceSquared(Actor ld) {
        return (ld.y - player.y) * (ld.y - player.y);
    }

    /**
     * Turns {@code ld} to face opposite to the player's facing direction.
     */
    public void faceTarget(Actor ld) {
        // Nothing changes unless isFreeOfSprites passes. The two tests cannot both fire, because
        // the first does not change player.facingRight. Direction 3 always pairs with facingRight
        // true and direction 2 with false, matching the movement codes.
        if (isFreeOfSprites(ld)) {
            if (!player.facingRight) {
                ld.direction   = 3;
                ld.facingRight = true;
            }

            if (player.facingRight) {
                ld.direction   = 2;
                ld.facingRight = false;
            }
        }
    }

    /**
     * Spawns an effect of type {@code i} at the actor's position.
     */
    public void updateEnemy(Actor ld, int i) {
        if (ld.x / 16 >= 24) {
            // The effect is placed at the actor's current x and y, with the fixed trailing
            // arguments 1 and 10.
            addEffect(i, ld.x, ld.y, 1, 10);
        } else {
            addEffect(i, ld.x, ld.y, 1, 10);
        }
    }
}
