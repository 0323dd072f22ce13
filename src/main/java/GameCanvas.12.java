/*
 * A Nokia full-screen canvas that keeps fixed-size pools of actors and effects and runs tile and
 * actor collision for movement. Spawn methods fill the actors array, either by reusing a dead
 * actor of the same type or by appending at actorCount. Effect methods do the same for effects,
 * keyed by kind. canPlace checks a proposed step against map bounds, tiles and other actors, and
 * records what it hit in shared fields. resolveCollisions and attackNearbyEnemies then apply
 * contact damage, hit states and reward logic to the player.
 */
import com.nokia.mid.ui.FullCanvas;
import java.io.InputStream;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {
  public static final int MAX_TRIES = 3;
  private static final byte DEFAULT_SPEED = 3;
  public int chapter;
  public int i;
  public int stage;
  public int mapWidth;
  public int mapCols;
  public int mapRows;
  public int tileWidth;
  public int tileHeight;
  Image[] buttonImages;
  private int frameCounter2;
  /**
   * Count of used entries in actors; spawns only append here when no dead actor of the same type
   * can be reused, so the array must have room at this index.
   */
  private int actorCount;
  /**
   * Count of used entries in effects, grown the same way as actorCount.
   */
  private int effectCount;
  private Actor player;
  private Actor[] actors;
  private Sprite[] sprites;
  private Effect[] effects;
  int stateCode;
  private int active;
  private int holdTimer;
  private boolean paused;
  static int slotIndex;
  private boolean toggled;
  private byte MODE_FIVE_BYTE;
  public int[] enemyCounts;
  boolean bossDefeated;
  int attackCount;
  int bossPhase;
  /**
   * While positive, contact with enemies in resolveCollisions deals no damage to the player.
   */
  private int attackFrames;
  int lastTile;
  /**
   * The following fields are written by canPlace and resolveCollisions so callers can see the
   * player tile, the item index found there and whether a tile blocked the step.
   */
  int blockedIndex;
  int targetIndex;
  boolean blocked;
  boolean isReady;
  int counter;
  /**
   * counter and offsetY hold the padded top-left probe position that canPlace uses for the actor
   * overlap test.
   */
  int offsetY;
  boolean hasNpcs;
  private InputStream resourceStream;

  // Reuses the slot of an inactive actor of the same type, else appends a new one.
  public void spawnActor(int t, int x, int y, int w, int h) {
    Actor e = new Actor(t);
    e.x = x;
    e.y = y;
    e.width = w;
    e.height = h;
    e.alive = true;
    boolean flag = false;
    // Every scanned actor is flagged for refresh until the first reusable slot is found, so actors
    // after that slot are left unflagged.
    for(int i = 0; i < actorCount; i++)
      if(actors[i] != null)
      {
        actors[i].refresh = true;
        if(actors[i].type == t && actors[i].alive == false)
        {
          // A dead actor of the same type is replaced in place, so the pool does not grow when
          // enemies respawn.
          actors[i] = e;
          actors[i].slot = actorCount;
          flag = true;
          break;
        }
      }
    if(!flag)
    {
      e.slot = actorCount;
      actors[actorCount++] = e;
    }
  }

  public void spawnTypedActorFull(int a, int b, int c, int d, int e,
                             int f, int g, int k) {
    Actor obj = null;
    obj = new Actor(a, sprites[a]);
    obj.x = b;
    obj.y = c;
    // baseY keeps the spawn height. The start and end values set the range that currentValue
    // begins at.
    obj.baseY = c;
    obj.setState(f);
    obj.setFrames(d, e);
    obj.alive = true;
    obj.startValue = g;
    obj.endValue = k;
    obj.currentValue = obj.startValue;
    boolean flag = false;
    for(int l = 0; l < actorCount; l++)
      if(actors[l] != null)
      {
        // Only type 18 spawns flag the scanned actors for refresh here, unlike spawnActor, which
        // flags them for every type.
        if(a == 18)
          actors[l].refresh = true;
        if(actors[l].type == a && actors[l].alive == false)
        {
          actors[l] = obj;
          actors[l].slot = actorCount;
          flag = true;
          break;
        }
      }

    if(!flag)
    {
      obj.slot = actorCount;
      actors[actorCount++] = obj;
    }
  }

  public void spawnTypedActor(int a, int b, int c, int d, int e, int f) {
    Actor obj = null;
    obj = new Actor(a, sprites[a]);
    obj.x = b;
    obj.y = c;
    obj.setState(f);
    obj.setFrames(d, e);
    obj.alive = true;
    boolean flag = false;
    for(int g = 0; g < actorCount; g++)
      if(actors[g] != null)
      {
        if(a == 18)
          actors[g].refresh = true;
        if(actors[g].type == a && actors[g].alive == false)
        {
          actors[g] = obj;
          actors[g].slot = actorCount;
          flag = true;
          break;
        }
      }

    if(!flag)
    {
      obj.slot = actorCount;
      actors[actorCount++] = obj;
    }
  }

  public void addEffect(int i, int j, int k, int l, int i1) {
    // The image index is i minus 10, so i must be at least 10 and within buttonImages plus 10. New
    // effects fill the first null slot, else they are appended.
    Effect e = new Effect(i, buttonImages[i - 10], l, i1);
    e.x = j;
    e.y = k;
    e.active = true;
    boolean flag = false;
    for(int j1 = 0; j1 < effectCount; j1++)
      if(effects[j1] == null)
      {
        effects[j1] = e;
        flag = true;
        break;
      }

    if(!flag)
      effects[effectCount++] = e;
  }


  public void addEffectAt(int x, int y, int i) {
    int type = 29;
    // Builds a kind 0 effect from sprite 29. It shares the kind 0 pool with the effect from
    // stopActorAndAddEffect, so a finished effect of either source can be overwritten.
    Effect e = new Effect(sprites[type], i);
    e.kind = 0;
    e.x = x;
    e.y = y;
    e.active = true;
    boolean flag = false;
    for(int j = 0; j < effectCount; j++)
      if(effects[j].kind == 0 && !effects[j].active)
      {
        effects[j] = e;
        flag = true;
        break;
      }

    if(!flag)
      effects[effectCount++] = e;
  }

  public void stopActorAndAddEffect(int i, int k, int j, int a1) {
    // Halts the actor and resets its movement counters before spawning a kind 0 effect from sprite
    // 28, placed 10 pixels below the given y.
    actors[a1].stopped = true;
    actors[a1].moveCount = 0;
    actors[a1].moveFrame = 0;
    int type = 28;
    Effect e = new Effect(sprites[type], j);
    e.kind = 0;
    e.x = i;
    e.y = k + 10;
    e.active = true;
    boolean flag = false;
    for(int l = 0; l < effectCount; l++)
      if(effects[l].kind == 0 && !effects[l].active)
      {
        effects[l] = e;
        flag = true;
        break;
      }

    if(!flag)
      effects[effectCount++] = e;
  }

  private void clearState() {
  }

  public void onEvent(int i, int x, int y, int dirIndex, int type) {
  }

  public void addFlashEffect(int i, int j, int k) {
    int type = 31;
    Effect e = new Effect(sprites[type], k);
    // Kind 2 effects reuse only inactive kind 2 slots, which keeps them apart from the kind 0
    // pool.
    e.kind = 2;
    e.x = i;
    e.y = j;
    e.active = true;
    boolean flag = false;
    for(int l = 0; l < effectCount; l++)
      if(effects[l].kind == 2 && !effects[l].active)
      {
        effects[l] = e;
        flag = true;
        break;
      }

    if(!flag)
      effects[effectCount++] = e;
  }

  public void fillScreenTiles(int i, int j) {
    // Scrolls the view by repeated drawScrolled calls until the offset passes the tile span plus 8
    // pixels. For example, i=2, tileWidth=16 and speedX=4 give 40/4 = 10 calls. The player's
    // speeds must be positive for these loops to end.
    for(int k = 0; k < i * tileWidth + 8; k += player.speedX)
      drawScrolled(3);

    for(int l = 0; l < j * tileHeight + 8; l += player.speedY)
      drawScrolled(1);

  }

  public boolean canPlace(Actor e) {
    blockedIndex = -1;
    blocked = false;
    isReady = false;
    targetIndex = -1;
    // tile index under the player
    int l = player.y / tileHeight * mapCols + player.x / tileWidth;
    lastTile = 0;
    if(hasNpcs)
    {
      int j = findItemIndex(l);
      if(j != -1 && lastTile != l)
      {
        lastTile = l;
        isReady = true;
        targetIndex = j;
      }
    }
    // Top-left corner of the actor box, shifted 9 pixels right. The stepped box is then tested,
    // not the current one.
    int k = e.x - (e.width >> 1) + 9;
    int i1 = e.y - (e.height >> 1);
    counter = k;
    offsetY = i1;
    // position after one step in the current direction
    switch(e.direction) {
      case 0:
        i1 -= e.speedY;
        offsetY -= e.speedY + 0;
        break;

      case 1:
        i1 += e.speedY;
        offsetY += e.speedY + 0;
        break;

      case 2:
        k -= e.speedX;
        // The probe for the actor overlap test moves 10 pixels further than the step on horizontal
        // moves, so side collisions with actors are caught earlier than tile collisions.
        counter -= e.speedX + 10;
        break;

      case 3:
        k += e.speedX;
        counter += e.speedX + 10;
        break;

      default:
        break;

    } if(k < 0 || i1 < 30 || k + e.width >= mapCols * tileWidth || i1 + e.height >= mapRows * tileHeight) {
      return false;
    }
    blockedIndex = l;
    // Nine probe points, the edge midpoints, the four corners and the centre, must all lie on open
    // tiles. The first blocked one sets blocked and refuses the move.
    if(!isTileOpen((k + (e.width >> 1)) / tileWidth, i1 / tileHeight)) {
      blocked = true;
      return false;
    }
    blockedIndex = l;
    if(!isTileOpen((k + (e.width >> 1)) / tileWidth, (i1 + e.height) / tileHeight)) {
      blocked = true;
      return false;
    }
    blockedIndex = l;
    if(!isTileOpen(k / tileWidth, (i1 + (e.height >> 1)) / tileHeight)) {
      blocked = true;
      return false;
    }
    blockedIndex = l;
    if(!isTileOpen((k + e.width) / tileWidth, (i1 + (e.height >> 1)) / tileHeight)) {
      blocked = true;
      return false;
    }
    blockedIndex = l;
    if(!isTileOpen(k / tileWidth, i1 / tileHeight)) {
      blocked = true;
      return false;
    }
    blockedIndex = l;
    if(!isTileOpen((k + e.width) / tileWidth, i1 / tileHeight)) {
      blocked = true;
      return false;
    }
    blockedIndex = l;
    if(!isTileOpen((k + e.width) / tileWidth, (i1 + e.height) / tileHeight)) {
      blocked = true;
      return false;
    }
    blockedIndex = l;
    if(!isTileOpen(k / tileWidth, (i1 + e.height) / tileHeight)) {
      blocked = true;
      return false;
    }
    blockedIndex = l;
    if(!isTileOpen((k + (e.width >> 1)) / tileWidth, (i1 + (e.height >> 1)) / tileHeight)) {
      blocked = true;
      return false;
    }
    for(int j1 = 0; j1 < actorCount; j1++)
      if(actors[j1] != null)
      {
        boolean flag2 = true;
        if(actors[j1].alive && isInView(actors[j1]))
        {
          int l1 = Math.abs(actors[j1].x - e.x) / tileWidth;
          int i2 = Math.abs(actors[j1].y - e.y) / tileHeight;
          // Only other live, in-view actors within 200 tiles on each axis are tested, and the
          // mover's own slot is skipped.
          if(actors[j1].slot != e.slot && l1 < 200 && i2 < 200)
          {
            if(actors[j1].containsPoint(counter, offsetY))
            {
              flag2 = false;
            } else
            if(actors[j1].containsPoint(counter + e.width, offsetY))
            {
              flag2 = false;
            } else
            if(actors[j1].containsPoint(counter, offsetY + e.height))
            {
              flag2 = false;
            } else
            if(actors[j1].containsPoint(counter + e.width, offsetY + e.height))
            {
              flag2 = false;
            } else
            if(actors[j1].containsPoint(counter + (e.width >> 1), offsetY + (e.height >> 1)))
            {
              flag2 = false;
            } else
            if(actors[j1].containsPoint(counter + (e.width >> 1), offsetY))
            {
              flag2 = false;
            } else
            if(actors[j1].containsPoint(counter + (e.width >> 1), offsetY + e.height))
            {
              flag2 = false;
            } else
            if(actors[j1].containsPoint(counter, offsetY + (e.height >> 1)))
            {
              flag2 = false;
            } else
            if(actors[j1].containsPoint(counter + e.width, offsetY + (e.height >> 1)))
            {
              flag2 = false;
            }
            // The first overlap decides the result. The player overlapping a type 20 actor is
            // refused, and any other overlap allows the move without checking further actors.
            if(!flag2)
            {
              if(e.type == 0 && actors[j1].type == 20) {
                return false;
              } else {
                return true;
              }
            }
          }
        }
      }

      return true;
  }

  public void resolveCollisions(Actor a) {
    int type = 0;
    blockedIndex = -1;
    blocked = false;
    boolean flag = false;
    // Same stepped top-left box as canPlace, but with no extra horizontal padding.
    int x = a.x - (a.width >> 1) + 9;
    int y = a.y - (a.height >> 1);
    switch(a.direction) {
      case 0:
        y -= a.speedY;
        break;

      case 1:
        y += a.speedY;
        break;

      case 2:
        x -= a.speedX;
        break;

      case 3:
        x += a.speedX;
        break;
    } 
    
    flag = true;
    for(int i = 0; i < actorCount; i++) {
      if(actors[i] != null) {
        if(actors[i].alive && isInView(actors[i])) {
          int dx = Math.abs(actors[i].x - a.x) / tileWidth;
          int dy = Math.abs(actors[i].y - a.y) / tileHeight;
          if(actors[i].slot != a.slot && dx < 200 && dy < 200) {
            boolean flag2 = true;
            // Overlap is tested both ways, the other actor against the stepped box and the mover
            // against the other actor's centred box, so either containment counts.
            if(actors[i].intersects(x, y, a.width, a.height)) {
              flag2 = false;
            } else if(a.intersects(actors[i].x - actors[i].width / 2,
                actors[i].y - actors[i].height / 2, actors[i].width,
                actors[i].height)) {
              flag2 = false;
            }
            if(!flag2) {
              // Player touches a type 22 actor: damage is applied without the hurt state
              if(a.type == 0 && actors[i].type == 22) {
                // Damage is attack minus defense with a floor of 1. For example, attack 5 and
                // defense 3 give 2, while attack 2 and defense 4 give 1. Category 3 actors of this
                // type deal no damage.
                if((actors[i].profile.category != 3) && !player.hurt && attackFrames <= 0) {
                  player.hurt = true;
                  player.damage = actors[i].attack - player.defense > 0 ? (actors[i].attack - player.defense) : 1;
                  player.hp -= player.damage;
                  player.hurt = false;
                }
              }
              
              // Enemy collision with player
              if(a.type == 0 && actors[i].type == 27 && !player.hurt && attackFrames <= 0) {
                // The side is taken from the enemy's x. An enemy at or right of the player counts
                // as a hit from the right, which picks the state and the side passed to onEvent.
                if(actors[i].x < player.x) {
                  player.hitFromRight = false;
                }
                if(actors[i].x >= player.x) {
                  player.hitFromRight = true;
                }
                if((player.hitFromRight)) {
                  player.setState(Actor.HIT_FROM_RIGHT);
                  onEvent(32, player.x, player.y, Actor.SIDE_RIGHT, 4);
                } else {
                  player.setState(Actor.HIT_FROM_LEFT);
                  onEvent(32, player.x, player.y, Actor.SIDE_LEFT, 4);
                }
                addEffectAt(player.x, player.y - 0, 0);
                // hurt stays set here, which blocks further contact damage from types 22, 27 and
                // 17 until it is cleared.
                player.hurt = true;
                player.damage = actors[i].attack - player.defense > 0 ? (actors[i].attack - player.defense) : 1;
                player.hp -= player.damage;
              }

              // Enemy collision with player; the enemy is removed
              if(a.type == 0 && actors[i].type == 17 && !player.hurt && attackFrames <= 0) {
                if(actors[i].x < player.x) {
                  player.hitFromRight = false;
                }
                if(actors[i].x >= player.x) {
                  player.hitFromRight = true;
                }
                if((player.hitFromRight)) {
                  player.setState(Actor.KNOCKBACK_FROM_RIGHT);
                  onEvent(32, player.x, player.y, Actor.SIDE_RIGHT, 2);
                } else {
                  player.setState(Actor.KNOCKBACK_FROM_LEFT);
                  onEvent(32, player.x, player.y, Actor.SIDE_LEFT, 2);
                }
                addEffectAt(player.x, player.y - 0, 0);
                player.hurt = true;
                player.damage = actors[i].attack - player.defense > 0 ? (actors[i].attack - player.defense) : 1;
                player.hp -= player.damage;
                actors[i].alive = false;
              }
            }
          }
        }
      }
    }
  }
  
  public void showHitEffect(Actor a, int i) {
	  // Shows the effect whose image is buttonImages[i - 10] at the actor's position.
	  addEffect(i, a.x, a.y, 1, 10);
  }

  public void attackNearbyEnemies(Actor a){
    for(int j = 0; j < actorCount; j++) {
      if(actors[j] == null || !actors[j].alive || !isInView(actors[j])) {
        continue;
       }
      // Only live, in-view type 20 actors with hp left qualify, and only while the boss is not
      // defeated and the player is outside both the attack and the skill action ranges.
      if(actors[j].type != 0 && actors[j].hp > 0 && (player.action < Actor.ATTACK_START || player.action > Actor.ATTACK_END) && (player.action < Actor.SKILL_START || player.action > Actor.SKILL_END) && (actors[j].type == 20 && !bossDefeated)) {
        // player within reach of the enemy
        if(player.x > actors[j].x - 48 && player.x < actors[j].x + 32 && player.y > actors[j].y - 32 && player.y < actors[j].y + 32 && actors[j].action == 0) {
          if(actors[j].rewardPending) {
        	if(chapter == 2) {
                  updateEnemy(a, 12);
        	}
            if(stage == 8 && chapter == 0) {
              // In stage 8 of chapter 0, updateEnemy(a, 11) always runs. A nonzero bossPhase is
              // raised by 10 first. A zero attackCount also triggers updateEnemy(a, 10), while a
              // nonzero one is only raised by 10.
              if (bossPhase == 0) {
                updateEnemy(a, 11);
              } else {
            	  bossPhase += 10;
                updateEnemy(a, 11);
              }
              if (attackCount == 0) {
            	  updateEnemy(a, 10);
              } else {
            	  attackCount += 10;
              } 
            }
            frameCounter2 = 0;
          }
          // The player is marked as scored and the reward flag is cleared whenever the player is
          // in reach, so the pending branch above runs at most once for each enemy until
          // rewardPending is set again.
          player.scored = true;
          actors[j].rewardPending = false;
        }
      }
    }
  }
}
