/*
 * Builds a small region on disk with three sectors side by side, a at x 0-9, b at 10-19 and c at
 * 20-29, where c first names a terrain class that does not resolve. Moving the player into b
 * leaves the current sector on a while c cannot load. Once c is rewritten with a working terrain,
 * ticking is expected to retry the load on its own and switch to b.
 */
package torrotia.darkmagic.core.region;

import static org.junit.jupiter.api.Assertions.assertEquals;

import torrotia.darkmagic.Headless;
import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.event.global.LoadRegionEvent;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.matter.agent.player.BlueWizard;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SectorManagerTest {

    /**
     * Ten three-character cells separated by spaces make one row ten squares wide, matching a
     * sector's ten-square x range such as 0-9; five rows give the y range 0-4.
     */
    static final String ROW = String.join(" ", "...", "...", "...", "...", "...", "...", "...", "...", "...", "...") + "\n";

    /**
     * Writes the sector's directory as name_bounds, holding a text grid and a JSON file of the
     * same name; in the JSON, "." maps to the given terrain class and "s" to a single-player spawn
     * event.
     */
    static void sector(Path region, String name, String bounds, String terrainClass) throws Exception {
        Path dir = Files.createDirectories(region.resolve(name + "_" + bounds));
        // replaceFirst takes a regex, so the dots are escaped; the first cell of the middle row
        // becomes "..s", which places the one spawn mark.
        Files.writeString(dir.resolve(name + ".txt"), ROW + ROW + ROW.replaceFirst("\\.\\.\\.", "..s") + ROW + ROW);
        Files.writeString(dir.resolve(name + ".json"), "{\"renderInstructions\": {}, \"simpleInteractors\": {}, \"pickups\": {}, \"agents\": {},"
                + " \"terrain\": {\".\": {\"class\": \"" + terrainClass + "\", \"logicalZLevel\": 0, \"renderInstructions\": []}},"
                + " \"events\": {\"s\": {\"class\": \"${event}.map.SinglePlayerSpawnEvent\"}}}");
    }

    @Test
    void aFailedBackgroundLoadIsRetriedOnTheNextTick(@TempDir Path dir) throws Exception {
        Headless.setUp(dir);
        Path region = Files.createDirectories(dir.resolve("region"));
        Files.writeString(region.resolve("info.json"), "{\"startingSector\": \"a\"}");
        Files.writeString(region.resolve("textual_en.md"), "");
        sector(region, "a", "0,0-9,4", "${terrain}.CustomOpenTerrain");
        sector(region, "b", "10,0-19,4", "${terrain}.CustomOpenTerrain");
        sector(region, "c", "20,0-29,4", "${terrain}.NoSuchTerrain");
        BlueWizard player = new BlueWizard();
        GameContext.logic.setPlayer(player);
        new LoadRegionEvent(region.toString(), null).trigger(player);

        // x 10 is the first column of b, so the player crosses the a/b border without walking.
        GameContext.logic.getBoard().moveAgent(player, Point2.of(10, 2)); // into b, whose neighbour c fails to load
        Headless.ticks(1);
        // Gives the background load time to fail before the sector is checked.
        Thread.sleep(300);
        assertEquals(Point2.of(0, 0), GameContext.logic.getSectorManager().getCurrentSectorBounds().getLower());

        // Overwrites c's files in the same directory, so the next attempt finds a terrain class
        // that resolves.
        sector(region, "c", "20,0-29,4", "${terrain}.CustomOpenTerrain");
        // Ticks up to 100 times, 10 ms apart, and stops as soon as the current sector's lower x is
        // no longer 0.
        for (int i = 0; i < 100 && GameContext.logic.getSectorManager().getCurrentSectorBounds().getLower().getX() == 0; i++) {
            Headless.ticks(1);
            Thread.sleep(10);
        }
        assertEquals(Point2.of(10, 0), GameContext.logic.getSectorManager().getCurrentSectorBounds().getLower());
    }
}
