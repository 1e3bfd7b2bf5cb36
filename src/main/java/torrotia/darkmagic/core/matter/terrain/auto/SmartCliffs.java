/*
 * A cliff terrain tile that picks its edge sprites from its neighbours once the board is built.
 * The constructor reads group ids, render instructions, the edge sprite sheet and a logical z
 * level from JSON, and gives each cardinal edge that z level. In afterBoardInit the tile may first
 * append a beach instruction. Then findShapeHash reads the eight surrounding cells into a number,
 * and the static shapeMap turns that number into an EdgeType. That type's sprite indices are
 * appended to the shared instruction list, and its flag sets whether the tile can be occupied.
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
import torrotia.darkmagic.core.util.DebugLog;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import static torrotia.darkmagic.core.matter.terrain.auto.SmartCliffs.EdgeType.*;

public class SmartCliffs extends AbstractBlockableTerrain implements Terrain {

  /**
   * Group reported by getGroup; neighbouring cliffs check it against their own matchingGroups.
   */
  private final String groupId;
  /**
   * Groups a neighbour must belong to for its cell to count as 1 in the shape; the constructor
   * adds groupId, so a cliff always matches its own group.
   */
  private final Set<String> matchingGroups;
  private int logicalZLevel;
  private final StaticSpriteAsset edgeAsset;
  /**
   * Starts with the instructions read from JSON and grows in afterBoardInit, so the list that
   * listFromJson returns must accept additions; getRenderInstructions hands out this same list.
   */
  private final List<InternalRenderInstruction> instructions;
  private final boolean alsoAutoBeach;

  public SmartCliffs(ObjectNode json) {

    this.groupId = json.get("group").asText();
    // getInnerIds returns a HashSet so that the next line can add groupId to it.
    this.matchingGroups = getInnerIds(json.get("matchingGroups"));
    matchingGroups.add(groupId);
    this.instructions = InternalRenderInstruction.listFromJson(json);
    this.edgeAsset = StaticSpriteAsset.valueOf(json.get("edgeAsset").asText());
    this.logicalZLevel = json.get("logicalZLevel").asInt();
    // An absent key means false; a present key is read with asBoolean.
    this.alsoAutoBeach = Optional.ofNullable(json.get("alsoAutoBeach"))
        .map(JsonNode::asBoolean).orElse(false);

    // Each cardinal edge takes the z level read from JSON above.
    for (CardinalDirection dir : CardinalDirection.values()) {
      setEdgeZLevel(dir, getLogicalZLevel());
    }
  }

  /**
   * Accepts either a single string or an array whose elements are read with asText; both paths
   * produce a mutable HashSet.
   */
  private Set<String> getInnerIds(JsonNode json) {
    return json.isTextual() ? new HashSet<>(Collections.singleton(json.asText())) :
        StreamSupport.stream(json.spliterator(), false)
            .map(JsonNode::asText)
            .collect(Collectors.toCollection(HashSet::new));
  }

  @Override
  public void enteredBy(Interactor interactor, Board board) {

  }

  @Override
  public Optional<String> getGroup() {
    // Always present, so findShapeHash can always test a SmartCliffs neighbour's group.
    return Optional.of(groupId);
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
  public void everyTick(Board board) {

  }

  @Override
  public List<InternalRenderInstruction> getRenderInstructions() {
    return instructions;
  }

  @Override
  public void afterBoardInit(Board board) {

    // The beach instruction is added only when the JSON flag is set, and it is appended before any
    // edge sprites.
    if (alsoAutoBeach) {
      instructions.add(
          AutoBeach.computeBeach(board, StaticSpriteAsset.woodland_beach, this.getPosition(), Set.of(groupId, "beach"), "water"));
    }

    // Must run after the board is filled, since it reads the terrain of all eight neighbours.
    int hash = findShapeHash(board, this.getPosition(), matchingGroups);

    EdgeType type = shapeMap.get(hash);
    // A shape missing from the table only logs a debug message: no edge sprite is added and
    // setOccupyAble is not called.
    if (type != null) {
      addEdgeInstruction(type);
    } else {
      DebugLog.create(SmartCliffs.class).debug("unknown cliff shape at %s", this.getPosition());
    }
  }

  private void addEdgeInstruction(EdgeType edge) {
    // Each listed index becomes its own sprite from edgeAsset at GROUND1_Z with no pixel offset,
    // so two-index types such as straigthE draw two sprites on this tile.
    for (int index : edge.index) {
      instructions.add(new SimpleInstruction(edgeAsset.config, CommonGraphicalZLevels.GROUND1_Z.z, PixelPoint.zero(), index));
    }
    setOccupyAble(edge.occupyAble);
  }

  // Scans the 3x3 neighbourhood row by row; missing terrain counts as a match.
  private static int findShapeHash(Board board, Point2 pos, Set<String> group) {

    // One flag per cell of the 3x3 block: 1 for an absent or matching neighbour, 0 otherwise.
    int[] set = new int[9];
    // Shifts to the top-left corner so the loop can walk offsets 0 to 2 on each axis.
    pos = pos.subtract(Point2.of(1, 1));

    for (int i = 0; i < 9; i++) {
      // i % 3 is the column and i / 3 is the row. For example, i = 5 gives (+2, +1) from the
      // corner, which is the cell right of this tile and the one the table treats as east.
      Point2 init = pos.add(i % 3, i / 3);
      Optional<Terrain> t = board.getTerrain(init);

      // Stays 0 when the neighbour has no group or has a group outside the set.
      int x = 0;
      // An empty cell, such as one past the board's rim, counts as a match, so a cliff at the rim
      // is shaped as if the cliff went on.
      if (t.isEmpty()) {
        x = 1;
      } else if (t.flatMap(Terrain::getGroup).filter(group::contains).isPresent()) {
        x = 1;
      }
      set[i] = x;
    }

    return computeShapeHash(set);
  }

  // The center cell (index 4) is left out of the hash.
  private static int computeShapeHash(int[] shape) {
    // Each cell is weighted by 2 to the power of its index, with index 4 (weight 16) skipped,
    // giving keys from 0 to 495. All eight neighbours matching gives 495; the first straigthE row,
    // with only east (index 5) at 0, gives 495 - 32 = 463.
    return shape[0] + shape[1]*2 + shape[2]*4 + shape[3]*8 + shape[5]*32 + shape[6]*64 + shape[7]*128 + shape[8]*256;
  }

  /**
   * Each constant lists the sprite indices drawn from edgeAsset and whether the tile can be
   * occupied once that edge is chosen.
   */
  enum EdgeType {
    straigthE(true, 0, 12),
    straigthS(false, 1),
    straigthW(true, 2, 13),
    straigthN(true, 3),

    outerCornerSE(false, 4),
    outerCornerSW(false, 5),
    outerCornerNW(true, 6),
    outerCornerNE(true, 7),

    innerCornerSE(true, 8, 12),
    innerCornerSW(true, 9, 13),
    innerCornerNW(true, 10, 13),
    innerCornerNE(true, 11, 12),

    innerCornerSENW(true, 8, 10),
    innerCornerSWNE(true, 9, 11),

    corridorEW(true, 0, 2),
    intoCorridorSEW(true, 8, 9),
    intoCorridorNEW(true, 10, 11),

    corridorExpandNW(true, 0, 9),
    corridorExpandNE(true, 2, 8),
    corridorExpandSE(true, 2, 11),
    corridorExpandSW(true, 0, 10),
    ;
    private final int[] index;
    private final boolean occupyAble;

    /**
     * Varargs places index after the flag, so constants with one or two sprites share this
     * constructor.
     */
    EdgeType(boolean occupyAble, int... index) {
      this.index = index;
      this.occupyAble = occupyAble;
    }
  }

  private static Map<Integer, EdgeType> generateMap() {
    // Each row holds the nine cells in findShapeHash order, followed by an EdgeType ordinal in
    // slot 9. Many rows map to the same type because the corner cells often do not change the
    // chosen edge.
    int[][] shapes = new int[][]{
        {1,1,1,1,1,0,1,1,1, straigthE.ordinal()},
        {1,1,1,1,1,0,1,1,0, straigthE.ordinal()},
        {1,1,0,1,1,0,1,1,1, straigthE.ordinal()},
        {1,1,0,1,1,0,1,1,0, straigthE.ordinal()},

        {1,0,1,1,1,1,1,1,1, straigthN.ordinal()},
        {1,0,0,1,1,1,1,1,1, straigthN.ordinal()},
        {0,0,1,1,1,1,1,1,1, straigthN.ordinal()},
        {0,0,0,1,1,1,1,1,1, straigthN.ordinal()},

        {1,1,1,0,1,1,1,1,1, straigthW.ordinal()},
        {1,1,1,0,1,1,0,1,1, straigthW.ordinal()},
        {0,1,1,0,1,1,1,1,1, straigthW.ordinal()},
        {0,1,1,0,1,1,0,1,1, straigthW.ordinal()},

        {1,1,1,1,1,1,1,0,1, straigthS.ordinal()},
        {1,1,1,1,1,1,1,0,0, straigthS.ordinal()},
        {1,1,1,1,1,1,0,0,1, straigthS.ordinal()},
        {1,1,1,1,1,1,0,0,0, straigthS.ordinal()},

        {1,1,1,1,1,0,1,0,1, outerCornerSE.ordinal()},
        {1,1,1,1,1,0,0,0,1, outerCornerSE.ordinal()},
        {1,1,0,1,1,0,1,0,1, outerCornerSE.ordinal()},
        {1,1,0,1,1,0,0,0,1, outerCornerSE.ordinal()},

        {1,1,1,1,1,0,1,0,0, outerCornerSE.ordinal()},
        {1,1,1,1,1,0,0,0,0, outerCornerSE.ordinal()},
        {1,1,0,1,1,0,1,0,0, outerCornerSE.ordinal()},
        {1,1,0,1,1,0,0,0,0, outerCornerSE.ordinal()},

        {1,1,1,0,1,1,1,0,1, outerCornerSW.ordinal()},
        {0,1,1,0,1,1,1,0,1, outerCornerSW.ordinal()},
        {1,1,1,0,1,1,1,0,0, outerCornerSW.ordinal()},
        {0,1,1,0,1,1,1,0,0, outerCornerSW.ordinal()},

        {1,1,1,0,1,1,0,0,1, outerCornerSW.ordinal()},
        {1,1,1,0,1,1,0,0,0, outerCornerSW.ordinal()},
        {0,1,1,0,1,1,0,0,1, outerCornerSW.ordinal()},
        {0,1,1,0,1,1,0,0,0, outerCornerSW.ordinal()},

        {1,0,1,0,1,1,1,1,1, outerCornerNW.ordinal()},
        {1,0,1,0,1,1,0,1,1, outerCornerNW.ordinal()},
        {1,0,0,0,1,1,1,1,1, outerCornerNW.ordinal()},
        {1,0,0,0,1,1,0,1,1, outerCornerNW.ordinal()},

        {0,0,1,0,1,1,1,1,1, outerCornerNW.ordinal()},
        {0,0,0,0,1,1,1,1,1, outerCornerNW.ordinal()},
        {0,0,1,0,1,1,0,1,1, outerCornerNW.ordinal()},
        {0,0,0,0,1,1,0,1,1, outerCornerNW.ordinal()},

        {1,0,1,1,1,0,1,1,1, outerCornerNE.ordinal()},
        {0,0,1,1,1,0,1,1,1, outerCornerNE.ordinal()},
        {1,0,1,1,1,0,1,1,0, outerCornerNE.ordinal()},
        {0,0,1,1,1,0,1,1,0, outerCornerNE.ordinal()},

        {1,0,0,1,1,0,1,1,1, outerCornerNE.ordinal()},
        {1,0,0,1,1,0,1,1,0, outerCornerNE.ordinal()},
        {0,0,0,1,1,0,1,1,1, outerCornerNE.ordinal()},
        {0,0,0,1,1,0,1,1,0, outerCornerNE.ordinal()},

        {1,1,1,1,1,1,1,1,0, innerCornerSE.ordinal()},
        {1,1,1,1,1,1,0,1,1, innerCornerSW.ordinal()},
        {0,1,1,1,1,1,1,1,1, innerCornerNW.ordinal()},
        {1,1,0,1,1,1,1,1,1, innerCornerNE.ordinal()},

        {0,1,1,1,1,1,1,1,0, innerCornerSENW.ordinal()},
        {1,1,0,1,1,1,0,1,1, innerCornerSWNE.ordinal()},

        {0,1,0,0,1,0,0,1,0, corridorEW.ordinal()},
        {1,1,0,0,1,0,0,1,0, corridorEW.ordinal()},
        {0,1,1,0,1,0,0,1,0, corridorEW.ordinal()},

        {0,1,0,0,1,0,1,1,0, corridorEW.ordinal()},
        {0,1,0,0,1,0,0,1,1, corridorEW.ordinal()},
        {1,1,1,0,1,0,0,1,0, corridorEW.ordinal()},

        {1,1,0,0,1,0,1,1,0, corridorEW.ordinal()},
        {1,1,0,0,1,0,0,1,1, corridorEW.ordinal()},
        {0,1,1,0,1,0,1,1,0, corridorEW.ordinal()},

        {0,1,1,0,1,0,0,1,1, corridorEW.ordinal()},
        {0,1,0,0,1,0,1,1,1, corridorEW.ordinal()},
        {0,1,1,0,1,0,1,1,1, corridorEW.ordinal()},

        {1,1,0,0,1,0,1,1,1, corridorEW.ordinal()},
        {1,1,1,0,1,0,0,1,1, corridorEW.ordinal()},
        {1,1,1,0,1,0,1,1,0, corridorEW.ordinal()},
        {1,1,1,0,1,0,1,1,1, corridorEW.ordinal()},


        {1,1,1,1,1,1,0,1,0, intoCorridorSEW.ordinal()},
        {0,1,0,1,1,1,1,1,1, intoCorridorNEW.ordinal()},

        {1,1,0,1,1,0,0,1,0, corridorExpandNW.ordinal()},
        {1,1,1,1,1,0,0,1,0, corridorExpandNW.ordinal()},
        {1,1,0,1,1,0,0,1,1, corridorExpandNW.ordinal()},
        {1,1,1,1,1,0,0,1,1, corridorExpandNW.ordinal()},

        {0,1,1,0,1,1,0,1,0, corridorExpandNE.ordinal()},
        {1,1,1,0,1,1,0,1,0, corridorExpandNE.ordinal()},
        {0,1,1,0,1,1,1,1,0, corridorExpandNE.ordinal()},
        {1,1,1,0,1,1,1,1,0, corridorExpandNE.ordinal()},

        {0,1,0,0,1,1,0,1,1, corridorExpandSE.ordinal()},
        {0,1,0,0,1,1,1,1,1, corridorExpandSE.ordinal()},
        {1,1,0,0,1,1,0,1,1, corridorExpandSE.ordinal()},
        {1,1,0,0,1,1,1,1,1, corridorExpandSE.ordinal()},

        {0,1,0,1,1,0,1,1,0, corridorExpandSW.ordinal()},
        {0,1,0,1,1,0,1,1,1, corridorExpandSW.ordinal()},
        {0,1,1,1,1,0,1,1,0, corridorExpandSW.ordinal()},
        {0,1,1,1,1,0,1,1,1, corridorExpandSW.ordinal()},

    };

    // computeShapeHash reads only slots 0 to 8 other than 4, so neither the ordinal in slot 9 nor
    // the center value affects the key. toMap throws if two rows give the same key, which would
    // fail class initialisation.
    return Arrays.stream(shapes)
        .collect(Collectors.toMap(SmartCliffs::computeShapeHash, set -> EdgeType.values()[set[9]]));
  }
  /**
   * Built once when the class is initialised; afterBoardInit only reads it.
   */
  private static final Map<Integer, EdgeType> shapeMap = generateMap();
}
