package torrotia.darkmagic.core.matter.sokoban;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torrotia.darkmagic.Headless;
import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.event.global.LoadMapEvent;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.input.Input.InputCode;
import torrotia.darkmagic.core.matter.agent.player.BlueWizard;

import java.nio.file.Path;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A level with sokoban1's keys: the player at (1,1), crates at (2,1) and (2,2), destinations at (3,1) and (3,2). */
class CrateRulesTest {

    @TempDir
    Path dir;

    /**
     * Read fresh on every call, because LoadMapEvent replaces the board.
     */
    private static Board board() {
        return GameContext.logic.getBoard();
    }

    private static Optional<?> at(int x, int y) {
        return board().get(Point2.of(x, y), Basket::getSimpleInteractor);
    }

    /** Holds the key until the player has moved one square. */
    private static void push(InputCode key) {
        Point2 from = GameContext.logic.getPlayer().getLastKnownPosition();
        GameContext.logic.startInput(key);
        // Stops as soon as the player changes squares, or after 30 ticks at most.
        for (int i = 0; i < 30 && GameContext.logic.getPlayer().getLastKnownPosition().equals(from); i++) {
            Headless.ticks(1);
        }
        GameContext.logic.endInput(key);
        // 20 more ticks let the step and any push finish before the next key.
        Headless.ticks(20);
    }

    @Test
    void cratesArePushedOntoFreeSquaresAndTheStateEventCountsTheEmptyDestinations() {
        Headless.setUp(dir);
        BlueWizard player = new BlueWizard();
        GameContext.logic.setPlayer(player);
        // Loads the test level; the player enters facing east.
        new LoadMapEvent(null, CardinalDirection.E, "src/test/resources/sokoban/rules").trigger(player);

        Crate upper = (Crate) at(2, 1).orElseThrow();
        Crate lower = (Crate) at(2, 2).orElseThrow();
        assertTrue(upper.isPushable(board(), CardinalDirection.E));      // onto a destination
        assertFalse(upper.isPushable(board(), CardinalDirection.N));     // into a wall
        assertFalse(upper.isPushable(board(), CardinalDirection.S));     // onto another crate

        push(InputCode.RIGHT);                                           // one of two destinations filled
        assertInstanceOf(Crate.class, at(3, 1).orElseThrow());
        assertTrue(at(1, 1).isEmpty());
        // Back to (1,1), down to (1,2), then the lower crate is pushed from (2,2) onto (3,2).
        push(InputCode.LEFT);
        push(InputCode.DOWN);
        push(InputCode.RIGHT);                                           // both filled: the portal opens at the start
        assertInstanceOf(Portal.class, at(1, 1).orElseThrow());
        // The lower crate goes from (3,2) to (4,2).
        push(InputCode.RIGHT);                                           // one pushed off again: the portal closes
        assertInstanceOf(Crate.class, at(4, 2).orElseThrow());
        assertTrue(at(1, 1).isEmpty());

        // (5,2) is east of the lower crate; once reserved, the crate cannot be pushed there.
        board().reserveAgentDestination(Point2.of(5, 2));                // a square an agent is about to enter
        assertFalse(lower.isPushable(board(), CardinalDirection.E));
        // North of (4,2), the square (4,1) is still free.
        assertTrue(lower.isPushable(board(), CardinalDirection.N));
    }
}
