/*
 * Checks dev-mode start end to end: with the headless services in a temporary folder, it runs
 * Main's dev-mode entry, ticks the game five times and expects the test map loaded with the player
 * on square (3, 2).
 */
package torrotia.darkmagic;

import static org.junit.jupiter.api.Assertions.assertEquals;

import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.geometry.Point2;

import java.lang.reflect.Method;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DevModeStartTest {

    @Test
    void devModeStartLoadsTestmapOnItsSpawn(@TempDir Path dir) throws Exception {
        Headless.setUp(dir);
        Method devStart = Main.class.getDeclaredMethod("setDevMode"); // what Main runs with -Ddev-mode=true
        devStart.setAccessible(true);
        // The null receiver works because setDevMode is static.
        devStart.invoke(null);
        Headless.ticks(5);
        assertEquals("${maps}/testmap", GameContext.logic.getBoard().getPath().orElseThrow());
        assertEquals(Point2.of(3, 2), GameContext.logic.getPlayer().getLastKnownPosition());
    }
}
