package rs.lib.mp.math;

import java.util.Arrays;

/**
 * A 2D vector over one float array. Callers reach that array under several names (data, values,
 * coords, array, toArray()); all give the same array, so writes through it change the vector.
 * The operations return new vectors and leave this one as it is.
 */
public class Vector2 {

    private final float[] data;

    public Vector2(float x, float y) {
        data = new float[]{x, y};
    }

    public Vector2(float value) {
        this(value, value);
    }

    public Vector2() {
        this(0f, 0f);
    }

    /** A uniformly random point in the disc of [radius] around the origin. */
    public static Vector2 randomInCircle(float radius) {
        double angle = kotlin.random.Random.Default.nextDouble() * 2.0 * Math.PI;
        double r = radius * Math.sqrt(kotlin.random.Random.Default.nextDouble());
        return new Vector2((float) (r * Math.cos(angle)), (float) (r * Math.sin(angle)));
    }

    /** A copy of [v]. */
    public Vector2(Vector2 v) {
        this(v.data[0], v.data[1]);
    }

    public float[] getData() {
        return data;
    }

    public float[] getValues() {
        return data;
    }

    public float[] getCoords() {
        return data;
    }

    public float[] coords() {
        return data;
    }

    public float[] getV() {
        return data;
    }

    public float[] getArray() {
        return data;
    }

    public float[] toArray() {
        return data;
    }

    public float getX() {
        return data[0];
    }

    public void setX(float x) {
        data[0] = x;
    }

    public float getY() {
        return data[1];
    }

    public void setY(float y) {
        data[1] = y;
    }

    public Vector2 add(Vector2 v) {
        return new Vector2(data[0] + v.data[0], data[1] + v.data[1]);
    }

    public Vector2 plus(Vector2 v) {
        return add(v);
    }

    public Vector2 sub(Vector2 v) {
        return new Vector2(data[0] - v.data[0], data[1] - v.data[1]);
    }

    public Vector2 minus(Vector2 v) {
        return sub(v);
    }

    public Vector2 mult(float s) {
        return new Vector2(data[0] * s, data[1] * s);
    }

    public Vector2 mul(float s) {
        return mult(s);
    }

    public Vector2 multiply(float s) {
        return mult(s);
    }

    public Vector2 scale(float s) {
        return mult(s);
    }

    public Vector2 times(float s) {
        return mult(s);
    }

    /** Turned by [degrees], counter-clockwise for a y-up frame. */
    public Vector2 rotate(float degrees) {
        double r = Math.toRadians(degrees);
        double c = Math.cos(r);
        double s = Math.sin(r);
        return new Vector2((float) (data[0] * c - data[1] * s), (float) (data[0] * s + data[1] * c));
    }

    /** True when both coordinates are finite (neither NaN nor infinite). */
    public boolean isFinite() {
        return Float.isFinite(data[0]) && Float.isFinite(data[1]);
    }

    public float length() {
        return (float) Math.sqrt(data[0] * data[0] + data[1] * data[1]);
    }

    /** The unit vector of the same direction; the zero vector stays zero. */
    public Vector2 normalize() {
        float l = length();
        return l == 0f ? new Vector2(0f, 0f) : new Vector2(data[0] / l, data[1] / l);
    }

    public Vector2 normalized() {
        return normalize();
    }

    public Vector2 copy() {
        return new Vector2(data[0], data[1]);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Vector2 && Arrays.equals(data, ((Vector2) o).data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        return "[" + data[0] + ", " + data[1] + "]";
    }
}
