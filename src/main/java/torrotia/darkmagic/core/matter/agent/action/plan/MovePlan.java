/*
 * Plans a walk to a fixed destination. A path search from the agent's position, guided by
 * Heuristics.manhattanLineOfFireHeuristic and ending at the destination, is turned into one queued
 * move per step. next then hands these out in order. Unlike the attack plans, no end action or
 * wait follows the last move.
 */
package torrotia.darkmagic.core.matter.agent.action.plan;

import torrotia.aviutil.MaybeSupplier;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.matter.agent.action.Action;
import torrotia.darkmagic.core.matter.agent.action.ai.Heuristics;

import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Queue;
import java.util.function.Function;

public class MovePlan implements Plan {

    private final Agent agent;
    private final Point2 destination;
    private final Function<CardinalDirection, Optional<Action>> moveActionFunction;

    private final Queue<MaybeSupplier<Action>> actionQueue = new LinkedList<>();

    public MovePlan(Agent agent, Point2 destination, Function<CardinalDirection, Optional<Action>> moveActionFunction) {
        this.agent = agent;
        this.destination = destination;
        this.moveActionFunction = moveActionFunction;
    }

    @Override
    public boolean planningAndFeasibility(Board board) {
        List<Point2> path = findPath(agent, board, agent.getPosition(), destination).orElse(null);
        // The plan is infeasible when there is no path or the path has a single point, which means
        // the agent already stands on the destination. A plan that reports true therefore always
        // has at least one move queued.
        if (path == null || path.size() <= 1) {
            return false;
        }
        // Every consecutive pair of points becomes a move: the path [A, B, C] queues A→B and then
        // B→C.
        for (int i = 1; i < path.size(); i++) {
            Point2 direction = Point2.direction(path.get(i - 1), path.get(i));
                CardinalDirection cd = CardinalDirection.fromPoint(direction).orElseThrow(IllegalStateException::new);
            actionQueue.add(() -> moveActionFunction.apply(cd));
        }
        return true;
    }

    private Optional<List<Point2>> findPath(Agent agent, Board board, Point2 p1, Point2 p2) {
        return Heuristics.getPartialBuilder(board)
                .withOrigin(p1)
                .withFunctions(p -> Heuristics.manhattanLineOfFireHeuristic(p, p2), p -> p.equals(p2))
                .withIsPassable((dest, dir) -> board.isPassable(agent, dest, dir))
                .get();
    }

    private Optional<Action> popNextAction() {
        // Empty when the queue is drained or the polled supplier yields no action.
        return Optional.ofNullable(actionQueue.poll()).flatMap(MaybeSupplier::get);
    }

    @Override
    public Optional<Action> next(Board board) {
        return popNextAction();
    }
}
