/*
 * Translates key presses and releases into actions for one agent. It acts at once when the agent
 * is idle and otherwise buffers input. Movement keys go into a queue of at most two entries,
 * alongside a set of queued keys that are still held. Turn keys turn in place, and action keys
 * either create an action or are kept as one pending key. nextDecision drains the queue first,
 * then the pending key, then repeats steps for a held movement key. setAgent must be called first,
 * because every path uses the agent.
 */
package torrotia.darkmagic.core.matter.agent.control;

import torrotia.aviutil.Require;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.input.Input;
import torrotia.darkmagic.core.input.Input.InputCode;
import torrotia.darkmagic.core.matter.agent.action.Action;
import torrotia.darkmagic.core.matter.agent.action.StandardMovementAction;
import torrotia.darkmagic.core.matter.agent.action.TurnAction;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

public class ComplexInputToAction implements InputToAction {


    private ControllableAgent agent;

    /**
     * Buffered movement or turn keys in press order. Entries are polled from the front when the
     * agent asks for its next action.
     */
    private final Deque<Input.InputCode> nextMovementQueue = new ArrayDeque<>();
    /**
     * Queued movement keys with no release seen yet. Membership decides whether a dequeued key
     * becomes a step or only a turn.
     */
    private final Set<Input.InputCode> activeMovements = new HashSet<>();
    /**
     * A single pending action key, where a later press overwrites an earlier one.
     */
    private Input.InputCode nextOtherAction;

    /**
     * The latest pressed key, cleared when it or its modifier counterpart is released. A held
     * plain movement key keeps the agent walking.
     */
    private Input.InputCode currentInput;



    @Override
    public void start(Input.InputCode code) {

        this.currentInput = code;

        // A turn key discards all buffered input. An idle agent turns only if it faces another
        // way. A busy agent queues the key alone, and nextDecision turns it because turn keys
        // never enter activeMovements.
        if (isTurn(code)) {

            clearQueued();

            if (agent.getCurrentAction() == null) {
                final CardinalDirection curdir = agent.getCurrentDirection();
                final CardinalDirection movdir = fromMovement(code);

                if (!movdir.equals(curdir)) {
                    agent.createTurnAction(movdir).ifPresent(n -> agent.setCurrentAction(n));
                }

            } else {
                // Can't turn, only queue
                nextMovementQueue.add(code);
            }
        } else if (isMovement(code)) {
            startMovement(code);
        }
        else if (isAction(code)) {
            startOther(code);
        }
    }


    private void startMovement(Input.InputCode movement) {
        final CardinalDirection curdir = agent.getCurrentDirection();
        final CardinalDirection movdir = fromMovement(movement);

        if (agent.getCurrentAction() == null) {
            clearQueued();

            // Facing north and pressing RIGHT starts a turn to east and queues RIGHT. If RIGHT is
            // still held when the turn ends, nextDecision steps east. If it is released during the
            // turn, end() drops it and no step follows.
            if (!movdir.equals(curdir)) {
                agent.createTurnAction(movdir).ifPresent(n -> agent.setCurrentAction(n));
                addMoveToQueue(movement);

            } else {
                agent.createMovementAction(movdir).ifPresent(m -> agent.setCurrentAction(m));
            }
        } else if (agent.getCurrentAction() instanceof StandardMovementAction) {
            // While walking, a press in the current direction or of an already queued key is
            // ignored. Continued walking comes from currentInput instead.
            if (movdir.equals(curdir) || nextMovementQueue.contains(movement)) {
                return;
            } else {
                addMoveToQueue(movement);
            }
        } else {
            // During a non-movement action, only the latest movement key is kept.
            clearQueued();
            addMoveToQueue(movement);
        }
    }


    private void startOther(Input.InputCode code) {
        if (agent.getCurrentAction() == null) {
            nextAction(agent, code).ifPresent(agent::setCurrentAction);
        } else {
            nextOtherAction = code;
        }
    }


    private void addMoveToQueue(Input.InputCode movement) {

        // When the queue is full, the newest entry is dropped. For example, [UP, LEFT] plus DOWN
        // becomes [UP, DOWN].
        if (nextMovementQueue.size() >= 2) {
            final Input.InputCode m = nextMovementQueue.removeLast();
            activeMovements.remove(m);
        }
        nextMovementQueue.add(movement);
        activeMovements.add(movement);
    }


    @Override
    public void clearState() {
        clearQueued();
        if (agent.getCurrentAction() != null) {
            agent.setCurrentAction(null);
        }
        agent.setStandingAnimation();
    }


    private void clearQueued() {
        nextMovementQueue.clear();
        activeMovements.clear();
        nextOtherAction = null;
    }


    @Override
    public void end(InputCode code) {

        // Releasing a key also clears currentInput when either MOD_INPUT_MORPH map links the
        // released key to the current one.
        if (code == currentInput
            || Input.MOD_INPUT_MORPH.get(code) == currentInput
            || Input.MOD_INPUT_MORPH_REV.get(code) == currentInput) {
            currentInput = null;
        }


        if (isMovement(code)) {
            activeMovements.remove(code);
            // During a turn, a released key is removed from the queue so the turn is not followed
            // by a step. The Require checks throw if more than one key is buffered at that point.
            if (agent.getCurrentAction() instanceof TurnAction) {
                Require.isTrue(nextMovementQueue.size() <= 1);
                Require.isTrue(activeMovements.size() <= 1);

                nextMovementQueue.remove(code);
            }
        }

    }


    @Override
    public Optional<Action> nextDecision(Board board, Action.Status previousActionStatus) {

        if (!nextMovementQueue.isEmpty()) {
            final Input.InputCode movement = Objects.requireNonNull(nextMovementQueue.pollFirst());
            boolean isAlsoActive = activeMovements.remove(movement);
            final CardinalDirection movdir = fromMovement(movement);
            // A dequeued key becomes only a turn when it is the last entry and is no longer held,
            // for example after a release or for a turn key. Otherwise it becomes a step in its
            // direction.
            if (nextMovementQueue.isEmpty() && !isAlsoActive) {
                return agent.createTurnAction(movdir);
            } else {
                return agent.createMovementAction(movdir);
            }
        }

        if (nextOtherAction != null) {
            final Optional<Action> next = nextAction(agent, nextOtherAction);
            nextOtherAction = null;
            return next;
        }

        // Only plain direction keys repeat. A null or MOD currentInput fails this test.
        if (isMovement(currentInput)) {
            final CardinalDirection movdir = fromMovement(currentInput);
            return agent.createMovementAction(movdir);
        }

        return Optional.empty();
    }

    public static boolean isTurn(InputCode c) {
        return c == InputCode.MOD_RIGHT
            || c == InputCode.MOD_DOWN
            || c == InputCode.MOD_LEFT
            || c == InputCode.MOD_UP;
    }

    public static boolean isMovement(InputCode c) {
        return c == InputCode.RIGHT
            || c == InputCode.DOWN
            || c == InputCode.LEFT
            || c == InputCode.UP;
    }

    public static boolean isAction(InputCode c) {
        return c == InputCode.A1
            || c == InputCode.MOD_A1
            || c == InputCode.A2
            || c == InputCode.MOD_A2
            || c == InputCode.A3
            || c == InputCode.MOD_A3
            || c == InputCode.Y1
            || c == InputCode.Y2
            || c == InputCode.OK;
    }

    @Override
    public void setAgent(ControllableAgent agent) {
        this.agent = agent;
    }


    /**
     * Plain action keys map to plain attacks and MOD keys to the AIM variants. OK, Y1 and Y2
     * interact, and any other code throws.
     */
    private Optional<Action> nextAction(ControllableAgent receiver, InputCode code) {

        switch (code) {
            case A1: return receiver.createAttackAction(ControllableAgent.AttackType.A1, receiver.getCurrentDirection());
            case MOD_A1: return receiver.createAttackAction(ControllableAgent.AttackType.AIM_A1, receiver.getCurrentDirection());
            case A2: return receiver.createAttackAction(ControllableAgent.AttackType.A2, receiver.getCurrentDirection());
            case MOD_A2: return receiver.createAttackAction(ControllableAgent.AttackType.AIM_A2, receiver.getCurrentDirection());
            case A3: return receiver.createAttackAction(ControllableAgent.AttackType.A3, receiver.getCurrentDirection());
            case MOD_A3: return receiver.createAttackAction(ControllableAgent.AttackType.AIM_A3, receiver.getCurrentDirection());
            case OK:
            case Y1:
            case Y2:
                return receiver.createInteractAction();

            default:
                throw new IllegalStateException(code.name());
        }
    }


    /**
     * Plain and MOD variants of a direction give the same compass direction, and any other code
     * throws.
     */
    public static CardinalDirection fromMovement(InputCode code) {
        switch (code) {
            case RIGHT: case MOD_RIGHT: {
                return CardinalDirection.E;
            }
            case DOWN: case MOD_DOWN: {
                return CardinalDirection.S;
            }
            case LEFT: case MOD_LEFT: {
                return CardinalDirection.W;
            }
            case UP: case MOD_UP: {
                return CardinalDirection.N;
            }
            default: {
                throw new IllegalStateException();
            }
        }
    }


}
