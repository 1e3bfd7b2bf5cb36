/*
 * A pickup that raises the collecting agent's life above its maximum and then plays a
 * floating-away animation. On collection it sets life, places a PostPickupVisual that drifts by
 * (0, -4) each tick and clears the pickup from its cell. It then makes a zero-damage receiveDamage
 * call on the agent, marks itself destroyed and plays a sound. It takes no settings from JSON
 * beyond what the superclass constructor reads.
 */
package torrotia.darkmagic.core.matter.pickups;

import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.asset.StaticSpriteAsset;
import torrotia.darkmagic.core.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.darkmagic.core.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.darkmagic.core.graphics.renderinstruction.SequentialAnimationSequence;
import torrotia.darkmagic.core.graphics.renderinstruction.SimpleInstruction;
import torrotia.darkmagic.core.maploader.EventFactory;
import torrotia.darkmagic.core.matter.AbstractIdPositioned;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.sound.StaticSoundAsset;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collections;
import java.util.List;

public class ExtraLife
        extends AbstractIdPositioned
        implements Pickup {

    public ExtraLife(ObjectNode json, EventFactory eventFactory, String id) {
        super(json, id);
    }

    @Override
    public void everyTick(Board board) {
    }

    /**
     * Built once per instance; the same list is returned on every render call.
     */
    private final List<InternalRenderInstruction> render = Collections.singletonList(
            new SimpleInstruction(
                    StaticSpriteAsset.pickups.config,
                    CommonGraphicalZLevels.PICKUP_Z.z,
                    PixelPoint.of(16, 26),
                    33));


    @Override
    public List<InternalRenderInstruction> getRenderInstructions() {
        return render;
    }

    @Override
    public PixelPoint getRenderOffset() {
        return PixelPoint.zero();
    }

    @Override
    public void pickupBy(Agent agent, Board board) {
        long fullHealth = agent.getLife().getMax();
        // Life is set from max, not from the current level: with a max of 6 the level becomes 8
        // whether the agent had 1 or 6.
        agent.getLife().setLevel(fullHealth + 2);

        SequentialAnimationSequence postSequence = new SequentialAnimationSequence(
                StaticSpriteAsset.pickups.config,
                CommonGraphicalZLevels.ABOVE_Z.z,
                2, 34, 35).withRenderOffset(PixelPoint.of(16, 20));

        // The negative y movement shifts the animation up by 4 pixels per visual tick from its
        // starting offset of (16, 20).
        PostPickupVisual visual = new PostPickupVisual(postSequence, PixelPoint.of(0, -4));
        board.setVisual(visual, this.getPosition());

        board.clear(this.getPosition(), Basket::clearPickup);
        agent.receiveDamage(CardinalDirection.S, board, 0);

        this.persistDestroyed();

        GameContext.soundInstructionService.play(StaticSoundAsset.upgrade3.config);
    }
}
