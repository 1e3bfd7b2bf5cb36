/*
 * A Brain fed by key presses and releases, bound to one agent through setAgent.
 */
package torrotia.darkmagic.core.matter.agent.control;

import torrotia.darkmagic.core.input.Input;
import torrotia.darkmagic.core.matter.agent.action.ai.Brain;

public interface InputToAction extends Brain {

  void setAgent(ControllableAgent agent);

  void start(Input.InputCode code);

  void end(Input.InputCode code);

  void clearState();
}
