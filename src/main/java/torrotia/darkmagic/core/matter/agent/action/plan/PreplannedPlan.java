package torrotia.darkmagic.core.matter.agent.action.plan;

import torrotia.aviutil.MaybeSupplier;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.matter.agent.action.Action;

import java.util.Optional;
import java.util.Queue;

public class PreplannedPlan implements Plan {

    private final Queue<MaybeSupplier<Action>> actionQueue; // actions are computed on the fly when polled

    public PreplannedPlan(Queue<MaybeSupplier<Action>> actionQueue) {
        this.actionQueue = actionQueue;
    }

    @Override
    public boolean planningAndFeasibility(Board board) {
        return true; // If a plan is executed badly, and the planned function still returns true, this will not be caught
    }

    @Override
    public Optional<Action> next(Board board) {
        return Optional.ofNullable(actionQueue.poll()).flatMap(MaybeSupplier::get);
    }
}
