/*
 * Builds a blockable terrain tile from a JSON definition: render instructions, an optional group,
 * a required logical z level, an optional render offset, and edge levels taken from the "blocked"
 * and "ramps" direction lists. Animation sequences found among the instructions advance once per
 * board tick.
 */
package torrotia.darkmagic.core.matter.terrain;

import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.renderinstruction.AnimationSequence;
import torrotia.darkmagic.core.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.darkmagic.core.matter.Matter;
import torrotia.darkmagic.core.matter.interactor.Interactor;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class CustomBlockableTerrain extends AbstractBlockableTerrain implements Terrain {

    private final String group;
    private int logicalZLevel;
    private final List<InternalRenderInstruction> instructions;
    private final List<AnimationSequence> animationSequences;
    private final PixelPoint offset;

    public CustomBlockableTerrain(ObjectNode json) {
        this.instructions = InternalRenderInstruction.listFromJson(json);
        // Animations are collected before the shadow is prepended, so the shadow instruction is
        // never in this list.
        this.animationSequences = instructions.stream().filter(i -> i instanceof AnimationSequence).map(anim -> (AnimationSequence) anim).collect(Collectors.toList());
        // The shadow instruction, when present, goes first in the instruction list.
        Matter.getShadowInstruction(json).ifPresent(i -> this.instructions.add(0, i));

        this.group = Optional.ofNullable(json.get("group")).map(JsonNode::asText).orElse(null);
        // This key is required: if it is missing, json.get returns null and this line throws.
        this.logicalZLevel = json.get("logicalZLevel").asInt();
        this.offset = Optional.ofNullable((ObjectNode) json.get("renderOffset")).map(PixelPoint::fromJson).orElse(PixelPoint.zero());

        // All edges start level with the tile, which makes them open; the two lists below then
        // override single edges.
        for (CardinalDirection dir : CardinalDirection.values()) {
            setEdgeZLevel(dir, getLogicalZLevel());
        }

        // Blocked edges sit one level above the tile, so isOpenEdge fails; ramps sit one level
        // below and stay open. Example: z 2, blocked N and ramps E gives N=3 (closed), E=1, and
        // S=W=2. A direction in both lists ends up a ramp because ramps are applied last. Both
        // keys are required.
        json.get("blocked").forEach(dir -> setEdgeZLevel(CardinalDirection.valueOf(dir.asText()), getLogicalZLevel() + 1));
        json.get("ramps").forEach(dir -> setEdgeZLevel(CardinalDirection.valueOf(dir.asText()), getLogicalZLevel() - 1));
    }

    @Override
    public void everyTick(Board board) {
        animationSequences.forEach(AnimationSequence::increment);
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
        return Optional.ofNullable(group);
    }

    @Override
    public int getLogicalZLevel() {
        return logicalZLevel;
    }

    @Override
    public void setLogicalZLevel(int z) {
        // Edge levels were fixed from the level at construction and this setter does not move
        // them. Raising z by one therefore opens edges that were blocked.
        logicalZLevel = z;
    }

    @Override
    public PixelPoint getRenderOffset() {
        return offset;
    }
}
