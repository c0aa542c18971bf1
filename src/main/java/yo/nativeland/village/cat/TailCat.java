/*
 * A cat activity with weight 0.9 that enqueues the tail walk track on every think.
 */
package yo.nativeland.village.cat;

import yo.nativeland.village.DogActivity;

public final class TailCat extends DogActivity {
    public TailCat() {
        super();
        setWeight(0.9f);
    }

    @Override
    protected void doStart() {
    }

    @Override
    protected void onThink() {
        enqueueTrack("walk/tracks/tail");
    }
}
