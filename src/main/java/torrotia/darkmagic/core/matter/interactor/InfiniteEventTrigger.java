/*
 * Defines an invisible, passable, indestructible marker that fires the event stored on its own
 * board square on every tick, passing no agent.
 */
package torrotia.darkmagic.core.matter.interactor;

import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.darkmagic.core.maploader.EventFactory;
import torrotia.darkmagic.core.matter.AbstractIdPositioned;
import torrotia.darkmagic.core.matter.Quantity;
import torrotia.darkmagic.core.matter.agent.Agent;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collections;
import java.util.List;

public class InfiniteEventTrigger extends AbstractIdPositioned implements SimpleInteractor {

    public InfiniteEventTrigger(ObjectNode json, EventFactory eventFactory, String id) {
        super(json, id);
    }

    @Override
    public void everyTick(Board board) {
        // Looks up the event in the basket at this position on each tick; if the square holds
        // none, orElseThrow raises NoSuchElementException, so an event must sit on the same
        // square. Triggering with null means the event gets no agent and has to cope with that.
        board.get(getPosition(), Basket::getEvent)
                .orElseThrow()
                .trigger(null);
    }

    @Override
    public List<InternalRenderInstruction> getRenderInstructions() {
        // Draws nothing.
        return Collections.emptyList();
    }

    @Override
    public PixelPoint getRenderOffset() {
        return PixelPoint.zero();
    }

    @Override
    public boolean isOccupyAbleByAgent() {
        // Agents can walk onto its square.
        return true;
    }

    @Override
    public boolean isPushable(Board board, CardinalDirection cd) {
        return false;
    }

    @Override
    public void push(Board board, CardinalDirection cd) {
    }

    @Override
    public boolean interact(Board board, Agent interacter) {
        return false;
    }

    @Override
    public boolean isFlying() {
        return false;
    }

    @Override
    public Quantity getLife() {
        return Quantity.none;
    }

    @Override
    public Interactor.DamageResult receiveDamage(CardinalDirection cd, Board board, int damage) {
        // Damage never removes it, whatever the amount.
        return Interactor.DamageResult.SURVIVE;
    }

    @Override
    public boolean shouldPersistPositionInfo() {
        return false;
    }
}
