/*
 * Effect is a short visual effect placed at x, y, shown in one of two ways picked by type. Types
 * 10 and up slice a horizontal image strip into frameCount frames and cycle through them. Lower
 * types play a Sprite, and types 0 to 2 switch themselves off when it finishes. update advances
 * the animation once per tick. draw first steps a small bounce through offsetY, phase and
 * reversing, and then paints. touches tests box overlap with an Actor while active.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Effect {

  int x;
  int y;
  int width;
  int height;
  int frameIndex;
  int frameCount;
  int type;
  int tick;
  int frameTick;
  int ticksPerFrame;
  boolean active;
  int phase;
  int offsetX;
  int anchorY;
  int speed;
  int layer;
  Image image;
  Sprite animation;
  int offsetY;
  int riseSteps;
  int fallSteps;
  boolean reversing;
  static final int TYPE_0 = 0;
  static final int TYPE_1 = 1;
  static final int TYPE_2 = 2;
  static final int TYPE_10 = 10;
  static final int TYPE_11 = 11;
  static final int TYPE_12 = 12;
  static final int TYPE_13 = 13;
  static final int TYPE_14 = 14;
  static final int TYPE_15 = 15;
  static final int TYPE_16 = 16;
  static final int TYPE_17 = 17;
  static final int TYPE_18 = 18;
  static final int TYPE_19 = 19;
  static final int TYPE_20 = 20;
  static final int TYPE_21 = 21;
  static final int TYPE_22 = 22;
  static final int TYPE_23 = 23;
  static final int TYPE_24 = 24;
  static final int TYPE_25 = 25;
  static final int TYPE_26 = 26;
  static final int TYPE_27 = 27;
  static final int TYPE_28 = 28;
  static final int TYPE_29 = 29;
  static final int TYPE_30 = 30;
  static final int TYPE_31 = 31;
  static final int TYPE_32 = 32;
  static final int TYPE_33 = 33;
  static final int TYPE_34 = 34;
  static final int TYPE_35 = 35;
  static final int TYPE_36 = 36;
  static final int TYPE_37 = 37;
  static final int TYPE_39 = 39;

  public Effect(int type, Image image, int frameCount, int ticksPerFrame)
  {
    this.phase = 0;
    this.offsetX = 0;
    this.anchorY = 0;
    this.speed = 0;
    this.layer = 0;

    this.riseSteps = 0;
    this.fallSteps = 0;
    this.reversing = false;

    this.type = type;
    setType(type);
    this.frameCount = frameCount;
    this.image = image;
    this.width = (this.image.getWidth() / frameCount);
    this.height = this.image.getHeight();
    this.tick = 0;
    this.frameIndex = 0;
    this.ticksPerFrame = ticksPerFrame;
    this.frameTick = 0;
  }

  public void setType(int type) {
    switch (type) {
    default:
      break;
    case 10:
    case 11:
    case 12:
    case 13:
    case 14:
    case 15:
    case 16:
    case 17:
    case 18:
    case 19:
    case 20:
    case 21:
    case 22:
    case 23:
    case 24:
    case 25:
    case 26:
    case 27:
    case 28:
    case 29:
    case 30:
    case 31:
    case 32:
    case 33:
    case 34:
    case 35:
    case 36:
    case 37:
    case 39:
      this.offsetY = 0;
      this.width = 20;
      this.height = 30;
    }
  }

  /**
   * active is left at its default false here, so update, draw and touches do nothing until it is
   * set; the two-argument constructor sets it to true.
   */
  public Effect(Sprite animation)
  {
    this.phase = 0;
    this.offsetX = 0;
    this.anchorY = 0;
    this.speed = 0;
    this.layer = 0;

    this.riseSteps = 0;
    this.fallSteps = 0;
    this.reversing = false;

    this.type = 0;
    this.animation = new Sprite(animation);
    this.animation.setOffset(0, 0);
    this.animation.setAnimation(0);
    this.animation.setFrame(0);
  }

  public Effect(Sprite animation, int sequence)
  {
    this.phase = 0;
    this.offsetX = 0;
    this.anchorY = 0;
    this.speed = 0;
    this.layer = 0;



    this.riseSteps = 0;
    this.fallSteps = 0;
    this.reversing = false;

    this.type = 0;
    this.animation = new Sprite(animation);
    this.animation.setOffset(0, 0);
    this.animation.setAnimation(sequence);
    this.animation.setFrame(0);
    this.active = true;
  }

  public void update()
  {
    if (this.active)
    {
      // Types 10 and up animate from the image strip. Lower types use the Sprite animation.
      if (this.type >= 10)
      {
        this.tick += 1;
        // With one frame or a ticksPerFrame of 0, frameIndex stays at 0. For example, with 4
        // frames and 3 ticks per frame, frameIndex becomes 1, 2 and 3 on ticks 3, 6 and 9, then
        // returns to 0 on tick 12.
        if ((this.frameCount > 1) && (this.ticksPerFrame > 0))
        {
          this.frameTick += 1;
          // ticksPerFrame counts update ticks per frame here. The frame index wraps to 0 after the
          // last frame.
          if (this.frameTick >= this.ticksPerFrame)
          {
            if (this.frameIndex < this.frameCount - 1) {
              this.frameIndex += 1;
              this.frameTick = 0;
            }
            else {
              this.frameIndex = 0;
              this.frameTick = 0;
            }
          }
        }
      }
      else
      {
        this.animation.update();

        // Types 3 to 9 are never switched off here, so they stay active after their animation
        // finishes.
        if (((this.type == 0) || (this.type == 1)) && (this.animation.finished)) {
          this.active = false;
        }
        if ((this.type == 2) && (this.animation.finished)) {
          this.active = false;
        }
      }
    }
  }

  public void setAnimation(int sequence)
  {
    this.animation.setAnimation(sequence);
    this.animation.setFrame(0);
  }

  /**
   * The actor's box is centred on posX, posY; with posX 50 and width 10 it spans 45 to 55. The
   * effect's box starts at x, y. Edges count as touching, so an effect at x 55 touches that actor.
   */
  public boolean touches(Actor actor) {
    if (!this.active) {
      return false;
    }
    return (this.x <= actor.posX - actor.width / 2 + actor.width) && 
                      (this.x + this.width >= actor.posX - actor.width / 2) && 
                      (this.y <= actor.posY - actor.height / 2 + actor.height) && 
                      (this.y + this.height >= actor.posY - actor.height / 2);
  }

  public void draw(Graphics g, int offsetX, int offsetY)
  {
    if (this.active)
    {
      // short bounce when the sprite first appears
      if (this.phase == 0) {
        if (!this.reversing) {
          if (this.offsetY < 7) {
            this.offsetY += 4;
          }
          else {
            this.reversing = true;
          }
        }
        else if (this.offsetY > 0) {
          this.offsetY -= 4;
        }
        else {
          this.phase = 1;
        }
      }
      if (this.type >= 10)
      {
        // A fixed 20x9 region of extraImages[2], drawn first so the frame paints over it.
        g.drawRegion(GameCanvas.extraImages[2], 30, 0, 20, 9, 0, offsetX + this.x + 10, offsetY + this.y + 25, 0);



        // Shifting the whole strip left by width times frameIndex lines the current frame up with
        // the same spot; with width 20, frame 2 starts the strip 40 pixels further left.
        // Subtracting offsetY raises the image during the bounce.
        g.drawImage(this.image, this.x - (this.width >> 1) + offsetX - this.width * this.frameIndex + 24, this.y - (this.height >> 1) + offsetY + 20 + 4 - this.offsetY, 0);
      }
      else
      {
        // The Sprite path does not use offsetY, so the bounce only moves strip-based effects.
        this.animation.draw(g, this.x + offsetX, this.y + offsetY);
      }
    }
  }
}
