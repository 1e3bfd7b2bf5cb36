/*
 * Defines destructible, impassable scenery drawn with one fixed sprite from the woodland sheet.
 * Each hit lowers its life, and once life falls below zero it removes itself from its board
 * square, persists its destruction and reports DEATH. It cannot be pushed, ignores interaction and
 * does nothing per tick.
 */
package torrotia.darkmagic.core.matter.interactor;

import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.asset.StaticSpriteAsset;
import torrotia.darkmagic.core.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.darkmagic.core.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.darkmagic.core.graphics.renderinstruction.SimpleInstruction;
import torrotia.darkmagic.core.maploader.EventFactory;
import torrotia.darkmagic.core.matter.AbstractIdPositioned;
import torrotia.darkmagic.core.matter.Quantity;
import torrotia.darkmagic.core.matter.agent.Agent;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collections;
import java.util.List;

public class Bush extends AbstractIdPositioned implements SimpleInteractor {

    public Bush(ObjectNode json, EventFactory eventFactory, String id) {
        // Sprite and life are fixed by the fields below, whatever the JSON contains.
        super(json, id);
    }

    /**
     * A single-element immutable list: a woodland-sheet instruction at the interactor z-level,
     * with no pixel offset and 1 as its last argument.
     */
    private final List<InternalRenderInstruction> instructions =
            Collections.singletonList(new SimpleInstruction(StaticSpriteAsset.woodland.config,
                                                            CommonGraphicalZLevels.INTERACTOR_Z.z,
                                                            PixelPoint.of(0, 0),
                                                            1));
    /**
     * Every bush starts at level 1, and each hit is measured against that shared starting point.
     */
    private final Quantity life = new Quantity(1);

    @Override
    public void everyTick(Board board) {
    }

    @Override
    public List<InternalRenderInstruction> getRenderInstructions() {
        return instructions;
    }

    @Override
    public PixelPoint getRenderOffset() {
        return PixelPoint.of(0, 0);
    }

    @Override
    public Interactor.DamageResult receiveDamage(CardinalDirection cd, Board board, int damage) {
        // Every call lowers life by the damage before the check, with no special case for zero or
        // negative amounts.
        life.decrease(damage);
        if (life.isBelowZero()) {
            // Removal clears the simple interactor from this bush's own square before the
            // destruction is persisted.
            board.clear(getPosition(), Basket::clearSimpleInteractor);
            persistDestroyed();
            return Interactor.DamageResult.DEATH;
        }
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
    public boolean shouldPersistPositionInfo() {
        return false;
    }

    @Override
    public Quantity getLife() {
        return life;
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
