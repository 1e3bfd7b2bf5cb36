/*
 * Makes a blockable terrain tile that reports a loophole in exactly one direction. The direction
 * is read from the JSON key loopHoleDirection, which must be present and must name a
 * CardinalDirection constant exactly.
 */
package torrotia.darkmagic.core.matter.terrain.custom;

import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.matter.terrain.CustomBlockableTerrain;
import torrotia.darkmagic.core.matter.terrain.Terrain;

import com.fasterxml.jackson.databind.node.ObjectNode;

public class Loophole extends CustomBlockableTerrain implements Terrain {

    private final CardinalDirection loopHoleDirection;

    public Loophole(ObjectNode json) {
        super(json);
        loopHoleDirection = CardinalDirection.valueOf(json.get("loopHoleDirection").asText());
    }

    @Override
    public boolean isLoophole(CardinalDirection direction) {
        return direction == loopHoleDirection;
    }
}
