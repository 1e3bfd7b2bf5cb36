/*
 * Represents terrain that stops a projectile, in the form of an Interactor the collision code can
 * return among its blockers. It has no id, no life, no drawing and no per-tick behaviour. Any
 * damage destroys it.
 */
package torrotia.darkmagic.core.matter.projectile;

import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.AbstractPositioned;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.darkmagic.core.matter.Quantity;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.matter.interactor.Interactor;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in blocker for terrain that stops a projectile.
 */
public class TerrainProjectileBlocker extends AbstractPositioned implements Interactor {

    /**
     * Direction, board and amount are ignored, so even zero damage reports DEATH.
     */
    @Override
    public DamageResult receiveDamage(final CardinalDirection direction,
                                      final Board board,
                                      final int damage) {
        return DamageResult.DEATH;
    }

    @Override
    public Quantity getLife() {
        return Quantity.none;
    }

    @Override
    public String getId() {
        // No id is given, so code that needs an id must not rely on one from this object.
        return null;
    }

    @Override
    public void everyTick(Board board) {

    }

    @Override
    public List<InternalRenderInstruction> getRenderInstructions() {
        return Collections.emptyList();
    }

    @Override
    public PixelPoint getRenderOffset() {
        return PixelPoint.zero();
    }

    @Override
    public boolean shouldPersistPositionInfo() {
        // Position info is never kept for it, matching its short-lived creation per blocker check.
        return false;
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
