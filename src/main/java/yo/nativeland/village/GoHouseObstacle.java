/*
 * An arena obstacle with a count range of one to two. Its goHouse human action clears the human's
 * queued commands, enqueues action params carrying the optional target and the auto-run flag, then
 * enqueues a stop.
 */
package yo.nativeland.village;

import kotlin.Pair;

import yo.lib.mp.gl.landscape.arena.ArenaObstacle;
import yo.nativeland.village.commands.ClearCommand;
import yo.nativeland.village.human.HumanAction;

public class GoHouseObstacle extends ArenaObstacle {
    private Pair target;
    private boolean autoRun = true;

    public GoHouseObstacle() {
        setMaxCount(2);
        setMinCount(1);
    }

    @Override
    protected HumanAction createHumanAction() {
        return new HumanAction("goHouse") {
            @Override
            protected void doStart() {
                enqueueCommand(new ClearCommand());
                HumanAction.HumanActionParams params = getHuman().createActionParams();

                // With no target set, setTarget is not called and the params keep the target
                // createActionParams gave them.
                if (getTarget() != null) {
                    params.setTarget(getTarget());
                }
                params.setAutoRun(isAutoRun());

                enqueueCommand(params);

                enqueueStop();
            }
        };
    }

    public final Pair getTarget() {
        return this.target;
    }

    public final boolean isAutoRun() {
        return this.autoRun;
    }
}
