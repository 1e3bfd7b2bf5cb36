/*
 * Loads the second test region with the player in the beasts sector and walks toward the nearest
 * spider web until a web pins them. Then it checks that the web holds them in place. The search
 * runs again on every pass, because the spider spins new webs as ticks run.
 */
package torrotia.darkmagic.testregion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static torrotia.darkmagic.testregion.Play.*;

import torrotia.darkmagic.Headless;
import torrotia.darkmagic.core.event.global.LoadRegionEvent;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.input.Input.InputCode;
import torrotia.darkmagic.core.matter.interactor.Web;

import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A Web has no map entry of its own: the GiantBrownSpider of the beasts sector (x 60-89, y 15-29) spins them. */
class WebTest {

    @TempDir
    Path dir;

    /**
     * Picks the web square with the smallest Manhattan distance to the player, or empty if no web
     * has been spun yet.
     */
    private static Optional<Point2> nearestWeb() {
        return board().getBoardData().getBaskets()
                .filter(b -> b.getSimpleInteractor().filter(w -> w instanceof Web).isPresent())
                .map(b -> b.getTerrain().getPosition())
                .min(Comparator.comparingInt(p -> Point2.manhattanDistance(p, pos())));
    }

    @Test
    void theSpidersWebsHoldWhoeverStepsIn() {
        ctrlT(dir);
        new LoadRegionEvent("${maps}/regions/testregion2", Point2.of(61, 16)).trigger(player());
        player().getLife().setMax(1000);     // the spider bites too; this test is about its webs
        player().getLife().setLevel(1000);
        for (int i = 0; i < 6000 && !player().appearsToBePinned(); i++) {
            Optional<Point2> web = nearestWeb();
            // Moves only when the player is idle, with no current action. It tries the horizontal
            // step first, then the vertical one if the player did not move, then a direction
            // cycling with i to get round obstacles. For example, with a web at (64,18) and the
            // player at (61,16), it steps RIGHT, and DOWN only if RIGHT failed.
            if (web.isPresent() && player().getCurrentAction() == null) {
                int dx = web.get().getX() - pos().getX();
                int dy = web.get().getY() - pos().getY();
                Point2 before = pos();
                if (dx != 0) walk(dx > 0 ? InputCode.RIGHT : InputCode.LEFT, 1);
                if (pos().equals(before) && dy != 0) walk(dy > 0 ? InputCode.DOWN : InputCode.UP, 1);
                if (pos().equals(before)) walk(List.of(InputCode.UP, InputCode.DOWN, InputCode.LEFT, InputCode.RIGHT).get(i % 4), 1);
            }
            Headless.ticks(1);
        }
        assertTrue(player().appearsToBePinned());
        Point2 held = pos();
        assertTrue(board().get(held, b -> b.getSimpleInteractor()).orElseThrow() instanceof Web);
        // Stepping back the way they face yields no movement action while they are held.
        assertTrue(player().createMovementAction(player().getCurrentDirection().getReverse()).isEmpty());
        assertEquals(held, pos());
    }
}
