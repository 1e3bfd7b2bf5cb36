package torrotia.darkmagic.core.matter.agent.control;

import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.maploader.EventFactory;
import torrotia.darkmagic.core.matter.Quantity;
import torrotia.darkmagic.core.matter.agent.action.ai.Brain;
import torrotia.darkmagic.core.matter.terrain.Terrain;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;
import java.util.function.Function;

/**
 * Base class for Agents that walk.
 */
public abstract class AbstractWalkingAgent extends AbstractControllableAgent {

  protected AbstractWalkingAgent(
    ObjectNode json, EventFactory eventFactory, String id, Quantity life, Function<ControllableAgent, Brain> defaultBrain)
  {
    super(json, eventFactory, id, life, defaultBrain);
  }

  @Override
  public boolean canMoveTo(Board board, Point2 dest, CardinalDirection direction) {
    return canWalkBetween(board, dest, direction);
  }

  /**
   * Determine if an agent can walk onto the destination tile,
   * coming from the neighbouring tile opposite the specified direction.
   * <p>
   * Not allowed if there is no tile at the destination, or if it holds an interactor
   * that can neither be occupied nor pushed.
   * <p>
   * Otherwise the facing edges of both terrains must be open and at the same height.
   */
  public static boolean canWalkBetween(Board board, Point2 dest, CardinalDirection direction) {

    final Optional<Basket> destBasket = board.getBoardData().get(dest);

    if (destBasket.isEmpty()) {
      return false;
    }

    final boolean hasStaticBlocker = destBasket.get().getSimpleInteractor()
      .map(i -> !i.isOccupyAbleByAgent() && !i.isPushable(board, direction))
      .orElse(false);

    if (hasStaticBlocker) {
      return false;
    }

    final Terrain originTerrain = board.getTerrain(dest.subtract(direction.dir)).orElseThrow();

    final Terrain destTerrain = destBasket.get().getTerrain();

    return canWalkBetweenTerrain(originTerrain, destTerrain, direction);
  }

  private static boolean canWalkBetweenTerrain(Terrain origin, Terrain dest, CardinalDirection direction) {

    final CardinalDirection reverse = direction.getReverse();

    return dest.canBeOccupiedByAgent() &&
      origin.isOpenEdge(direction) &&
      dest.isOpenEdge(reverse) &&
      origin.getEdgeZLevel(direction) == dest.getEdgeZLevel(reverse);
  }

  @Override
  public boolean isFlying() {
    return false;
  }

}
