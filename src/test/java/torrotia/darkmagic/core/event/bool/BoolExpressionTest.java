/*
 * Evaluates boolean conditions written as JSON against a headless game in which the player holds
 * the item key and the persist service records the other event met, so each condition's truth can
 * be predicted. All keys in one object must hold, and some keys may not be combined.
 */
package torrotia.darkmagic.core.event.bool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torrotia.darkmagic.Headless;
import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.matter.agent.player.BlueWizard;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BoolExpressionTest {

    @TempDir
    Path dir;

    private static boolean eval(String json) throws Exception {
        return BoolExpression.fromJson((ObjectNode) GameContext.objectMapper.readTree(json)).get();
    }

    @Test
    void readsEachKeyAndJoinsSeveralWithAnd() throws Exception {
        Headless.setUp(dir);
        BlueWizard player = new BlueWizard();
        GameContext.logic.setPlayer(player);
        // Clearing first keeps persisted events from other tests out of the checks.
        GameContext.persistService.clear();
        player.getProgress().items.add("key");
        GameContext.persistService.addOther("met");

        // An empty object is true.
        assertTrue(eval("{}"));
        assertTrue(eval("{\"hasItem\": \"key\"}"));
        assertFalse(eval("{\"hasItem\": \"sword\"}"));
        assertTrue(eval("{\"hasEvent\": \"met\"}"));
        // Plural keys need every listed entry: met is recorded but left is not.
        assertFalse(eval("{\"hasEvents\": [\"met\", \"left\"]}"));
        assertFalse(eval("{\"hasItems\": [\"key\", \"sword\"]}"));
        assertTrue(eval("{\"not\": {\"hasItem\": \"sword\"}}"));
        assertFalse(eval("{\"and\": [{\"hasItem\": \"key\"}, {\"hasItem\": \"sword\"}]}"));
        assertTrue(eval("{\"or\": [{\"hasItem\": \"key\"}, {\"hasItem\": \"sword\"}]}"));
        // Two keys in one object are joined with and, so the missing event left makes it false.
        assertFalse(eval("{\"hasItem\": \"key\", \"hasEvent\": \"left\"}"));
        assertFalse(eval("{\"isDestroyed\": \"bush\"}"));
        assertFalse(eval("{\"isDestroyed\": [\"bush\"]}"));
        assertEquals(GameContext.saveAndLoadService.hasSave(), eval("{\"hasSave\": true}"));
        // The condition is false for the new player and true once its life is set to 1.
        assertFalse(eval("{\"class\": \"${event}.bool.HasHealthProblems\"}"));
        player.getLife().setLevel(1);
        assertTrue(eval("{\"class\": \"${event}.bool.HasHealthProblems\"}"));
    }

    @Test
    void refusesKeysThatDoNotGoTogether() {
        for (String json : List.of("{\"hasEvent\": \"a\", \"hasEvents\": [\"b\"]}",
                                   "{\"hasItem\": \"a\", \"hasItems\": [\"b\"]}",
                                   "{\"class\": \"${event}.bool.HasHealthProblems\", \"hasItem\": \"a\"}")) {
            // A singular key with its plural, or class with hasItem, throws; the JSON serves as
            // the failure message.
            assertThrows(IllegalStateException.class, () -> eval(json), json);
        }
    }
}
