/*
 * Fires PlayerMilestoneEvents built from JSON at a new BlueWizard to check the trigger rules
 * persistable events share. A playerOnly event refuses a null source, a persist id makes it fire
 * once and records the id in GameContext.persistService unless repeat is set, and a failing
 * condition blocks both the effect and the record. A last case checks that a StandardDialogEvent
 * still opens its dialog when the answer at its starting index is filtered out.
 */
package torrotia.darkmagic.core.event.persist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torrotia.darkmagic.Headless;
import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.maploader.EventFactory;
import torrotia.darkmagic.core.matter.agent.player.BlueWizard;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Through PlayerMilestoneEvent, the plainest subclass. */
class AbstractPersistableEventTest {

    @TempDir
    Path dir;

    private BlueWizard player;

    /**
     * The persist service lives in GameContext, so it is cleared here; otherwise ids recorded by
     * one test would block events in the next.
     */
    @BeforeEach
    void player() {
        Headless.setUp(dir);
        player = new BlueWizard();
        GameContext.logic.setPlayer(player);
        GameContext.persistService.clear();
    }

    /**
     * The milestone is always m; extra is spliced in after it and must begin with a comma, and an
     * empty extra gives the bare milestone object.
     */
    private static PlayerMilestoneEvent event(String extra) throws Exception {
        return new PlayerMilestoneEvent((ObjectNode) GameContext.objectMapper.readTree("{\"milestone\": \"m\"" + extra + "}"));
    }

    @Test
    void playerOnlyIgnoresOthers() throws Exception {
        PlayerMilestoneEvent event = event(", \"playerOnly\": true");
        // A null source is not the player, so the event returns false and adds no milestone; the
        // same JSON without playerOnly fires on null.
        assertFalse(event.trigger(null));
        assertTrue(player.getProgress().milestones.isEmpty());
        assertTrue(event.trigger(player));
        assertEquals(Set.of("m"), player.getProgress().milestones);
        assertTrue(event("").trigger(null));
    }

    @Test
    void persistTriggersOnceUnlessItRepeats() throws Exception {
        PlayerMilestoneEvent once = event(", \"persist\": {\"id\": \"once\"}");
        assertTrue(once.trigger(player));
        assertTrue(GameContext.persistService.hasOther("once"));
        // A new event built with the same id is refused too, so the block is kept by id in the
        // persist service and not in the event object.
        assertFalse(once.trigger(player));
        assertFalse(event(", \"persist\": {\"id\": \"once\"}").trigger(player));

        PlayerMilestoneEvent again = event(", \"persist\": {\"id\": \"again\", \"repeat\": true}");
        assertTrue(again.trigger(player));
        assertTrue(again.trigger(player));
        // With repeat set the event fires every time and its id is never recorded.
        assertFalse(GameContext.persistService.hasOther("again"));
    }

    @Test
    void conditionMustHold() throws Exception {
        PlayerMilestoneEvent event = event(", \"condition\": {\"hasItem\": \"key\"}, \"persist\": {\"id\": \"c\"}");
        // The failed condition must not record the id either, so the event can still fire once the
        // player holds the key.
        assertFalse(event.trigger(player));
        assertFalse(GameContext.persistService.hasOther("c"));
        player.getProgress().items.add("key");
        assertTrue(event.trigger(player));
    }

    @Test
    void aDialogOpensWhenItsStartingAnswerIsFilteredOut() throws Exception {
        StandardDialogEvent event = new StandardDialogEvent((ObjectNode) GameContext.objectMapper.readTree("{\"text\": \"Hi\", \"startingAnswerIndex\": 1,"
                + " \"answers\": [{\"text\": \"a\"}, {\"text\": \"b\", \"condition\": {\"hasItem\": \"key\"}}]}"));
        // Starting index 1 points at answer b, whose hasItem condition fails for the new player.
        event.afterEventsLoaded(EventFactory.empty());
        // Dialogs are cleared first so hasDialog below reflects only this trigger.
        GameContext.logic.getDialogController().clearDialogs();
        assertTrue(event.trigger(player));
        assertTrue(GameContext.logic.getDialogController().hasDialog());
    }
}
