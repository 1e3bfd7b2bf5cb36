/*
 * A map pickup that animates in place and, when an agent collects it, sets the agent's Kraft level
 * six above its maximum. It then swaps itself for a short after-effect, removes itself from the
 * board, records its destruction and plays a sound. The board drives it through everyTick for
 * animation and pickupBy on collection. The nested PostVisual then sits in the visual slot at the
 * same position until its ticker clears it. PostVisual is public so other pickups can reuse the
 * same after-effect.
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
import torrotia.darkmagic.core.graphics.renderinstruction.SequentialAnimationSequence;
import torrotia.darkmagic.core.maploader.EventFactory;
import torrotia.darkmagic.core.matter.AbstractIdPositioned;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.matter.visuals.Visual;
import torrotia.darkmagic.core.sound.StaticSoundAsset;
import torrotia.darkmagic.core.util.Ticker;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Recharge extends AbstractIdPositioned implements Pickup {

    /**
     * Frames 27, 28, 29, 28 loop back through the middle frame, so the cycle plays forward and
     * back without doubling the end frames.
     */
    private final AnimationSequence anim = new FrameAnimationSequence(
            StaticSpriteAsset.pickups.config,
            CommonGraphicalZLevels.PICKUP_Z.z,
            List.of(
                    FrameAnimationSequence.Frame.of(27, 10),
                    FrameAnimationSequence.Frame.of(28, 10),
                    FrameAnimationSequence.Frame.of(29, 10),
                    FrameAnimationSequence.Frame.of(28, 10)))
                            .withRenderOffset(PixelPoint.of(16, 4));

    /**
     * Built once and returned by every getRenderInstructions call, so the frame that everyTick
     * advances is the one that gets drawn.
     */
    private final List<InternalRenderInstruction> render = Collections.singletonList(anim);

    public Recharge(ObjectNode json, EventFactory eventFactory, String id) {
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
        // The level is set from the maximum, not the current level: with a maximum of 20 the
        // requested level is 26, however much the agent had left.
        final long max = agent.getKraft().getMax();
        agent.getKraft().setLevel(max + 6);
        // The visual goes in at this position before the pickup is cleared, and the clear below
        // uses Basket::clearPickup, so the new visual stays.
        board.setVisual(new PostVisual(UUID.randomUUID().toString()), getPosition());
        board.clear(getPosition(), Basket::clearPickup);
        agent.receiveDamage(CardinalDirection.S, board, 0);
        // Recorded as destroyed on every pickup, unlike Tome, which checks its persist flag first.
        persistDestroyed();
        GameContext.soundInstructionService.play(StaticSoundAsset.upgrade4.config);
    }

    public static final class PostVisual extends AbstractIdPositioned implements Visual {

        /**
         * Sets the visual's lifetime: when it fires, everyTick removes this visual from its board
         * position.
         */
        private final Ticker ticker = new Ticker(3);
        /**
         * Mutable because everyTick adds 6 to y on every tick: (16,10) at creation, then (16,16),
         * then (16,22).
         */
        private PixelPoint offset = PixelPoint.of(16, 10);
        private final SequentialAnimationSequence sequence = new SequentialAnimationSequence(
                StaticSpriteAsset.pickups.config,
                CommonGraphicalZLevels.ABOVE_Z.z,
                2, 28, 29)
                        .withRenderOffset(offset);
        private final List<InternalRenderInstruction> instructions = Collections.singletonList(sequence);

        public PostVisual(String id) {
            super(id);
        }

        @Override
        public void everyTick(Board board) {
            sequence.increment();
            // The result of withRenderOffset is not stored, so the new offset reaches the drawing
            // only through the call's effect on sequence itself.
            offset = offset.add(PixelPoint.of(0, 6));
            sequence.withRenderOffset(offset);
            ticker.next(() -> board.clear(getPosition(), Basket::clearVisual));
        }

        @Override
        public List<InternalRenderInstruction> getRenderInstructions() {
            return instructions;
        }

        @Override
        public PixelPoint getRenderOffset() {
            return PixelPoint.zero();
        }
    }
}
