/*
 * Spreads a wrapped event over a rectangle of board cells whose top-left corner is this event's
 * position. On afterBoardInit, every other cell in the width × height rectangle gets its own 1×1
 * SpatialEvent around the same inner event, so any covered cell reaches it. trigger and
 * afterEventsLoaded delegate to the inner event.
 */
package torrotia.darkmagic.core.event;

import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.AbstractPositioned;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.maploader.EventFactory;
import torrotia.darkmagic.core.matter.interactor.Interactor;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Wraps another event in a positional bounding box on the game board. The
 * size is optionally defined in the Json.
 */
public class SpatialEvent extends AbstractPositioned implements PositionedEvent {

    private final InteractorEvent event;
    private final int height;
    private final int width;

    /**
     * Builds the 1×1 copies placed on the covered cells, so a copy never spreads further.
     */
    public SpatialEvent(InteractorEvent event){
        this.event = event;
        this.height = 1;
        this.width = 1;
    }

    public SpatialEvent(ObjectNode json) {
        // The inner event is read from the same JSON object, while "spatial" only supplies the
        // size.
        this.event = InteractorEvent.fromJson(json);        
        ObjectNode spatial = (ObjectNode) json.get("spatial");
        // A missing "spatial" object or a missing key falls back to 1.
        height = Optional.ofNullable(spatial)
                .flatMap(s->Optional.ofNullable(s.get("height")))
                .map(JsonNode::asInt)
                .orElse(1);
        width = Optional.ofNullable(spatial)
                .flatMap(s->Optional.ofNullable(s.get("width")))
                .map(JsonNode::asInt)
                .orElse(1);
    }

    @Override
    public boolean trigger(Interactor interactor) {
        return event.trigger(interactor);
    }
    
    public InteractorEvent getEvent() {
        return event;
    }

    public List<InteractorEvent> getAggregatedEvents(){
        // Flattens a MultiEvent into its children, and otherwise gives a one-element list.
        return event instanceof MultiEvent ? ((MultiEvent)event).getEvents() : Collections.singletonList(event);
    }

    @Override
    public void afterBoardInit(Board board, Point2 position) {
        for (int y=0; y<height; y++) {
            for(int x=0; x<width; x++) {
                // The origin cell is skipped because this event already occupies it; width 2 and
                // height 2 at (5,3) add copies at (6,3), (5,4) and (6,4).
                if (y!=0 || x!=0) {
                    Point2 next = this.getPosition().add(x,y);
                    // An event already on a covered cell aborts with IllegalStateException, so
                    // overlapping areas are rejected.
                    board.get(next,Basket::getEvent).ifPresent(e->{
                        throw new IllegalStateException();
                    });
                    board.setEvent(new SpatialEvent(event), next);
                }
            }
        }
        // The inner event is initialised once, with the origin position, after the copies are
        // placed.
        event.afterBoardInit(board, getPosition());
    }
    
    @Override
    public void afterEventsLoaded(EventFactory eventFactory) {
         event.afterEventsLoaded(eventFactory);
    }
}
