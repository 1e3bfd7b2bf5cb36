/*
 * Builds a wall terrain tile from JSON settings and, once the board exists, decorates it with edge
 * sprites that face neighbouring tiles of a second group. The constructor reads the group names,
 * the sprite asset, the z level, the index offset and the colour filter, and starts from the
 * render instructions listed in the JSON. afterBoardInit then checks the four side tiles and four
 * diagonal tiles through geHasIdFunction. It appends one instruction per matching EdgeTypes value
 * through addEdgeInstruction, so getRenderInstructions shows edges only after that call.
 */
package torrotia.darkmagic.core.matter.terrain.auto;

import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.graphics.ColorFilter;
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

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

public class AutoInteriorWallDown extends AbstractBlockableTerrain implements Terrain {

    private final String group;
    /**
     * Group id that counts as "pit" in afterBoardInit; neighbours with this group get an edge
     * drawn toward them.
     */
    private final String innerGroup;
    private int logicalZLevel;
    private final StaticSpriteAsset edgeAsset;
    /**
     * Mutable list shared with getRenderInstructions; afterBoardInit appends to it, so each
     * further call adds the edge instructions again.
     */
    private final List<InternalRenderInstruction> instructions;
    /**
     * Added to every EdgeTypes index, and to the extra south sprite's index of 1, so one tile type
     * can use a shifted block of sprite indices.
     */
    private final int indexOffset;

    /**
     * Applied to edge sprites from addEdgeInstruction only; the extra south sprite uses its own
     * fixed 0.6-alpha filter.
     */
    private final ColorFilter colorFilter;

    /**
     * Only used in the extra south sprite's y position: 10 + 12 + 60 = 82 pixels.
     */
    private static final int y_offset = 12;

    public AutoInteriorWallDown(ObjectNode json) {
        this.group = json.get("group").asText();
        this.innerGroup = json.get("innerGroup").asText();
        this.instructions = InternalRenderInstruction.listFromJson(json);

        this.edgeAsset = StaticSpriteAsset.valueOf(json.get("edgeAsset").asText());
        this.logicalZLevel = json.get("logicalZLevel").asInt();
        // If "indexOffset" is absent, json.get returns null, and Optional turns that into the
        // default of 0.
        this.indexOffset = Optional.ofNullable(json.get("indexOffset")).map(JsonNode::asInt).orElse(0);

        this.colorFilter = ColorFilter.fromJson((ObjectNode) json.get("colorFilter"));

        setOccupyAble(true);

        // Every side gets the logical z level as it stands at construction; a later
        // setLogicalZLevel call does not update these.
        for (CardinalDirection dir : CardinalDirection.values()) {
            setEdgeZLevel(dir, getLogicalZLevel());
        }
    }


    @Override
    public void enteredBy(Interactor interactor, Board board) {

    }

    @Override
    public Optional<String> getGroup() {
        return Optional.of(group);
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
        // Both functions take an offset relative to this tile's position and return true only if a
        // terrain exists there and its group equals the given id.
        Function<Point2, Boolean> isPit = geHasIdFunction(board, getPosition(), innerGroup);
        Function<Point2, Boolean> isFloor = geHasIdFunction(board, getPosition(), group);

        Consumer<EdgeTypes> edgeConsumer = this::addEdgeInstruction;

        // A pit to the south gets two sprites: a translucent one at GROUND1_Z offset 82 pixels
        // down with index indexOffset + 1, then the fullS edge.
        if (isPit.apply(CardinalDirection.S.dir)) {
            instructions.add(
                    new SimpleInstruction(edgeAsset.config,
                    CommonGraphicalZLevels.GROUND1_Z.z,
                    PixelPoint.of(0,10+y_offset+60),
                    indexOffset + 1
            ).withColorFilter(new ColorFilter(1f, 1f, 1f, 0.6f)));
            edgeConsumer.accept(EdgeTypes.fullS);
        }

        // Side checks are independent, so a tile with pits north and east gets both fullN and
        // fullE.
        if (isPit.apply(CardinalDirection.N.dir)) edgeConsumer.accept(EdgeTypes.fullN);
        if (isPit.apply(CardinalDirection.E.dir)) edgeConsumer.accept(EdgeTypes.fullE);
        if (isPit.apply(CardinalDirection.W.dir)) edgeConsumer.accept(EdgeTypes.fullW);

        /*corner SE*/
        if (isPit.apply(CardinalDirection.S.dir.add(CardinalDirection.E.dir))) {

            if (!isPit.apply(CardinalDirection.S.dir) && !isPit.apply(CardinalDirection.E.dir)) {
                edgeConsumer.accept(EdgeTypes.cornerSE);
            } else if (!isFloor.apply(CardinalDirection.S.dir) && !isFloor.apply(CardinalDirection.E.dir)) {
                edgeConsumer.accept(EdgeTypes.cornerSE);
            }
        }
        /*corner SW*/
        if (isPit.apply(CardinalDirection.S.dir.add(CardinalDirection.W.dir))) {
            if (!isPit.apply(CardinalDirection.S.dir) && !isPit.apply(CardinalDirection.W.dir)) {
                edgeConsumer.accept(EdgeTypes.cornerSW);
            } else if (!isFloor.apply(CardinalDirection.S.dir) && !isFloor.apply(CardinalDirection.W.dir)) {
                edgeConsumer.accept(EdgeTypes.cornerSW);
            }

        }

        /*corner NW*/
        if (isPit.apply(CardinalDirection.N.dir.add(CardinalDirection.W.dir))) {
            if (!isPit.apply(CardinalDirection.N.dir) && !isPit.apply(CardinalDirection.W.dir)) {
                edgeConsumer.accept(EdgeTypes.cornerNW);
            } else if (!isFloor.apply(CardinalDirection.N.dir) && !isFloor.apply(CardinalDirection.W.dir)) {
                edgeConsumer.accept(EdgeTypes.cornerNW);
            }
        }

        /*corner NE*/
        if (isPit.apply(CardinalDirection.N.dir.add(CardinalDirection.E.dir))) {
            if (!isPit.apply(CardinalDirection.N.dir) && !isPit.apply(CardinalDirection.E.dir)) {
                edgeConsumer.accept(EdgeTypes.cornerNE);
            } else if (!isFloor.apply(CardinalDirection.N.dir) && !isFloor.apply(CardinalDirection.E.dir)) {
                edgeConsumer.accept(EdgeTypes.cornerNE);
            }
        }


    }

    /**
     * Builds the instruction from the edge's own z level and pixel offset, shifts its index by
     * indexOffset and applies the JSON colour filter.
     */
    private void addEdgeInstruction(EdgeTypes edge) {
        instructions.add(new SimpleInstruction(edgeAsset.config,
                edge.graphicalZLevel,
                edge.offset,
                edge.index + indexOffset
        ).withColorFilter(colorFilter));
    }

    /**
     * A missing terrain or a terrain with no group gives false rather than an error.
     */
    private static Function<Point2, Boolean> geHasIdFunction(Board board, Point2 pos, String id) {
        return dir -> board.getTerrain(pos.add(dir)).flatMap(Terrain::getGroup).filter(id::equals).isPresent();
    }

    /**
     * Sprite index, pixel offset and draw level for each edge piece. The four full edges use
     * indices 0 to 3 and the corners 4 to 7. Only fullS draws at GROUND1_Z, and only fullS and the
     * two south corners use lower offsets (58 and 18).
     */
    enum EdgeTypes {
        fullE(0, PixelPoint.of(0,6), CommonGraphicalZLevels.GROUND2_Z.z),
        fullS(1, PixelPoint.of(0,58), CommonGraphicalZLevels.GROUND1_Z.z),
        fullW(2, PixelPoint.of(0,6), CommonGraphicalZLevels.GROUND2_Z.z),
        fullN(3, PixelPoint.of(0,6), CommonGraphicalZLevels.GROUND2_Z.z),

        cornerSE(6, PixelPoint.of(0,18), CommonGraphicalZLevels.GROUND2_Z.z),
        cornerSW(7, PixelPoint.of(0,18), CommonGraphicalZLevels.GROUND2_Z.z),
        cornerNW(5, PixelPoint.of(0,6), CommonGraphicalZLevels.GROUND2_Z.z),
        cornerNE(4, PixelPoint.of(0,6), CommonGraphicalZLevels.GROUND2_Z.z);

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
