/*
 * A stronger variant of Recharge that animates in place and, when collected, sets the agent's
 * Kraft level 24 above its maximum. It reuses Recharge.PostVisual as its after-effect, clears
 * itself from the board, records its destruction and plays the same sound. Collection runs the
 * same steps in the same order as Recharge. Only the sprite frames, the render offset and the
 * bonus differ.
 */
package torrotia.darkmagic.core.matter.pickups;

import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.asset.StaticSpriteAsset;
import torrotia.darkmagic.core.graphics.renderinstruction.AnimationSequence;
import torrotia.darkmagic.core.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.darkmagic.core.graphics.renderinstruction.FrameAnimationSequence;
import torrotia.darkmagic.core.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.darkmagic.core.maploader.EventFactory;
import torrotia.darkmagic.core.matter.AbstractIdPositioned;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.sound.StaticSoundAsset;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Supercharge extends AbstractIdPositioned implements Pickup {

    /**
     * Frames 30, 31, 32, 31 make a back-and-forth loop like Recharge's, drawn with a y offset of 8
     * rather than 4.
     */
    private final AnimationSequence anim = new FrameAnimationSequence(
            StaticSpriteAsset.pickups.config,
            CommonGraphicalZLevels.PICKUP_Z.z,
            List.of(
                    FrameAnimationSequence.Frame.of(30, 10),
                    FrameAnimationSequence.Frame.of(31, 10),
                    FrameAnimationSequence.Frame.of(32, 10),
                    FrameAnimationSequence.Frame.of(31, 10)))
                            .withRenderOffset(PixelPoint.of(16, 8));

    private final List<InternalRenderInstruction> render = Collections.singletonList(anim);

    public Supercharge(ObjectNode json, EventFactory eventFactory, String id) {
        super(json, id);
    }

    @Override
    public void everyTick(Board board) {
        anim.increment();
    }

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
        final long max = agent.getKraft().getMax();
        // With a maximum of 20 the requested level is 44; the agent's current level plays no part.
        agent.getKraft().setLevel(max + 24);
        // Shares Recharge's after-effect, so any change to that nested class changes both pickups.
        board.setVisual(new Recharge.PostVisual(UUID.randomUUID().toString()), getPosition());
        // Clearing only the pickup slot leaves the visual just placed at the same position.
        board.clear(getPosition(), Basket::clearPickup);
        agent.receiveDamage(CardinalDirection.S, board, 0);
        persistDestroyed();
        GameContext.soundInstructionService.play(StaticSoundAsset.upgrade4.config);
    }
}
