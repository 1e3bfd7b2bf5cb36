/*
 * Places a newly built pickup on the board each time it fires, at a fixed JSON position or, if
 * none was given, at the triggering interactor's position. The pickup JSON stays raw until
 * afterEventsLoaded wraps it in a supplier, so trigger needs that call first.
 */
package torrotia.darkmagic.core.event.map;

import torrotia.aviutil.Require;
import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.event.InteractorEvent;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.maploader.EventFactory;
import torrotia.darkmagic.core.matter.interactor.Interactor;
import torrotia.darkmagic.core.matter.pickups.Pickup;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

public class SpawnPickupEvent implements InteractorEvent {

    private final Point2 position;
    private final ObjectNode pickupJson;
    private Supplier<Pickup> pickup;

    public SpawnPickupEvent(ObjectNode json) {
        this.position = Optional.ofNullable(json.get("position")).map(p -> new Point2((ObjectNode) p)).orElse(null);
        this.pickupJson = (ObjectNode) json.get("pickup");
    }

    @Override
    public void afterEventsLoaded(EventFactory eventFactory) {
        // Each get() parses the JSON again with a fresh random UUID, so repeated triggers create
        // distinct pickups rather than reusing one.
        pickup = () -> Pickup.fromJson(pickupJson, eventFactory, UUID.randomUUID().toString());
    }

    @Override
    public boolean trigger(Interactor interactor) {
        Point2 pos = position == null ? interactor.getPosition() : position;
        Require.notNull(pos);
        Require.notNull(pickup);
        GameContext.logic.getBoard().setPickup(pickup.get(), pos);
        return true;
    }
}
