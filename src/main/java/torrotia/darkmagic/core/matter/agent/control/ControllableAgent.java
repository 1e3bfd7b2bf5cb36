/*
 * Contract for agents steered by a brain. It exposes and replaces the current action, builds move,
 * turn, attack and interact actions that come back empty when they can't be made, and tracks
 * positions and JSON output.
 */
package torrotia.darkmagic.core.matter.agent.control;

import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.matter.agent.action.Action;
import torrotia.darkmagic.core.matter.agent.action.ai.Brain;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

public interface ControllableAgent extends Agent {

  /**
   * ComplexInputToAction selects the AIM_ variants through the modifier versions of the action
   * keys.
   */
  enum AttackType {
    A1,
    AIM_A1,
    A2,
    AIM_A2,
    A3,
    AIM_A3
  }


  Action getCurrentAction();


  void setCurrentAction(Action action);


  Optional<Action> createMovementAction(CardinalDirection direction);

  Optional<Action> createTurnAction(CardinalDirection direction);

  Optional<Action> createAttackAction(AttackType attackType, CardinalDirection direction);

  Optional<Action> createInteractAction();

  Point2 getLastKnownPosition();

  Point2 getInitialPosition();

  void setLimboPosition(Point2 limbo);

  Point2 getLimboPosition();

  void setBrain(Brain brain);

  ObjectNode toJson();

}
