/*
 * Holds the state of one tile request: a payload object and ready and cancelled flags, each set
 * through a final setter, plus a public Event instance. Subclasses supply the actual work in
 * execute.
 */
package rs.weather.radar.tile.request;

import rs.core.event.Event;

public abstract class TileRequest {

    private Object payload;
    private boolean ready;
    private boolean cancelled;

    public Event events = new Event();

    public final Object getPayload() {
        return payload;
    }

    public final boolean isReady() {
        return ready;
    }

    public abstract void execute();

    public final void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public final void setPayload(Object payload) {
        this.payload = payload;
    }

    public final void setReady(boolean ready) {
        this.ready = ready;
    }
}
