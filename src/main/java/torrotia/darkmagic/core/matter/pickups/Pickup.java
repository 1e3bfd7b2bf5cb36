/*
 * Common contract for collectible board items. Implementers supply pickupBy, while life defaults
 * to Quantity.none and position info is not persisted. fromJson builds a concrete pickup by
 * reflection from the class name found in the map JSON, so each implementation needs a constructor
 * taking (ObjectNode, EventFactory, String).
 */
package torrotia.darkmagic.core.matter.pickups;

import torrotia.aviutil.ReflectBuilder;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.maploader.EventFactory;
import torrotia.darkmagic.core.maploader.MapItemFactory;
import torrotia.darkmagic.core.matter.Identifiable;
import torrotia.darkmagic.core.matter.Matter;
import torrotia.darkmagic.core.matter.Quantity;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.persist.Persistable;

import com.fasterxml.jackson.databind.node.ObjectNode;

public interface Pickup extends Matter, Identifiable, Persistable {

    void pickupBy(Agent agent, Board board);

    @Override
    default Quantity getLife() {
        return Quantity.none;
    }

    @Override
    default boolean shouldPersistPositionInfo() {
        return false;
    }

    static Pickup fromJson(ObjectNode json, EventFactory eventFactory, String id) {
        // A named class that is not a Pickup fails at this cast with ClassCastException.
        return (Pickup) new ReflectBuilder<>(MapItemFactory.getClassName(json))
                .withConstructorParamClasses(ObjectNode.class, EventFactory.class, String.class)
                .withConstructorParams(json, eventFactory, id)
                .get();
    }

}
