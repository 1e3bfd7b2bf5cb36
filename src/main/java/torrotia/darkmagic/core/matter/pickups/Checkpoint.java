/*
 * A checkpoint pickup that, when collected, shows a short animation, removes itself and tops up
 * the agent's life and kraft. It then optionally records itself as destroyed, plays a sound and
 * fires the save event created by the factory. It can be built from map JSON, where
 * persistDestroyed defaults to true and a spawn condition is read. It can also be built directly
 * in code with an explicit persistDestroyed flag and a Tautology condition. After the board is
 * built, afterBoardInit removes the checkpoint from its cell if the spawn condition is false.
 */
package torrotia.darkmagic.core.matter.pickups;

import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.event.InteractorEvent;
import torrotia.darkmagic.core.event.bool.BoolExpression;
import torrotia.darkmagic.core.event.bool.Tautology;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.asset.StaticSpriteAsset;
import torrotia.darkmagic.core.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.darkmagic.core.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.darkmagic.core.graphics.renderinstruction.SequentialAnimationSequence;
import torrotia.darkmagic.core.graphics.renderinstruction.SimpleInstruction;
import torrotia.darkmagic.core.maploader.EventFactory;
import torrotia.darkmagic.core.matter.AbstractIdPositioned;
import torrotia.darkmagic.core.matter.Quantity;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.sound.StaticSoundAsset;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class Checkpoint
        extends AbstractIdPositioned
        implements Pickup {

    /**
     * Both constructors ask the factory for the same fixed event name, so save behaviour does not
     * come from per-checkpoint JSON.
     */
    private final InteractorEvent save;
    private final boolean persistDestroyed;
    private final BoolExpression spawnCondition;
    public Checkpoint(ObjectNode json, EventFactory eventFactory, String id) {
        super(json, id);
        this.save = eventFactory.create("$_save_event");
        this.persistDestroyed = Optional.ofNullable(json.get("persistDestroyed"))
                .map(JsonNode::asBoolean)
                .orElse(true);
        this.spawnCondition = BoolExpression.fromJsonOrTaut(json);
    }

    public Checkpoint(EventFactory eventFactory, String id, boolean persistDestroyed) {
        super(id);
        this.save = eventFactory.create("$_save_event");
        this.persistDestroyed = persistDestroyed;
        this.spawnCondition = new Tautology();
    }

    @Override
    public void pickupBy(Agent agent, Board board) {

        SequentialAnimationSequence postSequence = new SequentialAnimationSequence(
                StaticSpriteAsset.pickups.config,
                CommonGraphicalZLevels.ABOVE_Z.z,
                2, 4, 5).withRenderOffset(PixelPoint.of(16, 22));

        // The movement is zero, so unlike the other pickups' visuals this animation plays in place
        // instead of drifting.
        PostPickupVisual visual = new PostPickupVisual(postSequence, PixelPoint.zero());
        board.setVisual(visual, this.getPosition());

        board.clear(this.getPosition(), Basket::clearPickup);

        // refill life up to 2 below max (max capped at 5), not relative to current
        long max = agent.getLife().getMax();
        // Worked example: a max of 8 is capped to 5, so the target is 3. An agent at life 1 is
        // raised to 3, and one at life 4 is left alone.
        max = Math.min(max, 5);
        final long life = agent.getLife().getLevel();

        if (life < max - 2) {
            agent.getLife().setLevel(max - 2);
        }

        // Refill kraft to full
        final Quantity kraft = agent.getKraft();
        if (kraft.getLevel() < kraft.getMax()) {
            agent.getKraft().setLevel(kraft.getMax());
            // The zero-damage receiveDamage call is made only when kraft was actually raised, so
            // an agent whose kraft is already full gets no such call.
            agent.receiveDamage(CardinalDirection.S, board, 0);
        }

        // The destroyed-persistence can be disabled through the constructor
        if (persistDestroyed) {
            this.persistDestroyed();
        }

        // Sound and save run last, after the agent's quantities have been updated.
        GameContext.soundInstructionService.play(StaticSoundAsset.upgrade2.config);

        save.trigger(agent);
    }

    @Override
    public void everyTick(Board board) {

    }


    private final List<InternalRenderInstruction> render = Collections.singletonList(
            new SimpleInstruction(
                    StaticSpriteAsset.pickups.config,
                    CommonGraphicalZLevels.PICKUP_Z.z,
                    PixelPoint.of(16, 22),
                    3));

    @Override
    public List<InternalRenderInstruction> getRenderInstructions() {
        return render;
    }

    @Override
    public PixelPoint getRenderOffset() {
        return PixelPoint.zero();
    }

    @Override
    public void afterBoardInit(Board board) {
        // A false condition removes the checkpoint from its cell once the board is set up. It is
        // not marked destroyed here.
        if (spawnCondition.get()) {
            return;
        }
        board.clear(this.getPosition(), Basket::clearPickup);
    }
}
