/*
 * Base terrain that stores a z level for each of the four edges and treats an edge as open only
 * when that level is at or below the tile's logical z level, which subclasses supply. Occupancy is
 * a settable flag that starts true. The tile is never deadly and renders with no offset unless a
 * subclass overrides it.
 */
package torrotia.darkmagic.core.matter.terrain;

import torrotia.darkmagic.core.geometry.AbstractPositioned;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.graphics.PixelPoint;

public abstract class AbstractBlockableTerrain extends AbstractPositioned implements Terrain {

    protected boolean occupyAble = true;
    /**
     * Edge levels start at 0 until setEdgeZLevel assigns them, so a subclass should set all four
     * once its logical level is known.
     */
    private int zE;
    private int zS;
    private int zW;
    private int zN;


    @Override
    public void setEdgeZLevel(CardinalDirection direction, int level) {
        switch (direction) {
            case E:
                zE = level;
                break;
            case S:
                zS = level;
                break;
            case W:
                zW = level;
                break;
            case N:
                zN = level;
                break;
        }
    }


    @Override
    public PixelPoint getRenderOffset() {
        return PixelPoint.zero();
    }


    @Override
    public boolean canBeOccupiedByAgent() {
        return occupyAble;
    }

    @Override
    public boolean isDeadly() {
        return false;
    }

    public void setOccupyAble(boolean occupyAble) {
        this.occupyAble = occupyAble;
    }


    @Override
    public boolean isOpenEdge(CardinalDirection dir) {
        // Example: at logical level 2, an edge at 3 is closed, while edges at 2 or 1 are open.
        return canPassEdge(getLogicalZLevel(), getEdgeZLevel(dir));
    }

    @Override
    public int getEdgeZLevel(CardinalDirection direction) {
        switch (direction) {
            case E:
                return zE;
            case S:
                return zS;
            case W:
                return zW;
            case N:
                return zN;
        }
        throw new IllegalStateException();
    }

    private static boolean canPassEdge(int z, int edge) {
        return edge <= z;
    }

}
