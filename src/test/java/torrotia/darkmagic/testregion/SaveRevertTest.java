package torrotia.darkmagic.testregion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static torrotia.darkmagic.testregion.Play.*;

import torrotia.darkmagic.Headless;
import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.input.Input.InputCode;
import torrotia.darkmagic.core.matter.agent.npc.Boat;
import torrotia.darkmagic.core.matter.pickups.Prophecy;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Checkpoint of the works sector saves; the quick menu's Revert and the main menu's Continue bring the save back. */
class SaveRevertTest {

    @TempDir
    Path dir;

    private static void assertBackAtTheCheckpoint() {
        assertEquals(Point2.of(35, 16), pos());
        assertEquals(8, player().getLife().getLevel());
        assertTrue(player().getProgress().items.contains("$item-test"));
        assertFalse(player().getProgress().items.contains("$item-prophecy-3"));
        assertTrue(board().get(Point2.of(25, 16), Basket::getPickup).isEmpty());     // the ExtraLife taken before saving
        assertTrue(board().get(Point2.of(33, 16), Basket::getPickup).isEmpty());     // the BasicPickup too
        assertInstanceOf(Prophecy.class, board().get(Point2.of(33, 18), Basket::getPickup).orElseThrow());
    }

    @Test
    void checkpointSavesAndRevertAndContinueBringItBack() {
        ctrlT(dir);
        goBelowTheSpawn(24);
        walkTo(24, 16);
        walk(InputCode.RIGHT, 9);            // ExtraLife (life 8), Recharge, Supercharge, Key, BasicPickup (an item)
        closeDialogs();
        walk(InputCode.RIGHT, 2);            // the Checkpoint: saved
        assertEquals(1, closeDialogs());
        assertEquals(Point2.of(35, 16), pos());

        walk(InputCode.DOWN, 2);
        walk(InputCode.LEFT, 2);             // a Prophecy after the save
        player().getLife().setLevel(3);
        assertTrue(player().getProgress().items.contains("$item-prophecy-3"));

        quickMenu(1);                        // Revert to last checkpoint
        assertBackAtTheCheckpoint();

        quickMenu(-1);                       // Quit game: the main menu
        assertInstanceOf(Boat.class, player());
        Headless.ticks(90);
        Headless.press(InputCode.DOWN);
        Headless.press(InputCode.OK);        // Continue
        assertBackAtTheCheckpoint();
    }
}
