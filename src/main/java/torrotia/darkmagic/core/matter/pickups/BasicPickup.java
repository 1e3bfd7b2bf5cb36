/*
 * A data-driven pickup whose graphics, triggered event and optional sound all come from the map
 * JSON. Collecting it plays the sound if one is set, removes it from its board cell and records it
 * as destroyed. Only after that does it fire the event for the collecting agent.
 */
package torrotia.darkmagic.core.matter.pickups;

import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.event.InteractorEvent;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.darkmagic.core.maploader.EventFactory;
import torrotia.darkmagic.core.matter.AbstractIdPositioned;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.sound.SoundAsset;
import torrotia.darkmagic.core.sound.StaticSoundAsset;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.Optional;

public class BasicPickup
        extends AbstractIdPositioned
        implements Pickup {

    private final List<InternalRenderInstruction> instructions;
    private final SoundAsset sound;
    private final InteractorEvent event;

    public BasicPickup(ObjectNode json, EventFactory eventFactory, String id) {
        super(json, id);
        this.instructions = InternalRenderInstruction.listFromJson(json);
        // The event field is mandatory: if it is missing, orElseThrow raises
        // NoSuchElementException and the item cannot be built.
        this.event = Optional.ofNullable(json.get("event"))
                .map(JsonNode::asText)
                .map(eventFactory::create)
                .orElseThrow();
        // Sound is optional and stays null when absent. A name that is not a StaticSoundAsset
        // constant makes valueOf throw IllegalArgumentException.
        this.sound = Optional.ofNullable(json.get("sound"))
                .map(JsonNode::asText)
                .map(StaticSoundAsset::valueOf)
                .map(sa -> sa.config)
                .orElse(null);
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
    public void pickupBy(Agent agent, Board board) {
        Optional.ofNullable(sound)
                .ifPresent(GameContext.soundInstructionService::play);
        board.clear(this.getPosition(), Basket::clearPickup);
        this.persistDestroyed();

        // The event runs after removal and persistence, so it sees a board that no longer holds
        // this pickup.
        event.trigger(agent);
    }
}
