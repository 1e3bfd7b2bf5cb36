/*
 * Drives the main menu through the headless game. Each test gets a fresh temporary folder, so no
 * save exists unless the test makes one; it then opens the menu, waits for the boat and answers
 * the dialog with key presses of four ticks each.
 */
package torrotia.darkmagic.core.event.global;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torrotia.darkmagic.Headless;
import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.graphics.asset.SpriteAsset;
import torrotia.darkmagic.core.input.Input.InputCode;
import torrotia.darkmagic.core.matter.agent.npc.Boat;
import torrotia.darkmagic.core.matter.agent.player.BlueWizard;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The main menu as Main starts it: maps/menu/main-menu, the boat, the dialog it opens. */
class MainMenuTest {

    @TempDir
    Path dir;

    @BeforeEach
    void toMainMenu() {
        Headless.setUp(dir);
        // Triggered with a null argument; afterwards the player is the boat.
        new ToMainMenuEvent().trigger(null);
    }

    /** The boat needs 64 ticks a square; the menu's text then reels out. */
    private static void sailToMenu() {
        // 90 ticks give the 64 the boat needs for one square plus 26 for the text.
        Headless.ticks(90);
    }

    private static boolean dialogOpen() {
        return GameContext.logic.getDialogs().findAny().isPresent();
    }

    @Test
    void boatSailsToTheMenuSquareAndTheMenuOpens() {
        assertInstanceOf(Boat.class, GameContext.logic.getPlayer());
        assertEquals(9, GameContext.logic.getPlayer().getPosition().getX());
        assertFalse(dialogOpen());

        sailToMenu();

        assertEquals(10, GameContext.logic.getPlayer().getPosition().getX());
        assertTrue(dialogOpen());
    }

    @Test
    void newGameSelectsACharacterAndStartsPlayInTestregion2WithIt() {
        sailToMenu();
        // OK on the first answer, New game, replaces the player with a character selector.
        Headless.press(InputCode.OK);

        assertInstanceOf(CharacterSelectionTriggerEvent.CharacterSelector.class, GameContext.logic.getPlayer());
        Headless.press(InputCode.RIGHT);
        var selector = GameContext.logic.getPlayer();
        // The sprite of the interactor under the selector is the character picked, and the wizard
        // must later draw with the same asset object.
        SpriteAsset chosen = GameContext.logic.getBoard().get(selector.getPosition(), Basket::getSimpleInteractor)
                .orElseThrow().getRenderInstructions().get(0).getAsset();
        Headless.press(InputCode.Y1);
        // 40 ticks let the new game load before the checks.
        Headless.ticks(40);

        var player = GameContext.logic.getPlayer();
        assertInstanceOf(BlueWizard.class, player);
        assertTrue(player.getRenderInstructions().stream().anyMatch(i -> i.getAsset() == chosen));
        assertNotNull(GameContext.logic.getSectorManager());
        assertTrue(player.getProgress().milestones.contains("$new-journey"));
        // Starting a new game writes a save into the temporary folder.
        assertTrue(GameContext.saveAndLoadService.hasSave());
    }

    @Test
    void continueIsOfferedOnlyWithASaveAndLoadsIt() {
        sailToMenu();
        Headless.press(InputCode.DOWN);
        Headless.press(InputCode.OK); // second answer without a save: Settings
        assertInstanceOf(Boat.class, GameContext.logic.getPlayer());
        assertTrue(dialogOpen());

        BlueWizard wizard = new BlueWizard();
        // Starting a game directly makes the save that Continue needs; then the test goes back to
        // the menu.
        new NewGameEvent(wizard, null, "${maps}/regions/testregion2", null, true).trigger(wizard);
        new ToMainMenuEvent().trigger(null);
        sailToMenu();
        Headless.press(InputCode.DOWN);
        Headless.press(InputCode.OK); // second answer with a save: Continue

        assertInstanceOf(BlueWizard.class, GameContext.logic.getPlayer());
        // Continue loads the saved wizard onto the board, so it has a position.
        assertNotNull(GameContext.logic.getPlayer().getPosition());
    }

    @Test
    void quitRunsTheGamesQuit() {
        sailToMenu();
        // quits is static and shared across tests, so only its change counts.
        int before = Headless.quits;
        Headless.press(InputCode.UP); // wraps to the last answer
        Headless.press(InputCode.OK);

        assertEquals(before + 1, Headless.quits);
    }
}
