package yo.nativeland.village.cat;

import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import rs.core.random.Randomizer;
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor;
import yo.nativeland.village.DogActivity;

/**
 * Cat activity that, on each think, picks one of four follow-ups.
 */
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
        Randomizer randomizer = Randomizer.INSTANCE;
        // All four entries share this weight, so each is equally likely.
        Float weight = 0.2F;
        RandomCat cat = this;
        // Run one of the actions, chosen at random by weight
        randomizer.runWeighted(TuplesKt.to(weight, (Function0<Unit>) () -> switchToTailCat(cat)),
                TuplesKt.to(weight, (Function0<Unit>) () -> playLookFace(cat)),
                TuplesKt.to(weight, (Function0<Unit>) () -> playLookAround(cat)),
                TuplesKt.to(weight, (Function0<Unit>) () -> switchToSniffCat(cat)));
    }

    /**
     * Returns Unit so the method fits Function0 and hands control to a fresh TailCat script.
     */
    private static final Unit switchToTailCat(RandomCat $actor) {
        $actor.enqueueScript(new TailCat());
        return Unit.INSTANCE;
    }

    private static final Unit playLookFace(RandomCat $actor) {
        $actor.enqueueTrack("walk/tracks/look_face");
        return Unit.INSTANCE;
    }

    private static final Unit playLookAround(RandomCat $actor) {
        $actor.enqueueTrack("walk/tracks/look_around");
        return Unit.INSTANCE;
    }

    /**
     * A new SniffingCat is built on every pick, so no state carries over between picks.
     */
    private static final Unit switchToSniffCat(RandomCat $actor) {
        $actor.enqueueScript(new SniffingCat());
        return Unit.INSTANCE;
    }
}
