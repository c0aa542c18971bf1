/*
 * Holds four floats in one array that data() and getValues() return uncopied, so writes through
 * either change the vector; copy() gives an independent one.
 */
package rs.lib.mp.math;

import java.util.Arrays;

/** A 4-component vector (a colour's r, g, b, a, for one) over one float array, read by data(). */
public class Vector4 {

    private final float[] data;

    public Vector4(float x, float y, float z, float w) {
        data = new float[]{x, y, z, w};
    }

    public Vector4(float value) {
        this(value, value, value, value);
    }

    public Vector4() {
        this(0f);
    }

    public float[] data() {
        return data;
    }

    public float[] getValues() {
        return data;
    }

    public Vector4 copy() {
        return new Vector4(data[0], data[1], data[2], data[3]);
    }

    @Override
    public boolean equals(Object o) {
        // Compares component by component by bits through Arrays.equals, so NaN matches NaN and
        // 0.0 differs from -0.0; hashCode agrees with it.
        return o instanceof Vector4 && Arrays.equals(data, ((Vector4) o).data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        return "[" + data[0] + ", " + data[1] + ", " + data[2] + ", " + data[3] + "]";
    }
}
