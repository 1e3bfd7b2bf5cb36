/*
 * Builds an open terrain tile from a JSON definition: render instructions with an optional shadow
 * instruction placed first, an optional group, a required logical z level and an optional render
 * offset. Nothing changes on each tick, and entering the tile has no effect.
 */
package torrotia.darkmagic.core.matter.terrain;

import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.darkmagic.core.matter.Matter;
import torrotia.darkmagic.core.matter.interactor.Interactor;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.Optional;

public class CustomOpenTerrain extends AbstractOpenTerrain implements Terrain {

    private final String id;
    private int logicalZLevel;
    private final List<InternalRenderInstruction> instructions;
    private final PixelPoint offset;

    public CustomOpenTerrain(ObjectNode json) {

        this.instructions = InternalRenderInstruction.listFromJson(json);
        Matter.getShadowInstruction(json).ifPresent(i -> this.instructions.add(0, i));

        // The "group" key fills id, which getGroup returns; if the key is absent, getGroup returns
        // an empty Optional.
        this.id = Optional.ofNullable(json.get("group")).map(JsonNode::asText).orElse(null);
        // A missing logicalZLevel key throws here. Every edge reports this level, so
        // setLogicalZLevel moves all edges together.
        this.logicalZLevel = json.get("logicalZLevel").asInt();
        // Without a renderOffset key, the tile draws at zero offset.
        this.offset = Optional.ofNullable((ObjectNode)json.get("renderOffset")).map(PixelPoint::fromJson).orElse(PixelPoint.zero());

    }

    @Override
    public void everyTick(Board board) {
        // NOOP
    }

    @Override
    public List<InternalRenderInstruction> getRenderInstructions() {
        return instructions;
    }


    @Override
    public void enteredBy(Interactor interactor, Board board) {
        // Terrain is not reactive for now.
    }

    @Override
    public Optional<String> getGroup() {
        return Optional.ofNullable(id);
    }

    @Override
    public int getLogicalZLevel() {
        return logicalZLevel;
    }

    @Override
    public void setLogicalZLevel(int z) {
        logicalZLevel = z;
    }


    @Override
    public PixelPoint getRenderOffset() {
        return offset;
    }


}
