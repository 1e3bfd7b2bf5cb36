/*
 * Draws an animated tile that agents may stand on but that cannot be pushed, takes no damage and
 * does nothing on interaction. Its only behavior is visual: each board tick advances its single
 * shared animation sequence by one step. It can be loaded from map JSON or created at runtime with
 * the no-argument constructor, which assigns a random UUID id.
 */
package torrotia.darkmagic.core.matter.sokoban;

import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.asset.StaticSpriteAsset;
import torrotia.darkmagic.core.graphics.renderinstruction.AnimationSequence;
import torrotia.darkmagic.core.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.darkmagic.core.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.darkmagic.core.graphics.renderinstruction.SequentialAnimationSequence;
import torrotia.darkmagic.core.maploader.EventFactory;
import torrotia.darkmagic.core.matter.AbstractIdPositioned;
import torrotia.darkmagic.core.matter.Quantity;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.matter.interactor.Interactor;
import torrotia.darkmagic.core.matter.interactor.SimpleInteractor;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Portal extends AbstractIdPositioned implements SimpleInteractor {
    private final PixelPoint renderOffset = PixelPoint.of(0,0);
    /**
     * A single animation built from the crate sprite config, carrying its own render offset of (0,
     * 4). This is separate from the zero offset that getRenderOffset returns.
     */
    private final List<InternalRenderInstruction> instruction = Collections.singletonList(new SequentialAnimationSequence(StaticSpriteAsset.crate.config,
            CommonGraphicalZLevels.MIDDLE_Z.z,
            7, 3, 8)
            .withRenderOffset(PixelPoint.of(0, 4)));

    public Portal(ObjectNode json, EventFactory eventFactory, String id) {
        super(json, id);
    }

    /**
     * Runtime construction path: with no map JSON, only a fresh random UUID id is passed to the
     * superclass.
     */
    public Portal() {
        super(UUID.randomUUID().toString());
    }

    /**
     * Advances the animation one step per call, so its speed follows the tick rate. The cast
     * relies on the list holding the SequentialAnimationSequence built above.
     */
    @Override
    public void everyTick(Board board) {
        ((AnimationSequence)instruction.get(0)).increment();
    }

    @Override
    public List<InternalRenderInstruction> getRenderInstructions() {
        return instruction;
    }

    @Override
    public PixelPoint getRenderOffset() {
        return renderOffset;
    }

    @Override
    public boolean isOccupyAbleByAgent() {
        return true;
    }

    @Override
    public boolean isPushable(Board board, CardinalDirection direction) {
        return false;
    }

    @Override
    public void push(Board board, CardinalDirection direction) {

    }

    @Override
    public Quantity getLife() {
        return Quantity.none;
    }

    /**
     * Position info is not persisted, unlike the crates that CrateDestination spawns.
     */
    @Override
    public boolean shouldPersistPositionInfo() {
        return false;
    }

    @Override
    public Interactor.DamageResult receiveDamage(CardinalDirection direction, Board board, int damage) {
        return Interactor.DamageResult.SURVIVE;
    }

    @Override
    public boolean interact(Board board, Agent agent) {
        return false;
    }

    @Override
    public boolean isFlying() {
        return false;
    }
}
