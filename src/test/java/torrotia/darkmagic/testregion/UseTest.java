package torrotia.darkmagic.testregion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static torrotia.darkmagic.testregion.Play.*;

import torrotia.darkmagic.Headless;
import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.input.Input.InputCode;
import torrotia.darkmagic.core.matter.interactor.Barrel;
import torrotia.darkmagic.core.matter.interactor.dungeon1.Brazier;
import torrotia.darkmagic.core.matter.pickups.Life;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The things of the works sector: rows 21 (switch, doors, keyhole, moving wall) and 23 (brazier, barrel, bush, column, evergreen, plate). */
class UseTest {

    @TempDir
    Path dir;

    /** Tries to step north into the thing's square and comes back; true when it let the player in. */
    private static boolean passesNorth(int x) {
        walkTo(x, 22);
        walk(InputCode.UP, 1);
        boolean passed = pos().getY() == 21;
        walkTo(x, 22);
        return passed;
    }

    private static void useNorth(int x) {
        walkTo(x, 22);
        face(InputCode.MOD_UP);
        interact();
    }

    private static void shootSouth(int x, int times) {
        walkTo(x, 22);
        face(InputCode.MOD_DOWN);
        for (int i = 0; i < times; i++) {
            Headless.press(InputCode.A1);
            Headless.ticks(40);
        }
    }

    private static List<?> looks(int x, int y) {
        return List.copyOf(board().get(Point2.of(x, y), Basket::getSimpleInteractor).orElseThrow().getRenderInstructions());
    }

    @Test
    void eachThingWorksAsItsCodeSays() {
        ctrlT(dir);
        goBelowTheSpawn(31);
        walk(InputCode.DOWN, 1);             // the Key
        walkTo(31, 22);

        assertFalse(passesNorth(23));        // Switch and LinkEvent open the GreatDoor
        useNorth(21);
        Headless.ticks(100);
        assertTrue(passesNorth(23));

        assertFalse(passesNorth(28));        // the Keyhole takes the Key; its LinkEvent lowers the MovingWall
        useNorth(26);
        assertFalse(GameContext.persistService.hasOther("testregion2:key"));
        Headless.ticks(120);
        assertTrue(passesNorth(28));

        for (int door : List.of(30, 32)) {   // DungeonDoor and DungeonDoor2 open from their south side
            assertFalse(passesNorth(door));
            useNorth(door);
            Headless.ticks(4);
            assertTrue(passesNorth(door));
        }

        Brazier brazier = (Brazier) board().get(Point2.of(21, 23), Basket::getSimpleInteractor).orElseThrow();
        walkTo(24, 22);
        walk(InputCode.DOWN, 1);             // LightBrazierEvent lights it; the Monitor beside it notes the milestone
        assertTrue(brazier.getState());
        assertTrue(player().getProgress().milestones.contains("$milestone-brazier"));
        walk(InputCode.RIGHT, 2);            // an InteractorGroupEvent of the same group puts it out
        assertFalse(brazier.getState());
        walk(InputCode.RIGHT, 1);            // the Barrel rolls ahead
        assertInstanceOf(Barrel.class, board().get(Point2.of(28, 23), Basket::getSimpleInteractor).orElseThrow());

        shootSouth(29, 1);                   // the Bush is cut down
        assertTrue(board().get(Point2.of(29, 23), Basket::getSimpleInteractor).isEmpty());
        shootSouth(31, 2);                   // the Column falls south and leaves its hidden Life
        assertTrue(board().get(Point2.of(31, 24), Basket::getSimpleInteractor).isPresent());
        assertInstanceOf(Life.class, board().get(Point2.of(31, 23), Basket::getPickup).orElseThrow());
        List<?> snowy = looks(33, 23);
        shootSouth(33, 1);                   // the Evergreen sheds its snow
        assertNotEquals(snowy, looks(33, 23));

        walkTo(36, 22);
        walk(InputCode.DOWN, 1);             // the PressurePlate's Monitor runs a ClearSquareEvent
        Headless.ticks(20);
        assertEquals(Point2.of(36, 23), pos());
        assertTrue(board().get(Point2.of(37, 23), Basket::getSimpleInteractor).isEmpty());
    }
}
