/*
 * A stationary cat that loops an idle frame animation, can fire a map event when interacted with,
 * and can be killed unless marked immortal. Its sprite, shadow and events are set up from the map
 * JSON, and the animation advances one step per tick. After the board is built, a false spawn
 * condition clears any basket holding an agent with the cat's id.
 */
package torrotia.darkmagic.core.matter.agent.npc;

import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.event.InteractorEvent;
import torrotia.darkmagic.core.event.bool.BoolExpression;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.asset.StaticSpriteAsset;
import torrotia.darkmagic.core.graphics.renderinstruction.AnimationSequence;
import torrotia.darkmagic.core.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.darkmagic.core.graphics.renderinstruction.FrameAnimationSequence;
import torrotia.darkmagic.core.maploader.EventFactory;
import torrotia.darkmagic.core.matter.Matter;
import torrotia.darkmagic.core.matter.Quantity;
import torrotia.darkmagic.core.matter.agent.AbstractAgent;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.matter.agent.Team;
import torrotia.darkmagic.core.matter.interactor.Interactor;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.Optional;

public class Cat
extends AbstractAgent
implements Agent {

  private final AnimationSequence sequence;
  private final InteractorEvent catDeadEvent;
  private final boolean immortal;
  private final InteractorEvent interactEvent;
  private final BoolExpression spawnCondition;

  public Cat(
      ObjectNode json,
      EventFactory eventFactory,
      String id) {
    // The cat passes a Quantity of 1, unlike the boats and Erenja, which pass Quantity.none.
    super(json, eventFactory, id, new Quantity(1L));
    this.spawnCondition = BoolExpression.fromJsonOrTaut(json);
    // With no immortal key the cat can be killed.
    immortal = Optional.ofNullable(json.get("immortal")).map(JsonNode::asBoolean).orElse(false);
    List<FrameAnimationSequence.Frame> frames = List.of(
        FrameAnimationSequence.Frame.of(12, 50),
        FrameAnimationSequence.Frame.of(13, 3),
        FrameAnimationSequence.Frame.of(14, 10),
        FrameAnimationSequence.Frame.of(13, 3),
        FrameAnimationSequence.Frame.of(12, 80),
        FrameAnimationSequence.Frame.of(13, 3),
        FrameAnimationSequence.Frame.of(14, 10),
        FrameAnimationSequence.Frame.of(13, 3),
        FrameAnimationSequence.Frame.of(12, 50),
        FrameAnimationSequence.Frame.of(15, 80));
    sequence = new FrameAnimationSequence(
        StaticSpriteAsset.static_npcs.config,
        CommonGraphicalZLevels.INTERACTOR_Z.z,
        frames
    ).withRenderOffset(PixelPoint.of(2, 0));
    // Optional; with no deathEventReference nothing is fired when the cat dies.
    this.catDeadEvent = Optional.ofNullable(json.get("deathEventReference"))
        .map(JsonNode::asText)
        .map(eventFactory::create)
        .orElse(null);
    instructions.add(Matter.getShadowInstruction(0, PixelPoint.of(2, 24), CommonGraphicalZLevels.INTERACTOR_Z.z));
    instructions.add(sequence);
    // Optional; without it, interacting still returns true but fires nothing.
    interactEvent = Optional.ofNullable(json.get("interactEvent"))
        .map(n -> eventFactory.create(n.asText()))
        .orElse(null);
  }

  @Override
  public boolean interact(
      Board board,
      Agent agent) {
    // The event is triggered with null rather than the interacting agent, and the method returns
    // true either way.
    Optional.ofNullable(interactEvent).ifPresent(e -> e.trigger(null));
    return true;
  }

  @Override
  public Interactor.DamageResult receiveDamage(
      CardinalDirection direction,
      Board b,
      int damage) {
    if (immortal) {
      return Interactor.DamageResult.SURVIVE;
    }
    // Damage is applied and the damage indicator started before the death check, so a killing blow
    // goes through the same steps first.
    life.decrease(damage);
    damageIndicator.start();
    if (life.isBelowZero()) {
      // On death the cat is taken off the board before the death event fires, and DEATH is
      // returned to the caller.
      b.clearAgent(this);
      Optional.ofNullable(catDeadEvent).ifPresent(e -> e.trigger(null));
      return Interactor.DamageResult.DEATH;
    }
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
    // The interaction event gets the cat's position before the spawn check, so this step runs even
    // for a cat that is about to be cleared.
    Optional.ofNullable(interactEvent).ifPresent(e -> e.afterBoardInit(b, getPosition()));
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
