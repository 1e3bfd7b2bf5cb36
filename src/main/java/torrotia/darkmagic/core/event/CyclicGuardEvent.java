/*
 * Builds the referenced event from the event factory on each trigger, binds it to the board and
 * position this event was given, then triggers it. Nothing happens while any dialog is open.
 * afterEventsLoaded and afterBoardInit must both have run before trigger, which requires the
 * factory and the board.
 */
package torrotia.darkmagic.core.event;

import torrotia.aviutil.Require;
import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.maploader.EventFactory;
import torrotia.darkmagic.core.matter.interactor.Interactor;

import com.fasterxml.jackson.databind.node.ObjectNode;

public class CyclicGuardEvent implements InteractorEvent {

    private EventFactory eventFactory;
    private final String eventReference;
    private Board board;
    private Point2 pos;

    public CyclicGuardEvent(ObjectNode json) {
        this(json.get("eventReference").asText());
    }

    public CyclicGuardEvent(String reference) {
        this.eventReference = reference;
    }

    @Override
    public void afterEventsLoaded(EventFactory eventFactory) {
        this.eventFactory = Require.notNull(eventFactory);
    }

    @Override
    public void afterBoardInit(Board board, Point2 pos) {
        this.board = Require.notNull(board);
        this.pos = pos;
    }

    @Override
    public boolean trigger(Interactor interactor) {
        Require.notNull(board);
        Require.notNull(eventFactory);
        if(GameContext.logic.getDialogs().findAny().isPresent()) {
            // Does not trigger while a dialog is present
            return false;
        }
        // The referenced event is built and initialised again on every trigger, not once at load
        // time.
        InteractorEvent event = eventFactory.create(eventReference);
        event.afterBoardInit(board, pos);
        event.trigger(interactor);
        // Reports true whatever the created event returned.
        return true;
    }
}
