package yo.nativeland.village.cat.sit;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import rs.core.random.Randomizer;
import yo.lib.mp.gl.landscape.arena.ScriptArenaActor;
import yo.nativeland.village.DogActivity;

public final class SittingCat extends DogActivity {
    public SittingCat() {
        super();
        // 0.8 equals RandomCat's weight.
        setWeight(0.8f);
    }

    @Override
    protected void doStart() {
    }

    @Override
    protected void onThink() {
        Randomizer randomizer = Randomizer.INSTANCE;
        SittingCat cat = this;
        // With weights 0.5, 0.1 and 0.1 (total 0.7), CatSitWait gets about 5 in 7 picks and each
        // lick gets 1 in 7.
        Pair first = TuplesKt.to(0.5F, (Function0<Unit>) () -> switchToFirstSit(cat));
        Float weight = 0.1F;
        // Run one of the actions, chosen at random by weight
        randomizer.runWeighted(first, TuplesKt.to(weight, (Function0<Unit>) () -> switchToSecondSit(cat)),
                TuplesKt.to(weight, (Function0<Unit>) () -> switchToThirdSit(cat)));
    }

    private static final Unit switchToFirstSit(SittingCat $actor) {
        $actor.enqueueScript(new CatSitWait());
        return Unit.INSTANCE;
    }

    private static final Unit switchToSecondSit(SittingCat $actor) {
        $actor.enqueueScript(new CatSitLickFront());
        return Unit.INSTANCE;
    }

    private static final Unit switchToThirdSit(SittingCat $actor) {
        $actor.enqueueScript(new CatSitLick());
        return Unit.INSTANCE;
    }
}
