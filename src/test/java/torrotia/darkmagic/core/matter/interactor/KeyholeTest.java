/*
 * Loads testregion2's works sector as the main board and tries the Keyhole at (26,21) with the
 * player's keys. With the wrong item it stays off; with the right key, taken either from the
 * persist service's other ids or from the player's items, it uses the key up and turns on. Whether
 * the wall at (28,21) lowered is read from its terrain's south edge after ticking the wall by
 * hand. Each test starts from a cleared persist service and a new BlueWizard.
 */
package torrotia.darkmagic.core.matter.interactor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torrotia.darkmagic.Headless;
import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.maploader.MapLoader;
import torrotia.darkmagic.core.matter.agent.player.BlueWizard;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The works sector's Keyhole (26,21), keyId testregion2:key, not turnable, lowering the MovingWall (28,21). */
class KeyholeTest {

    @TempDir
    Path dir;

    private Board board;
    private BlueWizard player;
    private Keyhole keyhole;

    @BeforeEach
    void works() {
        Headless.setUp(dir);
        GameContext.persistService.clear();
        player = new BlueWizard();
        GameContext.logic.setPlayer(player);
        // The origin matches the 20,15 in the folder name, so the board is addressed in region
        // coordinates such as (26,21).
        board = new Board(new MapLoader("${maps}/regions/testregion2/works_20,15-39,34/works", Point2.of(20, 15)).get().getGrid());
        GameContext.logic.setMainBoard(board);
        board.afterBoardInit();
        keyhole = (Keyhole) board.get(Point2.of(26, 21), Basket::getSimpleInteractor).orElseThrow();
    }

    private boolean wallOpens() {
        // Nothing else ticks in this test, so the wall moves only through these 120 calls to its
        // own everyTick, enough for it to finish before its south edge is read.
        for (int i = 0; i < 120; i++) {
            board.get(Point2.of(28, 21), Basket::getSimpleInteractor).orElseThrow().everyTick(board);
        }
        return board.getTerrain(Point2.of(28, 21)).orElseThrow().isOpenEdge(CardinalDirection.S);
    }

    @Test
    void withoutTheKeyNothingTurns() {
        player.getProgress().items.add("another key");
        assertFalse(keyhole.interact(board, player));
        assertFalse(keyhole.getState());
        assertFalse(wallOpens());
    }

    @Test
    void thePickedUpKeyIsUsedUpAndTurnsItOnce() {
        GameContext.persistService.addOther("testregion2:key");
        assertTrue(keyhole.interact(board, player));
        assertFalse(GameContext.persistService.hasOther("testregion2:key"));
        // The turned keyhole reports life level 2, a second sign of its state beside getState.
        assertEquals(2, keyhole.getLife().getLevel());
        assertTrue(wallOpens());
        assertTrue(keyhole.interact(board, player));     // not turnable: stays turned, the wall stays down
        assertTrue(wallOpens());
    }

    @Test
    void aKeyAmongTheItemsWorksToo() {
        // A key held among the items counts too, and it is removed from them when used.
        player.getProgress().items.add("testregion2:key");
        assertTrue(keyhole.interact(board, player));
        assertFalse(player.getProgress().items.contains("testregion2:key"));
        assertTrue(keyhole.getState());
    }
}
