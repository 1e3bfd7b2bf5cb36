/*
 * Builds a wall tile from JSON and, once the board is populated, decorates it with edge and corner
 * sprites that face neighbouring tiles whose group is in a configured inner set. The constructor
 * fixes the group id, inner ids, sprite asset, z level and index offset. afterBoardInit then
 * checks the eight surrounding tiles through getTerrain and appends one instruction per matching
 * edge to the same list that getRenderInstructions returns. The decorations depend on neighbours,
 * so they are only correct once every tile is placed, and each call to afterBoardInit appends
 * again rather than replacing.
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

public class AutoInteriorWall extends AbstractBlockableTerrain implements Terrain {

    private final String id;
    /**
     * Groups whose adjacent tiles cause an edge or corner sprite to be drawn, read from innerGroup
     * as one id or several.
     */
    private final Set<String> innerId;
    private int logicalZLevel;
    private final StaticSpriteAsset edgeAsset;
    private final List<InternalRenderInstruction> instructions;
    /**
     * Added to every EdgeTypes index, so several edge sets can share one sprite sheet; it defaults
     * to 0 when the key is absent.
     */
    private final int indexOffset;

    public AutoInteriorWall(ObjectNode json) {
        this.id = json.get("group").asText();
        this.innerId = getInnerIds(json.get("innerGroup"));
        this.instructions = InternalRenderInstruction.listFromJson(json);

        this.edgeAsset = StaticSpriteAsset.valueOf(json.get("edgeAsset").asText());
        this.logicalZLevel = json.get("logicalZLevel").asInt();
        this.indexOffset = Optional.ofNullable(json.get("indexOffset")).map(JsonNode::asInt).orElse(0);

        // Walls block by default; an occupyAble key, when present, overrides this on the next
        // line.
        setOccupyAble(false);

        Optional.ofNullable(json.get("occupyAble")).ifPresent(j -> this.setOccupyAble(j.asBoolean()));

        // Every side reports the tile's logical z level, read just above, as its edge level.
        for (CardinalDirection dir : CardinalDirection.values()) {
            setEdgeZLevel(dir, getLogicalZLevel());
        }
    }

    /**
     * A text node gives a one-element set; otherwise each element of the node is read as text, and
     * duplicates collapse in the set.
     */
    private Set<String> getInnerIds(JsonNode json) {
        return json.isTextual() ?
                Collections.singleton(json.asText()) :
                StreamSupport.stream(json.spliterator(), false).map(JsonNode::asText).collect(Collectors.toSet());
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
        return this.logicalZLevel;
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
        // Both lookups are relative to this tile's position, so each Point2 passed in is an offset
        // such as N, or N plus E for a diagonal.
        Function<Point2, Boolean> inner = geHasIdFunction(board, getPosition(), innerId);
        // Same-group neighbours, used only to decide whether a corner is drawn.
        Function<Point2, Boolean> isWall = geHasIdFunction(board, getPosition(), Collections.singleton(id));

        Consumer<EdgeTypes> edgeConsumer = this::addEdgeInstruction;

        // A full edge is added for each side that touches an inner-group tile; several can apply
        // at once and are appended in this order.
        if (inner.apply(CardinalDirection.S.dir)) edgeConsumer.accept(EdgeTypes.fullS);

        if (inner.apply(CardinalDirection.N.dir)) edgeConsumer.accept(EdgeTypes.fullN);
        if (inner.apply(CardinalDirection.E.dir)) edgeConsumer.accept(EdgeTypes.fullE);
        if (inner.apply(CardinalDirection.W.dir)) edgeConsumer.accept(EdgeTypes.fullW);

        // A corner needs the diagonal tile to be inner and the two sides flanking it to agree:
        // both not walls, or both walls. Example: a wall to the N, a non-wall to the E and an
        // inner tile to the NE match neither branch, so no NE corner is added.
        if (!isWall.apply(CardinalDirection.N.dir) && !isWall.apply(CardinalDirection.E.dir)) {
            if (inner.apply(CardinalDirection.N.dir.add(CardinalDirection.E.dir))) edgeConsumer.accept(EdgeTypes.cornerNE);
        } else if (isWall.apply(CardinalDirection.N.dir) && isWall.apply(CardinalDirection.E.dir)) {
            if (inner.apply(CardinalDirection.N.dir.add(CardinalDirection.E.dir))) edgeConsumer.accept(EdgeTypes.cornerNE);
        }

        if (!isWall.apply(CardinalDirection.N.dir) && !isWall.apply(CardinalDirection.W.dir)) {
            if (inner.apply(CardinalDirection.N.dir.add(CardinalDirection.W.dir))) edgeConsumer.accept(EdgeTypes.cornerNW);
        } else if (isWall.apply(CardinalDirection.N.dir) && isWall.apply(CardinalDirection.W.dir)) {
            if (inner.apply(CardinalDirection.N.dir.add(CardinalDirection.W.dir))) edgeConsumer.accept(EdgeTypes.cornerNW);
        }

        if (!isWall.apply(CardinalDirection.S.dir) && !isWall.apply(CardinalDirection.E.dir)) {
            if (inner.apply(CardinalDirection.S.dir.add(CardinalDirection.E.dir))) edgeConsumer.accept(EdgeTypes.cornerSE);
        } else if (isWall.apply(CardinalDirection.S.dir) && isWall.apply(CardinalDirection.E.dir)) {
            if (inner.apply(CardinalDirection.S.dir.add(CardinalDirection.E.dir))) edgeConsumer.accept(EdgeTypes.cornerSE);
        }

        if (!isWall.apply(CardinalDirection.S.dir) && !isWall.apply(CardinalDirection.W.dir)) {
            if (inner.apply(CardinalDirection.S.dir.add(CardinalDirection.W.dir))) edgeConsumer.accept(EdgeTypes.cornerSW);
        } else if (isWall.apply(CardinalDirection.S.dir) && isWall.apply(CardinalDirection.W.dir)) {
            if (inner.apply(CardinalDirection.S.dir.add(CardinalDirection.W.dir))) edgeConsumer.accept(EdgeTypes.cornerSW);
        }
    }

    /**
     * The sheet index is the type's index plus indexOffset; for example, cornerNE with an offset
     * of 8 uses index 12.
     */
    private void addEdgeInstruction(EdgeTypes edge) {
        instructions.add(new SimpleInstruction(edgeAsset.config,
                edge.graphicalZLevel,
                edge.offset,
                edge.index + indexOffset
        ));
    }

    /**
     * The function gives false when no terrain lies at pos plus dir, when that terrain has no
     * group, or when its group is not in ids.
     */
    private static Function<Point2, Boolean> geHasIdFunction(Board board, Point2 pos, Set<String> ids) {
        return dir -> board.getTerrain(pos.add(dir)).flatMap(Terrain::getGroup).filter(ids::contains).isPresent();
    }

    /**
     * Each kind of edge sprite, with its sheet index, pixel offset and draw z level; only the
     * south edge sits at MIDDLE_Z with a positive y offset.
     */
    enum EdgeTypes {
        fullE(0, PixelPoint.of(0,-22), CommonGraphicalZLevels.PROJECTILE_Z.z),
        fullS(1, PixelPoint.of(0,22), CommonGraphicalZLevels.MIDDLE_Z.z),
        fullW(2, PixelPoint.of(0,-22), CommonGraphicalZLevels.PROJECTILE_Z.z),
        fullN(3, PixelPoint.of(0,-22), CommonGraphicalZLevels.PROJECTILE_Z.z),

        /**
         * All corners draw at ABOVE_Z; the two southern ones use a -18 y offset where the northern
         * ones use -22.
         */
        cornerSE(6, PixelPoint.of(0,-18), CommonGraphicalZLevels.ABOVE_Z.z),
        cornerSW(7, PixelPoint.of(0,-18), CommonGraphicalZLevels.ABOVE_Z.z),
        cornerNW(5, PixelPoint.of(0,-22), CommonGraphicalZLevels.ABOVE_Z.z),
        cornerNE(4, PixelPoint.of(0,-22), CommonGraphicalZLevels.ABOVE_Z.z);

        private final int index;
        private final PixelPoint offset;
        private final int graphicalZLevel;

        EdgeTypes(int index, PixelPoint offset, int graphicalZLevel) {
            this.index = index;
            this.offset = offset;
            this.graphicalZLevel = graphicalZLevel;
        }
    }
}
