/*
 * Base for events made of child events, read from the JSON "events" array. Subclasses decide how
 * trigger combines the children, while the board and event-loading callbacks are forwarded to each
 * child in list order.
 */
package torrotia.darkmagic.core.event;

import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.maploader.EventFactory;
import torrotia.darkmagic.core.matter.interactor.Interactor;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;

/** 
 * An event that consists of other events. 
 * Only supports json syntax */
public abstract class MultiEvent implements InteractorEvent{

    /**
     * getEvents returns this same list, so SpatialEvent.getAggregatedEvents and subclasses work on
     * it directly.
     */
    private final List<InteractorEvent> events;

    public MultiEvent(ObjectNode json) {
        // The cast fails if "events" is present but is not an array.
        events = InteractorEvent.listFromJson((ArrayNode) json.get("events"));
    }

    List<InteractorEvent> getEvents(){
        return events;
    }

    @Override
    public abstract boolean trigger(Interactor interactor);

    @Override
    public void afterBoardInit(Board board, Point2 position) {
        events.forEach(ev->ev.afterBoardInit(board, position));
    }
    
    @Override
    public void afterEventsLoaded(EventFactory eventFactory) {
         events.forEach(ev->ev.afterEventsLoaded(eventFactory));
    }
}
