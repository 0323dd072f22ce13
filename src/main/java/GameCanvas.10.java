/*
 * Drives enemy actors on a full-screen canvas each tick. updateActor runs a two-state machine for
 * each enemy: it measures the enemy's distance to the shared player actor and chooses whether to
 * approach, stand, attack or hold back. When an attack animation reaches its hit frame it knocks
 * the player back and applies damage, and when the enemy's health runs out it scores the kill and
 * may drop something. State 0 holds all the combat logic; a walking enemy that isFreeOfSprites
 * reports as blocked moves to state 1, where updateIdle walks it in a fixed cycle until canMoveTo
 * fails and sends it back to state 0. The player, chapter, attackFrames, frameCounter2 and camera
 * fields are shared by every enemy updated in the same tick, so one enemy's hit sets
 * player.attacking and blocks other hits until some enemy clears it. placeSprite converts a hit
 * actor's world position into screen coordinates using scrollX and cameraY.
 */
import com.nokia.mid.ui.FullCanvas;

/**
 * Draws on Nokia's FullCanvas, which covers the whole display; the enemy logic below reads and
 * writes the player and camera fields that every updated actor shares.
 */
public class GameCanvas extends FullCanvas implements Runnable {

   /**
    * Selects how type 5 enemies behave: chapters 0, 2 and 3 give them the rush and special attack,
    * chapter 1 gives them only the plain attack, and only chapter 3 makes their special spawn type
    * 27 actors.
    */
   public int chapter;
   /**
    * Set to 53 once per special of a type 5 enemy, when its animation id is 0 and the player is
    * not already hit; the enemy's stepFlag stops it being set again on every tick.
    */
   private int cooldown;
   /**
    * Only its parity is read here: during the flashing animation ids 8 to 12, even values set
    * baseOffset to 3 and odd values set it to 0, so the offset alternates as the counter changes.
    */
   private int frameCounter2;
   /**
    * The single player actor that every enemy measures against, damages and repositions; its
    * attacking flag also acts as a lock, so no other hit lands until some enemy's startAction
    * branch clears it.
    */
   private Actor player;
   private boolean paused;
   /**
    * Raised by one for each enemy whose death is processed, whatever score that enemy gives.
    */
   private int comboCount;
   /**
    * Enemy hits on the player are applied only while this is zero or negative.
    */
   private int attackFrames;
   /**
    * Lowered by one per kill and never taken below zero here.
    */
   private int dialogIndex;
   int blockFrames;
   int cameraZoom;
   /**
    * Together with cameraY, added to world coordinates in placeSprite to get screen positions.
    */
   public int scrollX;
   public int cameraY;
   /**
    * Set to 3 or 0 by the flashing logic. It is shared by all enemies, so the last enemy that
    * reaches one of those branches in a tick decides its value.
    */
   int baseOffset;

   /**
    * Advances one enemy by one tick. Only still-active actors of the nine listed types are
    * touched; state 0 runs combat and state 1 hands over to updateIdle. Within state 0 the enemy's
    * attacking flag splits the work: true means the enemy is reacting to a hit it took, false
    * means it decides its own movement and attacks.
    */
   public void updateActor(Actor e) {
      // Both distances are computed once per call and reused in every branch, so they describe the
      // positions at the start of the tick even if later calls change them.
      int distSq    = distanceSquared(e);
      int yDistSq   = yDistanceSquared(e);
      if ((e.type == 3 || e.type == 5 || e.type == 6
         || e.type == 7 || e.type == 8 || e.type == 9
         || e.type == 12 || e.type == 13 || e.type == 15) && e.active) {
         switch (e.state) {
            case 0:
               // attacking on an enemy marks it as being hit. It counts down its hit timer, is
               // pushed back according to the pose the hit gave it, and is resolved once the hit
               // animation finishes.
               if (e.attacking) {
                  if (e.hitTimer > 0) {
                     --e.hitTimer;
                  }
                  // In the first two frames of a flinch the enemy calls strike, but only if
                  // canMoveTo allows the move.
                  if ((e.pose == Actor.POSE_FLINCH_A || e.pose == Actor.POSE_FLINCH_B)
                     && e.anim.frame < 2 && canMoveTo(e)) {
                     e.strike();
                  }
                  // A player power strike throws a knocked-back enemy harder: velocity 10 on
                  // frames 0 and 1, then back to the normal 3.
                  if ((player.pose == Actor.POSE_POWER_STRIKE_A
                     || player.pose == Actor.POSE_POWER_STRIKE_B
                     || player.pose == Actor.POSE_POWER_STRIKE_C
                     || player.pose == Actor.POSE_POWER_STRIKE_D)
                     && (e.pose == Actor.POSE_KNOCKBACK_A
                     || e.pose == Actor.POSE_KNOCKBACK_B)) {
                     if (e.anim.frame < 2) {
                        e.velocity = 10;
                        if (canMoveTo(e)) {
                           e.strike();
                        }
                     } else {
                        e.velocity = 3;
                     }
                  }
                  // Launch poses use the strongest push, 16, again only during the first two
                  // frames.
                  if (e.pose == Actor.POSE_LAUNCHED_A || e.pose == Actor.POSE_LAUNCHED_B
                     || e.pose == Actor.POSE_LAUNCHED_C || e.pose == Actor.POSE_LAUNCHED_D) {
                     if (e.anim.frame < 2) {
                        e.velocity = 16;
                        if (canMoveTo(e)) {
                           e.strike();
                        }
                     } else {
                        e.velocity = 3;
                     }
                  }
                  // When the hit animation's hold is over, the enemy either dies or recovers.
                  // Velocity is reset to 3 first, so neither path keeps the knock-back speed.
                  if (e.anim.holdFinished) {
                     e.velocity = 3;
                     if (e.health <= 0) {
                        // The roll picks a drop. The eight values 5, 10, 15, 20, 25, 30, 35 and 40
                        // call updateEnemy with 11, the eight values 4, 8, 18, 22, 27, 37, 41 and
                        // 45 call it with 10, and any other value drops nothing. For example, a
                        // roll of 22 takes the second list and a roll of 50 matches neither.
                        int dropRoll = randomRange(0, 80);
                        // active is cleared before the drop and the scoring, so the outer
                        // type-and-active check skips this actor on every later tick and the kill
                        // is counted once.
                        e.active = false;
                        if (((dropRoll == 15 || dropRoll == 5) || dropRoll == 10 || dropRoll == 20
                           || dropRoll == 25 || dropRoll == 30 || dropRoll == 35 || dropRoll == 40)) {
                           updateEnemy(e, 11);
                        } else if (dropRoll == 18 || dropRoll == 8 || dropRoll == 4 || dropRoll == 37
                           || dropRoll == 45 || dropRoll == 41 || dropRoll == 22 || dropRoll == 27) {
                           updateEnemy(e, 10);
                        }
                        // score for the defeated enemy depends on its type
                        if (e.type == 12) {
                           player.score += 30;
                           ++comboCount;
                           if (dialogIndex > 0) {
                              --dialogIndex;
                           }
                        } else if (e.type == 15) {
                           player.score += 30;
                           ++comboCount;
                           if (dialogIndex > 0) {
                              --dialogIndex;
                           }
                        } else if (e.type == 13) {
                           player.score += 20;
                           ++comboCount;
                           if (dialogIndex > 0) {
                              --dialogIndex;
                           }
                        } else if (e.type == 8) {
                           player.score += 30;
                           ++comboCount;
                           if (dialogIndex > 0) {
                              --dialogIndex;
                           }
                        } else if (e.type == 9) {
                           player.score += 20;
                           ++comboCount;
                           if (dialogIndex > 0) {
                              --dialogIndex;
                           }
                        } else if (e.type == 3) {
                           player.score += 30;
                           ++comboCount;
                           if (dialogIndex > 0) {
                              --dialogIndex;
                           }
                        } else if (e.type == 6) {
                           player.score += 20;
                           ++comboCount;
                           if (dialogIndex > 0) {
                              --dialogIndex;
                           }
                        } else if (e.type == 5) {
                           player.score += 200;
                           ++comboCount;
                           if (dialogIndex > 0) {
                              --dialogIndex;
                           }
                        } else if (e.type == 7) {
                           player.score += 200;
                           ++comboCount;
                           if (dialogIndex > 0) {
                              --dialogIndex;
                           }
                        }
                     } else {
                        // A surviving enemy gets a new roll, stops reacting and starts a 20-tick
                        // hold; the roll then decides its next animIndex and whether it attacks
                        // when close.
                        e.roll = randomRange(0, 25);
                        e.attacking = false;
                        e.holding = true;
                        e.holdTimer = 20;
                        e.startAction();
                     }
                  }
               } else if (!e.attacking) {
                  // New decisions are made only when the enemy is neither holding nor charging a
                  // special.
                  if (!e.holding && e.charging == 0) {
                     // Ranges are squared before the compare, so with range 40 and minRange 10, an
                     // enemy whose distSq lies strictly between 100 and 1600 walks toward the
                     // player.
                     if (distSq < e.range * e.range &&
                        distSq > e.minRange * e.minRange) {
                        // actionPhase 0 means no attack is in progress. While it is 1 the approach
                        // is skipped and the phase is reset, so the next tick can approach again.
                        if (e.actionPhase == 0) {
                           e.triggered = false;
                           e.holding = false;
                           if (!e.holding) {
                              e.lockOn(player);
                           }
                           // Dash poses are left alone, so a dash already under way is not turned
                           // into a walk.
                           if (e.pose != Actor.POSE_DASH_A
                              && e.pose != Actor.POSE_DASH_B) {
                              if (canMoveTo(e)) {
                                 e.updatePose();
                              }
                              if (e.facingLeft) {
                                 e.setPose(Actor.POSE_WALK_LEFT);
                              } else {
                                 e.setPose(Actor.POSE_WALK_RIGHT);
                              }
                           }
                        }
                        if (e.actionPhase == 1) {
                           e.actionPhase = 0;
                        }
                     } else if (distSq <= e.minRange * e.minRange) {
                        if (e.roll < 15) {
                           // Attacks start only when yDistSq is at most 64 and the enemy is not
                           // dashing.
                           if (yDistSq <= 64 && e.pose != Actor.POSE_DASH_A
                              && e.pose != Actor.POSE_DASH_B) {
                              // Type 6 alternates by stepCount parity: even counts use the first
                              // attack pose and odd counts the second. stepCount rises when an
                              // attack lands or ends, so back-to-back attacks alternate. A range
                              // of 0 is replaced with 500.
                              if (e.type == 6 && e.actionPhase == 0) {
                                 if (e.stepCount % 2 == 0) {
                                    if (e.facingLeft) {
                                       e.setPose(Actor.POSE_ATTACK_LEFT);
                                    } else {
                                       e.setPose(Actor.POSE_ATTACK_RIGHT);
                                    }
                                    if (e.range == 0) {
                                       e.range = 500;
                                    }
                                    e.actionPhase = 1;
                                 } else {
                                    if (e.facingLeft) {
                                       e.setPose(Actor.POSE_ATTACK2_LEFT);
                                    } else {
                                       e.setPose(Actor.POSE_ATTACK2_RIGHT);
                                    }
                                    if (e.range == 0) {
                                       e.range = 500;
                                    }
                                    e.actionPhase = 1;
                                 }
                              }
                              // In chapters 0, 2 and 3, a type 5 enemy whose chargeStep was set to
                              // 1 during a hold switches to rushing. A rushing enemy takes the
                              // special pose and sets charging, which blocks new decisions until
                              // the special resolves.
                              if (e.type == 5 && (chapter == 2
                                 || chapter == 3 || chapter == 0)) {
                                 if (e.actionPhase == 0) {
                                    if (e.chargeStep == 1) {
                                       e.rushing = true;
                                       e.stepFlag = 0;
                                       e.chargeStep = 0;
                                    }
                                    if (!e.rushing) {
                                       if (e.facingLeft) {
                                          e.setPose(Actor.POSE_ATTACK_LEFT);
                                       } else {
                                          e.setPose(Actor.POSE_ATTACK_RIGHT);
                                       }
                                       e.actionPhase = 1;
                                    } else {
                                       if (e.facingLeft) {
                                          e.setPose(Actor.POSE_SPECIAL_LEFT);
                                       } else {
                                          e.setPose(Actor.POSE_SPECIAL_RIGHT);
                                       }
                                       e.charging = 1;
                                       e.actionPhase = 1;
                                    }
                                 }
                              } else if (e.actionPhase == 0) {
                                 if (e.facingLeft) {
                                    e.setPose(Actor.POSE_ATTACK_LEFT);
                                 } else {
                                    e.setPose(Actor.POSE_ATTACK_RIGHT);
                                 }
                                 e.actionPhase = 1;
                              }
                           }
                           // Attack lunges: type 6 moves at velocity 5 on frame 2, type 15 at 4 on
                           // frame 4, and a type 5 special in chapter 2 at 16 on frame 4; on every
                           // other frame velocity falls back to 3.
                           if ((e.pose == Actor.POSE_ATTACK_LEFT
                              || e.pose == Actor.POSE_ATTACK_RIGHT)
                              && e.type == 6) {
                              if (e.anim.frame == 2) {
                                 e.velocity = 5;
                                 if (canMoveTo(e)) {
                                    e.finishAction();
                                 }
                              } else {
                                 e.velocity = 3;
                              }
                           }
                           if ((e.pose == Actor.POSE_ATTACK_LEFT
                              || e.pose == Actor.POSE_ATTACK_RIGHT) && e.type == 15) {
                              if (e.anim.frame == 4) {
                                 e.velocity = 4;
                                 if (canMoveTo(e)) {
                                    e.finishAction();
                                 }
                              } else {
                                 e.velocity = 3;
                              }
                           }
                           if ((e.pose == Actor.POSE_SPECIAL_LEFT
                              || e.pose == Actor.POSE_SPECIAL_RIGHT)
                              && e.type == 5 && chapter == 2) {
                              if (e.anim.frame == 4) {
                                 e.velocity = 16;
                                 if (canMoveTo(e)) {
                                    e.finishAction();
                                 }
                              } else {
                                 e.velocity = 3;
                              }
                           }
                           // The hit frame of a normal attack is matched by type, and for type 5
                           // also by chapter, against the current animation id. The hit needs a
                           // matching frame, a player not already reacting and an attack in
                           // progress. The enemy then hurts the player unless attackFrames is
                           // above zero, and actionPhase is reset so the hit lands only once.
                           if (e.pose != Actor.POSE_SPECIAL_LEFT
                              && e.pose != Actor.POSE_SPECIAL_RIGHT) {
                              if (((e.type == 15 && e.anim.animId == 4)
                                 || (e.type == 3 && e.anim.animId == 1)
                                 || (chapter == 0 && e.type == 5 && e.anim.animId == 1)
                                 || (chapter == 3 && e.type == 5 && e.anim.animId == 1)
                                 || (chapter == 1 && e.type == 5 && e.anim.animId == 6)
                                 || (chapter == 2 && e.type == 5 && e.anim.animId == 5
                                 && (e.pose != Actor.POSE_SPECIAL_LEFT
                                 || e.pose != Actor.POSE_SPECIAL_RIGHT))
                                 || (e.type == 7 && e.anim.animId == 5)
                                 || (e.type == 6 && e.anim.animId == 4)
                                 || (e.type == 8 && e.anim.animId == 3)
                                 || (e.type == 12 && e.anim.animId == 2)
                                 || (e.type == 13 && e.anim.animId == 2))
                                 && !player.attacking && e.actionPhase == 1) {
                                 if (e.type == 6) {
                                    ++e.stepCount;
                                 }
                                 if (e.type == 6 && e.range == e.attackRangeValue) {
                                    e.range = 500;
                                 }
                                 if (attackFrames <= 0) {
                                    // Trace: an enemy at x 50 with the player at x 80 sets
                                    // facingLeft false, while an equal or greater enemy x sets it
                                    // true; the hurt pose and the hit effect follow that side.
                                    if (e.x < player.x) {
                                       player.facingLeft = false;
                                    }
                                    if (e.x >= player.x) {
                                       player.facingLeft = true;
                                    }
                                    if (player.facingLeft) {
                                       player.setPose(Actor.POSE_HURT_LEFT);
                                       onEvent(32, player.x, player.y,
                                          Actor.HIT_EFFECT_LEFT, 2);
                                    } else {
                                       player.setPose(Actor.POSE_HURT_RIGHT);
                                       onEvent(32, player.x, player.y,
                                          Actor.HIT_EFFECT_RIGHT, 2);
                                    }
                                    addEffectAt(player.x, player.y
                                       - 0, 0);
                                    // Marks the player as hit, which fails every other enemy's hit
                                    // check until some enemy's startAction branch clears the flag.
                                    player.attacking = true;
                                    placeSprite(player);
                                    // Damage is attackRating minus defense, with a minimum of 1.
                                    // An attack of 12 against defense 5 deals 7, while an attack
                                    // of 4 or 5 against defense 5 deals 1, so every landed hit
                                    // costs health.
                                    player.damageDealt = e.attackRating
                                       - player.defense > 0
                                       ? e.attackRating
                                       - player.defense : 1;
                                    player.health -= player.damageDealt;
                                 }
                                 if (e.actionPhase == 1) {
                                    e.actionPhase = 0;
                                 }
                              }
                           } else {
                              // While the special pose plays, a type 5 enemy on animation id 0
                              // sets cooldown once; stepFlag blocks repeats until a new rush
                              // resets it to 0.
                              if (e.type == 5 && e.anim.animId == 0 && !player.attacking
                                 && e.stepFlag == 0) {
                                 cooldown = 53;
                                 e.stepFlag = 1;
                              }
                              addEffectAt(player.x, player.y - 0, 0);
                           }
                           // End-of-attack frames: when a non-dashing, non-special enemy reaches
                           // its type's final animation id, its attack phase is cleared. If it is
                           // not already triggered or holding, it also starts a 20-tick hold with
                           // a new roll, and these checks keep that hold from restarting while the
                           // id stays the same.
                           if (e.pose != Actor.POSE_DASH_A
                              && e.pose != Actor.POSE_DASH_B) {
                              if (e.pose != Actor.POSE_SPECIAL_LEFT
                                 && e.pose != Actor.POSE_SPECIAL_RIGHT) {
                                 if ((e.type == 15 && e.anim.animId == 15)
                                    || (e.type == 3 && e.anim.animId == 2)
                                    || (e.type == 6 && e.anim.animId == 4)
                                    || (e.type == 8 && e.anim.animId == 3)
                                    || (e.type == 9 && e.anim.animId == 1)
                                    || (chapter == 0 && e.type == 5 && e.anim.animId == 6)
                                    || (chapter == 3 && e.type == 5 && e.anim.animId == 4)
                                    || (chapter == 1 && e.type == 5 && e.anim.animId == 6)
                                    || (chapter == 2 && e.type == 5 && e.anim.animId == 5
                                    && (e.pose != Actor.POSE_SPECIAL_LEFT
                                    || e.pose != Actor.POSE_SPECIAL_RIGHT))
                                    || (e.type == 7 && e.anim.animId == 5)
                                    || (e.type == 12 && e.anim.animId == 2)
                                    || (e.type == 13 && e.anim.animId == 2 && e.actionPhase == 1)) {
                                    if (e.type == 6) {
                                       ++e.stepCount;
                                    }
                                    if (e.actionPhase == 1) {
                                       e.actionPhase = 0;
                                    }
                                    if (!e.triggered && !e.holding) {
                                       e.triggered = true;
                                       e.holding = true;
                                       e.holdTimer = 20;
                                       player.attacking = false;
                                       e.startAction();
                                       e.roll = randomRange(0, 25);
                                    }
                                 }
                              } else {
                                 // During a type 5 special, animation ids 8 to 12 flash baseOffset
                                 // between 3 and 0 on alternate frameCounter2 values.
                                 if ((e.type == 5 && (e.anim.animId == 8
                                    || e.anim.animId == 9
                                    || e.anim.animId == 10
                                    || e.anim.animId == 11
                                    || e.anim.animId == 12))) {
                                    if (frameCounter2 % 2 == 0) {
                                       baseOffset = 3;
                                    } else {
                                       baseOffset = 0;
                                    }
                                 } else {
                                    baseOffset = 0;
                                 }
                                 // The special lands on animation id 8 in chapters 0 and 3 and on
                                 // id 13 in chapter 2. The player is knocked down only if not
                                 // already hit, attackFrames is not positive and yDistSq is at
                                 // most 64. Charging, rushing and the attack phase are cleared
                                 // either way, so the special always ends here.
                                 if (e.type == 5 && ((chapter == 0
                                    && e.anim.animId == 8)
                                    || (chapter == 2 && e.anim.animId == 13)
                                    || (chapter == 3
                                    && e.anim.animId == 8))
                                    && e.actionPhase == 1) {
                                    if (!player.attacking && attackFrames <= 0
                                       && yDistSq <= 64) {
                                       if (e.x < player.x) {
                                          player.facingLeft = false;
                                       }
                                       if (e.x >= player.x) {
                                          player.facingLeft = true;
                                       }
                                       if (player.facingLeft) {
                                          player.setPose(Actor.POSE_KNOCKDOWN_LEFT);
                                          onEvent(32, player.x, player.y,
                                             Actor.HIT_EFFECT_LEFT, 4);
                                       } else {
                                          player.setPose(Actor.POSE_KNOCKDOWN_RIGHT);
                                          onEvent(32, player.x, player.y,
                                             Actor.HIT_EFFECT_RIGHT, 4);
                                       }
                                       addEffectAt(player.x, player.y
                                          - 0, 0);
                                       player.attacking = true;
                                       placeSprite(player);
                                       player.damageDealt = e.attackRating
                                          - player.defense > 0
                                          ? e.attackRating
                                          - player.defense : 1;
                                       player.health -= player.damageDealt;
                                    }
                                    e.charging = 0;
                                    e.rushing = false;
                                    if (e.actionPhase == 1) {
                                       e.actionPhase = 0;
                                    }
                                    if (!e.triggered && !e.holding) {
                                       e.triggered = true;
                                       e.holding = true;
                                       e.holdTimer = 20;
                                       player.attacking = false;
                                       e.startAction();
                                       e.roll = randomRange(0, 25);
                                    }
                                 }
                              }
                           }
                           // An enemy within minRange but with yDistSq above 64 and no attack
                           // running chases the player instead and walks in its facing direction.
                           if (yDistSq > 64 && e.actionPhase == 0) {
                              e.triggered = false;
                              e.holding = false;
                              if (!e.holding) {
                                 e.chase(player);
                              }
                              if (canMoveTo(e)) {
                                 e.updatePose();
                              }
                              if (e.facingLeft) {
                                 e.setPose(Actor.POSE_WALK_LEFT);
                              } else {
                                 e.setPose(Actor.POSE_WALK_RIGHT);
                              }
                           }
                        } else if (e.actionPhase == 0) {
                           e.triggered = true;
                           e.holding = true;
                           e.holdTimer = 20;
                           player.attacking = false;
                           e.startAction();
                           e.roll = randomRange(0, 25);
                        }
                     } else if (e.facingLeft) {
                        e.setPose(Actor.POSE_STAND_LEFT);
                     } else {
                        e.setPose(Actor.POSE_STAND_RIGHT);
                     }

                     // Type 9 fires a type 17 actor on frame 1 of its attack, 24 units to one side
                     // with speed 8 or -8; the pose decides the side and the sign.
                     if (e.type == 9) {
                        if (e.pose == Actor.POSE_ATTACK_LEFT
                           && e.anim.frame == 1) {
                           spawnTypedActor(17, e.x + 24, e.y, 8, 0, 0);
                        }
                        if (e.pose == Actor.POSE_ATTACK_RIGHT
                           && e.anim.frame == 1) {
                           spawnTypedActor(17, e.x - 24, e.y, -8, 0, 1);
                        }
                     }

                     // In chapter 3, a type 5 special spawns a type 27 actor the same way on frame
                     // 1.
                     if (e.type == 5 && chapter == 3) {
                        if (e.pose == Actor.POSE_SPECIAL_LEFT
                           && e.anim.frame == 1) {
                           spawnTypedActor(27, e.x + 24, e.y, 8, 0, 0);
                        }
                        if (e.pose == Actor.POSE_SPECIAL_RIGHT
                           && e.anim.frame == 1) {
                           spawnTypedActor(27, e.x - 24, e.y, -8, 0, 1);
                        }
                     }

                     // Dash handling: a type 5 whose dash reaches animation id 5 or 6 gets 32 stun
                     // and 16 recover frames, goes back to walking and enters a hold. A type 7
                     // flashes on ids 8 to 12, lunges at velocity -10 on frame 4 and ends its rush
                     // on id 13.
                     if (e.pose == Actor.POSE_DASH_A
                        || e.pose == Actor.POSE_DASH_B) {
                        if (e.type == 5
                           && (e.anim.animId == 6
                           || e.anim.animId == 5)) {
                           e.stunFrames = 32;
                           e.recoverFrames = 16;
                           if (e.facingLeft) {
                              e.setPose(Actor.POSE_WALK_LEFT);
                           } else {
                              e.setPose(Actor.POSE_WALK_RIGHT);
                           }
                           e.rushing = false;
                           if (e.actionPhase == 1) {
                              e.actionPhase = 0;
                           }
                           if (!e.triggered && !e.holding) {
                              e.triggered = true;
                              e.holding = true;
                              e.holdTimer = 20;
                              player.attacking = false;
                              e.startAction();
                              e.roll = randomRange(0, 25);
                           }
                        }
                        if (e.type == 7
                           && (e.anim.animId == 8
                           || e.anim.animId == 9
                           || e.anim.animId == 10
                           || e.anim.animId == 11
                           || e.anim.animId == 12)) {
                           if (frameCounter2 % 2 == 0) {
                              baseOffset = 3;
                           } else {
                              baseOffset = 0;
                           }
                        } else {
                           baseOffset = 0;
                        }
                        if (e.type == 7
                           && e.anim.frame == 4) {
                           e.velocity = -10;
                           if (canMoveTo(e)) {
                              e.strike();
                           }
                        } else {
                           e.velocity = 3;
                        }
                        if (e.type == 7
                           && e.anim.animId == 13) {
                           e.rushing = false;
                           e.velocity = 3;
                           if (!e.triggered
                              && !e.holding) {
                              e.triggered = true;
                              e.holding = true;
                              e.holdTimer = 20;
                              player.attacking = false;
                              e.startAction();
                              e.roll = randomRange(0, 25);
                           }
                        }
                     }
                  }
                  // While holding, the roll maps to animIndex in bands of five: 0 to 4 give 0, 5
                  // to 9 give 1, 10 to 14 give 2 and 15 to 19 give 3, so a roll of 17 gives 3. A
                  // roll of 20 or more leaves animIndex alone. Instead it arms a rush for type 5
                  // in chapters 0, 2 and 3 by setting chargeStep to 1, and clears any rush for
                  // other enemies.
                  if (e.holding) {
                     e.triggered = false;
                     if (e.roll < 5) {
                        e.animIndex = 0;
                     }
                     if (e.roll >= 5 && e.roll < 10) {
                        e.animIndex = 1;
                     }
                     if (e.roll >= 10 && e.roll < 15) {
                        e.animIndex = 2;
                     }
                     if (e.roll >= 15 && e.roll < 20) {
                        e.animIndex = 3;
                     }
                     if (e.roll >= 20) {
                        if (e.type == 5 && (chapter == 2
                           || chapter == 3 || chapter == 0)) {
                           if (e.chargeStep == 0) {
                              e.chargeStep = 1;
                           }
                        } else {
                           e.chargeStep = 0;
                           e.rushing = false;
                        }
                     }
                     if (canMoveTo(e)) {
                        e.updatePose();
                     }
                     // Counting down from 20, the hold ends on the twenty-first decrement, when
                     // the timer reaches -1; meanwhile the enemy keeps walking in its facing
                     // direction.
                     --e.holdTimer;
                     if (e.holdTimer < 0) {
                        e.holding = false;
                     }
                     if (e.facingLeft) {
                        e.setPose(Actor.POSE_WALK_LEFT);
                     } else {
                        e.setPose(Actor.POSE_WALK_RIGHT);
                     }
                  }
               }

               // Covers the charging case for the chapter 3 spawn, since the decision block above
               // runs only while charging is 0.
               if (e.type == 5
                  && chapter == 3
                  && e.charging == 1) {
                  if (e.pose == Actor.POSE_SPECIAL_LEFT
                     && e.anim.frame == 1) {
                     spawnTypedActor(27, e.x + 24, e.y, 8, 0, 0);
                  }
                  if (e.pose == Actor.POSE_SPECIAL_RIGHT
                     && e.anim.frame == 1) {
                     spawnTypedActor(27, e.x - 24, e.y, -8, 0, 1);
                  }
               }
               // Resolves a special while charging, matching the in-range handling above. The
               // decision block is skipped whenever charging is 1, so this is the path that deals
               // the special's damage and resets charging, rushing and the attack phase.
               if ((e.pose == Actor.POSE_SPECIAL_LEFT
                  || e.pose == Actor.POSE_SPECIAL_RIGHT)
                  && e.charging == 1) {
                  if ((e.type == 5 && (e.anim.animId == 8
                     || e.anim.animId == 9
                     || e.anim.animId == 10
                     || e.anim.animId == 11
                     || e.anim.animId == 12))) {
                     if (frameCounter2 % 2 == 0) {
                        baseOffset = 3;
                     } else {
                        baseOffset = 0;
                     }
                  } else {
                     baseOffset = 0;
                  }
                  if (e.type == 5
                     && ((chapter == 0
                     && e.anim.animId == 8)
                     || (chapter == 2
                     && e.anim.animId == 13)
                     || (chapter == 3
                     && e.anim.animId == 8)) && e.actionPhase == 1) {
                     if (!player.attacking
                        && attackFrames <= 0
                        && yDistSq <= 64) {
                        if (e.x < player.x) {
                           player.facingLeft = false;
                        }
                        if (e.x >= player.x) {
                           player.facingLeft = true;
                        }
                        if (player.facingLeft) {
                           player.setPose(Actor.POSE_KNOCKDOWN_LEFT);
                           onEvent(32, player.x, player.y,
                              Actor.HIT_EFFECT_LEFT, 4);
                        } else {
                           player.setPose(Actor.POSE_KNOCKDOWN_RIGHT);
                           onEvent(32, player.x, player.y,
                              Actor.HIT_EFFECT_RIGHT, 4);
                        }
                        player.attacking = true;
                        placeSprite(player);
                        player.damageDealt = e.attackRating
                           - player.defense > 0
                           ? e.attackRating
                           - player.defense : 1;
                        player.health -= player.damageDealt;
                     }

                     e.charging = 0;
                     e.rushing = false;
                     if (e.actionPhase == 1) {
                        e.actionPhase = 0;
                     }
                     if (!e.triggered && !e.holding) {
                        e.triggered = true;
                        e.holding = true;
                        e.holdTimer = 20;
                        player.attacking = false;
                        e.startAction();
                        e.roll = randomRange(0, 25);
                     }
                  }
               }

               // A walking enemy of these types that isFreeOfSprites reports as blocked moves to
               // state 1, the scripted walk in updateIdle. Type 7 is not in this list, so it never
               // enters state 1 here.
               if ((e.type == 3
                  || e.type == 5
                  || e.type == 8
                  || e.type == 9
                  || e.type == 6
                  || e.type == 15
                  || e.type == 12
                  || e.type == 13)
                  && e.active
                  && (e.pose == Actor.POSE_WALK_LEFT
                  || e.pose == Actor.POSE_WALK_RIGHT)
                  && !isFreeOfSprites(e)) {
                  e.state = 1;
               }
               break;
            case 1:
               updateIdle(e);
               break;
            default:
               break;
         }
      }
   }

   /**
    * Walks a blocked enemy through a fixed animIndex cycle, one step per entry into state 1: 0 to
    * 3, 3 to 1, 1 to 2 and 2 to 0. resetFlag allows only one step, because once a branch sets it
    * to 1 the later checks fail; animIndex 0 becomes 3 and stops there instead of going on to 1.
    * range is forced to 500 on every call, and the enemy moves through updatePose while canMoveTo
    * allows it. When canMoveTo fails, the enemy returns to state 0 with resetFlag cleared, ready
    * for the next step.
    */
   public void updateIdle(Actor e) {
      if (e.active) {
         e.range = 500;
         // Index 0 also starts a 50-tick waitTimer and turns the enemy left, index 1 turns it
         // right, and indexes 2 and 3 only advance the index.
         if (e.animIndex == 0 && e.resetFlag == 0) {
            e.animIndex = 3;
            e.waitTimer = 50;
            e.resetFlag = 1;
            e.setPose(Actor.POSE_WALK_LEFT);
         }
         if (e.animIndex == 1 && e.resetFlag == 0) {
            e.animIndex = 2;
            e.resetFlag = 1;
            e.setPose(Actor.POSE_WALK_RIGHT);
         }
         if (e.animIndex == 2 && e.resetFlag == 0) {
            e.animIndex = 0;
            e.resetFlag = 1;
         }
         if (e.animIndex == 3 && e.resetFlag == 0) {
            e.animIndex = 1;
            e.resetFlag = 1;
         }
         if (canMoveTo(e)) {
            e.updatePose();
         } else {
            e.state = 0;
            e.resetFlag = 0;
         }
      }
   }

   /**
    * Places a hit actor on screen at its world position shifted by the camera: screenX is x plus
    * scrollX minus 10, and screenY is y plus cameraY minus 40. For x 100, y 60, scrollX -30 and
    * cameraY 20 this gives screenX 60 and screenY 40. recoilTimer is set to 10 on each call, so
    * every hit restarts it.
    */
   private void placeSprite(Actor actor) {
      actor.visible = true;
      actor.screenY = actor.y + cameraY
         - 40;
      actor.screenX = actor.x + scrollX
         - 10;
      actor.recoilTimer = 10;
   }
}
