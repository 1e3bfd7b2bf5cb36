package torrotia.darkmagic.testregion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static torrotia.darkmagic.testregion.Play.*;

import torrotia.darkmagic.Headless;
import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.darkmagic.core.input.Input.InputCode;
import torrotia.darkmagic.core.matter.agent.npc.Boat;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Walking from the Ctrl+T spawn into the ground sector (x 0-19, y 15-34) and over its terrains. */
class WalkTest {

    @TempDir
    Path dir;

    private static List<Integer> tiles(int x, int y) {
        return board().getTerrain(Point2.of(x, y)).orElseThrow().getRenderInstructions().stream()
                .map(i -> i.getSpriteRow() * 100 + i.getSpriteColumn()).collect(Collectors.toList());
    }

    @Test
    void walksTurnsAndMeetsEachKindOfGround() {
        ctrlT(dir);
        assertEquals(Point2.of(3, 7), pos());

        face(InputCode.MOD_UP);
        assertEquals(CardinalDirection.N, player().getCurrentDirection());
        assertEquals(Point2.of(3, 7), pos());

        goBelowTheSpawn(0);
        walkTo(0, 21);                       // into the ground sector
        assertEquals(Point2.of(0, 21), pos());
        walk(InputCode.RIGHT, 2);            // CustomBlockableTerrain: in from the west, blocked on its east edge
        assertEquals(Point2.of(1, 21), pos());
        walk(InputCode.UP, 1);
        walk(InputCode.RIGHT, 2);
        walk(InputCode.DOWN, 1);             // Loophole blocked on its north edge
        assertEquals(Point2.of(3, 20), pos());
        walk(InputCode.RIGHT, 1);
        walk(InputCode.DOWN, 1);
        walk(InputCode.LEFT, 1);             // onto the Loophole from the east: a shot leaves through its blocked edge
        assertEquals(Point2.of(3, 21), pos());
        face(InputCode.MOD_UP);
        Headless.press(InputCode.A1);
        boolean shotPassed = false;
        for (int i = 0; i < 30 && !shotPassed; i++) {
            Headless.ticks(1);
            shotPassed = board().get(Point2.of(3, 19), Basket::getProjectile).isPresent();
        }
        assertTrue(shotPassed);
        walk(InputCode.RIGHT, 1);
        walk(InputCode.RIGHT, 4);            // PiggyBackTerrain, floor, Fireplace; the CliffRamp is one level up
        assertEquals(Point2.of(7, 21), pos());

        walkTo(10, 23);
        walk(InputCode.UP, 2);               // up the ramp onto the high ground
        assertEquals(Point2.of(10, 21), pos());
        walk(InputCode.LEFT, 2);             // the CliffRamp takes the height of its group
        assertEquals(Point2.of(8, 21), pos());
        walkTo(10, 21);
        walk(InputCode.DOWN, 2);             // and down again
        walk(InputCode.RIGHT, 2);
        walk(InputCode.UP, 2);
        walk(InputCode.RIGHT, 1);            // CustomClosedTerrain
        assertEquals(Point2.of(12, 21), pos());

        walkTo(17, 22);
        walk(InputCode.UP, 1);
        walk(InputCode.LEFT, 1);             // pushes the crate into the BlockableHole
        assertEquals(Point2.of(16, 21), pos());
        walk(InputCode.LEFT, 1);             // the filled hole carries the player
        assertEquals(Point2.of(15, 21), pos());
        assertTrue(board().get(Point2.of(15, 21), Basket::getSimpleInteractor).isEmpty());

        // the auto terrains pick their tiles from their neighbours: a corner and a side of the same kind differ
        // (AutoBeach, AutoCaveWall, AutoExteriorWall, AutoInteriorWall, SmartCliffs, AutoRoad, AutoPeer, AutoInteriorWallDown)
        for (int[] p : new int[][] {{2, 24, 3, 24}, {1, 29, 2, 29}, {5, 29, 6, 29}, {9, 29, 10, 29}, {13, 29, 14, 29},
                                    {17, 29, 18, 29}, {18, 31, 18, 32}, {18, 33, 18, 34}}) {
            assertNotEquals(tiles(p[0], p[1]), tiles(p[2], p[3]));
        }
        walkTo(4, 28);
        walk(InputCode.DOWN, 1);
        walk(InputCode.RIGHT, 1);            // AutoExteriorWall can be walked on; AutoCaveWall cannot
        assertEquals(Point2.of(5, 29), pos());
        walk(InputCode.LEFT, 1);
        walkTo(0, 28);
        walk(InputCode.DOWN, 1);
        walk(InputCode.RIGHT, 1);
        assertEquals(Point2.of(0, 29), pos());

    }

    @Test
    void theAnchoredBoatInTheBayFacesEastAsTheMenusBoatSailingEast() {
        ctrlT(dir);
        goBelowTheSpawn(0);
        InternalRenderInstruction anchored = board().get(Point2.of(6, 26), Basket::getAgent).orElseThrow().getRenderInstructions().get(0);
        InternalRenderInstruction sailing = Boat.mainMenuBoat().getRenderInstructions().get(0);
        assertEquals(sailing.getSpriteRow(), anchored.getSpriteRow());
        assertEquals(sailing.getSpriteColumn(), anchored.getSpriteColumn());
    }
}
