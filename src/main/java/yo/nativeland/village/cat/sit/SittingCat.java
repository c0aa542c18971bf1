/*
 * A sitting cat activity with weight 0.8 that, on each think, picks one of three follow-up scripts
 * at random by weight: sit and wait, lick front or lick back. doStart does nothing.
 */
package yo.nativeland.village.cat.sit;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import rs.core.random.Randomizer;
import yo.nativeland.village.DogActivity;

public final class SittingCat extends DogActivity {
    public SittingCat() {
        super();
        setWeight(0.8f);
    }

    @Override
    protected void doStart() {
    }

    @Override
    protected void onThink() {
        // Sit-wait weighs 0.5 against 0.1 for each lick, five times either lick. If picks follow
        // the weights, then out of a 0.7 total it wins 5 in 7 times and each lick 1 in 7.
        Pair first = TuplesKt.to(0.5F, (Function0<Unit>) () -> switchToSitWait(this));
        Float weight = 0.1F;
        // Run one of the actions, chosen at random by weight
        Randomizer.INSTANCE.runWeighted(first, TuplesKt.to(weight, (Function0<Unit>) () -> switchToLickFront(this)),
                TuplesKt.to(weight, (Function0<Unit>) () -> switchToLickBack(this)));
    }

    private static final Unit switchToSitWait(SittingCat script) {
        script.enqueueScript(new CatSitWait());
        return Unit.INSTANCE;
    }

    private static final Unit switchToLickFront(SittingCat script) {
        script.enqueueScript(new CatSitLickFront());
        return Unit.INSTANCE;
    }

    private static final Unit switchToLickBack(SittingCat script) {
        script.enqueueScript(new CatSitLick());
        return Unit.INSTANCE;
    }
}
