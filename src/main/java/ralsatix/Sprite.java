/*
 * Animated game object whose frames sit side by side in horizontal strips, one strip image per
 * frame set, with frameCounts giving the number of cells in each. setState picks the strip. update
 * advances the cell once per call and, while sliding, moves energy up or down within 0 to 20.
 * invincibleTimer counts down ticks of invulnerability, and refillEnergy extends it.
 */
package ralsatix;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite extends GameObject {
	
    protected Image frames[] = null;
    protected int frameCounts[] = null;
    protected int frameSet = 0;
    protected int frameIndex = 0;
    protected int state = 0;
    protected int baseX;
    protected int baseY;
    protected int energy;
    protected int bounceCount;
    protected int invincibleTimer;
    private int slideDirection;
    /**
     * Ticks of invulnerability that each refillEnergy call adds.
     */
    private static final int MAX_TIMER = 30;
    private final int spriteId;
    
    protected static final int STATE_JUMP = 5;
    protected static final int STATE_LAND = 4;
    protected static final int STATE_HIT = 3;
    protected static final int STATE_STAND = 0;
    protected static final int STATE_FALL = 4;
    protected static final int DIR_BACK = -1;
    protected static final int DIR_FORWARD = 1;
    protected static final int DIR_NONE = 1;
    
    public Sprite()
    {
        this(null, null);
    }

    public Sprite(Image frames[], int frameCounts[])
    {
        energy = 0;
        bounceCount = 0;
        invincibleTimer = 0;
        slideDirection = 0;
        spriteId = 0;
        this.frames = frames;
        this.frameCounts = frameCounts;
    }
	
	public void onHit(){
        // The hit state is entered only once, so repeated hits do not restart its animation or
        // reset bounceCount.
        if(state != STATE_HIT){
            setState(STATE_HIT);
        }
	}
	
    protected void setPosition(int i, int j)
    {
        // The point is also stored as baseX and baseY, and the sprite becomes visible.
        visible = true;
        this.x = i;
        this.y = j;
        baseX = i;
        baseY = j;
    }
    
	public void draw(Graphics g){
        Image img = frames[frameSet];
        int curFrameWidth = img.getWidth()/frameCounts[frameSet];
        int curFrameHeight = img.getHeight();
        int screenX = this.x;
        int screenY = this.y;
        // Frames are laid out side by side in one strip, anchored at the bottom
        g.setClip(screenX, screenY-curFrameHeight, curFrameWidth, curFrameHeight);
        // Example: a 96-pixel strip with 4 frames gives 24-pixel cells; frameIndex 2 draws the
        // strip at x minus 48, so the third cell lands inside the clip.
        g.drawImage(img, screenX-frameIndex*curFrameWidth, screenY, Graphics.LEFT|Graphics.BOTTOM);
	}
	
    protected int getFrameHeight()
    {
        return frames[frameSet].getHeight();
    }
    
    protected int getFrameWidth()
    {
        return frames[frameSet].getWidth()/frameCounts[frameSet];
        
    }
    
    protected boolean isFalling()
    {
        return state == STATE_HIT;
    }

    public boolean isInvincible()
    {
        return invincibleTimer > 0;
    }

    protected void update()
    {
        // The cell index wraps within the current strip, so a strip of 4 cycles 0, 1, 2, 3, 0.
        frameIndex = (frameIndex + 1)%frameCounts[frameSet];
        // A positive slide direction adds one energy per tick and a negative one removes one,
        // within the range the energy helpers keep.
        if(slideDirection > 0)
        {
            increaseEnergy(1);
        } else
        if(slideDirection < 0)
        {
            decreaseEnergy(1);
        }
        if(invincibleTimer > 0)
            invincibleTimer--;
    }
    public void reset()
    {
        // Returns to the standing state with no energy, bounces or invulnerability left.
        bounceCount = 0;
        energy = 0;
        invincibleTimer = 0;
        setState(STATE_STAND);
    }
    
    protected void setSlideDirection(int i)
    {
        slideDirection = i;
    }

    /**
     * Any state change stops sliding and restarts the animation. Jump uses set 1, a hit uses set 2
     * with bounceCount 4, and every other state uses set 0.
     */
    protected void setState(int i)
    {
        state = i;
        slideDirection = 0;
        frameIndex = 0;
        if(state == STATE_JUMP)
        {
            frameSet = 1;
        } else
        if(state == STATE_HIT)
        {
            frameSet = 2;
            bounceCount = 4;
        } else
        {
            frameSet = 0;
        }
    }
    
    protected void decreaseEnergy(int i)
    {
        energy -= i;
        // Clamped at zero, e.g. 3 minus 5 gives 0.
        if(energy < 0)
            energy = 0;
    }

    protected void increaseEnergy(int i)
    {
        energy += i;
        // Capped at 20, the same value refillEnergy sets.
        if(energy > 20)
            energy = 20;
    }

    public void refillEnergy()
    {
        energy = 20;
        // Adds to any time remaining, so 10 ticks left become 40.
        invincibleTimer += MAX_TIMER;
    }
}
