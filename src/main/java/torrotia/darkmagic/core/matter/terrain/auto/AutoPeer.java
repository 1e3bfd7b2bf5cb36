/*
 * Places a terrain tile in the "peer" group and, after the board is built, appends one woodland
 * ground sprite whose sheet index depends on whether the tile at offset (0, 1) is also a peer. The
 * constructor reads only the render instructions and the logical z level from JSON. afterBoardInit
 * adds to the same list that getRenderInstructions returns, and each call appends another sprite.
 */
package torrotia.darkmagic.core.matter.terrain.auto;

import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.asset.StaticSpriteAsset;
import torrotia.darkmagic.core.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.darkmagic.core.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.darkmagic.core.graphics.renderinstruction.SimpleInstruction;
import torrotia.darkmagic.core.matter.interactor.Interactor;
import torrotia.darkmagic.core.matter.terrain.AbstractBlockableTerrain;
import torrotia.darkmagic.core.matter.terrain.Terrain;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.Optional;

public class AutoPeer  extends AbstractBlockableTerrain implements Terrain {

    private int logicalZLevel;
    private final List<InternalRenderInstruction> instructions;


    public AutoPeer(ObjectNode json) {
        this.instructions = InternalRenderInstruction.listFromJson(json);

        this.logicalZLevel = json.get("logicalZLevel").asInt();

        // Every side takes the tile's logical z level as its edge level.
        for (CardinalDirection dir : CardinalDirection.values()) {
            setEdgeZLevel(dir, getLogicalZLevel());
        }
    }


    @Override
    public void enteredBy(Interactor interactor, Board board) {
    }

    @Override
    public Optional<String> getGroup() {
        // computeIndex looks for this fixed group name, so any two adjacent peers match each other
        // whatever their JSON.
        return Optional.of("peer");
    }

    @Override
    public int getLogicalZLevel() {
        return logicalZLevel;
    }

    @Override
    public void setLogicalZLevel(int z) {
        this.logicalZLevel = z;
    }

    @Override
    public void everyTick(Board board) {

    }

    @Override
    public List<InternalRenderInstruction> getRenderInstructions() {
        return instructions;
    }

    @Override
    public void afterBoardInit(Board board) {
        int index = computeIndex(board);

        // Drawn at GROUND2_Z with a 30 pixel y offset, after any instructions loaded from JSON.
        instructions.add(new SimpleInstruction(StaticSpriteAsset.woodland.config,
                CommonGraphicalZLevels.GROUND2_Z.z, PixelPoint.of(0, 30), index));


    }

    /**
     * Returns 12 when the tile at offset (0, 1) has group "peer", and 8 when that tile is in
     * another group, has no group, or is absent.
     */
    public int computeIndex(Board board) {
        return board.getTerrain(getPosition().add(0, 1)).flatMap(Terrain::getGroup).filter(t -> t.equals("peer")).isPresent() ? 12 : 8;

    }
}
