/*
 * Wraps plans built by a factory and rebuilds them from time to time. Each planning call creates a
 * fresh plan from the supplier, and next may discard the current plan's action and replan on the
 * given board. planningAndFeasibility must be called before next, because currentPlan starts null.
 */
package torrotia.darkmagic.core.matter.agent.action.plan;

import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.matter.agent.action.Action;
import torrotia.darkmagic.core.matter.agent.action.WaitAction;
import torrotia.darkmagic.core.util.Ticker;

import java.util.Optional;
import java.util.function.Supplier;

public class Replan implements Plan {

    private final Supplier<Plan> planFactory;
    private final Ticker replanTicker = new Ticker(3);
    private Plan currentPlan;

    public Replan(Supplier<Plan> planFactory) {
        this.planFactory = planFactory;
    }

    @Override
    public boolean planningAndFeasibility(Board board) {
        currentPlan = planFactory.get();
        return currentPlan.planningAndFeasibility(board);
    }

    @Override
    public Optional<Action> next(Board board) {
        Optional<Action> next = currentPlan.next(board);
        // Only the boolean returned by the ticker is used, and the callback does nothing. The
        // ticker advances on every call, whatever action was fetched.
        boolean replan = replanTicker.next(() -> {});
        // On a replan tick, an empty result or a WaitAction is returned unchanged. Any other
        // action is discarded, and the first action of a newly built plan is returned instead, or
        // empty if that plan is infeasible.
        if (replan && next.filter(n -> !(n instanceof WaitAction)).isPresent()) {
            return replan(board);
        }
        return next;
    }

    private Optional<Action> replan(Board board) {
        boolean feasible = planningAndFeasibility(board);
        if (!feasible) {
            return Optional.empty();
        }
        return currentPlan.next(board);
    }
}
