/*
 * Agent plan contract: planningAndFeasibility prepares the plan and reports feasibility, then next
 * yields its actions one by one.
 */
package torrotia.darkmagic.core.matter.agent.action.plan;

import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.matter.agent.action.Action;

import java.util.Optional;

public interface Plan {

    boolean planningAndFeasibility(Board board);

    Optional<Action> next(Board board);

}
