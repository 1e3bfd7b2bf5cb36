package torrotia.darkmagic.testregion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static torrotia.darkmagic.testregion.Play.*;

import torrotia.darkmagic.Headless;
import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.dialog.Dialog;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.input.Input.InputCode;
import torrotia.darkmagic.core.matter.agent.npc.Erenja;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The people of the ground sector, talked to from the square north of each (X / Enter while facing them). */
class TalkTest {

    @TempDir
    Path dir;

    private static int talkSouth() {
        face(InputCode.MOD_DOWN);
        interact();
        return closeDialogs();
    }

    @Test
    void eachPersonTalksAsTheirDialogSays() {
        ctrlT(dir);
        goBelowTheSpawn(2);
        walkTo(2, 17);
        assertTrue(talkSouth() >= 2);        // StaticNpc: the first answer leads on to a second dialog
        assertTrue(player().getProgress().milestones.contains("$milestone-npc"));

        walk(InputCode.RIGHT, 3);
        talkSouth();                         // Cat: its CatEvent takes it away and notes the milestone
        assertTrue(board().get(Point2.of(5, 18), Basket::getAgent).isEmpty());
        assertTrue(player().getProgress().milestones.contains("$milestone-cat"));

        walk(InputCode.UP, 1);               // row 16: Erenja may have stepped north onto row 17
        walk(InputCode.RIGHT, 9);
        walk(InputCode.DOWN, 1);
        assertEquals(0, talkSouth());        // Farmer: a condition not met yet says nothing

        Point2 erenja = GameContext.logic.getBoard().getBoardData().getBaskets()
                .filter(b -> b.getAgent().filter(a -> a instanceof Erenja).isPresent())
                .findAny().orElseThrow().getTerrain().getPosition();
        walk(InputCode.UP, 1);
        walkTo(erenja.getX(), erenja.getY() - 1);
        assertTrue(talkSouth() >= 1);        // Erenja: persist, said once
        assertEquals(0, talkSouth());
        walkTo(erenja.getX(), 16);
        walk(InputCode.RIGHT, 14 - erenja.getX());
        walk(InputCode.DOWN, 1);
        assertTrue(talkSouth() >= 1);        // Farmer: now the condition holds

        walk(InputCode.RIGHT, 3);
        assertEquals(2, talkSouth());        // MrB: a MixedDialogEvent of two dialogs
        walk(InputCode.RIGHT, 2);
        assertTrue(talkSouth() >= 1);        // TavernMaster

        walk(InputCode.LEFT, 1);
        walkTo(9, 25);
        walk(InputCode.DOWN, 1);
        walk(InputCode.LEFT, 1);             // beside the AnchoredBoatEast: its dialog on the beach square
        assertTrue(closeDialogs() >= 1);
        walk(InputCode.LEFT, 2);             // the boat lies on the water
        assertEquals(Point2.of(7, 26), pos());
        assertFalse(GameContext.logic.getDialogController().hasDialog());
    }

    @Test
    void theQuickMenuOverATalkClosesAndOpensAgainOverIt() {
        ctrlT(dir);
        goBelowTheSpawn(2);
        walkTo(2, 17);
        face(InputCode.MOD_DOWN);
        interact();                          // the StaticNpc's dialog
        Dialog talk = GameContext.logic.getDialogs().findFirst().orElseThrow();
        quickMenu(0);                        // Continue: back to the talk
        assertSame(talk, GameContext.logic.getDialogs().findFirst().orElseThrow());
        Headless.press(InputCode.OPTIONS);   // the quick menu again, over the talk
        assertNotSame(talk, GameContext.logic.getDialogs().findFirst().orElseThrow());
        Headless.press(InputCode.OPTIONS);
        assertSame(talk, GameContext.logic.getDialogs().findFirst().orElseThrow());
    }
}
