/*
 * A harmless NPC that plays a looping idle animation, triggers a required map event when
 * interacted with, and cannot be damaged or made to move by others. After the board is built it
 * may shift itself once by a random small offset. If its spawn condition is false, it then clears
 * any basket holding an agent with its id.
 */
package torrotia.darkmagic.core.matter.agent.npc;

import torrotia.aviutil.RandomUtil;
import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.event.InteractorEvent;
import torrotia.darkmagic.core.event.bool.BoolExpression;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.graphics.asset.StaticSpriteAsset;
import torrotia.darkmagic.core.graphics.renderinstruction.AnimationSequence;
import torrotia.darkmagic.core.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.darkmagic.core.graphics.renderinstruction.FrameAnimationSequence;
import torrotia.darkmagic.core.maploader.EventFactory;
import torrotia.darkmagic.core.matter.Quantity;
import torrotia.darkmagic.core.matter.agent.AbstractAgent;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.matter.agent.Team;
import torrotia.darkmagic.core.matter.interactor.Interactor;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.Optional;

public class Erenja
extends AbstractAgent
implements Agent {

  /**
   * Builds a new five-frame idle loop on the static NPC sprite sheet for each instance, so
   * instances never share animation state.
   */
  private static AnimationSequence getStandingAnimation() {
    List<FrameAnimationSequence.Frame> frames =
        List.of(
            FrameAnimationSequence.Frame.of(0, 48),
            FrameAnimationSequence.Frame.of(1, 72),
            FrameAnimationSequence.Frame.of(2, 48),
            FrameAnimationSequence.Frame.of(0, 48),
            FrameAnimationSequence.Frame.of(3, 24));
    return new FrameAnimationSequence(
        StaticSpriteAsset.static_npcs.config,
        CommonGraphicalZLevels.INTERACTOR_Z.z,
        frames);
  }

  private final AnimationSequence sequence;
  private final BoolExpression spawnCondition;
  /**
   * Guards the random shift in afterBoardInit so that it happens at most once per instance.
   */
  private boolean didReposition = false;
  private final InteractorEvent interactEvent;

  public Erenja(
      ObjectNode json,
      EventFactory eventFactory,
      String id) {
    super(json, eventFactory, id, Quantity.none);
    sequence = getStandingAnimation();
    instructions.add(sequence);
    this.spawnCondition = BoolExpression.fromJsonOrTaut(json);
    // interactEvent is mandatory: with no interactEvent key, orElseThrow throws
    // NoSuchElementException and the agent cannot be constructed.
    this.interactEvent = Optional.ofNullable(json.get("interactEvent"))
        .map(n -> eventFactory.create(n.asText()))
        .orElseThrow();
  }

  @Override public boolean interact(
      Board board,
      Agent agent) {
    // Unlike Cat, this passes the interacting agent to the event.
    interactEvent.trigger(agent);
    return true;
  }

  @Override public Interactor.DamageResult receiveDamage(
      CardinalDirection direction,
      Board b,
      int damage) {
    return Interactor.DamageResult.SURVIVE;
  }

  @Override protected boolean shouldPersistDestroyed() {
    return false;
  }

  @Override
  public void setStandingAnimation() {
    setMainRenderInstruction(sequence);
  }

  @Override
  public void setIsPinned(boolean isPinned) {
    // not supported
  }

  @Override
  public boolean appearsToBePinned() {
    return false;
  }

  @Override
  public boolean canMoveTo(
      Board b,
      Point2 dest,
      CardinalDirection direction) {
    return false;
  }

  @Override
  public boolean isFlying() {
    return false;
  }

  @Override
  public boolean underPlayerControl() {
    return false;
  }

  @Override
  public void everyTick(Board b) {
    sequence.increment();
  }

  @Override public void afterBoardInit(Board b) {
    // This runs before any random shift, so the event receives the map-given position even if the
    // agent then moves.
    interactEvent.afterBoardInit(b, getPosition());
    if (!didReposition) {
      didReposition = true;
      // The switch handles values 0 to 4: 0 moves two steps west, 2 moves two steps east and 3
      // moves one step north, while 1, 4 or any other value leaves the agent in place.
      switch (RandomUtil.get().nextInt(5)) {
        case 0:
          b.moveAgent(this, getPosition().add(CardinalDirection.W.dir.multiply(2)));
          break;
        case 1:
        case 4:
        default:
          break;
        case 2:
          b.moveAgent(this, getPosition().add(CardinalDirection.E.dir.multiply(2)));
          break;
        case 3:
          b.moveAgent(this, getPosition().add(CardinalDirection.N.dir));
          break;
      }
    }

    // A true condition keeps the agent; otherwise each basket whose agent has this id is cleared.
    if (spawnCondition.get()) {
      return;
    }
    b.getBoardData().getBaskets()
        .filter(basket -> basket.getAgent().filter(
            a -> a.getId().equals(getId())
        ).isPresent())
        .forEach(Basket::clearAgent);
  }

  @Override public Team getTeam() {
    return Team.CHARLIE;
  }

}
