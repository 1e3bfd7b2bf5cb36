/*
 * Static helpers for the AI's A* searches: a builder preset with search limits, and two distance
 * estimates built from Manhattan components.
 */
package torrotia.darkmagic.core.matter.agent.action.ai;

import torrotia.darkmagic.core.GlobalConstants;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.util.AStar;

public class Heuristics
{
	private Heuristics()
	{
	}

	public static AStar.Builder getPartialBuilder(Board board)
	{
		// Caps the heuristic at three times the smaller event-horizon dimension and stops after
		// 400 explored nodes.
		return AStar.builder()
				.withMaxHeuristic(Math.min(GlobalConstants.EVENT_HORIZON_X, GlobalConstants.EVENT_HORIZON_Y) * 3)
				.withMaxExploredNodes(400);
	}

	public static int manhattanLineOfFireHeuristic(Point2 p1, Point2 p2)
	{
		Point2 sub = Point2.manhattanVector(p1, p2);

		// Adds the smaller axis distance, so off-axis targets cost more. Components 3 and 0 give
		// 3, while 2 and 1 give 4, which favours tiles in line with the target.
		return sub.getX() + sub.getY() + Integer.min(sub.getX(), sub.getY());
	}

	/**
	 * This should be viewed as a soft heuristic in that it is not admissible.
	 */
	public static int manhattanAvoidFireHeuristic(Point2 p1, Point2 p2)
	{
		Point2 sub = Point2.manhattanVector(p1, p2);

		// Adds the larger axis distance instead. Components 3 and 0 give 6, while 2 and 1 give 5,
		// which steers the search away from shared rows and columns.
		return sub.getX() + sub.getY() + Integer.max(sub.getX(), sub.getY());
	}
}
