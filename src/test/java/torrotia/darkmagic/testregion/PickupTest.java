package torrotia.darkmagic.testregion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static torrotia.darkmagic.testregion.Play.*;

import torrotia.darkmagic.Headless;
import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.input.Input.InputCode;
import torrotia.darkmagic.core.matter.pickups.Checkpoint;
import torrotia.darkmagic.core.matter.pickups.Life;
import torrotia.darkmagic.core.matter.pickups.Tome;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The pickups of the works sector (x 20-39, y 15-34), walked over one row at a time. */
class PickupTest {

    @TempDir
    Path dir;

    @Test
    void eachPickupGivesWhatItsCodeSays() {
        ctrlT(dir);
        goBelowTheSpawn(22);
        walkTo(22, 16);
        // The maximum is read before the pickups, since the Tome of Straumung later raises it by
        // 2.
        long kraftMax = player().getKraft().getMax();

        walk(InputCode.RIGHT, 1);            // Life at full health stays where it lies
        assertTrue(board().get(Point2.of(23, 16), Basket::getPickup).orElseThrow() instanceof Life);
        walk(InputCode.RIGHT, 2);            // ExtraLife: two above the maximum
        assertEquals(player().getLife().getMax() + 2, player().getLife().getLevel());
        walk(InputCode.RIGHT, 2);            // Recharge
        assertEquals(kraftMax + 6, player().getKraft().getLevel());
        walk(InputCode.RIGHT, 2);            // Supercharge
        assertEquals(kraftMax + 24, player().getKraft().getLevel());
        walk(InputCode.RIGHT, 2);            // Key: noted for a keyhole
        assertTrue(GameContext.persistService.hasOther("testregion2:key"));
        walk(InputCode.RIGHT, 2);            // BasicPickup: its ReceiveItemEvent gives the item and shows a note
        assertTrue(player().getProgress().items.contains("$item-test"));
        // Two dialogs: the item note and the trigger's speech.
        assertEquals(2, closeDialogs());     // ... and the InfiniteEventTrigger watching for the item speaks, once
        assertTrue(GameContext.persistService.hasOther("testregion2:infinite-talk"));
        // Two more ticks with no dialog show that the trigger speaks only once.
        Headless.ticks(2);
        assertFalse(GameContext.logic.getDialogController().hasDialog());

        walkTo(38, 17);
        walk(InputCode.DOWN, 1);             // RemoveItemEvent takes the item back
        assertFalse(player().getProgress().items.contains("$item-test"));

        walkTo(23, 17);
        walk(InputCode.DOWN, 1);             // Tome with TomeOfErenja: read, then left where the reader stands
        Headless.ticks(12);
        closeDialogs();
        assertTrue(board().get(Point2.of(23, 18), Basket::getPickup).orElseThrow() instanceof Tome);
        walkTo(27, 17);
        walk(InputCode.DOWN, 1);             // Tome with TomeOfStraumung: more power, a checkpoint at (20, 26)
        Headless.ticks(12);
        assertEquals(2, closeDialogs());
        assertEquals(kraftMax + 2, player().getKraft().getMax());
        assertTrue(board().get(Point2.of(20, 26), Basket::getPickup).orElseThrow() instanceof Checkpoint);

        for (int x : List.of(29, 31, 33)) {  // three Prophecy pickups; the third brings the ProphecyTrifectaEvent
            // Approach from the left on row 17, then step down onto the pickup at (x, 18).
            walkTo(x - 1, 17);
            walk(InputCode.RIGHT, 1);
            walk(InputCode.DOWN, 1);
            // x 29, 31, 33 give (x - 27) / 2 = 1, 2, 3.
            assertTrue(player().getProgress().items.contains("$item-prophecy-" + (x - 27) / 2));
        }
        assertTrue(player().getProgress().milestones.containsAll(
                List.of("$milestone-prophecy-1", "$milestone-prophecy-2", "$milestone-prophecy-3")));
        // The trifecta puts an interactor at (33, 19).
        assertTrue(board().get(Point2.of(33, 19), Basket::getSimpleInteractor).isPresent());
        Headless.ticks(40);                  // its SpawnPickupEvent puts a Life down
        assertTrue(board().get(Point2.of(35, 19), Basket::getPickup).orElseThrow() instanceof Life);

        walk(InputCode.UP, 1);
        walk(InputCode.RIGHT, 5);
        walk(InputCode.DOWN, 4);             // to the mausoleum map, whose (9,7) TomeOfMonteath wants
        assertEquals(Optional.of("${maps}/mausoleum/mausoleum"), board().getPath());
        // (9, 7) is empty until the Tome of Monteath has been read.
        assertTrue(board().get(Point2.of(9, 7), Basket::getPickup).isEmpty());
        walkTo(5, 4);                        // Tome with TomeOfMonteath: the second spell, a milestone, the checkpoint back
        Headless.ticks(12);
        closeDialogs();
        assertTrue(player().getProgress().spell2);
        assertTrue(player().getProgress().milestones.contains("$conquered-mausoleum"));
        assertTrue(board().get(Point2.of(9, 7), Basket::getPickup).orElseThrow() instanceof Checkpoint);
        walkTo(1, 7);                        // and back to the works sector
        // Leaving the mausoleum at (1, 7) puts the player at (21, 16) in the works sector.
        assertEquals(Point2.of(21, 16), pos());
    }
}
