/*
 * Holds a mutable pair of float coordinates behind getters and setters; toVector2 copies the
 * current values into a new Vector2, so later changes to this point do not reach it.
 */
package rs.core;

/** A plain 2D point. */
public class Point {

    private float x;
    private float y;

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public rs.lib.mp.math.Vector2 toVector2() {
        return new rs.lib.mp.math.Vector2(x, y);
    }

    @Override
    public String toString() {
        // For x 1.5 and y 2 this gives "(1.5, 2.0)".
        return "(" + x + ", " + y + ")";
    }
}
