/*
 * Loads the works sector as the main board with a BlueWizard at (22,16) and picks up the pickups
 * along row 16 directly through pickupBy, checking how each changes life and kraft. Life heals
 * only a hurt player and stays lying when refused; ExtraLife, Recharge and Supercharge raise
 * levels past the maximum; Checkpoint refills and writes a save. The map's event factory is kept
 * so a fresh Checkpoint can be built for a second pickup.
 */
package torrotia.darkmagic.core.matter.pickups;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torrotia.darkmagic.Headless;
import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.maploader.EventFactory;
import torrotia.darkmagic.core.maploader.MapLoader;
import torrotia.darkmagic.core.maploader.Mappa;
import torrotia.darkmagic.core.matter.agent.player.BlueWizard;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Healing and caps, on the pickups of the works sector: Life (23,16), ExtraLife (25,16), Recharge (27,16), Supercharge (29,16), Checkpoint (35,16). */
class PickupRulesTest {

    @TempDir
    Path dir;

    private Board board;
    private EventFactory events;
    private BlueWizard player;

    @BeforeEach
    void works() {
        Headless.setUp(dir);
        player = new BlueWizard();
        GameContext.logic.setPlayer(player);
        Mappa works = new MapLoader("${maps}/regions/testregion2/works_20,15-39,34/works", Point2.of(20, 15)).get();
        events = works.getFactory().getEventFactory();
        board = new Board(works.getGrid());
        GameContext.logic.setMainBoard(board);
        board.setAgent(player, Point2.of(22, 16));
    }

    /**
     * Calls pickupBy on the pickup at (x,16) without walking there; it throws if nothing lies on
     * that square.
     */
    private void pickUp(int x) {
        board.get(Point2.of(x, 16), Basket::getPickup).orElseThrow().pickupBy(player, board);
    }

    private boolean lies(int x) {
        return board.get(Point2.of(x, 16), Basket::getPickup).isPresent();
    }

    @Test
    void lifeHealsTwoUpToTheMaximumAndStaysAtFullHealth() {
        // The player starts at full life 6, so the Life is refused and stays on the board.
        pickUp(23);
        assertTrue(lies(23));
        assertEquals(6, player.getLife().getLevel());

        player.getLife().setLevel(5);
        // 5 + 2 would be 7, but the level stops at the maximum 6, and this time the pickup is used
        // up.
        pickUp(23);
        assertEquals(6, player.getLife().getLevel());
        assertFalse(lies(23));

        player.getLife().setLevel(2);
        // The first Life was consumed, so a new one is placed under another name; from 2 it heals
        // by two to 4.
        board.setPickup(new Life(GameContext.objectMapper.createObjectNode(), null, "another"), Point2.of(23, 16));
        pickUp(23);
        assertEquals(4, player.getLife().getLevel());
    }

    @Test
    void extraLifeAndChargesGoAboveTheMaximum() {
        player.getLife().setLevel(1);
        player.getKraft().setLevel(0);
        pickUp(25);
        // From 1 the level reaches 8 while the maximum stays 6, so ExtraLife goes past the cap.
        assertEquals(8, player.getLife().getLevel());
        assertEquals(6, player.getLife().getMax());
        pickUp(27);
        // Recharge takes kraft from 0 to 12 and Supercharge from 12 to 30, both above the 6 the
        // checkpoint fills kraft to.
        assertEquals(12, player.getKraft().getLevel());
        pickUp(29);
        assertEquals(30, player.getKraft().getLevel());
    }

    @Test
    void checkpointRefillsLifeToTwoBelowTheMaximumCappedAtFiveAndKraftToFull() {
        player.getLife().setLevel(1);
        player.getKraft().setLevel(0);
        pickUp(35);
        // From life 1 and kraft 0 the checkpoint gives life 3 and kraft 6, and a save now exists.
        assertEquals(3, player.getLife().getLevel());
        assertEquals(6, player.getKraft().getLevel());
        assertTrue(GameContext.saveAndLoadService.hasSave());

        player.getLife().setLevel(4);
        // The first checkpoint was used, so a second is built from the map's event factory; at
        // life 4 it leaves life unchanged.
        board.setPickup(new Checkpoint(events, "again", true), Point2.of(35, 16));
        pickUp(35);
        assertEquals(4, player.getLife().getLevel());
    }
}
