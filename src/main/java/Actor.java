/*
 * Holds one game actor's state, picked by a numeric kind, and moves, faces, hit-tests and draws
 * it. The constructors call setKind, or applyVariant in the two-int case. setKind clears shared
 * flags and fills stats and box size from a switch, and applyVariant does the same for kind 111.
 * Each tick, update advances the wrapped Sprite and frameTick, while setAction switches the
 * animation and restarts it when needed. The movement methods shift posX/posY by speedX/speedY,
 * and moveWithin also moves trackX/trackY against limits. contains and overlaps treat the position
 * as the box centre, intersects as its top-left corner, and drawAt adds a camera offset before
 * drawing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Actor
{
    /**
     * Builds an actor around its own Sprite copy, reset to animation 0, frame 0 and no offset. It
     * then applies the kind's stats, and setOrigin puts both the drawn and tracked position at
     * 0,0.
     */
    public Actor(int kind, Sprite sprite)
    {
        tickCount = 0;
        spawnX = 0;
        spawnY = 0;
        // targetIndex and slot start at -1 while the counters start at 0; reset puts targetIndex
        // back to -1 as well.
        targetIndex = -1;
        animOffset = 0;
        animStart = 0;
        slot = -1;
        stepCount = 0;
        stopped = false;
        hidden = false;
        knockback = false;
        animation = 0;
        lastFrame = 0;
        anim = null;
        // Wraps the given sprite in a new Sprite, so this actor's animation and frame can
        // be set on its own copy.
        anim = new Sprite(sprite);
        anim.setOffset(0, 0);
        anim.setAnimation(0);
        anim.setFrame(0);
        setKind(kind);
        setOrigin(0, 0);
        frameTick = 0;
    }

    /**
     * anim stays null here. setAction, setFrame, reset, isAtEnd and drawSprite throw until a
     * sprite is assigned.
     */
    public Actor(int kind)
    {
        tickCount = 0;
        spawnX = 0;
        spawnY = 0;
        targetIndex = -1;
        animOffset = 0;
        animStart = 0;
        slot = -1;
        stepCount = 0;
        stopped = false;
        knockback = false;
        animation = 0;
        lastFrame = 0;
        anim = null;
        // Same setup as the sprite constructor without the Sprite copy. hidden is not assigned
        // here and keeps the Java default of false.
        setKind(kind);
        setOrigin(0, 0);
        frameTick = 0;
    }

    /**
     * The first argument is ignored. Setup comes only from applyVariant, and anim stays null.
     */
    public Actor(int ignoredKind, int variantId)
    {
        targetIndex = -1;
        animOffset = 0;
        animStart = 0;
        slot = -1;
        stopped = false;
        // applyVariant sets type to KIND_VARIANT (111), so update and drawAt both skip the null
        // anim for an actor built this way.
        applyVariant(variantId);
        frameTick = 0;
    }

    /**
     * Clears the per-kind flags and hitTimer, stores kind in type, then fills stats for the listed
     * kinds. Fields a case does not assign keep their earlier values, so calling setKind again on
     * a used actor carries over things like posX, speedX or attack from the old kind. Kinds with
     * no case, such as 10, 11, 14, 16, 30 to 32, 36, 49, 56 and 59, get only the flag reset.
     */
    public void setKind(int kind)
    {
        isTouching = false;
        isActive = false;
        isStuck = false;
        isSpawned = false;
        type = kind;
        isFixed = false;
        isChasing = false;
        isWaiting = false;
        changed = false;
        dirty = false;
        hitTimer = 0;
        switch(type)
        {
        default:
            break;

        // Combat kinds 13, 12, 15, 3, 6, 8 and 9 share one template: a box about 8 or 9 wide and 8
        // high, speed 3 by 2, and missCount and hitCount cleared. They differ mainly in hp,
        // attack, defense, attackRange and sightRange.
        case 13: // '\r'
            active = true;
            visible = true;
            expLevel = 2;
            isFixed = false;
            maxHp = 4000;
            hp = 4000;
            attack = 60;
            defense = 50;
            missCount = 0;
            hitCount = 0;
            team = 0;
            width = 9;
            height = 8;
            attackRange = 32;
            sightRange = 120;
            lootValue = 0;
            delayTime = 100;
            speedX = 3;
            speedY = 2;
            facing = 1;
            break;

        // Kinds 45, 46 and 47 fall through to one setup, a 10 by 10 box with 250 hp; attack and
        // speed are left untouched.
        case 45: // '-'
        case 46: // '.'
        case 47: // '/'
            active = true;
            maxHp = 250;
            hp = 250;
            visible = true;
            width = 10;
            height = 10;
            break;

        // expNext is read from expTable at index expLevel - 1, so level 1 gives 120, and hp starts
        // 100 below maxHp at 900. maxHpShown and attackShown start equal to maxHp and attack.
        case 0: // '\0'
            enabled = false;
            turnCount = 0;
            velocityTick = 0;
            effectTransform = 0;
            active = true;
            visible = true;
            leveledUp = false;
            expLevel = 1;
            expStage = 0;
            expNext = expTable[expLevel - 1];
            maxHp = 1000;
            maxHpShown = 1000;
            hp = maxHp - 100;
            skillDamage = 50;
            luck = 50;
            baseValue = 20;
            stamina = 500;
            maxStamina = 1000;
            energy = 100;
            attack = 600;
            attackShown = 600;
            defense = 20;
            agility = 20;
            timeLimit = 100;
            specialUsed = 0;
            width = 24;
            height = 12;
            speedX = 5;
            speedY = 3;
            facing = 1;
            break;

        case 12: // '\f'
            active = true;
            visible = true;
            expLevel = 2;
            isFixed = false;
            maxHp = 4000;
            hp = 4000;
            attack = 80;
            defense = 40;
            missCount = 0;
            hitCount = 0;
            team = 0;
            width = 9;
            height = 8;
            attackRange = 32;
            sightRange = 120;
            lootValue = 0;
            delayTime = 100;
            speedX = 3;
            speedY = 2;
            facing = 1;
            break;

        case 15: // '\017'
            active = true;
            visible = true;
            expLevel = 2;
            isFixed = false;
            maxHp = 4500;
            hp = 4500;
            attack = 40;
            defense = 5;
            missCount = 0;
            hitCount = 0;
            team = 0;
            width = 9;
            height = 8;
            attackRange = 32;
            sightRange = 500;
            lootValue = 0;
            delayTime = 100;
            speedX = 3;
            speedY = 2;
            facing = 1;
            break;

        // lane is set only by this case. When rowState is 10, drawAt shifts this kind's shadow
        // ellipse down by lane * 9 pixels.
        case 50: // '2'
            active = true;
            visible = true;
            expLevel = 2;
            rowLength = 25;
            rowState = 0;
            rowStep = 0;
            lane = 0;
            rowPhase = 0;
            isFixed = false;
            maxHp = 4000;
            hp = 4000;
            attack = 30;
            defense = 40;
            missCount = 0;
            hitCount = 0;
            width = 18;
            height = 36;
            attackRange = 12;
            sightRange = 120;
            speedX = 8;
            speedY = 2;
            facing = 1;
            break;

        // Same row fields as kind 50, but with rowLength 50 and an 18 by 8 box; lane keeps its
        // earlier value.
        case 51: // '3'
            active = true;
            visible = true;
            expLevel = 2;
            rowLength = 50;
            rowState = 0;
            rowStep = 0;
            rowPhase = 0;
            isFixed = false;
            maxHp = 4000;
            hp = 4000;
            attack = 60;
            defense = 40;
            missCount = 0;
            hitCount = 0;
            width = 18;
            height = 8;
            attackRange = 12;
            sightRange = 120;
            speedX = 8;
            speedY = 2;
            facing = 1;
            break;

        case 60: // '<'
            active = true;
            visible = true;
            expLevel = 2;
            isFixed = false;
            maxHp = 4000;
            hp = 4000;
            attack = 400;
            defense = 40;
            missCount = 0;
            hitCount = 0;
            width = 24;
            height = 8;
            attackRange = 100;
            sightRange = 120;
            speedX = 8;
            speedY = 2;
            facing = 1;
            break;

        case 37: // '%'
            active = true;
            visible = true;
            maxHp = 250;
            hp = 250;
            width = 30;
            height = 10;
            break;

        case 44: // ','
            active = true;
            visible = true;
            maxHp = 250;
            hp = 250;
            width = 30;
            height = 10;
            break;

        case 38: // '&'
            active = true;
            visible = true;
            maxHp = 250;
            hp = 250;
            width = 32;
            height = 8;
            break;

        // Five kinds share this case. They start with facing 2 (DIR_LEFT) and altSprite 1, and
        // unlike the other combat setups they leave missCount and hitCount as they were.
        case 52: // '4'
        case 53: // '5'
        case 54: // '6'
        case 55: // '7'
        case 57: // '9'
            active = true;
            visible = true;
            expLevel = 2;
            altSprite = 1;
            isFixed = false;
            maxHp = 400;
            hp = 400;
            attack = 10;
            defense = 40;
            width = 18;
            height = 8;
            attackRange = 12;
            sightRange = 120;
            speedX = 8;
            speedY = 2;
            facing = 2;
            break;

        // A zero-size box. contains still matches the single point posX,posY, because its bounds
        // are inclusive.
        case 48: // '0'
            active = true;
            visible = true;
            expLevel = 2;
            isFixed = false;
            maxHp = 4000;
            hp = 4000;
            subType = 1;
            attack = 10;
            defense = 40;
            missCount = 0;
            hitCount = 0;
            width = 0;
            height = 0;
            attackRange = 12;
            sightRange = 120;
            speedX = 8;
            speedY = 2;
            facing = 1;
            break;

        case 19: // '\023'
            active = true;
            visible = true;
            expLevel = 2;
            isFixed = false;
            maxHp = 400;
            hp = 400;
            attack = 200;
            defense = 40;
            missCount = 0;
            hitCount = 0;
            width = 24;
            height = 12;
            attackRange = 100;
            sightRange = 120;
            speedX = 8;
            speedY = 2;
            facing = 1;
            break;

        case 18: // '\022'
            active = true;
            visible = true;
            expLevel = 2;
            isFixed = false;
            maxHp = 400;
            hp = 400;
            attack = 250;
            defense = 40;
            missCount = 0;
            hitCount = 0;
            width = 64;
            height = 16;
            attackRange = 100;
            sightRange = 120;
            speedX = 8;
            speedY = 2;
            facing = 1;
            break;

        case 17: // '\021'
            active = true;
            visible = true;
            expLevel = 2;
            isFixed = false;
            maxHp = 4000;
            hp = 4000;
            attack = 80;
            defense = 40;
            missCount = 0;
            hitCount = 0;
            width = 24;
            height = 8;
            attackRange = 100;
            sightRange = 120;
            speedX = 8;
            speedY = 2;
            facing = 1;
            break;

        // Width 60 with height 0, so contains accepts only points where y equals posY, across posX
        // - 30 to posX + 30.
        case 20: // '\024'
            active = true;
            visible = true;
            width = 60;
            height = 0;
            maxHp = 250;
            hp = 250;
            break;

        case 21: // '\025'
            active = true;
            visible = true;
            isOpen = false;
            maxHp = 250;
            hp = 250;
            width = 28;
            height = 8;
            break;

        case 58: // ':'
            active = true;
            visible = true;
            isOpen = false;
            maxHp = 250;
            hp = 250;
            width = 28;
            height = 8;
            break;

        case 40: // '('
            active = true;
            visible = true;
            maxHp = 250;
            hp = 250;
            width = 0;
            height = 0;
            break;

        case 41: // ')'
            active = true;
            visible = true;
            maxHp = 250;
            hp = 250;
            width = 0;
            height = 0;
            break;

        case 43: // '+'
            active = true;
            visible = true;
            maxHp = 250;
            hp = 250;
            width = 30;
            height = 10;
            break;

        case 33: // '!'
            active = true;
            visible = true;
            maxHp = 250;
            hp = 250;
            width = 64;
            height = 8;
            break;

        case 34: // '"'
            active = true;
            visible = true;
            maxHp = 250;
            hp = 250;
            width = 64;
            height = 8;
            break;

        case 35: // '#'
            active = true;
            visible = true;
            width = 10;
            height = 10;
            maxHp = 250;
            hp = 250;
            break;

        // The only listed kind set inactive, so update, drawAt and contains ignore it until active
        // is set elsewhere. Its speeds are zeroed and it faces 2 (DIR_LEFT).
        case 2: // '\002'
            active = false;
            maxHp = 1;
            hp = 1;
            maxHp = 250;
            hp = 250;
            width = 16;
            height = 16;
            speedX = 0;
            speedY = 0;
            facing = 2;
            break;

        // Kinds 1 and 4 set hp to 1 but not maxHp, so reset restores whatever maxHp held before.
        // update never advances them and drawAt never draws them.
        case 1: // '\001'
            active = true;
            visible = true;
            hp = 1;
            width = 32;
            height = 32;
            facing = 1;
            break;

        // Kinds 25, 26, 27 and 22 are the only ones that clear lastStage.
        case 25: // '\031'
            active = true;
            visible = true;
            maxHp = 250;
            hp = 250;
            width = 37;
            height = 8;
            lastStage = 0;
            break;

        case 26: // '\032'
            active = true;
            visible = true;
            maxHp = 250;
            hp = 250;
            width = 37;
            height = 8;
            lastStage = 0;
            break;

        case 24: // '\030'
            active = true;
            visible = true;
            maxHp = 250;
            hp = 250;
            width = 60;
            height = 8;
            break;

        case 27: // '\033'
            active = true;
            visible = true;
            maxHp = 250;
            hp = 250;
            width = 30;
            height = 8;
            lastStage = 0;
            break;

        case 22: // '\026'
            active = true;
            visible = true;
            maxHp = 250;
            hp = 250;
            width = 50;
            height = 8;
            lastStage = 0;
            break;

        case 42: // '*'
            active = true;
            visible = true;
            maxHp = 250;
            hp = 250;
            width = 50;
            height = 10;
            break;

        case 29: // '\035'
            active = true;
            visible = true;
            maxHp = 250;
            hp = 250;
            width = 130;
            height = 8;
            break;

        case 39: // '\''
            active = true;
            visible = true;
            maxHp = 250;
            hp = 250;
            width = 30;
            height = 8;
            break;

        case 28: // '\034'
            active = true;
            visible = true;
            maxHp = 250;
            hp = 250;
            width = 157;
            height = 8;
            break;

        case 23: // '\027'
            active = true;
            visible = true;
            maxHp = 250;
            hp = 250;
            width = 30;
            height = 8;
            break;

        case 3: // '\003'
            active = true;
            visible = true;
            expLevel = 2;
            isFixed = false;
            maxHp = 3000;
            hp = 3000;
            attack = 60;
            defense = 10;
            missCount = 0;
            hitCount = 0;
            width = 8;
            height = 8;
            attackRange = 32;
            sightRange = 120;
            speedX = 3;
            speedY = 2;
            facing = 1;
            break;

        // Also clears bonusCount, ammo, itemCount and gemCount. No other case touches itemCount or
        // gemCount.
        case 5: // '\005'
            bonusCount = 0;
            ammo = 0;
            active = true;
            visible = true;
            expLevel = 2;
            isFixed = false;
            maxHp = 8000;
            hp = 8000;
            team = 0;
            itemCount = 0;
            gemCount = 0;
            attack = 100;
            defense = 40;
            missCount = 0;
            hitCount = 0;
            width = 32;
            height = 16;
            attackRange = 72;
            sightRange = 240;
            speedX = 5;
            speedY = 3;
            facing = 1;
            break;

        case 6: // '\006'
            active = true;
            visible = true;
            expLevel = 2;
            isFixed = false;
            maxHp = 2000;
            hp = 2000;
            attack = 44;
            defense = 20;
            missCount = 0;
            hitCount = 0;
            team = 0;
            width = 8;
            height = 8;
            attackRange = 32;
            sightRange = 0;
            spawnCount = 0;
            speedX = 3;
            speedY = 2;
            facing = 1;
            break;

        // The highest hp in the table, 20000, paired with defense 60 and sightRange 200.
        case 7: // '\007'
            active = true;
            visible = true;
            expLevel = 2;
            isFixed = false;
            maxHp = 20000;
            hp = 20000;
            attack = 200;
            defense = 60;
            missCount = 0;
            hitCount = 0;
            width = 20;
            height = 8;
            attackRange = 32;
            sightRange = 200;
            speedX = 5;
            speedY = 3;
            facing = 1;
            break;

        case 8: // '\b'
            active = true;
            visible = true;
            expLevel = 2;
            isFixed = false;
            maxHp = 5000;
            hp = 5000;
            attack = 70;
            defense = 20;
            missCount = 0;
            hitCount = 0;
            width = 8;
            height = 8;
            attackRange = 32;
            sightRange = 120;
            speedX = 3;
            speedY = 2;
            facing = 1;
            break;

        case 4: // '\004'
            attack = 80;
            defense = 40;
            active = true;
            visible = true;
            hp = 1;
            width = 80;
            height = 24;
            facing = 1;
            break;

        case 9: // '\t'
            active = true;
            visible = true;
            expLevel = 2;
            isFixed = false;
            maxHp = 2000;
            hp = 2000;
            attack = 30;
            defense = 30;
            missCount = 0;
            hitCount = 0;
            team = 0;
            width = 9;
            height = 8;
            attackRange = 100;
            sightRange = 120;
            speedX = 3;
            speedY = 2;
            facing = 1;
            break;
        }
    }

    /**
     * Turns the actor into kind 111 and sizes it by variantId. animStart picks the starting
     * animation index, and animLength is 1 in every listed variant. Variants 2, 3 and 4 share one
     * setup, and unknown ids only set type, active and variant. Unlike setKind, it clears only
     * changed and dirty and leaves the other flags alone.
     */
    public void applyVariant(int variantId)
    {
        changed = false;
        dirty = false;
        type = KIND_VARIANT;
        active = true;
        variant = variantId;
        switch(variant)
        {
        default:
            break;

        case 2: // '\002'
        case 3: // '\003'
        case 4: // '\004'
            hp = 1;
            width = 32;
            height = 32;
            animStart = 13;
            animLength = 1;
            break;

        case 1: // '\001'
            hp = 1;
            width = 49;
            height = 27;
            animStart = 0;
            animLength = 1;
            break;

        case 0: // '\0'
            hp = 1;
            width = 25;
            height = 14;
            animStart = 17;
            animOffset = 0;
            animLength = 1;
            break;
        }
    }

    /**
     * Advances and draws a short effect on each call while effectPlaying is set. effectTick
     * alternates between 0 and 1, so effectFrame steps once every two calls, from 0 up to 8; the
     * step after 8 sets it back to 0 and ends the run. A full run from startEffect takes 18 calls.
     * Frames 1 and 2 draw frames[0], frames 3 to 7 draw frames[1], and frames 0 and 8 draw
     * nothing, so frames needs at least two entries.
     */
    public void drawEffectFrame(Graphics g, Image frames[], int x, int y)
    {
        // While a dialog is open the effect neither advances nor draws, so it picks up where it
        // stopped once the dialog closes.
        if(GameCanvas.dialogOpen)
            return;
        byte transform = (byte) effectTransform;
        if(effectPlaying)
        {
            if(effectTick < 1)
            {
                effectTick++;
            } else
            {
                effectTick = 0;
                if(effectFrame < 8)
                {
                    effectFrame++;
                } else
                {
                    effectFrame = 0;
                    effectPlaying = false;
                }
            }
            // The y offsets are the same on both sides. Only the x drift flips: toward +x when not
            // facing right, toward -x when facing right.
            if(!facingRight)
            {
                if(effectFrame == 1)
                    DrawUtil.drawFrame(g, frames[0], transform, x, y);
                if(effectFrame == 2)
                    DrawUtil.drawFrame(g, frames[0], transform, x + 6, y - 12);
                if(effectFrame == 3)
                    DrawUtil.drawFrame(g, frames[1], transform, x + 6, y - 12);
                if(effectFrame == 4)
                    DrawUtil.drawFrame(g, frames[1], transform, x + 12, y - 8);
                if(effectFrame == 5)
                    DrawUtil.drawFrame(g, frames[1], transform, x + 18, (y - 8) + 15);
                if(effectFrame == 6)
                    DrawUtil.drawFrame(g, frames[1], transform, (x + 18) + 6, ((y - 8) + 15) + 24);
                // Offsets accumulate frame by frame. Example: frame 7 is drawn at x+30, y+64.
                if(effectFrame == 7)
                    DrawUtil.drawFrame(g, frames[1], transform, ((x + 18) + 6) + 6, (((y - 8) + 15) + 24) + 33);
            } else
            {
                if(effectFrame == 1)
                    DrawUtil.drawFrame(g, frames[0], transform, x, y);
                if(effectFrame == 2)
                    DrawUtil.drawFrame(g, frames[0], transform, x - 6, y - 12);
                if(effectFrame == 3)
                    DrawUtil.drawFrame(g, frames[1], transform, x - 6, y - 12);
                if(effectFrame == 4)
                    DrawUtil.drawFrame(g, frames[1], transform, x - 12, y - 8);
                if(effectFrame == 5)
                    DrawUtil.drawFrame(g, frames[1], transform, x - 18, (y - 8) + 15);
                if(effectFrame == 6)
                    DrawUtil.drawFrame(g, frames[1], transform, (x - 18) - 6, ((y - 8) + 15) + 24);
                if(effectFrame == 7)
                    DrawUtil.drawFrame(g, frames[1], transform, ((x - 18) - 6) - 6, (((y - 8) + 15) + 24) + 33);
            }
        }
    }

    // Starts the effect run that drawEffectFrame plays.
    public void startEffect()
    {
        effectPlaying = true;
        effectFrame = 0;
        effectTick = 0;
    }

    /**
     * frameTick counts active ticks and wraps to 0 after passing 500, so it stays between 0 and
     * 500 between calls.
     */
    public void update()
    {
        if(active)
        {
            // Kinds 111, 1 and 4 never advance their animation. The (int) constructor leaves
            // anim null, so any other kind built that way throws here once active.
            if(type != KIND_VARIANT && type != 1 && type != 4)
                anim.update();
            frameTick++;
            if(frameTick > 500)
                frameTick = 0;
        }
    }

    /**
     * Sets facing to 2 (DIR_LEFT) when facingRight is true, otherwise to 3 (DIR_RIGHT).
     */
    public void faceAway()
    {
        if(facingRight)
        {
            facing = 2;
            return;
        }
        if(!facingRight)
        {
            facing = 3;
            return;
        }
    }

    /**
     * Brings the actor back to its spawn point with full hp and clears the movement flags. trackX
     * and trackY are not moved back, so moveWithin keeps checking its limits against the old
     * track.
     */
    public void reset()
    {
        active = true;
        targetIndex = -1;
        hp = maxHp;
        // Returns to animation 0 directly, not through setAction, so animation and frameTick
        // keep their old values.
        anim.setAnimation(0);
        posX = spawnX;
        posY = spawnY;
        stepCount = 0;
        stopped = false;
        knockback = false;
    }

    /**
     * moveFacing reads this value, and the codes follow DIR_*.
     */
    public void setMoveDirection(byte direction)
    {
        facing = direction;
    }

    /**
     * Sets the drawn and tracked position together, so moveWithin's bounded track starts in line
     * with posX/posY.
     */
    public void setOrigin(int x, int y)
    {
        posX = x;
        trackX = x;
        posY = y;
        trackY = y;
    }

    /**
     * Saves the current position in lastX/lastY before hiding; nothing in this class sets visible
     * back to true.
     */
    public void hideAndFace(byte direction)
    {
        visible = false;
        lastX = posX;
        lastY = posY;
        facing = direction;
    }

    /**
     * Keeps animation in step with the Sprite's animation, and a restart always means frame 0 and
     * frameTick 0. Calling setAction(WALK_RIGHT) twice leaves the walk running, while calling
     * setAction(HURT_RIGHT) twice plays the hurt animation again from frame 0.
     */
    public void setAction(int id)
    {
        // The hurt animations HURT_LEFT (11) and HURT_RIGHT (10) restart even when the same one is
        // set again. Every other animation only restarts when the value changes.
        if(animation == HURT_LEFT || animation == HURT_RIGHT)
        {
            animation = id;
            anim.setAnimation(id);
            anim.setFrame(0);
            frameTick = 0;
        } else
        if(animation != id)
        {
            animation = id;
            anim.setAnimation(id);
            anim.setFrame(0);
            frameTick = 0;
        }
    }

    /**
     * Jumps to a frame of the current animation without touching animation or frameTick.
     */
    public void setFrame(int frame)
    {
        anim.setFrame(frame);
    }

    public void moveWithin(int direction, int left, int top, int right, int bottom)
    {
        // Direction codes are 0 up, 1 down, 2 left and 3 right, as in DIR_*. trackX and trackY are
        // bounded by left, top, right and bottom. posX and
        // posY move only when the track moves. A track can pass a limit by up to one speed step.
        switch(direction)
        {
        case DIR_UP:
            // Example: with trackY 12, top 10 and speedY 3, one call moves trackY to 9 and posY up
            // by 3. The next call does nothing because 9 is not above 10.
            if(trackY > top)
            {
                trackY -= speedY;
                step(direction);
            }
            break;

        case DIR_DOWN:
            if(trackY < bottom)
            {
                trackY += speedY;
                step(direction);
            }
            break;

        case DIR_LEFT:
            if(trackX > left)
            {
                trackX -= speedX;
                step(direction);
            }
            break;

        case DIR_RIGHT:
            if(trackX < right)
            {
                trackX += speedX;
                step(direction);
            }
            break;
        }
    }

    /**
     * Moves along the whole speed vector at once, ignoring facing and any limits.
     */
    public void move()
    {
        posX += speedX;
        posY += speedY;
    }

    /**
     * Shared by moveWithin. Codes other than the four DIR_* values leave the position unchanged.
     */
    public void step(int direction)
    {
        switch(direction)
        {
        case DIR_UP:
            posY -= speedY;
            break;

        case DIR_DOWN:
            posY += speedY;
            break;

        case DIR_LEFT:
            posX -= speedX;
            break;

        case DIR_RIGHT:
            posX += speedX;
            break;
        }
    }

    public boolean isAtEnd()
    {
        // True on the last frame or beyond. A frameCount of 0 makes this true at any frame of
        // -1 or more.
        return anim.frame >= anim.frameCount() - 1;
    }

    /**
     * These per-call steps feed every movement method; negative values reverse the direction each
     * one moves.
     */
    public void setSpeed(int dx, int dy)
    {
        speedX = dx;
        speedY = dy;
    }

    /**
     * Works like step but uses the stored facing, and does nothing while a dialog is open.
     */
    public void moveFacing()
    {
        if(GameCanvas.dialogOpen)
            return;
        switch(facing)
        {
        case DIR_UP:
            posY -= speedY;
            break;

        case DIR_DOWN:
            posY += speedY;
            break;

        case DIR_LEFT:
            posX -= speedX;
            break;

        case DIR_RIGHT:
            posX += speedX;
            break;
        }
    }

    public void pushBack()
    {
        // Turns against facingRight and steps one speedX the other way. lunge uses the
        // opposite mapping.
        if(facingRight)
        {
            facing = 3;
            posX -= speedX;
        } else
        {
            facing = 2;
            posX += speedX;
        }
    }

    /**
     * Steps one speedX toward the side facingRight names; pushBack steps the opposite way.
     */
    public void lunge()
    {
        if(facingRight)
        {
            facing = 2;
            posX += speedX;
        } else
        {
            facing = 3;
            posX -= speedX;
        }
    }

    public void moveRight()
    {
        posX += speedX;
    }

    public void moveDown()
    {
        posY += speedY;
    }

    /**
     * facingRight follows only the sign of the horizontal gap. facing picks the dominant axis:
     * when the vertical gap is strictly larger it becomes 1 (down) or 0 (up); on a tie or a wider
     * horizontal gap it becomes 3 or 2. Example: self at (0,0) and target at (5,10) gives
     * facingRight true and facing 1, while a target at (10,5) gives facing 3. The same position
     * leaves facing unchanged.
     */
    public void faceToward(Actor actor)
    {
        if(posX <= actor.posX)
            facingRight = true;
        if(posX > actor.posX)
            facingRight = false;
        if(posY < actor.posY)
        {
            if(Math.abs(posX - actor.posX) < Math.abs(posY - actor.posY))
                facing = 1;
            else
            if(Math.abs(posX - actor.posX) >= Math.abs(posY - actor.posY))
            {
                if(posX < actor.posX)
                    facing = 3;
                if(posX > actor.posX)
                    facing = 2;
            }
        } else
        if(posY > actor.posY)
        {
            if(Math.abs(posX - actor.posX) < Math.abs(posY - actor.posY))
                facing = 0;
            else
            if(Math.abs(posX - actor.posX) >= Math.abs(posY - actor.posY))
            {
                if(posX < actor.posX)
                    facing = 3;
                if(posX > actor.posX)
                    facing = 2;
            }
        } else
        if(posY == actor.posY)
        {
            if(posX < actor.posX)
                facing = 3;
            if(posX > actor.posX)
                facing = 2;
        }
    }

    /**
     * Sets only a vertical facing; a target on the same row leaves facing as it was.
     */
    public void faceTargetSimple(Actor actor)
    {
        if(posX <= actor.posX)
            facingRight = true;
        if(posX > actor.posX)
            facingRight = false;
        if(posY < actor.posY)
            facing = 1;
        else
        if(posY > actor.posY)
            facing = 0;
    }

    /**
     * Both tests on an axis run in the same call, so a step that passes the target is undone at
     * once. Example: posX 0, target 4 and speedX 5 moves to 5, then back to 0 before the call
     * returns.
     */
    public void approach(Actor actor)
    {
        if(posX < actor.posX)
            posX += speedX;
        if(posX > actor.posX)
            posX -= speedX;
        if(posY < actor.posY)
            posY += speedY;
        if(posY > actor.posY)
            posY -= speedY;
    }

    /**
     * Example: posX 100 and width 9 give 9 >> 1 = 4, so x from 96 to 104 counts as inside and an
     * odd width loses its odd pixel.
     */
    public boolean contains(int x, int y)
    {
        // An inactive actor contains no point. For active actors the box is posX ± width>>1, and
        // the bounds themselves count as inside.
        if(!active || (x < posX - (width >> 1) || y < posY - (height >> 1) || x > posX + (width >> 1) || y > posY + (height >> 1)))
            return false;
        else
            return true;
    }

    /**
     * Builds each box as centre minus half size plus full size, then compares edges inclusively,
     * so boxes that only touch still overlap. Example: A at x 0 with width 10 spans -5 to 5, and B
     * at x 10 spans 5 to 15; the shared edge 5 makes the result true. Unlike contains, it ignores
     * active.
     */
    public boolean overlaps(Actor actor)
    {
        if(actor.posX - (actor.width / 2) + actor.width >= posX - (width / 2) && posX - (width / 2) + width >= actor.posX - (actor.width / 2) && actor.posY - (actor.height / 2) + actor.height >= posY - (height / 2) && posY - (height / 2) + height >= actor.posY - (actor.height / 2))
            return true;
        else
            return false;
    }

    /**
     * Also ignores active.
     */
    public boolean intersects(int x, int y, int w, int h)
    {
        // Unlike overlaps and contains, this treats posX and posY as the top-left corner
        // rather than the centre, and both edges are inclusive.
        if(posX + width >= x && x + w >= posX && posY + height >= y && y + h >= posY)
            return true;
        else
            return false;
    }

    /**
     * Draws at a screen point whether or not the actor is active, unlike drawAt.
     */
    public void drawSprite(Graphics g, int x, int y)
    {
        anim.draw(g, x, y);
    }

    /**
     * The offsets map world position to screen, and nothing is drawn for inactive actors or kind
     * 111.
     */
    public void drawAt(Graphics g, int offsetX, int offsetY)
    {
        if(active)
        {
            int x = offsetX + posX;
            int y = offsetY + posY;
            int shadowTop = offsetY + shadowY;
            if(type != KIND_VARIANT)
            {
                // The 37 by 11 ellipse is centred on x, with its top at offsetY + shadowY - 5 +
                // lane * 9; lane 2, for example, moves it 18 pixels down.
                if(type == 50 && rowState == 10)
                {
                    g.setColor(0x2e2c2c);
                    g.fillArc(x - 18, shadowTop - 5 + lane * 9, 37, 11, 0, 360);
                }
                // Kinds 1 and 4 are never drawn through anim, matching update, which never
                // advances them.
                if(type != 1 && type != 4)
                    anim.draw(g, x, y);
            }
        }
    }

    public void drawDebug(Graphics g)
    {
        if(hidden);
    }

    /**
     * Fills a 22 by 4 red bar whose visible width is clipped to the hp share, then outlines it in
     * yellow one pixel higher; maxHp must not be zero. Example: maxHp 4000 and hp 1000 give 22 -
     * 66000 / 4000 = 22 - 16 = 6 pixels of red. Afterwards the clip is set to 0, 0, 240, 320
     * regardless of what it was before.
     */
    public void drawHealthBar(Graphics g, int offsetX, int offsetY)
    {
        int x = offsetX + posX;
        int y = offsetY + posY;
        g.setColor(0xff0000);
        g.setClip(x - 11, y - 39, 22 - (22 * (maxHp - hp)) / maxHp, 4);
        g.fillRect(x - 11, y - 39, 22, 4);
        g.setClip(0, 0, 240, 320);
        g.setColor(0xffff00);
        g.drawRect(x - 11, y - 40, 22, 4);
    }

    /**
     * Indexed by expLevel - 1, so level 1 reads entry 0. Thirty entries cover levels 1 to 30.
     */
    public static final int expTable[] = {
        120, 200, 400, 640, 920, 1160, 1400, 1720, 2200, 2900, 
        3500, 4200, 5000, 5600, 6400, 7400, 8600, 10000, 30000, 40000, 
        60000, 80000, 90000, 100000, 110000, 150000, 170000, 200000, 210000, 210000
    };
    /**
     * Each constant equals the number in its name, and none is final. TYPE_ALT_ and TYPE_EXTRA_
     * reuse values 20 to 27, so they compare equal to the matching TYPE_ constants.
     */
    public static int TYPE_NONE = 0;
    public static int TYPE_1 = 1;
    public static int TYPE_2 = 2;
    public static int TYPE_3 = 3;
    public static int TYPE_4 = 4;
    public static int TYPE_5 = 5;
    public static int TYPE_6 = 6;
    public static int TYPE_7 = 7;
    public static int TYPE_8 = 8;
    public static int TYPE_9 = 9;
    public static int TYPE_10 = 10;
    public static int TYPE_11 = 11;
    public static int TYPE_12 = 12;
    public static int TYPE_13 = 13;
    public static int TYPE_14 = 14;
    public static int TYPE_15 = 15;
    public static int TYPE_16 = 16;
    public static int TYPE_17 = 17;
    public static int TYPE_18 = 18;
    public static int TYPE_19 = 19;
    public static int TYPE_20 = 20;
    public static int TYPE_21 = 21;
    public static int TYPE_22 = 22;
    public static int TYPE_23 = 23;
    public static int TYPE_24 = 24;
    public static int TYPE_25 = 25;
    public static int TYPE_26 = 26;
    public static int TYPE_27 = 27;
    public static int TYPE_28 = 28;
    public static int TYPE_29 = 29;
    public static int TYPE_30 = 30;
    public static int TYPE_31 = 31;
    public static int TYPE_32 = 32;
    public static int TYPE_33 = 33;
    public static int TYPE_34 = 34;
    public static int TYPE_35 = 35;
    public static int TYPE_36 = 36;
    public static int TYPE_37 = 37;
    public static int TYPE_38 = 38;
    public static int TYPE_39 = 39;
    public static int TYPE_ALT_20 = 20;
    public static int TYPE_ALT_21 = 21;
    public static int TYPE_ALT_22 = 22;
    public static int TYPE_ALT_23 = 23;
    public static int TYPE_ALT_26 = 26;
    public static int TYPE_ALT_27 = 27;
    public static int TYPE_EXTRA_20 = 20;
    public static int TYPE_EXTRA_21 = 21;

    public int exp;
    public int team;
    public int bonus;
    boolean enabled;
    int slot;
    public int stamina;
    public int maxStamina;
    /**
     * -1 after construction and after reset.
     */
    public int targetIndex;
    public static final int DEFAULT_LIMIT = 100;
    /**
     * The point reset moves posX and posY back to.
     */
    public int spawnX;
    public int spawnY;
    public int stateTimer;
    public int pathStep;
    public int pathCount;
    public int delayTimer;
    boolean hidden;
    public boolean stopped;
    public static final int MAX_FRAMES = 10;
    public int stepCount;
    public boolean attackPending;
    public boolean isFlying;
    public boolean attackBlocked;
    public boolean isHiding;
    public boolean isDying;
    public boolean isFixed;
    public boolean isChasing;
    public boolean isWaiting;
    public boolean isFrozen;
    public int turnCount;
    public int velocityTick;
    public int altSprite;
    public boolean knockback;
    public boolean isSpawned;
    public int timeLimit;
    /**
     * The last id given to setAction, which compares against it to decide whether to restart.
     */
    public int animation;
    public boolean visible;
    public int lastStage;
    public int lootValue;
    public int delayTime;
    public int sightRange;
    public int spawnCount;
    public int rowSize;
    public int attackRange;
    /**
     * Position saved by hideAndFace.
     */
    public int lastX;
    public int lastY;
    /**
     * The bounded position that moveWithin checks against its limits before moving posX/posY.
     */
    public int trackX;
    public int trackY;
    /**
     * Box centre for contains and overlaps, top-left corner for intersects, and the draw point
     * before the offset is added.
     */
    public int posX;
    public int posY;
    /**
     * World y used by drawAt for the kind-50 shadow.
     */
    public int shadowY;
    public int width;
    public int height;
    public int animOffset;
    public int animStart;
    public int animLength;
    /**
     * Active-tick counter between 0 and 500, zeroed when setAction restarts an animation.
     */
    public int frameTick;
    /**
     * Cast to byte and passed as the draw transform by drawEffectFrame; setKind(0) sets it to 0.
     */
    public int effectTransform;
    public int hp;
    public int maxHp;
    public int maxHpShown;
    public int luck;
    public int skillDamage;
    public int energy;
    public int expStage;
    /**
     * Set by setKind(0) from expTable.
     */
    public int expNext;
    public int rotateSpeed;
    public int expLevel;
    public int specialUsed;
    public int attack;
    public int attackShown;
    public int defense;
    public int agility;
    public int type;
    public int baseValue;
    public int speedX;
    public int speedY;
    public int lastFrame;
    public int auxValue;
    /**
     * A DIR_* code read by moveFacing and written by the facing methods, pushBack, lunge and the
     * kind setups.
     */
    public byte facing;
    public boolean isLeft;
    public boolean isSolid;
    /**
     * Direction codes shared by step, moveWithin and moveFacing.
     */
    static final byte DIR_UP = 0;
    static final byte DIR_DOWN = 1;
    static final byte DIR_LEFT = 2;
    static final byte DIR_RIGHT = 3;
    /**
     * Kind codes for setKind; KIND_14 and KIND_49 have no case there, so they get only the flag
     * reset.
     */
    public static final byte KIND_0 = 0;
    public static final byte KIND_1 = 1;
    public static final byte KIND_2 = 2;
    public static final byte KIND_3 = 3;
    public static final byte KIND_4 = 4;
    public static final byte KIND_5 = 5;
    public static final byte KIND_6 = 6;
    public static final byte KIND_8 = 8;
    public static final byte KIND_9 = 9;
    public static final byte KIND_7 = 7;
    public static final byte KIND_10 = 10;
    public static final byte KIND_11 = 11;
    public static final byte KIND_12 = 12;
    public static final byte KIND_13 = 13;
    public static final byte KIND_14 = 14;
    public static final byte KIND_15 = 15;
    public static final byte KIND_16 = 16;
    public static final byte KIND_17 = 17;
    public static final byte KIND_18 = 18;
    public static final byte KIND_19 = 19;
    public static final byte KIND_20 = 20;
    public static final byte KIND_21 = 21;
    public boolean isOpen;
    public static final byte KIND_22 = 22;
    public static final byte KIND_23 = 23;
    public static final byte KIND_24 = 24;
    public static final byte KIND_25 = 25;
    public static final byte KIND_26 = 26;
    public static final byte KIND_27 = 27;
    public static final byte KIND_28 = 28;
    public static final byte KIND_29 = 29;
    public static final byte KIND_33 = 33;
    public static final byte KIND_34 = 34;
    public static final byte KIND_35 = 35;
    public static final byte KIND_37 = 37;
    public static final byte KIND_38 = 38;
    public static final byte KIND_39 = 39;
    public static final byte KIND_40 = 40;
    public static final byte KIND_41 = 41;
    public static final byte KIND_42 = 42;
    public static final byte KIND_43 = 43;
    public static final byte KIND_44 = 44;
    public static final byte KIND_45 = 45;
    public static final byte KIND_46 = 46;
    public static final byte KIND_47 = 47;
    public static final byte KIND_48 = 48;
    public static final byte KIND_49 = 49;
    public static final byte KIND_50 = 50;
    public static final byte KIND_51 = 51;
    public static final byte KIND_52 = 52;
    public static final byte KIND_53 = 53;
    public static final byte KIND_54 = 54;
    public static final byte KIND_55 = 55;
    public static final byte KIND_57 = 57;
    public static final byte KIND_58 = 58;
    public static final byte KIND_60 = 60;
    public int ammo;
    public int rowLength;
    public int lane;
    public int rowState;
    public int rowPhase;
    public int rowStep;
    public int itemCount;
    public int gemCount;
    public int subType;
    // kind value whose setup is chosen by variant (see applyVariant)
    public static final byte KIND_VARIANT = 111;
    public int variant;
    public static final byte VARIANT_0 = 0;
    public static final byte VARIANT_1 = 1;
    public static final byte VARIANT_2 = 2;
    public static final byte VARIANT_3 = 3;
    public static final byte VARIANT_4 = 4;
    /**
     * Matches the five ids 0 to 4 that applyVariant handles.
     */
    public static final int VARIANT_COUNT = 5;
    public static final int VARIANT_STEP = 20;
    public boolean active;
    public int missCount;
    public Sprite anim;
    public boolean changed;
    public boolean dirty;
    public int hitCount;
    public int animSpeed;
    /**
     * Horizontal look direction, kept apart from facing. faceToward and faceTargetSimple set it,
     * and drawEffectFrame, faceAway, pushBack and lunge read it.
     */
    public boolean facingRight = true;
    /**
     * Zeroed by the sprite and single-int constructors.
     */
    int tickCount;
    int hitTimer;
    boolean isTouching;
    int shootTimer;
    int deathTimer;
    public boolean isActive;
    public boolean isStuck;
    public int bonusCount;
    public boolean leveledUp;
    /**
     * Run state for drawEffectFrame: effectTick counts 0 to 1 within a frame and effectFrame runs
     * 0 to 8; startEffect clears both.
     */
    boolean effectPlaying;
    int effectTick;
    int effectFrame;
    /**
     * Animation ids, the sequence numbers of the .sprite files: each pose is a pair whose even id
     * faces right and whose odd id faces left. The player's role.sprite and the enemies' sprites
     * share stand, walk, hurt and knockdown; the POSE_ and DEATH/HURT_ ids are the enemies' own.
     */
    public static final int STAND_RIGHT = 0;
    public static final int STAND_LEFT = 1;
    public static final int WALK_RIGHT = 2;
    public static final int WALK_LEFT = 3;
    public static final int STRIKE_RIGHT = 4;
    public static final int STRIKE_LEFT = 5;
    public static final int SWEEP_RIGHT = 6;
    public static final int SWEEP_LEFT = 7;
    public static final int DASH_RIGHT = 8;
    public static final int DASH_LEFT = 9;
    public static final int HURT_RIGHT = 10;
    public static final int HURT_LEFT = 11;
    public static final int ATTACK1_RIGHT = 12;
    public static final int ATTACK1_LEFT = 13;
    public static final int ATTACK2_RIGHT = 14;
    public static final int ATTACK2_LEFT = 15;
    public static final int ATTACK3_RIGHT = 16;
    public static final int ATTACK3_LEFT = 17;
    public static final int ATTACK4_RIGHT = 18;
    public static final int ATTACK4_LEFT = 19;
    public static final int KNOCKDOWN_RIGHT = 20;
    public static final int KNOCKDOWN_LEFT = 21;
    public static final int DIE_RIGHT = 22;
    public static final int DIE_LEFT = 23;
    public static final int SPECIAL_RIGHT = 30;
    public static final int SPECIAL_LEFT = 31;
    /**
     * These ids reuse numbers from the set above; DEATH_RIGHT and ATTACK1_RIGHT are both 12, for
     * example. So setAction's forced restart on 10 and 11 applies whichever set a sprite uses.
     */
    public static final int POSE_ATTACK_RIGHT = 4;
    public static final int POSE_ATTACK_LEFT = 5;
    public static final int POSE_ATTACK2_RIGHT = 6;
    public static final int POSE_ATTACK2_LEFT = 7;
    public static final int POSE_SPECIAL_RIGHT = 8;
    public static final int POSE_SPECIAL_LEFT = 9;
    public static final int DEATH_RIGHT = 12;
    public static final int DEATH_LEFT = 13;
    public static final int HURT_HIGH_RIGHT = 14;
    public static final int HURT_HIGH_LEFT = 15;
    public static final int HURT_LOW_RIGHT = 16;
    public static final int HURT_LOW_LEFT = 17;
    public static final int POSE_DASH_RIGHT = 18;
    public static final int POSE_DASH_LEFT = 19;
    // The player's attack in progress, its hit box still to come, and a strike's pending hit.
    public boolean attacking;
    public boolean hitPending;
    // A box's reward banner has been raised; the cutscene reaction id given with startEffect.
    public boolean reached;
    public int actionId;
    // The damage of the last hit taken, and where its number pops up on screen, for recoilTimer ticks.
    public int lastDamage;
    public int screenX;
    public int screenY;
    public int recoilTimer;
    // Enemy decisions: a hold of holdTimer ticks after roll, an attack phase, the idle walk step
    // and the boss's rush and special.
    public boolean holding;
    public boolean triggered;
    public boolean rushing;
    public int roll;
    public int holdTimer;
    public int actionPhase;
    public int resetFlag;
    public int waitTimer;
    public int charging;
    public int chargeStep;
    public int stepFlag;
    public int stunFrames;
    public int recoverFrames;
    // Hit bookkeeping: push speed, whether the current hit box may still land, and marks.
    public int knockbackDistance;
    public boolean hittable;
    public boolean invincible;
    public boolean wasHit;
    public int targetMark;
}
