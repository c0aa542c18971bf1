package rs.lib.mp.pixi;

/** Stand-in for the renderer's pointer interaction event: a listener may mark it consumed. */
public class InteractionEvent {
    public boolean consumed;
}
