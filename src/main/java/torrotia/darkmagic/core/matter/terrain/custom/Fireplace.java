/*
 * Builds a walkable, non-deadly terrain tile whose JSON render instructions are followed by an
 * animated fire, which advances one step on each tick. Because it extends AbstractPositioned
 * rather than a terrain base class, it supplies every terrain method itself. Every edge is open,
 * edge Z levels are discarded and read as zero, the logical Z level is fixed at zero, and entering
 * does nothing.
 */
package torrotia.darkmagic.core.matter.terrain.custom;

import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.AbstractPositioned;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.asset.StaticSpriteAsset;
import torrotia.darkmagic.core.graphics.renderinstruction.AnimationSequence;
import torrotia.darkmagic.core.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.darkmagic.core.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.darkmagic.core.graphics.renderinstruction.SequentialAnimationSequence;
import torrotia.darkmagic.core.matter.interactor.Interactor;
import torrotia.darkmagic.core.matter.terrain.Terrain;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.Optional;

public class Fireplace extends AbstractPositioned implements Terrain {

    private final List<InternalRenderInstruction> instructions;
    private final AnimationSequence fire;
    private final String group;

    public Fireplace(ObjectNode json) {
        // The fire animation uses the woodhouse_interior sprite at the middle graphical Z level
        // and is drawn with a render offset of (0, -24).
        this.fire = new SequentialAnimationSequence(StaticSpriteAsset.woodhouse_interior.config, CommonGraphicalZLevels.MIDDLE_Z.z, 24, 12, 13)
                .withRenderOffset(PixelPoint.of(0, -24));
        this.group = Optional.ofNullable(json.get("group")).map(JsonNode::asText).orElse(null);
        // The list from listFromJson must accept additions, since the fire is appended to it as
        // the last instruction.
        instructions = InternalRenderInstruction.listFromJson(json);
        instructions.add(fire);
    }

    @Override
    public boolean canBeOccupiedByAgent() {
        return true;
    }

    @Override
    public boolean isDeadly() {
        return false;
    }

    @Override
    public void enteredBy(Interactor interactor, Board board) {
    }

    @Override
    public Optional<String> getGroup() {
        return Optional.ofNullable(group);
    }

    @Override
    public int getLogicalZLevel() {
        return 0;
    }

    @Override
    public void setLogicalZLevel(int z) {
    }

    @Override
    public boolean isOpenEdge(CardinalDirection direction) {
        // Every direction reports open, whatever value is passed to setEdgeZLevel, which is
        // discarded.
        return true;
    }

    @Override
    public void setEdgeZLevel(CardinalDirection direction, int level) {
    }

    @Override
    public int getEdgeZLevel(CardinalDirection direction) {
        return 0;
    }

    @Override
    public void everyTick(Board board) {
        fire.increment();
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
