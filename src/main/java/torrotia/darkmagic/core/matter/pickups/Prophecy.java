/*
 * A pickup that grants progress. It reads a required sprite index, milestone and item names from
 * JSON, plus an optional event that defaults to a NullEvent. Once the board is set up, it passes
 * the board and its own position to the event's afterBoardInit. Collecting it plays a sound,
 * clears it from its cell and marks it destroyed. It then adds the milestone and the found item's
 * id to the agent's progress, and fires the event last.
 */
package torrotia.darkmagic.core.matter.pickups;

import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.event.InteractorEvent;
import torrotia.darkmagic.core.event.NullEvent;
import torrotia.darkmagic.core.event.item.Item;
import torrotia.darkmagic.core.event.item.ItemsOpenEvent;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.asset.StaticSpriteAsset;
import torrotia.darkmagic.core.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.darkmagic.core.graphics.renderinstruction.InternalRenderInstruction;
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

public class Prophecy
        extends AbstractIdPositioned
        implements Pickup {

    private final List<InternalRenderInstruction> render;
    private final InteractorEvent event;
    private final String milestone;
    private final String item;

    public Prophecy(ObjectNode json, EventFactory eventFactory, String id) {
        super(json, id);
        // A missing index throws NoSuchElementException; the value is used only to pick the
        // resting sprite.
        final int index = Optional.ofNullable(json.get("index"))
                .map(JsonNode::asInt)
                .orElseThrow();

        render = Collections.singletonList(
                new SimpleInstruction(
                        StaticSpriteAsset.prophecy.config,
                        CommonGraphicalZLevels.PICKUP_Z.z,
                        PixelPoint.zero(),
                        index));

        // These two fields are read without Optional, so both must be present: a missing one makes
        // get return null and asText throw NullPointerException.
        milestone = json.get("milestone").asText();
        item = json.get("item").asText();

        this.event = Optional.ofNullable(json.get("event"))
                .map(JsonNode::asText)
                .map(eventFactory::create)
                .orElse(new NullEvent());
    }

    @Override
    public void everyTick(Board board) {
    }

    @Override
    public void afterBoardInit(Board board) {
        this.event.afterBoardInit(board, this.getPosition());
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
        GameContext.soundInstructionService.play(StaticSoundAsset.upgrade5.config);
        board.clear(this.getPosition(), Basket::clearPickup);
        this.persistDestroyed();

        agent.getProgress().milestones.add(milestone);
        // The item name is resolved through ItemsOpenEvent, and only the resulting id is stored,
        // not the name from JSON.
        Item foundItem = ItemsOpenEvent.getItem(this.item);
        agent.getProgress().items.add(foundItem.id);
        event.trigger(agent);
    }
}
