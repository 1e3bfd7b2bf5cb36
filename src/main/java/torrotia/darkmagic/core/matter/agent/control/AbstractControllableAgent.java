/*
 * Runs agents whose behaviour is driven by a Brain that hands out one Action at a time. Each tick,
 * everyTick asks the brain for a decision when there is no current action, steps that action, and
 * asks again once the step reports a done status. A brain can also put an action in place directly
 * through setCurrentAction. The position setters keep the first and the last non-null position.
 * receiveDamage removes the agent from the board once its life goes below zero.
 */
package torrotia.darkmagic.core.matter.agent.control;

import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.graphics.renderinstruction.AnimationSequence;
import torrotia.darkmagic.core.maploader.EventFactory;
import torrotia.darkmagic.core.matter.Quantity;
import torrotia.darkmagic.core.matter.agent.AbstractAgent;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.matter.agent.action.Action;
import torrotia.darkmagic.core.matter.agent.action.TurnAction;
import torrotia.darkmagic.core.matter.agent.action.WaitAction;
import torrotia.darkmagic.core.matter.agent.action.ai.Brain;
import torrotia.darkmagic.core.matter.interactor.Interactor;
import torrotia.darkmagic.core.util.DebugLog;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;
import java.util.function.Function;

public abstract class AbstractControllableAgent extends AbstractAgent implements ControllableAgent {

  private static final DebugLog log = DebugLog.create(AbstractControllableAgent.class);


  private Action currentAction;

  private Brain brain;

  private Point2 lastKnownPosition, initialPosition, limboPosition;

  protected boolean isPinned = false;

  protected AbstractControllableAgent(ObjectNode json, EventFactory eventFactory, String id, Quantity life, Function<ControllableAgent, Brain> defaultBrain) {
    super(json, eventFactory, id, life);
    // The JSON "brain" entry takes precedence, and the default factory is called only when
    // Brain.fromJson returns empty.
    brain = Brain.fromJson(json.get("brain"), this).orElseGet(() -> defaultBrain.apply(this));
  }

  @Override
  public void everyTick(Board board) {
    super.everyTick(board);

    // An idle agent advances its animation sequence and asks the brain as if a previous action had
    // just FINISHED. The cast fails unless the main render instruction is an AnimationSequence.
    if (currentAction == null) {
      ((AnimationSequence) getMainRenderInstruction()).increment();
      currentAction = brain.nextDecision(board, Action.Status.FINISHED).orElse(null);
    }

    // The brain may decline to act, and then the agent does nothing this tick.
    if (currentAction == null) {
      return;
    }
    final Action.Status status = currentAction.doStep(board);

    // A finished action is replaced in the same tick, and the brain gets the action's real status
    // rather than FINISHED.
    if (status.isDone()) {
      currentAction = brain.nextDecision(board, status).orElse(null);
    }

    if (currentAction == null || currentAction instanceof WaitAction) {
      setStandingAnimation();
    }



  }

  @Override
  public Interactor.DamageResult receiveDamage(CardinalDirection direction, Board board, int damage) {
    // Life is reduced before any check, and a damage of zero or less never starts the indicator.
    life.decrease(damage);



    if (damage > 0) {
      damageIndicator.start();

    }

    if (life.isBelowZero()) {

      // The action's cleanup runs before the agent is cleared from the board, so it still sees the
      // board with the agent on it.
      if (getCurrentAction() != null) {
        getCurrentAction().killCleanup(board);
      }

      board.clearAgent(this);
      log.debug("%s DIED FROM DAMAGE: %d", getId(), damage);
      if (shouldPersistDestroyed()) {
        persistDestroyed();
      }
      return Interactor.DamageResult.DEATH;
    }

    log.debug("%s SUSTAINED DAMAGE: %d", getId(), damage);
    return Interactor.DamageResult.SURVIVE;
  }

  @Override
  public Point2 getLastKnownPosition() {
    return lastKnownPosition;
  }

  @Override
  public Point2 getInitialPosition() {
    return initialPosition;
  }

  @Override
  public void setPosition(Point2 point) {
    // Only the first non-null point given while the agent has no position becomes the initial
    // position. For example, setPosition((3,4)) on a fresh agent records (3,4), and no later call
    // changes it.
    if (initialPosition == null && getPosition() == null && point != null) {
      initialPosition = point;
    }
    super.setPosition(point);
    // A null point removes the position but leaves lastKnownPosition at the previous square.
    if (point != null) {
      this.lastKnownPosition = point;
    }
  }

  @Override
  public Action getCurrentAction() {
    return currentAction;
  }

  @Override
  public void setCurrentAction(Action action) {
    this.currentAction = action;
  }

  @Override
  public boolean underPlayerControl() {
    // Player control is judged only by the brain's type, so a setBrain call changes this answer.
    return brain instanceof InputToAction;
  }

  @Override
  public Point2 getLimboPosition() {
    return limboPosition;
  }

  @Override
  public void setLimboPosition(Point2 limbo) {
    this.limboPosition = limbo;
  }

  @Override
  public void setBrain(Brain brain) {
    this.brain = brain;
  }

  @Override
  public boolean interact(Board board, Agent agent) {
    return false;
  }

  @Override
  public abstract Optional<Action> createMovementAction(CardinalDirection direction);

  @Override
  public Optional<Action> createTurnAction(CardinalDirection direction) {
    // A pinned agent cannot turn, so callers that use ifPresent keep their current action.
    return isPinned ?
      Optional.empty() :
      Optional.of(new TurnAction(this, direction));
  }


  @Override
  public abstract Optional<Action> createAttackAction(AttackType attackType, CardinalDirection direction);

  @Override
  public abstract Optional<Action> createInteractAction();

  @Override
  public ObjectNode toJson() {
    // Only the class name and id are written.
    final ObjectNode node = GameContext.objectMapper.createObjectNode();
    node.put("class", getClass().getName());
    node.put("id", getId());

    return node;
  }

  @Override
  public void setIsPinned(boolean isPinned) {
    this.isPinned = isPinned;
  }

  @Override
  public boolean appearsToBePinned() {
    return this.isPinned;
  }
}
