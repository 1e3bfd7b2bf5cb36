/*
 * Defines a static obstacle placed either from map JSON or from ready-made render instructions. It
 * never lets an agent onto its square, cannot be pushed, takes no damage, has no life, ignores
 * interaction and does nothing per tick.
 */
package torrotia.darkmagic.core.matter.interactor;

import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.darkmagic.core.maploader.EventFactory;
import torrotia.darkmagic.core.matter.AbstractIdPositioned;
import torrotia.darkmagic.core.matter.Matter;
import torrotia.darkmagic.core.matter.Quantity;
import torrotia.darkmagic.core.matter.agent.Agent;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;

public class BasicBlocker extends AbstractIdPositioned implements SimpleInteractor {

    private final List<InternalRenderInstruction> instructions;

    public BasicBlocker(ObjectNode json, EventFactory eventFactory, String id) {
        super(json, id);
        // When the JSON defines a shadow, it is inserted at index 0 so it sits ahead of every
        // other instruction; the list from listFromJson therefore has to accept insertion.
        this.instructions = InternalRenderInstruction.listFromJson(json);
        Matter.getShadowInstruction(json).
                ifPresent(ri -> instructions.add(0, ri));
    }

    /**
     * Keeps the given list itself, so later changes the caller makes to it show up in
     * getRenderInstructions.
     */
    public BasicBlocker(String id, List<InternalRenderInstruction> instructions) {
        super(id);
        this.instructions = instructions;
    }

    @Override
    public Interactor.DamageResult receiveDamage(CardinalDirection cd, Board board, int damage) {
        // Any damage, whether positive, zero or negative, leaves the blocker unchanged and
        // surviving.
        return Interactor.DamageResult.SURVIVE;
    }

    @Override
    public boolean isOccupyAbleByAgent() {
        return false;
    }

    @Override
    public boolean isPushable(Board board, CardinalDirection cd) {
        return false;
    }

    @Override
    public void push(Board board, CardinalDirection cd) {
    }

    @Override
    public void everyTick(Board board) {
    }

    @Override
    public List<InternalRenderInstruction> getRenderInstructions() {
        return instructions;
    }

    @Override
    public PixelPoint getRenderOffset() {
        return PixelPoint.zero();
    }

    @Override
    public Quantity getLife() {
        return Quantity.none;
    }

    @Override
    public boolean shouldPersistPositionInfo() {
        return false;
    }

    @Override
    public boolean interact(Board board, Agent interacter) {
        return false;
    }

    @Override
    public boolean isFlying() {
        return false;
    }


}
