/*
 * Pairs portals that share an id on the same board and moves a player-controlled agent from one
 * portal to its twin. Destinations start unset. The first portal to receive afterBoardInit scans
 * the whole board and links every pair, writing each twin's position into the other's destination.
 * Triggering clears the agent from the board and sets it at the twin's position plus an optional
 * offset, then plays an optional sound and applies an optional facing.
 */
package torrotia.darkmagic.core.event.map;

import torrotia.aviutil.Tuple;
import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.event.InteractorEvent;
import torrotia.darkmagic.core.event.SpatialEvent;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.matter.interactor.Interactor;
import torrotia.darkmagic.core.sound.SoundAsset;
import torrotia.darkmagic.core.sound.StaticSoundAsset;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class Local2WayPortalEvent implements InteractorEvent {

    private final String id;

    /**
     * Not final because link fills it in after construction. It stays null until linking, and
     * triggering before that would fail with a NullPointerException.
     */
    private Point2 destination;
    private final CardinalDirection playerDirection;
    private final Point2 playerTranslate; // offset added to the twin portal's position
    private final SoundAsset sound;

    public Local2WayPortalEvent(ObjectNode json) {
        this.id = json.get("id").textValue();
        this.playerDirection = Optional.ofNullable(json.get("playerDirection"))
                .map(dir -> CardinalDirection.valueOf(dir.asText()))
                .orElse(null);
        // Without "translate" the offset is zero, so the agent lands on the twin portal's own
        // position.
        this.playerTranslate = Optional.ofNullable(json.get("translate"))
                .map(p -> new Point2((ObjectNode) p))
                .orElse(Point2.zero());
        this.sound = Optional
                .ofNullable(json.get("sound"))
                .map(i -> StaticSoundAsset.valueOf(i.asText()).config)
                .orElse(null);
    }

    @Override
    public boolean trigger(Interactor interactor) {
        if (!isPlayerControlled(interactor)) {
            return false;
        }

        Agent agent = (Agent) interactor;

        GameContext.logic.getBoard().clearAgent(agent);
        // For example, with the twin at (4,7) and translate (0,1), the agent is set at (4,8).
        GameContext.logic.getBoard().setAgent(agent, destination.add(playerTranslate));

        Optional.ofNullable(sound)
                .ifPresent(GameContext.soundInstructionService::play);

        if (playerDirection != null) {
            agent.setCurrentDirection(playerDirection);
        }

        return true;
    }

    @Override
    public void afterBoardInit(Board board, Point2 position) {
        // One call links every portal on the board, so portals reached later already have a
        // destination and return here.
        if (destination != null) {
            return; // already linked
        }

        // board is brand new, we need to link all portals
        linkAllPortals(board);
    }

    /**
     * Collects a (position, portal) pair for each basket event that holds a portal among its
     * aggregated events. The list is then paired off: its head is removed, and the first remaining
     * entry with the same id becomes its twin and is removed too. A portal left without a twin
     * throws IllegalStateException, so a third portal sharing an id pairs with a fourth or throws
     * if it stands alone.
     */
    private void linkAllPortals(Board board) {
        List<Tuple<Point2, Local2WayPortalEvent>> portals = board.getBoardData().getBaskets()
                .map(Basket::getEvent)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .map(this::find)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(Collectors.toList());

        while (!portals.isEmpty()) {
            // For example, [A1, B1, A2, B2] pairs A1 with A2, leaving [B1, B2], which then pair.
            Tuple<Point2, Local2WayPortalEvent> p = portals.remove(0);
            // The value -1 marks that no twin has been found yet.
            int twin = -1;
            for (int i = 0; i < portals.size(); i++) {
                if (portals.get(i).b.id.equals(p.b.id)) {
                    twin = i;
                    break;
                }
            }
            if (twin < 0) {
                throw new IllegalStateException("No twin portal found for '" + p.b.id + "' " + p.a);
            }

            link(p, portals.get(twin));
            portals.remove(twin);
        }
    }

    /**
     * Each portal's destination becomes the other's position, so travel works both ways.
     */
    private void link(Tuple<Point2, Local2WayPortalEvent> p1, Tuple<Point2, Local2WayPortalEvent> p2) {
        p1.b.destination = p2.a;
        p2.b.destination = p1.a;
    }

    /**
     * Uses the spatial event's position together with whichever portal findAny returns from its
     * aggregated events.
     */
    private Optional<Tuple<Point2, Local2WayPortalEvent>> find(SpatialEvent event) {
        return event.getAggregatedEvents().stream()
                .filter(e -> e instanceof Local2WayPortalEvent)
                .findAny().map(e -> Tuple.of(event.getPosition(), (Local2WayPortalEvent) e));
    }
}
