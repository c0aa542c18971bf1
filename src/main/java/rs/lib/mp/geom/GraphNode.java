package rs.lib.mp.geom;

import rs.lib.mp.math.Vector2;

/** A node of a {@link Graph}: an id and a point on the ground (x, z). */
public class GraphNode {

    private final int id;
    private final Vector2 position;

    public GraphNode(int id, Vector2 position) {
        this.id = id;
        this.position = position;
    }

    public int getId() {
        return id;
    }

    public Vector2 getPosition() {
        return position;
    }

    public Vector2 position() {
        return position;
    }

    public Vector2 getPoint() {
        return position;
    }

    /** A copy of the position. */
    public Vector2 toVector() {
        return position.copy();
    }

    @Override
    public String toString() {
        return "node " + id + " " + position;
    }
}
