/*
 * A cat activity with weight 0.99 that enqueues the sniff walk track on every think.
 */
package yo.nativeland.village.cat;

import yo.nativeland.village.DogActivity;

public final class SniffingCat extends DogActivity {
    public SniffingCat() {
        super();
        setWeight(0.99f);
    }

    @Override
    protected void doStart() {
    }

    @Override
    protected void onThink() {
        enqueueTrack("walk/tracks/sniff");
    }
}
