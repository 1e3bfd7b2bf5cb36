/*
 * Base terrain in which every edge is open and reports the tile's own logical z level, so edges
 * follow any change to that level. Agents may always occupy it, and it is never deadly.
 */
package torrotia.darkmagic.core.matter.terrain;

import torrotia.darkmagic.core.geometry.AbstractPositioned;
import torrotia.darkmagic.core.geometry.CardinalDirection;

public abstract class AbstractOpenTerrain extends AbstractPositioned implements Terrain {


    @Override
    public boolean canBeOccupiedByAgent() {
        return true;
    }

    @Override
    public boolean isDeadly() {
        return false;
    }



    @Override
    public boolean isOpenEdge(CardinalDirection dir) {
        return true;
    }

    @Override
    public int getEdgeZLevel(CardinalDirection direction) {
        return getLogicalZLevel();
    }

    /**
     * Does nothing, because edge levels are always derived from getLogicalZLevel.
     */
    @Override
    public void setEdgeZLevel(CardinalDirection direction, int level) {
    }
}
