/*
 * Finds a path of single grid steps from an origin to the first polled point that satisfies a goal
 * predicate, moving only in the four cardinal directions that the passability test allows. get()
 * runs a best-first search. It keeps a priority queue of nodes ordered by score, a map of step
 * costs and a map from each reached point back to its predecessor. When a goal point is polled it
 * is stored in end, and pathMapToPathList walks the predecessors back to origin. The search
 * returns an empty Optional once the cost map grows past maxExploredNodes or an estimate passes
 * maxHeuristic. The Builder gathers the same settings, defaults both limits to Integer.MAX_VALUE,
 * and runs a new AStar on each get().
 */
package torrotia.darkmagic.core.util;

import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.geometry.Point2;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.PriorityQueue;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

@SuppressWarnings("UnusedReturnValue")
public class AStar implements Supplier<Optional<List<Point2>>> {
	
	private final DebugLog debugLog = DebugLog.create(AStar.class);

	private final Point2 origin;
	/**
	 * Set when get() polls a point accepted by goalReached; pathMapToPathList starts its backward
	 * walk from here.
	 */
	private Point2 end;

	/**
	 * Called with the neighbouring point and the direction stepped to reach it.
	 */
	private final BiPredicate<Point2, CardinalDirection> isPassable;
	private final Function<Point2, Integer> heuristic;
	private final Predicate<Point2> goalReached;
	private final int maxHeuristic;
	private final int maxExploredNodes;

	public static Builder builder() {
		return new Builder();
	}

	public AStar(Point2 origin,
				 BiPredicate<Point2, CardinalDirection> isPassable,
				 Function<Point2, Integer> heuristic,
				 Predicate<Point2> goalReached,
				 int maxHeuristic,
				 int maxExploredNodes) {
		this.origin = origin;
		this.isPassable = isPassable;
		this.heuristic = heuristic;
		this.goalReached = goalReached;
		this.maxHeuristic = maxHeuristic;
		this.maxExploredNodes = maxExploredNodes;
	}

	public Optional<List<Point2>> get() {
		// Polls the lowest score first; 256 is only the initial capacity.
		PriorityQueue<Node> frontier = new PriorityQueue<>(256, Node.comparator());
		frontier.add(new Node(origin, 0));
		Map<Point2, Point2> cameFrom = new HashMap<>();
		// The null value for origin marks the start of every predecessor chain.
		cameFrom.put(origin, null);
		Map<Point2, Integer> costs = new HashMap<>();
		costs.put(origin, 0);

		do {
			Node current = frontier.poll();
			if (goalReached.test(current.point)) {
				end = current.point;
				break;
			}

			for (Point2 next : getNeighbors(current.point)) {

				// Each step costs 1, so a cost is the step count from origin; a neighbour of a
				// point at cost 3 gets cost 4.
				int newCost = costs.get(current.point) + 1;
				// A point is queued again only when a cheaper route reaches it; its older queue
				// entries stay in the queue.
				if (!costs.containsKey(next) || newCost < costs.get(next)) {
					costs.put(next, newCost);
					int heuristic = newCost + this.heuristic.apply(next);
					// This runs after the put, so with maxExploredNodes 10 the search stops when
					// an eleventh distinct point gets a cost.
					if (costs.size() > maxExploredNodes || heuristic > maxHeuristic) {
						return Optional.empty();
					}
					int score = newCost + heuristic;
					frontier.add(new Node(next, score));
					cameFrom.put(next, current.point);
				}
			}
		} while (!frontier.isEmpty());

		// Success depends on whether end is a key in this call's cameFrom; otherwise the explored
		// count is logged and the result is empty.
		if (!cameFrom.containsKey(end)) {
			debugLog.debug("failed, nodes explored = %d", costs.size());
			return Optional.empty();
		}
		return Optional
				.of(pathMapToPathList(cameFrom))
				.map(p -> {
							 debugLog.debug("success, path length = %d, nodes explored = %d", p.size(), costs.size());
							 return p;
						 }
				);
	}

	private List<Point2> pathMapToPathList(Map<Point2, Point2> pathMap) {
		List<Point2> path = new ArrayList<>();
		// Inserting at index 0 orders the list from origin to end, both included; a goal at the
		// origin gives a one-point list.
		Point2 backTrace = end;
		path.add(backTrace);
		while (!backTrace.equals(origin)) {
			backTrace = pathMap.get(backTrace);
			path.add(0, backTrace);
		}
		return path;
	}

	private List<Point2> getNeighbors(Point2 point) {
		List<Point2> list = new ArrayList<>();
		CardinalDirection[] directions = CardinalDirection.values();
		// Only the first four CardinalDirection values are tried.
		for (int i = 0; i < 4; i++) {
			CardinalDirection dir = directions[i];
			Point2 p = point.add(dir.dir);
			if (isPassable.test(p, dir)) {
				list.add(p);
			}
		}
		return list;
	}
	
	private static class Node {

		final Point2 point;
		final int score;

		public Node(Point2 point, int score) {
			this.point = point;
			this.score = score;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
			Node node = (Node) o;
			return Objects.equals(point, node.point);
		}

		@Override
		public int hashCode() {
			return Objects.hash(point);
		}

		static Comparator<Node> comparator() {
			return Comparator.comparing(n -> n.score);
		}
	}
	
	public static class Builder implements Supplier<Optional<List<Point2>>> {

		private Point2 origin;

		private BiPredicate<Point2, CardinalDirection> isPassable;
		/**
		 * Integer.MAX_VALUE leaves this limit effectively off, and the same holds for
		 * maxExploredNodes.
		 */
		private int maxHeuristic = Integer.MAX_VALUE;
		private int maxExploredNodes = Integer.MAX_VALUE;
		private Function<Point2, Integer> heuristic;
		private Predicate<Point2> goalReached;

		public Builder withOrigin(Point2 origin) {
			this.origin = origin;
			return this;
		}

		public Builder withIsPassable(BiPredicate<Point2, CardinalDirection> isPassable) {
			this.isPassable = isPassable;
			return this;
		}

		public Builder withMaxHeuristic(int maxHeuristic) {
			this.maxHeuristic = maxHeuristic;
			return this;
		}

		public Builder withMaxExploredNodes(int maxExploredNodes) {
			this.maxExploredNodes = maxExploredNodes;
			return this;
		}

		public Builder withFunctions(Function<Point2, Integer> heuristic,
									 Predicate<Point2> goalReached) {
			this.heuristic = heuristic;
			this.goalReached = goalReached;
			return this;
		}

		@Override
		public Optional<List<Point2>> get() {
			// goalReached is tested on the first polled node, so withFunctions must be called
			// before get().
			return new AStar(origin, isPassable, heuristic, goalReached, maxHeuristic, maxExploredNodes).get();
		}
	}

}
