/*
 * Checks that the map maker turns a text sokoban level into the game's square-code rows and that
 * the result loads. All tests share one static temp root, which is set up once, so the resource
 * path is fixed before any test creates a map.
 */
package torrotia.experiments;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.board.Grid;
import torrotia.darkmagic.core.event.map.SinglePlayerSpawnEvent;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.maploader.MapLoader;
import torrotia.darkmagic.core.matter.sokoban.Crate;
import torrotia.darkmagic.desktop.FileAssetService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs in its own JVM: the resource path points at a copy of maps/sokoban before GlobalConstants loads. */
class SokobanMapMakerTest {

    @TempDir
    static Path root;

    @BeforeAll
    static void resourcesInTempDir() throws Exception {
        Files.createDirectories(root.resolve("maps/sokoban"));
        Files.copy(Path.of("maps/sokoban/sokoban1.json"), root.resolve("maps/sokoban/sokoban1.json"));
        System.setProperty("resource-path", root + "/");
    }

    @Test
    void marksTheFloorReachableFromThePlayerAndWritesALoadableLevel() throws Exception {
        SokobanMapMaker.createMap(" #### \n##@ # \n# $.# \n#### #", "made");

        List<String> rows = Files.readAllLines(root.resolve("maps/sokoban/made.txt"));
        // Each square is three characters: W wall, ' floor, B crate, X destination, @ player, ___
        // nothing. The trailing space of row two lies outside the walls and the lone space of the
        // last row is walled off, so both become ___ while the inner spaces become floor.
        assertEquals(List.of(
                "___ W__ W__ W__ W__ ___",
                "W__ W__ '_@ '__ W__ ___",
                "W__ '__ 'B_ 'X_ W__ ___",
                "W__ W__ W__ W__ ___ W__"), rows);

        GameContext.assets = new FileAssetService();
        // The loader reads through the asset service, so the service is set first; the spawn, the
        // crate and the empty corner match the text's @, $ and leading space.
        Grid grid = new MapLoader("${maps}/sokoban/made", Point2.zero()).get().getGrid();
        assertEquals(Point2.of(2, 1), SinglePlayerSpawnEvent.find(grid).a);
        assertTrue(grid.get(Point2.of(2, 2)).flatMap(Basket::getSimpleInteractor).orElseThrow() instanceof Crate);
        assertTrue(grid.get(Point2.of(0, 0)).isEmpty());
    }

    @Test
    void marksTheFloorReachableFromAPlayerOnADestination() throws Exception {
        SokobanMapMaker.createMap("####\n#+ #\n####", "onGoal");

        assertEquals(List.of("W__ W__ W__ W__", "W__ 'X@ '__ W__", "W__ W__ W__ W__"),
                Files.readAllLines(root.resolve("maps/sokoban/onGoal.txt")));
    }
}
