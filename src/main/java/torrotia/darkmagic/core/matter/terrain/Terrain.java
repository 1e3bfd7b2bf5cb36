/*
 * Contract for the ground of a board tile. It says whether agents may stand on the tile or die
 * there, gives its group and logical z level, and gives per-edge z levels that decide which sides
 * can be crossed. Unless an implementation overrides it, a tile has no loopholes.
 */
package torrotia.darkmagic.core.matter.terrain;

import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.matter.Matter;
import torrotia.darkmagic.core.matter.interactor.Interactor;

import java.util.Optional;

public interface Terrain extends Matter {

    boolean canBeOccupiedByAgent();

    boolean isDeadly();

    void enteredBy(Interactor interactor, Board board);

    Optional<String> getGroup();

    int getLogicalZLevel();

    void setLogicalZLevel(int z);


    boolean isOpenEdge(CardinalDirection direction);

    void setEdgeZLevel(CardinalDirection direction, int level);

    int getEdgeZLevel(CardinalDirection direction);

    default boolean isLoophole(CardinalDirection direction) {
        return false;
    }
}
