/*
 * A self-tiling road terrain. It is built from JSON config and sets every edge Z-level to its
 * logical Z-level. Once the board is initialised, it checks the neighbouring squares for terrain
 * in the same group and appends one or two sprite instructions, each naming a fixed frame index of
 * the road sprite. getRenderInstructions returns that same list, so it stays empty until
 * afterBoardInit has run.
 */
package torrotia.darkmagic.core.matter.terrain.auto;

import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.asset.StaticSpriteAsset;
import torrotia.darkmagic.core.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.darkmagic.core.graphics.renderinstruction.SimpleInstruction;
import torrotia.darkmagic.core.matter.interactor.Interactor;
import torrotia.darkmagic.core.matter.terrain.AbstractBlockableTerrain;
import torrotia.darkmagic.core.matter.terrain.Terrain;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import static torrotia.darkmagic.core.GlobalConstants.SQUARE_PIXEL_SIZE;
import static torrotia.darkmagic.core.geometry.CardinalDirection.fromPoint;
import static torrotia.darkmagic.core.graphics.renderinstruction.CommonGraphicalZLevels.GROUND1_Z;
import static torrotia.darkmagic.core.matter.terrain.auto.AutoRoad.RoadTypes.*;

public class AutoRoad extends AbstractBlockableTerrain implements Terrain {

  private final String groupId;
  private int logicalZLevel;
  private final StaticSpriteAsset roadAsset;
  private final List<InternalRenderInstruction> instructions = new ArrayList<>();


  /**
   * Reads the keys "group", "roadAsset" (a StaticSpriteAsset constant name) and "logicalZLevel".
   * If a key is absent, Jackson's get returns null and the chained call throws a
   * NullPointerException.
   */
  public AutoRoad(ObjectNode json) {
    this.groupId = json.get("group").asText();
    this.roadAsset = StaticSpriteAsset.valueOf(json.get("roadAsset").asText());
    this.logicalZLevel = json.get("logicalZLevel").asInt();
    // Edge levels copy the logical level only here, so a later setLogicalZLevel call leaves them
    // unchanged.
    for (CardinalDirection dir : CardinalDirection.values()) {
      setEdgeZLevel(dir, getLogicalZLevel());
    }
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

    // The predicate takes an offset relative to this square's position, not an absolute point.
    Predicate<Point2> hasRoadId = geHasIdFunction(board, this.getPosition(), groupId);

    Predicate<List<Point2>> isRoad = getIsRoad(hasRoadId);

    Point2 E = CardinalDirection.E.dir;
    Point2 S = CardinalDirection.S.dir;
    Point2 W = CardinalDirection.W.dir;
    Point2 N = CardinalDirection.N.dir;
    Point2 SE = Point2.of(1, 1);
    Point2 SW = Point2.of(-1, 1);

    // Patterns are tested from most to fewest neighbours, and only the first match draws. For
    // example, road to E, S and W but not N fails the first test and takes the second. Placing a
    // shorter pattern earlier would hide every longer one that contains it.
    if (isRoad.test(List.of(E, S, W, N))) {
      addEdgeInstruction(cross_E_S_W);
    } else if (isRoad.test(List.of(E, S, W))) {
      addEdgeInstruction(cross_E_S_W);
      // The second sprite is shifted by one square height in negative y, so it draws over the
      // neighbouring square rather than this one.
      addEdgeInstruction(horizontal_top, PixelPoint.of(0, -SQUARE_PIXEL_SIZE));
    } else if (isRoad.test(List.of(E, N, W))) {
      addEdgeInstruction(horizontal_bottom);
    } else if (isRoad.test(List.of(S, N, W))) {
      addEdgeInstruction(curve_top_W_to_S);
    } else if (isRoad.test(List.of(S, N, E))) {
      addEdgeInstruction(curve_top_E_to_S);
    } else if (isRoad.test(List.of(SE, S, SW))) {
      addEdgeInstruction(cross_E_N_W);
    } else if (isRoad.test(List.of(S, SW))) {
      addEdgeInstruction(curve_bottom_W_to_N);
    } else if (isRoad.test(List.of(S, SE))) {
      addEdgeInstruction(curve_bottom_E_to_N);
    } else if (isRoad.test(List.of(W, N))) {
      addEdgeInstruction(curve_top_W_to_N);
    } else if (isRoad.test(List.of(E, N))) {
      addEdgeInstruction(curve_top_E_to_N);
    } else if (isRoad.test(List.of(W, S))) {
      addEdgeInstruction(curve_top_W_to_S);
      addEdgeInstruction(curve_bottom_W_to_S, PixelPoint.of(0, -SQUARE_PIXEL_SIZE));
    } else if (isRoad.test(List.of(E, S))) {
      addEdgeInstruction(curve_top_E_to_S);
      addEdgeInstruction(curve_bottom_E_to_S, PixelPoint.of(0, -SQUARE_PIXEL_SIZE));
    } else if (isRoad.test(List.of(E, W))) {
      addEdgeInstruction(horizontal_bottom);
      addEdgeInstruction(horizontal_top, PixelPoint.of(0, -SQUARE_PIXEL_SIZE));
    } else if (isRoad.test(List.of(S, N))) {
      addEdgeInstruction(vertical);
    } else if (isRoad.test(List.of(E))) {
      addEdgeInstruction(curve_top_E_to_N);
      addEdgeInstruction(curve_bottom_E_to_S, PixelPoint.of(0, -SQUARE_PIXEL_SIZE));
    } else if (isRoad.test(List.of(W))) {
      addEdgeInstruction(curve_top_W_to_N);
      addEdgeInstruction(curve_bottom_W_to_S, PixelPoint.of(0, -SQUARE_PIXEL_SIZE));
    } else if (isRoad.test(List.of(N))) {
      addEdgeInstruction(N_to_dead);
    } else if (isRoad.test(List.of(S))) {
      // If no pattern matches, no instruction is added and nothing is drawn for this square.
      addEdgeInstruction(S_to_dead);
    }

  }

  /**
   * Draws on the GROUND1_Z layer with no offset; road.index picks the frame within the asset's
   * sprite config.
   */
  private void addEdgeInstruction(RoadTypes road) {
    instructions.add(new SimpleInstruction(roadAsset.config, GROUND1_Z.z, PixelPoint.zero(), road.index));
  }

  private void addEdgeInstruction(RoadTypes road, PixelPoint offset) {
    instructions.add(new SimpleInstruction(roadAsset.config, GROUND1_Z.z, offset, road.index));
  }

  /**
   * Returns a predicate that is true only when every offset passes; an empty list gives true.
   */
  private static Predicate<List<Point2>> getIsRoad(Predicate<Point2> hasRoadId) {
    return dirs -> {
      for (Point2 dir : dirs) {
        if (!hasRoadId.test(dir)) {
          return false;
        }
      }
      return true;
    };
  }

  // Missing terrain in a cardinal direction counts as road, so roads run off the board edge.
  private static Predicate<Point2> geHasIdFunction(Board board, Point2 pos, String id) {
    return dir -> {
      Optional<Terrain> terrain = board.getTerrain(pos.add(dir));
      // For example, with a square on the east edge, the E offset finds no terrain and counts as
      // road, so the road continues off the board. This holds wherever getTerrain returns empty
      // for a cardinal offset.
      if (fromPoint(dir).isPresent() && terrain.isEmpty()) {
        return true;
      }
      // Terrain that has no group, or a different group, makes the test false.
      return terrain.flatMap(Terrain::getGroup).filter(id::equals).isPresent();
    };
  }

  /**
   * Each index is a frame position in the road sprite sheet and must match that sheet's layout, or
   * the wrong piece is drawn.
   */
  enum RoadTypes {
    horizontal_top(0),
    horizontal_bottom(1),

    vertical(2),

    curve_bottom_E_to_S(3),
    curve_top_E_to_S(4),

    curve_bottom_E_to_N(5),
    curve_top_E_to_N(6),

    curve_bottom_W_to_S(7),
    curve_top_W_to_S(8),

    curve_bottom_W_to_N(9),
    curve_top_W_to_N(10),

    cross_E_S_W(11),
    cross_E_N_W(12),

    N_to_dead(13),
    S_to_dead(14),
    ;

    private final int index;

    RoadTypes(int index) {
      this.index = index;
    }

  }
}
