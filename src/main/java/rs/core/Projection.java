package rs.core;

/** A projected span: what a projector gives for an obstruction (its screen or world extent). */
public class Projection extends Range {

    public Projection(float start, float end) {
        super(start, end);
    }
}
