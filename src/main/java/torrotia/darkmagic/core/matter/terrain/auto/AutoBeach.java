/*
 * Beach terrain tile that picks one of thirteen edge sprites from its neighbours. The constructor
 * reads from JSON its group, the water group, the groups that count as matching land, the edge
 * sprite sheet and the logical height, and gives all four edges that height. Once the board
 * exists, afterBoardInit checks orthogonal and diagonal neighbours through determineEdgeType. It
 * then appends one ground-level sprite instruction to the JSON-loaded list that
 * getRenderInstructions returns.
 */
package torrotia.darkmagic.core.matter.terrain.auto;

import torrotia.aviutil.TriFunction;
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
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

public class AutoBeach extends AbstractBlockableTerrain implements Terrain {

    private final String groupId;
    private final String waterGroupId;
    /**
     * Groups counted as land when shaping the edge; the constructor always adds the tile's own
     * group.
     */
    private final Set<String> matchingGroups;

    private int logicalZLevel;

    private final StaticSpriteAsset edgeAsset;

    private final List<InternalRenderInstruction> instructions;

    public AutoBeach(ObjectNode json) {
        groupId = json.get("group").asText();
        waterGroupId = json.get("waterGroup").asText();
        // getInnerIds returns a mutable HashSet, so the add on the next line works even when JSON
        // gives a single string, which would otherwise be an immutable singleton set.
        matchingGroups = getInnerIds(json.get("matchingGroups"));
        matchingGroups.add(groupId);
        instructions = InternalRenderInstruction.listFromJson(json);

        edgeAsset = StaticSpriteAsset.valueOf(json.get("edgeAsset").asText());

        logicalZLevel = json.get("logicalZLevel").asInt();

        // Every edge takes the tile's own logical height, so no edge sits above or below the tile.
        for (CardinalDirection dir : CardinalDirection.values()) {
            setEdgeZLevel(dir, getLogicalZLevel());
        }
    }

    /**
     * Accepts a single string or an array; each array element is converted with asText, and
     * duplicates collapse in the set.
     */
    private Set<String> getInnerIds(JsonNode json) {
        return json.isTextual()
                ? new HashSet<>(Collections.singleton(json.asText()))
                : StreamSupport.stream(json.spliterator(), false)
                .map(JsonNode::asText)
                .collect(Collectors.toCollection(HashSet::new));
    }

    @Override
    public void enteredBy(Interactor interactor, Board board) {
    }

    @Override
    public Optional<String> getGroup() {
        return Optional.of(groupId);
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
        // Must run after the board is filled because the shape depends on neighbouring terrain;
        // the result is appended to the JSON instructions, so each call adds another edge sprite.
        InternalRenderInstruction instruction = computeBeach(board, edgeAsset, getPosition(), matchingGroups, waterGroupId);
        instructions.add(instruction);
    }

    /**
     * Draws at ground level with no pixel offset, using the shape's index as the frame within
     * edgeAsset; it needs only its arguments, not an instance.
     */
    public static InternalRenderInstruction computeBeach(Board board,
                                                         StaticSpriteAsset edgeAsset,
                                                         Point2 position,
                                                         Set<String> matchingGroups,
                                                         String waterGroup) {
        EdgeTypes edge = determineEdgeType(board, position, matchingGroups, waterGroup);
        return new SimpleInstruction(edgeAsset.config, CommonGraphicalZLevels.GROUND1_Z.z, PixelPoint.zero(), edge.index);
    }

    /**
     * Returns the first pattern that matches, in this order: straight edges, outer corners, inner
     * corners, one-sided straight edges, then full. With water to the W and land both N and S, the
     * first test returns straigthE before any corner is checked.
     */
    private static EdgeTypes determineEdgeType(Board board, Point2 position,
                                               Set<String> matchingGroups, String waterGroup) {

        // Both predicates take an offset from position; water is recognised only by an exact match
        // on waterGroup.
        final var inner = geHasIdFunction(board, position, Collections.singleton(waterGroup));
        final var edge = geHasIdFunction(board, position, matchingGroups);

        // water at innerDir, matching terrain on both sides d1 and d2
        final TriFunction<CardinalDirection, CardinalDirection, Point2, Boolean> isType = (d1, d2, innerDir) ->
                inner.apply(innerDir)
                        && edge.apply(d1.dir)
                        && edge.apply(d2.dir);

        // water at innerDir, matching terrain on side d1 only
        final BiFunction<CardinalDirection, Point2, Boolean> isType2 = (d1, innerDir) ->
                inner.apply(innerDir)
                        && edge.apply(d1.dir);

        // Straight edge: water on one cardinal side and matching land on both perpendicular sides.
        if (isType.apply(CardinalDirection.N, CardinalDirection.S, CardinalDirection.W.dir))
            return EdgeTypes.straigthE;
        if (isType.apply(CardinalDirection.W, CardinalDirection.E, CardinalDirection.N.dir))
            return EdgeTypes.straigthS;
        if (isType.apply(CardinalDirection.N, CardinalDirection.S, CardinalDirection.E.dir))
            return EdgeTypes.straigthW;
        if (isType.apply(CardinalDirection.W, CardinalDirection.E, CardinalDirection.S.dir))
            return EdgeTypes.straigthN;

        // Outer corner: water on a diagonal with land on the two cardinal sides next to it, e.g.
        // water NW with land N and W gives outerCornerSE.
        if (isType.apply(CardinalDirection.N, CardinalDirection.W,
                CardinalDirection.N.dir.add(CardinalDirection.W.dir)))
            return EdgeTypes.outerCornerSE;
        if (isType.apply(CardinalDirection.N, CardinalDirection.E,
                CardinalDirection.N.dir.add(CardinalDirection.E.dir)))
            return EdgeTypes.outerCornerSW;
        if (isType.apply(CardinalDirection.S, CardinalDirection.E,
                CardinalDirection.S.dir.add(CardinalDirection.E.dir)))
            return EdgeTypes.outerCornerNW;
        if (isType.apply(CardinalDirection.W, CardinalDirection.S,
                CardinalDirection.W.dir.add(CardinalDirection.S.dir)))
            return EdgeTypes.outerCornerNE;

        // Inner corner: water on a diagonal with land on the two cardinal sides away from it, e.g.
        // water NW with land S and E gives innerCornerSE.
        if (isType.apply(CardinalDirection.S, CardinalDirection.E,
                CardinalDirection.N.dir.add(CardinalDirection.W.dir)))
            return EdgeTypes.innerCornerSE;
        if (isType.apply(CardinalDirection.S, CardinalDirection.W,
                CardinalDirection.N.dir.add(CardinalDirection.E.dir)))
            return EdgeTypes.innerCornerSW;
        if (isType.apply(CardinalDirection.W, CardinalDirection.N,
                CardinalDirection.S.dir.add(CardinalDirection.E.dir)))
            return EdgeTypes.innerCornerNW;
        if (isType.apply(CardinalDirection.N, CardinalDirection.E,
                CardinalDirection.S.dir.add(CardinalDirection.W.dir)))
            return EdgeTypes.innerCornerNE;

        // Fallback when only one perpendicular side is land, e.g. water W with land N but not S
        // still gives straigthE.
        if (isType2.apply(CardinalDirection.N, CardinalDirection.W.dir))
            return EdgeTypes.straigthE;
        if (isType2.apply(CardinalDirection.S, CardinalDirection.W.dir))
            return EdgeTypes.straigthE;

        if (isType2.apply(CardinalDirection.W, CardinalDirection.N.dir))
            return EdgeTypes.straigthS;
        if (isType2.apply(CardinalDirection.E, CardinalDirection.N.dir))
            return EdgeTypes.straigthS;

        if (isType2.apply(CardinalDirection.N, CardinalDirection.E.dir))
            return EdgeTypes.straigthW;
        if (isType2.apply(CardinalDirection.S, CardinalDirection.E.dir))
            return EdgeTypes.straigthW;

        if (isType2.apply(CardinalDirection.W, CardinalDirection.S.dir))
            return EdgeTypes.straigthN;
        if (isType2.apply(CardinalDirection.E, CardinalDirection.S.dir))
            return EdgeTypes.straigthN;

        // No water beside the tile, or water without the needed land next to it, gives the full
        // sprite, frame 12.
        return EdgeTypes.full;
    }

    /**
     * True only when terrain exists at pos plus the offset, has a group, and that group is in the
     * set; an empty cell or groupless terrain yields false.
     */
    private static Function<Point2, Boolean> geHasIdFunction(Board board, Point2 pos, Set<String> matchingGroups) {
        return dir -> board.getTerrain(pos.add(dir)).flatMap(Terrain::getGroup).filter(matchingGroups::contains).isPresent();
    }

    enum EdgeTypes {
        straigthE(0),
        straigthS(1),
        straigthW(2),
        straigthN(3),
        outerCornerSE(4),
        outerCornerSW(5),
        outerCornerNW(6),
        outerCornerNE(7),
        innerCornerSE(8),
        innerCornerSW(9),
        innerCornerNW(10),
        innerCornerNE(11),
        full(12);

        /**
         * Frame index into the edge sprite asset, passed straight to SimpleInstruction.
         */
        private final int index;

        EdgeTypes(int index) {
            this.index = index;
        }
    }
}
