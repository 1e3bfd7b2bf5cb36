/*
 * A collectible key whose colour, read from the required JSON color field, selects both its
 * resting sprite and the two values of its pickup animation. Collecting it plays a sound, shows a
 * PostPickupVisual that moves by (0, -4) each tick and clears the key from its cell. It then marks
 * the key destroyed and also records its id through persistService.addOther. Finally it fires the
 * optional event, which falls back to a NullEvent.
 */
package torrotia.darkmagic.core.matter.pickups;

import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.event.InteractorEvent;
import torrotia.darkmagic.core.event.NullEvent;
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

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class Key
        extends AbstractIdPositioned
        implements Pickup {

    private final List<InternalRenderInstruction> render;
    private final InteractorEvent event;
    private final Keycolor color;

    public Key(ObjectNode json, EventFactory eventFactory, String id) {
        super(json, id);
        // A missing color field throws NoSuchElementException, and an unknown name makes valueOf
        // throw IllegalArgumentException, so a key never has a null colour.
        this.color = Optional.ofNullable(json.get("color"))
                .map(JsonNode::asText)
                .map(Keycolor::valueOf)
                .orElseThrow();

        render = Collections.singletonList(
                new SimpleInstruction(
                        StaticSpriteAsset.pickups.config,
                        CommonGraphicalZLevels.PICKUP_Z.z,
                        PixelPoint.of(16, 16),
                        color.index));

        // Without an event field the key still works and triggers a NullEvent.
        this.event = Optional.ofNullable(json.get("event"))
                .map(JsonNode::asText)
                .map(eventFactory::create)
                .orElse(new NullEvent());
    }

    @Override
    public void everyTick(Board board) {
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
        GameContext.soundInstructionService.play(StaticSoundAsset.upgrade1.config);

        // The animation values sit just after the colour's index: GOLD, at 24, gives 25 and 26.
        SequentialAnimationSequence postSequence = new SequentialAnimationSequence(
                StaticSpriteAsset.pickups.config,
                CommonGraphicalZLevels.ABOVE_Z.z,
                2, color.index + 1, color.index + 2).withRenderOffset(PixelPoint.of(16, 10));

        PostPickupVisual visual = new PostPickupVisual(postSequence, PixelPoint.of(0, -4));
        board.setVisual(visual, this.getPosition());

        board.clear(this.getPosition(), Basket::clearPickup);
        this.persistDestroyed();

        // The id is recorded through a second persistService call, in addition to
        // persistDestroyed.
        GameContext.persistService.addOther(this.getId());
        event.trigger(agent);
    }

    /**
     * Each constant carries the value used directly by the resting sprite, and plus 1 and plus 2
     * by the pickup animation. GOLD is the only constant.
     */
    private enum Keycolor {
        GOLD(24);

        final int index;

        Keycolor(int index) {
            this.index = index;
        }
    }
}
