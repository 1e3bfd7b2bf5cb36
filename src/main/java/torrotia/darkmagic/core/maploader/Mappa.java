/*
 * Pairs a populated grid with the item factory whose definitions and event factory built it.
 */
package torrotia.darkmagic.core.maploader;

import torrotia.darkmagic.core.board.Grid;

public class Mappa {
    private final Grid grid;
    private final MapItemFactory factory;

    public Mappa(Grid grid, MapItemFactory factory) {
        this.grid = grid;
        this.factory = factory;
    }

    public Grid getGrid() {
        return grid;
    }

    public MapItemFactory getFactory() {
        return factory;
    }

}
