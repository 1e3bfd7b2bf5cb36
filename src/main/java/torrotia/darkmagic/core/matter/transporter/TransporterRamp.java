/*
 * Piggy-back terrain whose edges are the parent's, plus one extra open edge while a neighbouring
 * TransporterSurface has opened it. open stores the direction the surface passes in; close clears
 * it, and a null direction adds nothing.
 */
package torrotia.darkmagic.core.matter.transporter;

import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.matter.terrain.PiggyBackTerrain;

import com.fasterxml.jackson.databind.node.ObjectNode;

public class TransporterRamp extends PiggyBackTerrain {
    private CardinalDirection rampDirection;

    public TransporterRamp(ObjectNode json) {
        super(json);
    }

    @Override
    public boolean isOpenEdge(CardinalDirection direction) {
        if (direction == rampDirection) return true;
        return super.isOpenEdge(direction);
    }

    public void open(CardinalDirection rampDirection) {
        this.rampDirection = rampDirection;
    }

    public void close() {
        rampDirection = null;
    }
}
