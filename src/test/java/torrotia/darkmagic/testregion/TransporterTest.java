/*
 * Drives the works-sector transporter in the headless game. One test rides it from the west ramp
 * across the track to the east ramp. The other blocks the track with stopped transporters and
 * checks that the moving one holds still. Both tests find the transporter by scanning the board
 * each time, because it changes squares as ticks pass.
 */
package torrotia.darkmagic.testregion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static torrotia.darkmagic.testregion.Play.*;

import torrotia.darkmagic.Headless;
import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.input.Input.InputCode;
import torrotia.darkmagic.core.maploader.EventFactory;
import torrotia.darkmagic.core.matter.interactor.SimpleInteractor;
import torrotia.darkmagic.core.matter.transporter.Transporter;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The transporter of the works sector: ramp (21,28), surfaces (22-24,28) one level down, ramp (25,28). */
class TransporterTest {

    @TempDir
    Path dir;

    /**
     * Returns the square whose simple interactor is a Transporter; orElseThrow fails the test if
     * there is none, and findAny picks none in particular if there are several.
     */
    private static Point2 transporter() {
        return board().getBoardData().getBaskets()
                .filter(b -> b.getSimpleInteractor().filter(i -> i instanceof Transporter).isPresent())
                .findAny().orElseThrow().getTerrain().getPosition();
    }

    @Test
    void carriesThePlayerFromRampToRamp() {
        ctrlT(dir);
        goBelowTheSpawn(20);
        walkTo(20, 28);
        walk(InputCode.RIGHT, 1);
        assertEquals(Point2.of(21, 28), pos());

        // Waits on the ramp for at most 400 tries, stepping right only while the transporter sits
        // at (22,28) beside it, since each step or tick advances the game.
        for (int i = 0; i < 400 && !pos().equals(Point2.of(22, 28)); i++) {
            if (transporter().equals(Point2.of(22, 28))) {   // elsewhere the track lies one level down
                walk(InputCode.RIGHT, 1);
            } else {
                tick();
            }
        }
        assertEquals(Point2.of(22, 28), pos());
        for (int i = 0; i < 400 && !pos().equals(Point2.of(24, 28)); i++) {
            tick();                          // carried without a key pressed
        }
        assertEquals(Point2.of(24, 28), transporter());
        // Retries the step onto the east ramp up to 40 times, until the player stands at (25,28).
        for (int i = 0; i < 40 && !pos().equals(Point2.of(25, 28)); i++) {
            walk(InputCode.RIGHT, 1);
        }
        assertEquals(Point2.of(25, 28), pos());
    }

    @Test
    void waitsHalfwayWithoutDriftingWhileTheNextSquareIsTaken() {
        ctrlT(dir);
        goBelowTheSpawn(20);
        Point2 at = transporter();
        for (int x = 22; x <= 24; x++) {     // stopped transporters on the rest of the track
            if (x != at.getX()) {
                // Each stopped transporter gets its own id, t22 to t24, built from a JSON node
                // with an asset and a stopped flag and no events.
                board().setSimpleInteractor(new Transporter(GameContext.objectMapper.createObjectNode()
                        .put("asset", "dungeon2").put("stopped", true), EventFactory.empty(), "t" + x), Point2.of(x, 28));
            }
        }
        SimpleInteractor moving = board().get(at, Basket::getSimpleInteractor).orElseThrow();
        Headless.ticks(100);
        assertEquals(at, moving.getPosition());
        // The moving transporter keeps its square, and its drawn offset stays within 32 either
        // way, so it has not slid past halfway.
        assertTrue(Math.abs(moving.getRenderInstructions().get(0).getRenderOffset().getX()) <= 32);
    }
}
