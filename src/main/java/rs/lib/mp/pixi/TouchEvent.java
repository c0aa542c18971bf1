package rs.lib.mp.pixi;

/**
 * Stand-in for the renderer's pointer (touch/mouse) event: a plain value with the action type,
 * the stage point and the pointer count. Java, so callers read it both as calls (isDown(),
 * getX()) and as properties (isMove, x).
 */
public class TouchEvent extends InteractionEvent {
    public static final int DOWN = 0;
    public static final int MOVE = 1;
    public static final int UP = 2;
    public static final int CANCEL = 3;
    public static final int HOVER = 4;

    private final int type;
    private final float x;
    private final float y;
    private final int pointerCount;
    private boolean cancelled;

    public TouchEvent(int type, float x, float y) {
        this(type, x, y, 1);
    }

    public TouchEvent(int type, float x, float y, int pointerCount) {
        this.type = type;
        this.x = x;
        this.y = y;
        this.pointerCount = pointerCount;
    }

    public int getType() {
        return type;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getPointerCount() {
        return pointerCount;
    }

    public boolean isDown() {
        return type == DOWN;
    }

    public boolean isMove() {
        return type == MOVE;
    }

    /** A cancel ends the press as well, so it counts as an up. */
    public boolean isUp() {
        return type == UP || type == CANCEL;
    }

    public boolean isHover() {
        return type == HOVER;
    }

    /** The pointer is down during a move that follows a down. */
    public boolean isPointerDown() {
        return type == DOWN || type == MOVE;
    }

    public boolean isCancelled() {
        return cancelled || type == CANCEL;
    }

    public void setCancelled(boolean value) {
        cancelled = value;
    }
}
