/*
 * A boat that sails in a straight line east or west along its row, one movement action at a time,
 * driven entirely by everyTick. Each tick steps the current move. Once that move finishes, the
 * boat checks whether it has reached its end x. It then either wraps to the far side of the board
 * (looping) or removes itself, and starts a new move. The end point comes from JSON or is derived
 * from the board bounds on the first tick. Both constructors go through the JSON one; the
 * convenience constructor builds a JSON node first.
 */
package torrotia.darkmagic.core.matter.agent.npc;

import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.GlobalConstants;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.asset.StaticSpriteAsset;
import torrotia.darkmagic.core.graphics.renderinstruction.AnimationSequence;
import torrotia.darkmagic.core.graphics.renderinstruction.CardinalDirectionAnimSet;
import torrotia.darkmagic.core.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.darkmagic.core.graphics.renderinstruction.StaticAnimationSequence;
import torrotia.darkmagic.core.maploader.EventFactory;
import torrotia.darkmagic.core.matter.Quantity;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.matter.agent.Team;
import torrotia.darkmagic.core.matter.agent.action.Action;
import torrotia.darkmagic.core.matter.agent.action.StandardMovementAction;
import torrotia.darkmagic.core.matter.agent.control.AbstractControllableAgent;
import torrotia.darkmagic.core.matter.agent.control.ControllableAgent;
import torrotia.darkmagic.core.matter.interactor.Interactor;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

public class Boat
extends AbstractControllableAgent
implements ControllableAgent {

  private final CardinalDirection direction;
  private final boolean isLooping;
  private final CardinalDirectionAnimSet directionAnimSet;
  /**
   * Only its x is compared with the boat's position; it stays null until it is set from JSON or by
   * setEndPoint.
   */
  private Point2 endPoint;
  /**
   * The move in progress; null before the first tick.
   */
  private Action moveAction;

  public static Boat mainMenuBoat() {
    return new Boat(CardinalDirection.E, true, PixelPoint.of(-65, -185));
  }

  public Boat(
      ObjectNode json,
      EventFactory eventFactory,
      String id) {
    super(json, eventFactory, id, Quantity.none, a -> null);

    direction = CardinalDirection.valueOf(json.get("direction").asText());
    isLooping = json.get("isLooping").asBoolean();
    // West uses frame 0 of the boat sprite, and every other direction uses frame 1.
    final var index = direction == CardinalDirection.W ? 0 : 1;
    var animOffset = PixelPoint.fromJson((ObjectNode) json.get("offset"));
    AnimationSequence seq = new StaticAnimationSequence(
        StaticSpriteAsset.boat.config,
        CommonGraphicalZLevels.INTERACTOR_Z,
        animOffset,
        index);
    instructions.add(seq);
    // The same static sequence serves all four directions, so the sprite does not change while the
    // boat moves.
    directionAnimSet = new CardinalDirectionAnimSet(seq, seq, seq, seq, false);

    if (json.get("endPoint") != null) {
      endPoint = Optional.ofNullable(json.get("endPoint"))
          .map(jN -> new Point2((ObjectNode) jN))
          .orElse(null);
    }
  }

  public Boat(
      CardinalDirection direction,
      boolean isLooping,
      PixelPoint offset) {
    // The built node has no endPoint key, so the end point is derived from the board bounds on the
    // first tick.
    this(defaultJson(direction, isLooping, offset), EventFactory.empty(), "boat");
  }

  private static ObjectNode defaultJson(
      CardinalDirection direction,
      boolean isLooping,
      PixelPoint offset) {
    ObjectNode node = GameContext.objectMapper.createObjectNode()
        .put("direction", direction.name())
        .put("isLooping", isLooping);
    node.putObject("offset").put("x", offset.getX()).put("y", offset.getY());
    return node;
  }

  @Override public boolean interact(
      Board board,
      Agent agent) {
    return false;
  }

  @Override public Optional<Action> createMovementAction(CardinalDirection direction) {
    return Optional.empty();
  }

  @Override public Optional<Action> createAttackAction(
      ControllableAgent.AttackType code,
      CardinalDirection direction) {
    return Optional.empty();
  }

  @Override public Optional<Action> createInteractAction() {
    return Optional.empty();
  }

  @Override public Interactor.DamageResult receiveDamage(
      CardinalDirection direction,
      Board board,
      int damage) {
    return Interactor.DamageResult.SURVIVE;
  }

  @Override protected boolean shouldPersistDestroyed() {
    return false;
  }

  @Override public void setStandingAnimation() {
  }

  @Override public boolean canMoveTo(
      Board b,
      Point2 dest,
      CardinalDirection direction) {
    return true;
  }

  @Override public boolean isFlying() {
    return false;
  }

  @Override public boolean underPlayerControl() {
    return true;
  }

  @Override public void everyTick(Board board) {
    // While a move is still running the method returns early, so the end check and a new move only
    // happen once the previous move reports FINISHED.
    if (moveAction != null) {
      Action.Status result = moveAction.doStep(board);
      if (result != Action.Status.FINISHED) {
        return;
      }
    }
    setEndPoint(board);

    // The boat has arrived once its x is at or past the end in its direction of travel: westbound
    // needs x <= endX, eastbound needs x >= endX.
    if (direction == CardinalDirection.W && getPosition().getX() <= endPoint.getX()
        ||
        direction == CardinalDirection.E && getPosition().getX() >= endPoint.getX()) {
      if (isLooping) {
        // Wraps to the opposite edge, inset by FRAME_RADIUS_X, on the same row. For example, with
        // bounds x 0 to 40 and an inset of 8, a westbound boat that ends at x 8 reappears at x 32.
        final int newX = direction == CardinalDirection.W ? board.getBoardData()
            .getBounds()
            .getUpper()
            .getX() - GlobalConstants.FRAME_RADIUS_X : board.getBoardData().getBounds().getLower().getX() + GlobalConstants.FRAME_RADIUS_X;

        board.moveAgent(this, Point2.of(newX, getPosition().getY()));
      } else {
        board.clearAgent(this);
        persistDestroyed();
      }
    }

    moveAction = new StandardMovementAction(
        this,
        64,
        direction,
        directionAnimSet,
        s -> {
        });
  }

  /**
   * Computes the end point once, from the boat's current row and the board edge it is heading
   * towards. A looping boat stops FRAME_RADIUS_X short of that edge, mirroring the inset it
   * re-enters at.
   */
  private void setEndPoint(Board b) {
    if (endPoint != null) {
      return;
    } else {
      int endX = direction == CardinalDirection.W
          ? b.getBoardData().getBounds().getLower().getX()
          : b.getBoardData().getBounds().getUpper().getX();
      if (isLooping) {
        endX = endX + (direction == CardinalDirection.W ? GlobalConstants.FRAME_RADIUS_X : -GlobalConstants.FRAME_RADIUS_X);
      }
      endPoint = Point2.of(endX, getPosition().getY());
    }
  }

  @Override public Team getTeam() {
    return Team.CHARLIE;
  }
}
