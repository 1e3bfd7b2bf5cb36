/*
 * Plans a melee attack. A path search runs from the agent to the target's square, and every step
 * of that path except the last becomes a queued move. The last step becomes the end action, facing
 * the target, and a 24-tick wait closes the plan. planningAndFeasibility must run first to fill
 * the queue. next then drains it one supplier at a time, so each action is created only when it is
 * taken.
 */
package torrotia.darkmagic.core.matter.agent.action.plan;

import torrotia.aviutil.MaybeSupplier;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.matter.agent.action.Action;
import torrotia.darkmagic.core.matter.agent.action.WaitAction;
import torrotia.darkmagic.core.matter.agent.action.ai.Heuristics;

import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Queue;
import java.util.function.BiFunction;
import java.util.function.BiPredicate;
import java.util.function.Function;

public class MeleeAttackPlan implements Plan {

    /**
     * Filled by planningAndFeasibility and consumed front-first by next. Entries are suppliers, so
     * the move and end functions are applied when next polls them, not at planning time.
     */
    private final Queue<MaybeSupplier<Action>> actionQueue = new LinkedList<>();
    private final Agent agent;
    private final Agent target;
    private final BiFunction<Point2, Point2, Integer> heuristic;
    private final Function<CardinalDirection, Optional<Action>> moveActionFunction;
    private final Function<CardinalDirection, Optional<Action>> endActionFunction;

    public MeleeAttackPlan(Agent agent,
                           Agent target,
                           BiFunction<Point2, Point2, Integer> heuristic,
                           Function<CardinalDirection, Optional<Action>> moveActionFunction,
                           Function<CardinalDirection, Optional<Action>> endActionFunction) {
        this.agent = agent;
        this.target = target;
        this.heuristic = heuristic;
        this.moveActionFunction = moveActionFunction;
        this.endActionFunction = endActionFunction;
    }

    @Override
    public boolean planningAndFeasibility(Board board) {
        if (!target.isInBoard()) {
            return false;
        }

        List<Point2> path = findPathMelee(agent, board, agent.getPosition(), target.getPosition()).orElse(null);
        if (path == null) {
            return false;
        }
        // The loop covers steps 1 to size-2, so the final step is never a move. For the path [A,
        // B, T], only A→B is queued as a move, and B→T becomes the end action.
        for (int i = 1; i < path.size() - 1; i++) {
            Point2 direction = Point2.direction(path.get(i - 1), path.get(i));
                // Consecutive path points must be one cardinal step apart. Any other offset makes
                // fromPoint empty and planning throws IllegalStateException.
                CardinalDirection cd = CardinalDirection.fromPoint(direction).orElseThrow(IllegalStateException::new);
            actionQueue.add(() -> moveActionFunction.apply(cd));
        }
        // A path of one point or none has no last step, so the facing falls back to the direction
        // from the agent's position to the target's.
        Point2 direction = path.size() <= 1
                ? Point2.direction(agent.getPosition(), target.getPosition())
                : Point2.direction(path.get(path.size() - 2), path.get(path.size() - 1));
        CardinalDirection cd = CardinalDirection.fromPoint(direction).orElseThrow(IllegalStateException::new);
        actionQueue.add(() -> endActionFunction.apply(cd));
        actionQueue.add(() -> Optional.of(new WaitAction(24)));
        return true;
    }

    private Optional<List<Point2>> findPathMelee(Agent agent, Board board, Point2 p1, Point2 p2) {
        return Heuristics.getPartialBuilder(board)
                .withOrigin(p1)
                .withFunctions(p -> heuristic.apply(p, p2), p -> p.equals(p2))
                .withIsPassable(isPassableMeleeAttack(agent, board, p2))
                .get();
    }

    private static BiPredicate<Point2, CardinalDirection> isPassableMeleeAttack(Agent agent, Board board, Point2 goal) {
        return (dest, dir) -> {
            // Only the goal square is checked with agent.canMoveTo. Every other square uses
            // board.isPassable, so the target's square follows a different passability rule from
            // the route leading to it.
            if (dest.equals(goal)) {
                return agent.canMoveTo(board, dest, dir);
            }
            return board.isPassable(agent, dest, dir);
        };
    }

    @Override
    public Optional<Action> next(Board board) {
        // Returns empty when the queue is exhausted or when the polled supplier yields nothing.
        // The entry is removed either way.
        return Optional.ofNullable(actionQueue.poll()).flatMap(MaybeSupplier::get);
    }
}
