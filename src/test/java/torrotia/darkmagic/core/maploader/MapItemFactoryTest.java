/*
 * Loads the importing test map, where (0,0) and (1,0) each hold a simple interactor of the same
 * class, one imported and one local, and checks that the loader gives them different ids.
 */
package torrotia.darkmagic.core.maploader;

import static org.junit.jupiter.api.Assertions.assertNotEquals;

import torrotia.darkmagic.Headless;
import torrotia.darkmagic.core.board.Grid;
import torrotia.darkmagic.core.geometry.Point2;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MapItemFactoryTest {

    @Test
    void anImportedAndALocalItemOfTheSameClassGetDifferentIds(@TempDir Path dir) {
        Headless.setUp(dir);
        Grid grid = new MapLoader("src/test/resources/maploader/importing", Point2.zero()).get().getGrid();
        assertNotEquals(grid.get(Point2.of(0, 0)).orElseThrow().getSimpleInteractor().orElseThrow().getId(),
                        grid.get(Point2.of(1, 0)).orElseThrow().getSimpleInteractor().orElseThrow().getId());
    }
}
