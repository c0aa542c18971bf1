package yo.lib.mp.gl.landscape.arena;

/**
 * A listener of the arena's events whose hook takes any value. It is Java so that Kotlin
 * listeners may declare the hook's parameter nullable or not. Events from the AnimationProvider
 * reach it as ArenaEvents.ArenaEvent (which every arena event family can be read as).
 */
public interface AnyEventListener extends AnimationProvider.Listener {
    void onEvent(Object value);

    @Override
    default void onEvent(AnimationProvider.Event event) {
        onEvent((Object) ArenaEvents.ArenaEvent.from(event));
    }
}
