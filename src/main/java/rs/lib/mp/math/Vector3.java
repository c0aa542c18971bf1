/*
 * Holds three floats in one array that getData, data(), getValues and toArray all return uncopied,
 * so writes through any of them change the vector and its hash code. Arithmetic and normalize
 * build new vectors; copy gives an independent one.
 */
package rs.lib.mp.math;

import java.util.Arrays;

/** A 3D vector over one float array (data, values: the same array). Operations return new vectors. */
public class Vector3 {

    private final float[] data;

    public Vector3(float x, float y, float z) {
        data = new float[]{x, y, z};
    }

    /**
     * Fills every component with the one value: Vector3(2) is [2, 2, 2].
     */
    public Vector3(float value) {
        this(value, value, value);
    }

    public Vector3() {
        this(0f, 0f, 0f);
    }

    public float[] getData() {
        return data;
    }

    public float[] data() {
        return data;
    }

    public float[] getValues() {
        return data;
    }

    public float[] toArray() {
        return data;
    }

    public float getX() {
        return data[0];
    }

    public float getY() {
        return data[1];
    }

    public float getZ() {
        return data[2];
    }

    public float length() {
        return (float) Math.sqrt(data[0] * data[0] + data[1] * data[1] + data[2] * data[2]);
    }

    /** The unit vector of the same direction; the zero vector stays zero. */
    public Vector3 normalize() {
        float l = length();
        // The zero check keeps 0/0 from giving NaN components; (3, 0, 4) has length 5 and
        // normalizes to (0.6, 0, 0.8).
        return l == 0f ? new Vector3(0f) : new Vector3(data[0] / l, data[1] / l, data[2] / l);
    }

    public Vector3 normalized() {
        return normalize();
    }

    public Vector3 add(Vector3 v) {
        return new Vector3(data[0] + v.data[0], data[1] + v.data[1], data[2] + v.data[2]);
    }

    public Vector3 sub(Vector3 v) {
        return new Vector3(data[0] - v.data[0], data[1] - v.data[1], data[2] - v.data[2]);
    }

    public Vector3 mult(float s) {
        return new Vector3(data[0] * s, data[1] * s, data[2] * s);
    }

    public Vector3 copy() {
        return new Vector3(data[0], data[1], data[2]);
    }

    @Override
    public boolean equals(Object o) {
        // Arrays.equals compares floats by their bits, so a NaN component equals NaN while 0.0 and
        // -0.0 differ.
        return o instanceof Vector3 && Arrays.equals(data, ((Vector3) o).data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        return "[" + data[0] + ", " + data[1] + ", " + data[2] + "]";
    }
}
