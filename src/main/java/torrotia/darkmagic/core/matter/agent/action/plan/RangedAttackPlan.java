/*
 * Plans a ranged attack. It collects the squares on straight cardinal lines from the target,
 * within range, where the agent could stand and where no same-team agent or higher terrain lies
 * between that square and the target. It then searches a path to one of them, guided by the
 * Manhattan distance to the closest. Each path step is queued as a move, followed by the end
 * action facing the target and a wait. If the agent already stands on such a square, only the end
 * action and the wait are queued. With no such square, the plan is infeasible.
 */
package torrotia.darkmagic.core.matter.agent.action.plan;

import torrotia.aviutil.MaybeSupplier;
import torrotia.aviutil.Require;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.matter.agent.Team;
import torrotia.darkmagic.core.matter.agent.action.Action;
import torrotia.darkmagic.core.matter.agent.action.WaitAction;
import torrotia.darkmagic.core.matter.agent.action.ai.Heuristics;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

public class RangedAttackPlan implements Plan {

    private final int range;
    private final Agent agent;
    private final Agent target;
    private final Function<CardinalDirection, Optional<Action>> moveActionFunction;
    private final Function<CardinalDirection, Optional<Action>> endActionFunction;
    private final Queue<MaybeSupplier<Action>> actionQueue = new ArrayDeque<>();
    /**
     * The queued supplier reads this field when next builds the final wait, so a change made after
     * planning still affects that wait. Defaults to 24 ticks.
     */
    private int waitTimeAfterFinish = 24;

    public RangedAttackPlan(Agent agent,
                            Agent target,
                            Function<CardinalDirection, Optional<Action>> moveActionFunction,
                            Function<CardinalDirection, Optional<Action>> endActionFunction,
                            int range) {
        this.agent = agent;
        this.target = target;
        this.moveActionFunction = moveActionFunction;
        this.endActionFunction = endActionFunction;
        this.range = range;
    }

    public RangedAttackPlan withWaitTimeAfterFinish(int ticks) {
        waitTimeAfterFinish = ticks;
        return this;
    }

    @Override
    public boolean planningAndFeasibility(Board board) {
        if (!target.isInBoard()) {
            return false;
        }

        List<Point2> path = getPath(agent, target, board, range).orElse(null);
        if (path == null) {
            return false;
        }
        // Unlike the melee plan, every step including the last is a move, because the path ends on
        // the shooting square rather than on the target.
        for (int i = 1; i < path.size(); i++) {
            Point2 direction = Point2.direction(path.get(i - 1), path.get(i));
            CardinalDirection cd = CardinalDirection.fromPoint(direction).orElseThrow(IllegalStateException::new);
            actionQueue.add(() -> moveActionFunction.apply(cd));
        }
        // An empty path means the agent is already on a shooting square, so it faces the target
        // from its own position. Otherwise it faces the target from the path's last square, which
        // lies on a cardinal line with the target.
        Point2 direction = path.isEmpty()
                ? Point2.direction(agent.getPosition(), target.getPosition())
                : Point2.direction(path.get(path.size() - 1), target.getPosition());
        CardinalDirection cd = CardinalDirection.fromPoint(direction).orElseThrow(IllegalStateException::new);
        actionQueue.add(() -> endActionFunction.apply(cd));
        actionQueue.add(() -> Optional.of(new WaitAction(waitTimeAfterFinish)));
        return true;
    }

    @Override
    public Optional<Action> next(Board board) {
        return Optional.ofNullable(actionQueue.poll()).flatMap(MaybeSupplier::get);
    }


    private Optional<List<Point2>> getPath(Agent agent, Agent target, Board board, int range) {
        Set<Point2> destinations = getShootingSquares(agent, target, board, range);
        // An empty list here means "shoot from where you stand", which planning handles
        // differently from an absent Optional. isFreeSquare accepts the planning agent's own
        // square, so its current position can be one of the destinations.
        if (destinations.contains(agent.getPosition())) {
            return Optional.of(Collections.emptyList());
        }
        if (destinations.isEmpty()) {
            return Optional.empty();
        }
        return getPath(agent, agent.getPosition(), destinations, board);
    }

    /**
     * With range 2, each cardinal direction offers the free squares one and two steps from the
     * target. Each of those is kept only if the line from the target to it is clear.
     */
    private Set<Point2> getShootingSquares(Agent agent, Agent target, Board board, int range) {
        return Arrays.stream(CardinalDirection.values())
                .flatMap(dir -> getShootingSquares(agent, target, board, dir, range))
                .filter(p -> isFreeTrajectory(board, agent, target.getPosition(), p))
                .collect(Collectors.toSet());
    }

    private Stream<Point2> getShootingSquares(Agent agent, Agent target, Board board, CardinalDirection direction, int range) {
        // IntStream.range(1, range + 1) gives the distances 1 through range inclusive. A range of
        // 0 or less gives no squares, so getPath returns empty and the plan is infeasible.
        return IntStream.range(1, range + 1)
                .mapToObj(i -> target.getPosition().add(direction.dir.multiply(i)))
                .filter(p -> isFreeSquare(board, p, agent));
    }

    private boolean isFreeTrajectory(Board board, Agent agent, Point2 p1, Point2 p2) {
        // The z-level limit is taken from the terrain under the target (p1) and looked up again
        // for each trajectory square. orElseThrow fails if the target's square has no terrain.
        return getTrajectory(p1, p2).allMatch(p -> isFreeTrajectorySquare(board, p, agent.getTeam(), board.getTerrain(p1).orElseThrow().getLogicalZLevel()));
    }

    private Stream<Point2> getTrajectory(Point2 p1, Point2 p2) {
        // Only straight horizontal or vertical lines are allowed, which the shooting squares
        // satisfy by construction.
        Require.isTrue(p1.getX() == p2.getX() || p1.getY() == p2.getY());
        Point2 pointer = p1;
        Point2 direction = Point2.direction(p1, p2);
        Stream.Builder<Point2> stream = Stream.builder();
        // Walks from p1 by Point2.direction(p1, p2) and emits each square after p1 up to the one
        // before p2. When p2 is a single step from p1, the loop never runs, so the empty stream
        // makes allMatch true and an adjacent shot is always clear.
        while (!pointer.equals(p2.subtract(direction))) {
            pointer = pointer.add(direction);
            stream.add(pointer);
        }
        return stream.build();
    }

    private boolean isFreeTrajectorySquare(Board board, Point2 pos, Team team, int originalZLevel) {
        // A square blocks the shot if it is missing from the board data, if its terrain has a
        // higher logical z-level than the target's square, or if it holds an agent of the
        // shooter's team. Agents of other teams do not block.
        return board.getBoardData().get(pos)
                .filter(basket -> basket.getTerrain().getLogicalZLevel() <= originalZLevel)
                .filter(basket -> basket.getAgent().filter(a -> a.getTeam() == team).isEmpty())
                .isPresent();
    }

    private boolean isFreeSquare(Board board, Point2 pos, Agent agent) {
        // A square qualifies if its terrain can hold an agent, any simple interactor on it is
        // occupyable, and it holds either no agent or only the planning agent itself.
        return board.getBoardData().get(pos)
                .filter(basket -> basket.getTerrain().canBeOccupiedByAgent()
                        && basket.getSimpleInteractor().filter(t -> !t.isOccupyAbleByAgent()).isEmpty()
                        && basket.getAgent().filter(a -> a != agent).isEmpty())
                .isPresent();
    }

    private Optional<List<Point2>> getPath(Agent agent, Point2 origin, Set<Point2> destinations, Board board) {
        // Estimates the remaining cost as the Manhattan distance to the closest destination.
        // orElseThrow cannot fire here, because the caller returns early on an empty destination
        // set.
        Function<Point2, Integer> heuristic = p -> destinations.stream().map(d -> Point2.manhattanDistance(p, d)).min(Integer::compareTo).orElseThrow();
        Predicate<Point2> goalReached = destinations::contains;
        return Heuristics.getPartialBuilder(board)
                .withOrigin(origin)
                .withIsPassable((dest, dir) -> agent.canMoveTo(board, dest, dir))
                .withFunctions(heuristic, goalReached)
                .get();
    }
}
