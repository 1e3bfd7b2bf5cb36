/*
 * Exterior wall tile that stacks sprite layers and raises edge heights once the board exists,
 * based on which of its four orthogonal neighbours share its group. The constructor reads the
 * group, sprite sheet, logical height and isLeft flag from JSON, marks the tile occupiable and
 * gives every edge the logical height. afterBoardInit decides which EdgeTypes apply and passes
 * each one to addEdgeInstruction. That method appends a sprite to the JSON-loaded list and, for
 * layers with a blocked edge, lifts that edge one level above the tile.
 */
package torrotia.darkmagic.core.matter.terrain.auto;

import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.asset.StaticSpriteAsset;
import torrotia.darkmagic.core.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.darkmagic.core.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.darkmagic.core.graphics.renderinstruction.SimpleInstruction;
import torrotia.darkmagic.core.matter.interactor.Interactor;
import torrotia.darkmagic.core.matter.terrain.AbstractBlockableTerrain;
import torrotia.darkmagic.core.matter.terrain.Terrain;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

public class AutoExteriorWall extends AbstractBlockableTerrain implements Terrain {

    private final String id;
    private int logicalZLevel;

    private final StaticSpriteAsset edgeAsset;

    /**
     * Selects the W-side variants, fullW and cornerW, instead of fullE and cornerE for the
     * vertical and corner layers.
     */
    private final boolean isLeft;
    private final List<InternalRenderInstruction> instructions;

    public AutoExteriorWall(ObjectNode json) {
        id = json.get("group").asText();
        instructions = InternalRenderInstruction.listFromJson(json);
        edgeAsset = StaticSpriteAsset.valueOf(json.get("edgeAsset").asText());
        logicalZLevel = json.get("logicalZLevel").asInt();
        isLeft = json.get("isLeft").asBoolean();

        setOccupyAble(true);

        for (CardinalDirection dir : CardinalDirection.values()) {
            setEdgeZLevel(dir, getLogicalZLevel());
        }
    }

    private Set<String> getInnerIds(JsonNode json) {
        return json.isTextual()
                ? Collections.singleton(json.asText())
                : StreamSupport.stream(json.spliterator(), false)
                .map(JsonNode::asText)
                .collect(Collectors.toSet());
    }

    @Override
    public void enteredBy(Interactor interactor, Board board) {
    }

    @Override
    public Optional<String> getGroup() {
        return Optional.of(id);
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
        // A neighbour counts as wall only when its group equals this tile's own group.
        final var isWall = geHasIdFunction(board, getPosition(), Collections.singleton(id));

        final var edgeConsumer = (Consumer<EdgeTypes>) this::addEdgeInstruction;

        // Any horizontal neighbour adds both horizontal layers; each one blocks the N edge,
        // leaving it one level above the tile.
        if (isWall.apply(CardinalDirection.E.dir) || isWall.apply(CardinalDirection.W.dir)) {
            edgeConsumer.accept(EdgeTypes.fullHorizontal1);
            edgeConsumer.accept(EdgeTypes.fullHorizontal2);
        }

        // Both branches add the same layer, so the vertical layer appears whenever the S neighbour
        // is wall, whatever N is.
        if (isWall.apply(CardinalDirection.N.dir) && isWall.apply(CardinalDirection.S.dir)) {
            edgeConsumer.accept(isLeft ? EdgeTypes.fullW : EdgeTypes.fullE);
        } else if (isWall.apply(CardinalDirection.S.dir)) {
            edgeConsumer.accept(isLeft ? EdgeTypes.fullW : EdgeTypes.fullE);
        }

        // A corner cap is added when a neighbour pair is lopsided or all four neighbours are
        // walls. With walls only E and W there is no corner; with a wall only to the E, the tile
        // gets both horizontal layers plus the corner.
        if (
                (isWall.apply(CardinalDirection.E.dir) && !isWall.apply(CardinalDirection.W.dir))
                        || (isWall.apply(CardinalDirection.W.dir) && !isWall.apply(CardinalDirection.E.dir))
                        || (isWall.apply(CardinalDirection.S.dir) && !isWall.apply(CardinalDirection.N.dir))
                        || (isWall.apply(CardinalDirection.N.dir) && !isWall.apply(CardinalDirection.S.dir))
                        || (isWall.apply(CardinalDirection.N.dir) && isWall.apply(CardinalDirection.S.dir)
                        && isWall.apply(CardinalDirection.E.dir) && isWall.apply(CardinalDirection.W.dir))
        )
            edgeConsumer.accept(isLeft ? EdgeTypes.cornerW : EdgeTypes.cornerE);
    }

    /**
     * Raised edges use logicalZLevel as it is at call time, so a later setLogicalZLevel leaves
     * them at the old value plus one.
     */
    private void addEdgeInstruction(EdgeTypes edge) {
        instructions.add(new SimpleInstruction(edgeAsset.config, edge.graphicalZLevel, edge.offset, edge.index));
        if (edge.blockedEdge != null) {
            setEdgeZLevel(edge.blockedEdge, logicalZLevel + 1);
        }
    }

    private static Function<Point2, Boolean> geHasIdFunction(Board board, Point2 pos, Set<String> ids) {
        return dir -> board.getTerrain(pos.add(dir)).flatMap(Terrain::getGroup).filter(ids::contains).isPresent();
    }

    enum EdgeTypes {
        /**
         * Each constant holds a frame index, pixel offset, draw level and the edge it raises. The
         * W variants are shifted 48 pixels left, and the corners raise no edge.
         */
        fullE(2, PixelPoint.of(0, -30), CommonGraphicalZLevels.PROJECTILE_Z.z, CardinalDirection.E),
        fullW(2, PixelPoint.of(-48, -30), CommonGraphicalZLevels.PROJECTILE_Z.z, CardinalDirection.W),
        fullHorizontal1(0, PixelPoint.of(0, -30), CommonGraphicalZLevels.MIDDLE_Z.z, CardinalDirection.N),
        fullHorizontal2(1, PixelPoint.of(0, -30), CommonGraphicalZLevels.PROJECTILE_Z.z, CardinalDirection.N),
        cornerE(3, PixelPoint.of(0, -30), CommonGraphicalZLevels.PROJECTILE_Z.z, null),
        cornerW(3, PixelPoint.of(-48, -30), CommonGraphicalZLevels.PROJECTILE_Z.z, null);

        private final int index;
        private final PixelPoint offset;
        private final int graphicalZLevel;
        private final CardinalDirection blockedEdge;

        EdgeTypes(int index, PixelPoint offset, int graphicalZLevel, CardinalDirection blockedEdge) {
            this.index = index;
            this.offset = offset;
            this.graphicalZLevel = graphicalZLevel;
            this.blockedEdge = blockedEdge;
        }
    }
}
