/*
 * A cat activity with weight 0.8 that, on each think, runs one of four actions picked at random by
 * weight: switching to the tail script, playing the look_face or look_around track, or switching
 * to the sniffing script. doStart does nothing.
 */
package yo.nativeland.village.cat;

import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import rs.core.random.Randomizer;
import yo.nativeland.village.DogActivity;

public final class RandomCat extends DogActivity {
    public RandomCat() {
        super();
        setWeight(0.8f);
    }

    @Override
    protected void doStart() {
    }

    @Override
    protected void onThink() {
        // All four actions share this 0.2 weight, so none is favored; if picks follow the weights,
        // each has a one in four chance.
        Float weight = 0.2F;
        // Run one of the actions, chosen at random by weight
        Randomizer.INSTANCE.runWeighted(TuplesKt.to(weight, (Function0<Unit>) () -> switchToTailCat(this)),
                TuplesKt.to(weight, (Function0<Unit>) () -> playLookFace(this)),
                TuplesKt.to(weight, (Function0<Unit>) () -> playLookAround(this)),
                TuplesKt.to(weight, (Function0<Unit>) () -> switchToSniffCat(this)));
    }

    /**
     * Each helper returns Unit so it fits the Kotlin Function0<Unit> lambdas passed to
     * runWeighted.
     */
    private static final Unit switchToTailCat(RandomCat script) {
        script.enqueueScript(new TailCat());
        return Unit.INSTANCE;
    }

    private static final Unit playLookFace(RandomCat script) {
        script.enqueueTrack("walk/tracks/look_face");
        return Unit.INSTANCE;
    }

    private static final Unit playLookAround(RandomCat script) {
        script.enqueueTrack("walk/tracks/look_around");
        return Unit.INSTANCE;
    }

    private static final Unit switchToSniffCat(RandomCat script) {
        script.enqueueScript(new SniffingCat());
        return Unit.INSTANCE;
    }
}
