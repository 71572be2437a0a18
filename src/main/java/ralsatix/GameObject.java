package ralsatix;

/**
 * Base of every object in the scene: its position, its type and whether it is in play.
 */
public class GameObject {
	protected int x;
	protected int y;
	protected boolean visible;
	protected int type;
	protected boolean active;
	protected boolean done;

	public void spawn(int type, int x, int y) {
		this.type = type;
		this.x = x;
		this.y = y;
		active = true;
		done = false;
	}

	public void deactivate() {
		active = false;
	}
}
