/*
 * Provides a ControllableAgent that does nothing. Every setter and everyTick ignore their
 * arguments, and every query returns a fixed value: origin positions, east facing, no actions, no
 * render output and the id "player". Code that needs a player agent can hold one of these without
 * any loaded player data.
 */
package torrotia.darkmagic.core.matter.agent.player;

import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.darkmagic.core.maploader.EventFactory;
import torrotia.darkmagic.core.matter.Quantity;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.matter.agent.action.Action;
import torrotia.darkmagic.core.matter.agent.action.ai.Brain;
import torrotia.darkmagic.core.matter.agent.control.ControllableAgent;
import torrotia.darkmagic.core.matter.interactor.Interactor;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class NullPlayer implements ControllableAgent {

    public NullPlayer() {
    }

    /**
     * Takes the same arguments as a loaded agent but reads none of them, so the result is
     * identical to the no-argument constructor.
     */
    public NullPlayer(ObjectNode json, EventFactory eventFactory, String id) {
    }

    @Override
    public Action getCurrentAction() {
        // Returns null rather than an Optional, so callers must check for null before using the
        // action.
        return null;
    }

    @Override
    public void setCurrentAction(Action action) {
    }

    @Override
    public Optional<Action> createMovementAction(CardinalDirection direction) {
        // All four action factories (movement, turn, attack, interact) return empty, so no input
        // ever yields an action for this agent.
        return Optional.empty();
    }

    @Override
    public Optional<Action> createTurnAction(CardinalDirection direction) {
        return Optional.empty();
    }

    @Override
    public Optional<Action> createAttackAction(ControllableAgent.AttackType code, CardinalDirection direction) {
        return Optional.empty();
    }

    @Override
    public Optional<Action> createInteractAction() {
        return Optional.empty();
    }


    @Override
    public Point2 getLastKnownPosition() {
        // Every position query (last known, initial, limbo and current) reports the origin. The
        // matching setters discard their input, so calling setPosition or setLimboPosition and
        // then reading the position back still gives zero.
        return Point2.zero();
    }

    @Override
    public Point2 getInitialPosition() {
        return Point2.zero();
    }

    @Override
    public void setLimboPosition(Point2 limbo) {
    }

    @Override
    public Point2 getLimboPosition() {
        return Point2.zero();
    }

    @Override
    public void setBrain(Brain brain) {
    }


    @Override
    public ObjectNode toJson() {
        // Gives null instead of a node, so code that serialises agents has to handle a missing
        // result.
        return null;
    }

    @Override
    public boolean canMoveTo(Board board, Point2 pos, CardinalDirection direction) {
        // Refuses every move whatever the board or target, which agrees with createMovementAction
        // never producing an action.
        return false;
    }

    @Override
    public void setMainRenderInstruction(InternalRenderInstruction renderInstructions) {
    }

    @Override
    public void setCurrentDirection(CardinalDirection direction) {
    }

    @Override
    public CardinalDirection getCurrentDirection() {
        // Facing is fixed at east, because setCurrentDirection stores nothing.
        return CardinalDirection.E;
    }

    @Override
    public void setPixelOffset(PixelPoint offset) {
    }

    @Override
    public boolean underPlayerControl() {
        // Reports player control even though no action can ever be created.
        return true;
    }

    @Override
    public boolean isFlying() {
        return false;
    }

    @Override
    public void setStandingAnimation() {
    }

    @Override
    public void setIsPinned(boolean isPinned) {
    }

    @Override
    public boolean appearsToBePinned() {
        return false;
    }

    @Override
    public boolean interact(Board board, Agent item) {
        return false;
    }

    @Override
    public String getId() {
        // Every instance shares this constant id, so two NullPlayers cannot be told apart by id.
        return "player";
    }

    @Override
    public Quantity getLife() {
        // Life is Quantity.none, yet receiveDamage below still answers SURVIVE.
        return Quantity.none;
    }

    @Override
    public void everyTick(Board board) {
    }

    @Override
    public List<InternalRenderInstruction> getRenderInstructions() {
        // There is nothing to draw, and the render offset below is likewise zero.
        return Collections.emptyList();
    }

    @Override
    public PixelPoint getRenderOffset() {
        return PixelPoint.zero();
    }

    @Override
    public boolean shouldPersistPositionInfo() {
        return false;
    }

    @Override
    public Point2 getPosition() {
        return Point2.zero();
    }

    @Override
    public void setPosition(Point2 pos) {
    }

    @Override
    public Interactor.DamageResult receiveDamage(CardinalDirection direction, Board board, int damage) {
        // Ignores the direction, the board and the damage amount, so any value, including zero or
        // a negative one, gives SURVIVE.
        return Interactor.DamageResult.SURVIVE;
    }




}
