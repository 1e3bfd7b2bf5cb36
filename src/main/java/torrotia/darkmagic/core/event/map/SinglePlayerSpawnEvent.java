/*
 * Marks a map cell as the single-player start and records the direction the player faces there.
 * The event has no effect when triggered. find scans the grid's baskets for a spatial event that
 * aggregates one of these markers, and returns that event's position together with the stored
 * direction.
 */
package torrotia.darkmagic.core.event.map;

import torrotia.aviutil.Tuple;
import torrotia.darkmagic.core.board.Grid;
import torrotia.darkmagic.core.event.InteractorEvent;
import torrotia.darkmagic.core.event.SpatialEvent;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.matter.interactor.Interactor;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

public class SinglePlayerSpawnEvent implements InteractorEvent {

    private final CardinalDirection startingDirection;

    public SinglePlayerSpawnEvent(ObjectNode json) {
        startingDirection = getStartingDirection(json);
    }

    /**
     * A missing "direction" field defaults to W. A name that is not a CardinalDirection constant
     * makes valueOf throw IllegalArgumentException.
     */
    private static CardinalDirection getStartingDirection(ObjectNode json) {
        return Optional.ofNullable(json.get("direction"))
                .map(r -> CardinalDirection.valueOf(r.asText()))
                .orElse(CardinalDirection.W);
    }

    @Override
    public boolean trigger(Interactor interactor) {
        // does nothing
        return false;
    }

    /**
     * If several baskets hold a spawn marker, findAny may return any one of them. If no basket
     * holds one, this throws a RuntimeException.
     */
    public static Tuple<Point2, CardinalDirection> find(Grid grid) {
        return grid.getBaskets()
                .filter(b -> b.getEvent()
                        .filter(e -> e.getAggregatedEvents().stream()
                                .anyMatch(ae -> ae instanceof SinglePlayerSpawnEvent))
                        .isPresent())
                .findAny()
                .map(b -> get(b.getEvent().orElseThrow()))
                .orElseThrow(() -> new RuntimeException("no spawn event"));
    }

    /**
     * The event passed in is known from find to aggregate a spawn marker, so orElseThrow here is
     * not expected to fire.
     */
    private static Tuple<Point2, CardinalDirection> get(SpatialEvent event) {
        InteractorEvent spawn = event.getAggregatedEvents().stream()
                .filter(ae -> ae instanceof SinglePlayerSpawnEvent)
                .findAny()
                .orElseThrow();
        return Tuple.of(event.getPosition(), ((SinglePlayerSpawnEvent) spawn).startingDirection);
    }
}
