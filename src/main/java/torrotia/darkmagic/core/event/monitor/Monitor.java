/*
 * Watches the simple interactor and terrain of each basket within a Manhattan range of its own
 * cell, where they implement Monitorable, and fires an inner event whenever their combined state
 * flips between all true and not all true. The inner event is built from eventKey in
 * afterEventsLoaded, which must precede afterBoardInit. At board init each watched object receives
 * an index into states and later reports back through reportState. Direct triggers do nothing.
 */
package torrotia.darkmagic.core.event.monitor;

import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.event.InteractorEvent;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.maploader.EventFactory;
import torrotia.darkmagic.core.matter.interactor.Interactor;
import torrotia.darkmagic.core.matter.terrain.Terrain;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

public class Monitor implements InteractorEvent {

    private final List<Boolean> states = new ArrayList<>();
    private InteractorEvent innerEvent;
    private final String eventKey;
    private final int range;
    private boolean full = false;

    public Monitor(ObjectNode json) {
        this.eventKey = json.get("eventKey").asText();
        // Without a range every basket on the board qualifies, since no Manhattan distance exceeds
        // Integer.MAX_VALUE.
        this.range = Optional.ofNullable(json.get("range")).map(JsonNode::asInt).orElse(Integer.MAX_VALUE);
    }

    @Override
    public void afterEventsLoaded(EventFactory eventFactory) {
        this.innerEvent = eventFactory.create(eventKey);
        innerEvent.afterEventsLoaded(eventFactory);
    }

    @Override
    public void afterBoardInit(Board board, Point2 position) {
        innerEvent.afterBoardInit(board, position);
        board.getBoardData().getBaskets().forEach(b -> findAndRegister(board, position, b));
    }

    private void findAndRegister(Board board, Point2 myPosition, Basket basket) {
        Point2 bPosition = basket.getTerrain().getPosition();
        if (Point2.manhattanDistance(myPosition, bPosition) > range) {
            return;
        }

        findMonitorAble(basket).forEach(m -> {
            m.initState(board, bPosition);
            // The index handed out is the list size before the add, so it matches the slot the
            // initial state is stored in next.
            m.register(states.size(), this);
            states.add(m.getState());
        });
    }

    private Stream<Monitorable> findMonitorAble(Basket basket) {
        Stream.Builder<Monitorable> builder = Stream.builder();
        Interactor i = basket.getSimpleInteractor().orElse(null);
        if (i instanceof Monitorable) {
            builder.add((Monitorable) i);
        }
        Terrain t = basket.getTerrain();
        if (t instanceof Monitorable) {
            builder.add((Monitorable) t);
        }
        return builder.build();
    }

    @Override
    public boolean trigger(Interactor interactor) {
        return false;
    }

    public void reportState(int id, boolean state) {
        this.states.set(id, state);
        // full starts false even if all initial states are true, so the first report that keeps
        // everything true still counts as a flip and fires the inner event.
        boolean newFull = this.states.stream().allMatch(s -> s);
        if (full != newFull) {
            // The inner event gets a null interactor, and it fires on both transitions: becoming
            // full and ceasing to be full.
            this.innerEvent.trigger(null);
        }
        full = newFull;
    }
}
