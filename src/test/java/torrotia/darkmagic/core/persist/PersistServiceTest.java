/*
 * Loads the works sector grid and runs it through GameContext.persistService in the order a sector
 * load and unload use: applyPersistInfo after loading, savePersistInfo before dropping it. One
 * test moves the Barrel, destroys the Bush and the ExtraLife on a first grid, saves, and checks
 * that a second copy of the map comes back with those changes. The other feeds a hand-written
 * state placing the barrel far outside the sector and checks the barrel keeps its map square and
 * its entry is dropped.
 */
package torrotia.darkmagic.core.persist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torrotia.darkmagic.Headless;
import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.board.Grid;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.maploader.MapLoader;
import torrotia.darkmagic.core.matter.interactor.Barrel;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.file.Path;
import java.util.Optional;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The works sector loaded twice, as SectorManager loads it: Barrel (27,23) keeps its place, Bush (29,23) and ExtraLife (25,16) not. */
class PersistServiceTest {

    @TempDir
    Path dir;

    /**
     * The shared service from GameContext; setUp clears it before each test so records from one
     * test never reach the next.
     */
    private final PersistService persist = GameContext.persistService;

    @BeforeEach
    void setUp() {
        Headless.setUp(dir);
        persist.clear();
    }

    private static Grid works() {
        return new MapLoader("${maps}/regions/testregion2/works_20,15-39,34/works", Point2.of(20, 15)).get().getGrid();
    }

    private static Optional<?> interactor(Grid grid, int x, int y) {
        return grid.get(Point2.of(x, y)).flatMap(Basket::getSimpleInteractor);
    }

    @Test
    void firstVisitKeepsTheMapThenDestroyedStayGoneAndMovedStayMoved() {
        Grid first = works();
        persist.applyPersistInfo(first, "works", false);     // first visit: even a partial load leaves all in place
        assertInstanceOf(Barrel.class, interactor(first, 27, 23).orElseThrow());

        Board board = new Board(first);
        // clear returns the removed barrel, so the same object with the same id is set one square
        // east at (28,23).
        Barrel barrel = (Barrel) board.clear(Point2.of(27, 23), Basket::clearSimpleInteractor);
        board.setSimpleInteractor(barrel, Point2.of(28, 23));
        ((Persistable) interactor(first, 29, 23).orElseThrow()).persistDestroyed();
        first.get(Point2.of(25, 16)).flatMap(Basket::getPickup).orElseThrow().persistDestroyed();
        persist.savePersistInfo(first);      // as SectorManager does on unloading it

        Grid again = works();
        // With true, the recorded move and destructions apply to the fresh grid: the barrel's old
        // square is empty, the new one holds it, and the Bush and ExtraLife are absent.
        persist.applyPersistInfo(again, "works", true);
        assertTrue(interactor(again, 27, 23).isEmpty());
        assertInstanceOf(Barrel.class, interactor(again, 28, 23).orElseThrow());
        assertTrue(interactor(again, 29, 23).isEmpty());
        assertTrue(again.get(Point2.of(25, 16)).flatMap(Basket::getPickup).isEmpty());
    }

    @Test
    void aSavedPlaceOutsideTheSectorLeavesTheThingWhereTheMapPutsIt() throws Exception {
        Grid grid = works();
        String barrel = ((Barrel) interactor(grid, 27, 23).orElseThrow()).getId();
        // The id is read from the loaded barrel so the JSON entry matches it; (500,500) lies far
        // outside the sector's 20..39 by 15..34 span.
        persist.fromJson((ObjectNode) GameContext.objectMapper.readTree("{\"persistMap\": {\"" + barrel
                + "\": {\"dead\": false, \"position\": {\"x\": 500, \"y\": 500}, \"life\": 0}},"
                + " \"visitedSectorsOrMaps\": [\"works\"], \"otherIds\": []}"));
        persist.applyPersistInfo(grid, "works", true);
        assertInstanceOf(Barrel.class, interactor(grid, 27, 23).orElseThrow());
        // Applying also drops the entry whose place lies outside, so get returns null for the
        // barrel's id.
        assertEquals(null, persist.get(barrel));
    }
}
