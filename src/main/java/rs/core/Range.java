package rs.core;

import java.util.concurrent.ThreadLocalRandom;

/**
 * A span of floats from start to end (either may be the larger). random(), next(), sample() and
 * value() draw a uniform value from it. The several range names of the callers (FloatRange,
 * FloatInterval, RandomRange, Interval) are this class.
 */
public class Range {

    private float start;
    private float end;

    public Range(float start, float end) {
        this.start = start;
        this.end = end;
    }

    /** A span of one value. */
    public Range(float value) {
        this(value, value);
    }

    public float getStart() {
        return start;
    }

    public void setStart(float start) {
        this.start = start;
    }

    public float start() {
        return start;
    }

    public float getEnd() {
        return end;
    }

    public void setEnd(float end) {
        this.end = end;
    }

    public float getLength() {
        return Math.abs(end - start);
    }

    /** A uniform value between start and end. */
    public float random() {
        if (start == end) return start;
        return start + (end - start) * ThreadLocalRandom.current().nextFloat();
    }

    public float next() {
        return random();
    }

    public float sample() {
        return random();
    }

    public float value() {
        return random();
    }

    /** True when the two spans share more than an end point. */
    public boolean overlaps(Range other) {
        float lo = Math.min(start, end);
        float hi = Math.max(start, end);
        float olo = Math.min(other.start, other.end);
        float ohi = Math.max(other.start, other.end);
        return lo < ohi && olo < hi;
    }

    public boolean contains(float v) {
        return v >= Math.min(start, end) && v <= Math.max(start, end);
    }

    @Override
    public String toString() {
        return "[" + start + ", " + end + "]";
    }
}
