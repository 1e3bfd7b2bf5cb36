/*
 * Each test starts the shipped test region the way the menu shortcut does and then plays it by
 * holding keys. Positions are checked through the player's last known position. Loaded squares are
 * checked on the main board, whose sectors here start at x 0, 20 and 40. Because sectors load on
 * another thread, walkInto ticks and sleeps after walking until the current sector contains the
 * player. The tests cover sector switching and unloading, portals, teleports, doors, a separate
 * map, and state kept across unloads and saves.
 */
package torrotia.darkmagic.core.region;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torrotia.darkmagic.Headless;
import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.event.global.LoadSaveEvent;
import torrotia.darkmagic.core.event.global.ToMainMenuEvent;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.input.Input.InputCode;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** testregion2 as Ctrl+T loads it: sectors, transitions, what persists. */
class TestRegionTest {

    @TempDir
    Path dir;

    /**
     * Runs before every test, so each test starts from the Ctrl+T spawn at (3,7) with fresh state
     * in the temporary directory.
     */
    @BeforeEach
    void ctrlTInTheMenu() {
        Headless.setUp(dir);
        new ToMainMenuEvent().trigger(null);
        Headless.keys.pressed.add(InputCode.SC_TEST_AREA);
        Headless.loopFrames(1);
    }

    static Point2 at() {
        return GameContext.logic.getPlayer().getLastKnownPosition();
    }

    /** Holds the key until the player has changed squares the given number of times (a first press may only turn). */
    static void walk(InputCode code, int squares) {
        GameContext.logic.startInput(code);
        // moved counts only the ticks on which the position changed, so a first press that only
        // turns costs nothing; i caps the loop at 40 ticks per square, for example 80 for two
        // squares, so a blocked player cannot hang the test.
        for (int moved = 0, i = 0; moved < squares && i < 40 * squares; i++) {
            Point2 before = at();
            Headless.ticks(1);
            moved += at().equals(before) ? 0 : 1;
        }
        GameContext.logic.endInput(code);
        // After the key is released, twelve more ticks run before the caller checks anything.
        Headless.ticks(12);
    }

    /** Walks until the sector manager has switched to the sector holding the player (it loads in the background). */
    static void walkInto(InputCode code, int squares) throws InterruptedException {
        walk(code, squares);
        SectorManager sectors = GameContext.logic.getSectorManager();
        // Waits up to 500 rounds of 10 ms plus one tick for the new sector to be installed.
        for (int i = 0; i < 500 && !sectors.getCurrentSectorBounds().contains(at()); i++) {
            Thread.sleep(10);
            Headless.ticks(1);
        }
    }

    static boolean loaded(Point2 p) {
        // Reads the main board rather than getBoard(), so the check keeps meaning "this square's
        // sector is loaded" even while an interior board is current.
        return GameContext.logic.getMainBoard().getBoardData().get(p).isPresent();
    }

    @Test
    void startsOnTheWestSpawnAndWalkingEastSwitchesSectorsAndUnloadsTheFarOne() throws Exception {
        assertEquals(Point2.of(3, 7), at());
        // At the start the neighbouring sector (x 20-39) is already loaded but the one beyond it
        // (x 40 on) is not.
        assertTrue(loaded(Point2.of(25, 7)));
        assertFalse(loaded(Point2.of(45, 7)));

        // From x 3, 38 squares east reaches x 41, inside the sector starting at x 40; the west
        // sector is then dropped while the middle one stays loaded.
        walkInto(InputCode.RIGHT, 38);
        assertEquals(Point2.of(41, 7), at());
        assertEquals(Point2.of(40, 0), GameContext.logic.getSectorManager().getCurrentSectorBounds().getLower());
        assertFalse(loaded(Point2.of(3, 7)));
        assertTrue(loaded(Point2.of(25, 7)));
    }

    @Test
    void aCutBushStaysCutAfterItsSectorIsUnloadedAndLoadedAgain() throws Exception {
        Point2 bush = Point2.of(4, 6);
        // One step east to (4,7) puts the bush at (4,6) directly north of the player.
        walk(InputCode.RIGHT, 1);
        Headless.press(InputCode.UP); // blocked by the bush: turns north
        Headless.press(InputCode.A1);
        // Forty ticks give the cutting action time to remove the interactor.
        Headless.ticks(40);
        assertFalse(GameContext.logic.getBoard().get(bush, Basket::getSimpleInteractor).isPresent());

        // 37 squares east from x 4 reaches x 41, which unloads the west sector holding the bush;
        // 37 squares back west reloads it.
        walkInto(InputCode.RIGHT, 37);
        assertFalse(loaded(bush));
        walkInto(InputCode.LEFT, 37);
        assertTrue(loaded(bush));
        assertFalse(GameContext.logic.getBoard().get(bush, Basket::getSimpleInteractor).isPresent());
    }

    @Test
    void portalPairTakesThePlayerToItsTwinAndBack() {
        // Two squares north of the spawn would be (3,5), but the portal leaves the player at
        // (12,5); one step east and one west then bring the player back to (3,5).
        walk(InputCode.UP, 2);
        assertEquals(Point2.of(12, 5), at());
        walk(InputCode.RIGHT, 1);
        walk(InputCode.LEFT, 1);
        assertEquals(Point2.of(3, 5), at());
    }

    @Test
    void teleportMovesThePlayerToItsDestination() {
        walk(InputCode.DOWN, 2);
        assertEquals(Point2.of(12, 9), at());
    }

    @Test
    void teleportTowardTheRegionsEdgeLeavesThePlayerAliveOnTheOrbsLastSquare() {
        walk(InputCode.LEFT, 2);
        Headless.press(InputCode.A2);
        Headless.ticks(30);
        // Uses getPosition rather than the last known position, so the player must still be placed
        // on the board.
        assertEquals(Point2.of(0, 7), GameContext.logic.getPlayer().getPosition());
        assertFalse(GameContext.logic.getDialogController().hasDialog());
    }

    @Test
    void doorLeadsIntoTheInteriorAndItsExitBackOneSquareBelowTheDoor() throws Exception {
        // 27 squares east reaches (30,7); the first step north goes to (30,6) and the second
        // enters the door into the interior board at (2,3).
        walkInto(InputCode.RIGHT, 27);
        walk(InputCode.UP, 2);
        assertEquals("${maps}/regions/testregion2/_maps/interior", GameContext.logic.getBoard().getPath().orElseThrow());
        assertEquals(Point2.of(2, 3), at());
        walk(InputCode.DOWN, 1);
        // Compares identities: after leaving the interior, the current board is the main board
        // object itself.
        assertTrue(GameContext.logic.getBoard() == GameContext.logic.getMainBoard());
        assertEquals(Point2.of(30, 6), at());
    }

    @Test
    void separateMapAndBackToTheEastSectorKeepBothPushedCrates() throws Exception {
        // 47 squares east reaches (50,7) in the sector at x 40; one step north puts the player
        // beside the crate at (51,6).
        walkInto(InputCode.RIGHT, 47);
        walk(InputCode.UP, 1);
        walk(InputCode.RIGHT, 1); // pushes the crate from 51,6 to 52,6
        walk(InputCode.LEFT, 1);
        // This step north enters the "away" map, which has no sector manager, so
        // getSectorManager() returns null there.
        walk(InputCode.UP, 1);
        assertEquals("${maps}/regions/testregion2/_maps/away", GameContext.logic.getMainBoard().getPath().orElseThrow());
        assertEquals(null, GameContext.logic.getSectorManager());
        walk(InputCode.RIGHT, 1); // pushes the crate from 3,2 to 4,2
        walk(InputCode.LEFT, 1);

        // Two steps north on the away map lead back to (50,7) in the east sector, where the first
        // push must still show.
        walk(InputCode.UP, 2);
        assertEquals(Point2.of(50, 7), at());
        assertEquals(Point2.of(40, 0), GameContext.logic.getSectorManager().getCurrentSectorBounds().getLower());
        assertTrue(crateAt(52, 6));
        assertFalse(crateAt(51, 6));

        // Going north again returns to the away map, where its own push must have been kept too.
        walk(InputCode.UP, 2);
        assertTrue(crateAt(4, 2));
        assertFalse(crateAt(3, 2));
    }

    static boolean crateAt(int x, int y) {
        return GameContext.logic.getBoard().get(Point2.of(x, y), Basket::getSimpleInteractor).isPresent();
    }

    @Test
    void aSaveOnTheSeparateMapKeepsThePushedCrateWhenLoaded() throws Exception {
        walkInto(InputCode.RIGHT, 47);
        walk(InputCode.UP, 2);
        walk(InputCode.RIGHT, 1); // pushes the crate from 3,2 to 4,2
        // Saves directly through the service, then loads with LoadSaveEvent, so the crate position
        // must survive a full reload.
        GameContext.saveAndLoadService.save(GameContext.logic, GameContext.persistService, GameContext.logic.getPlayer());
        new LoadSaveEvent().trigger(null);
        assertEquals(Point2.of(3, 2), at());
        assertTrue(crateAt(4, 2));
    }

    @Test
    void aSaveInTheMiddleSectorLoadsBackThere() throws Exception {
        // 22 squares east reaches (25,7), inside the middle sector starting at x 20.
        walkInto(InputCode.RIGHT, 22);
        GameContext.saveAndLoadService.save(GameContext.logic, GameContext.persistService, GameContext.logic.getPlayer());
        // Pressing Ctrl+T again resets the player to the spawn at (3,7), so the later (25,7) can
        // only come from the save.
        Headless.keys.pressed.add(InputCode.SC_TEST_AREA);
        Headless.loopFrames(1);
        assertEquals(Point2.of(3, 7), at());
        new LoadSaveEvent().trigger(null);
        assertEquals(Point2.of(25, 7), at());
        assertEquals(Point2.of(20, 0), GameContext.logic.getSectorManager().getCurrentSectorBounds().getLower());
        // Loading in the middle sector also brings in its east neighbour, the sector holding
        // (45,7).
        assertTrue(loaded(Point2.of(45, 7)));
    }

    @Test
    void nextSectorsLoadOnlyWhileTheGameLoopDoesNotHoldTheLock() throws Exception {
        // Holding the game lock on the test thread; the test expects the background sector load to
        // wait for it.
        synchronized (GameContext.lock) {
            // 17 squares east reaches x 20, the middle sector, yet the current sector is expected
            // to stay at x 0 while the lock is held.
            walk(InputCode.RIGHT, 17);
            Thread.sleep(300);
            assertEquals(Point2.of(0, 0), GameContext.logic.getSectorManager().getCurrentSectorBounds().getLower());
        }
        // With the lock released, one more step and the wait in walkInto let the switch to the
        // middle sector go through.
        walkInto(InputCode.RIGHT, 1);
        assertEquals(Point2.of(20, 0), GameContext.logic.getSectorManager().getCurrentSectorBounds().getLower());
        assertTrue(loaded(Point2.of(45, 7)));
    }
}
