/*
 * Counts how many crate destinations are still empty and reacts when that count reaches zero or
 * leaves it. afterBoardInit registers this event with every CrateDestination on the board and
 * counts the ones without a crate. decrement and increment then adjust the count, placing a Portal
 * at this event's cell on reaching zero and removing it when the count rises again from zero.
 * trigger fires the optional next event and a save only while the count is zero.
 */
package torrotia.darkmagic.core.matter.sokoban;

import torrotia.aviutil.Require;
import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.event.InteractorEvent;
import torrotia.darkmagic.core.event.SpatialEvent;
import torrotia.darkmagic.core.event.global.SaveEvent;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.matter.interactor.Interactor;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

public class StateEvent implements InteractorEvent {
    private final AtomicInteger destinations = new AtomicInteger();
    private final InteractorEvent nextEvent;

    public StateEvent(ObjectNode json) {
        // Without a nextEvent entry, trigger always returns false.
        this.nextEvent = Optional.ofNullable(json.get("nextEvent"))
                .map(j -> new SpatialEvent((ObjectNode) j).getEvent())
                .orElse(null);
    }

    @Override
    public void afterBoardInit(Board board, Point2 position) {
        board.getBoardData().getBaskets()
                .map(Basket::getSimpleInteractor)
                .filter(Optional::isPresent).map(Optional::get)
                .map(i -> {
                // A crate on a destination hides it in the basket, so the destination is taken
                // from the crate's captured field instead.
                if(i instanceof Crate && ((Crate) i).getCaptured().isPresent()) {
                    return ((Crate) i).getCaptured().get();
                } else return i;
                }).filter(i -> i instanceof CrateDestination)
                .map(i -> (CrateDestination) i)
                .forEach(dest -> {
                    dest.setStateEvent(this);

                    // Destinations that are already covered are registered but not counted.
                    if(!dest.hasCrate()){
                        destinations.getAndIncrement();
                    }
                });
        System.out.println("destinations = " + destinations.get());
    }

    @Override
    public boolean trigger(Interactor interactor) {
        if(!isPlayerControlled(interactor)){
            return false;
        }
        if(nextEvent == null){
            return false;
        }
        if(destinations.get() != 0){
            return false;
        }

        nextEvent.trigger(interactor);
        new SaveEvent(null).trigger(interactor);
        return true;
    }

    public void decrement() {
        // Only reaching zero or below goes further; Require then demands exactly zero.
        if(destinations.decrementAndGet() > 0){
            return;
        }

        Require.isTrue(destinations.get() == 0);
        System.out.println("win");
        Point2 pos = getPosition();
        GameContext.logic.getBoard().setSimpleInteractor(new Portal(GameContext.objectMapper.createObjectNode(), null, "id"), pos);
    }

    /**
     * Finds the basket whose event aggregates this one and uses its position; throws if none does.
     */
    private Point2 getPosition(){
        return GameContext.logic.getBoard().getBoardData().getBaskets().map(Basket::getEvent)
                .filter(Optional::isPresent).map(Optional::get).filter(i -> i.getAggregatedEvents().contains(this))
                .findAny().orElseThrow().getPosition();
    }

    public void increment() {
        // At zero, the simple interactor that decrement placed at this event's cell is cleared
        // before the count rises; Require expects clear to return non-null.
        if(destinations.get() == 0 ){
            Require.notNull(GameContext.logic.getBoard().clear(getPosition(), Basket::clearSimpleInteractor));
        }

        destinations.getAndIncrement();

    }
}
