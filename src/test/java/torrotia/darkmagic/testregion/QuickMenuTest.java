/*
 * Plays the works sector from the Ctrl+T spawn, using the shared Play helpers, to check each
 * answer of the quick menu. The first test earns a milestone and a bauta so that the Journal has
 * entries. It then opens Continue, Help, Journal, Items and Quit game in turn through the menu's
 * index, with a negative index wrapping to the last answer. The other tests check that the journal
 * can be read after the Tome of Erenja, and that a rosetta bauta raises language progress only
 * once.
 */
package torrotia.darkmagic.testregion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static torrotia.darkmagic.testregion.Play.*;

import torrotia.darkmagic.Headless;
import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.event.journal.JournalBautaEvent;
import torrotia.darkmagic.core.input.Input.InputCode;
import torrotia.darkmagic.core.matter.agent.npc.Boat;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Esc in the works sector, without a save yet: Continue, Help, Journal, Items, Quit game. */
class QuickMenuTest {

    @TempDir
    Path dir;

    private static boolean dialogOpen() {
        return GameContext.logic.getDialogController().hasDialog();
    }

    /** Lets the text reel out, then presses the key. */
    private static void read(InputCode key) {
        Headless.ticks(40);
        Headless.press(key);
    }

    @Test
    void eachAnswerOfTheQuickMenuDoesItsPart() {
        ctrlT(dir);
        goBelowTheSpawn(36);
        walkTo(36, 17);
        // The step south onto (36,18) fires the milestone event, which records the milestone in
        // progress and a persisted flag.
        walk(InputCode.DOWN, 1);             // PlayerMilestoneEvent
        assertTrue(player().getProgress().milestones.contains("$milestone-test"));
        assertTrue(GameContext.persistService.hasOther("testregion2:milestone"));
        walkTo(34, 20);
        // Turns to face south without moving, so the interaction reaches the bauta one square
        // below (34,20).
        face(InputCode.MOD_DOWN);
        interact();                          // a bauta on a BasicInteractor: JournalBautaEvent
        assertTrue(closeDialogs() >= 1);
        assertTrue(player().getProgress().bautas.contains("$bauta-test"));

        // Index 0 presses OK on the first answer, Continue, which must close the menu without
        // opening anything.
        quickMenu(0);                        // Continue
        assertFalse(dialogOpen());

        quickMenu(1);                        // Help
        assertTrue(dialogOpen());
        assertTrue(closeDialogs() >= 1);

        // The OK/DOWN/UP presses follow the journal's order: the milestone entry first, then the
        // bauta, with the close entry reached by UP from the bauta.
        quickMenu(2);                        // Journal: milestones first, then the bauta, then close
        read(InputCode.OK);
        assertTrue(dialogOpen());
        read(InputCode.OK);                  // back in the journal
        read(InputCode.DOWN);
        read(InputCode.OK);                  // the bauta's entry
        assertTrue(dialogOpen());
        read(InputCode.OK);
        read(InputCode.UP);
        read(InputCode.OK);                  // Close journal.
        assertFalse(dialogOpen());

        quickMenu(3);                        // Items
        assertTrue(dialogOpen());
        read(InputCode.OK);
        assertFalse(dialogOpen());

        // -1 wraps from the first answer to the last, Quit game, after which the player is
        // expected to be a Boat.
        quickMenu(-1);                       // Quit game
        assertInstanceOf(Boat.class, player());
    }

    @Test
    void theJournalOpensAfterTheTomeOfErenjaInTheTestArea() {
        ctrlT(dir);
        goBelowTheSpawn(34);
        walkTo(34, 20);
        face(InputCode.MOD_DOWN);
        interact();                          // the bauta stone, stored in the journal
        closeDialogs();
        walkTo(23, 17);
        walk(InputCode.DOWN, 1);             // the Tome of Erenja
        Headless.ticks(12);
        closeDialogs();
        quickMenu(2);                        // Journal
        read(InputCode.DOWN);
        read(InputCode.OK);                  // the bauta's entry
        assertTrue(dialogOpen());
        // After the Tome of Erenja, language progress is expected to be Integer.MAX_VALUE.
        assertEquals(Integer.MAX_VALUE, player().getProgress().languageProgress);
    }

    @Test
    void aRosettaBautaReadTwiceTeachesOnce() throws Exception {
        ctrlT(dir);
        // Starting from 0 makes one teaching step show as exactly 1.
        player().getProgress().languageProgress = 0;
        JournalBautaEvent rosetta = new JournalBautaEvent((ObjectNode) GameContext.objectMapper.readTree(
                "{\"reference\": \"$bauta-test\", \"isRosetta\": true}"));
        rosetta.trigger(player());
        closeDialogs();
        // A second trigger of the same rosetta bauta must leave the progress unchanged.
        rosetta.trigger(player());
        closeDialogs();
        assertEquals(1, player().getProgress().languageProgress);
    }
}
