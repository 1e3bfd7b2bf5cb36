package torrotia.darkmagic.testregion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static torrotia.darkmagic.testregion.Play.*;

import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.input.Input.InputCode;
import torrotia.darkmagic.core.matter.sokoban.Portal;

import java.nio.file.Path;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The sokoban level, entered from the works sector and left through its portal. */
class SokobanTest {

    @TempDir
    Path dir;

    @Test
    void cratesOnTheirDestinationsOpenThePortalBackToTheRegion() {
        ctrlT(dir);
        walkTo(3, 15);
        walkTo(36, 20);
        walk(InputCode.DOWN, 1);
        assertEquals(Optional.of("${maps}/sokoban/sokoban1"), board().getPath());
        assertEquals(Point2.of(2, 1), pos());

        walk(InputCode.RIGHT, 4);            // first crate onto its destination
        walk(InputCode.LEFT, 3);
        walk(InputCode.DOWN, 1);
        assertTrue(board().get(Point2.of(2, 1), Basket::getSimpleInteractor).isEmpty());
        walk(InputCode.RIGHT, 3);            // second crate: the portal opens on the start square
        assertEquals(Point2.of(6, 2), pos());
        assertTrue(board().get(Point2.of(2, 1), Basket::getSimpleInteractor).orElseThrow() instanceof Portal);

        walk(InputCode.LEFT, 4);
        walk(InputCode.UP, 1);               // through the portal: back at the works sector's spawn, saved
        closeDialogs();
        assertTrue(board().getPath().isEmpty());
        assertEquals(Point2.of(21, 16), pos());
        assertTrue(GameContext.saveAndLoadService.hasSave());
    }
}
