/*
 * Piggy-back terrain that acts as a lift platform. open and close toggle edges between it and
 * adjacent TransporterRamp tiles. lift overrides its logical and edge z-levels and pauses its
 * inherited tick and entry behaviour. Ramps are found by checking each cardinal neighour on the
 * board, so they must already be placed when open or close runs.
 */
package torrotia.darkmagic.core.matter.transporter;

import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.matter.interactor.Interactor;
import torrotia.darkmagic.core.matter.terrain.PiggyBackTerrain;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.EnumSet;

public class TransporterSurface extends PiggyBackTerrain {
    /**
     * Null means no override, in which case getLogicalZLevel and getEdgeZLevel defer to the
     * parent.
     */
    private Integer transporterZLevel = null;
    private boolean lifted = false;
    /**
     * Directions toward neighbours that are ramps; each of these also gets an open edge here.
     */
    private final EnumSet<CardinalDirection> rampDirections = EnumSet.noneOf(CardinalDirection.class);

    public TransporterSurface(ObjectNode objectNode) {
        super(objectNode);
    }

    /**
     * Adds to rampDirections without clearing it first, so repeated calls accumulate. Returns true
     * when at least one direction is recorded, including one from an earlier call.
     */
    public boolean open(Board board) {
        for (CardinalDirection dir : CardinalDirection.values()) {
            TransporterRamp ramp = (TransporterRamp) board
                    .getTerrain(getPosition().add(dir.dir))
                    .filter(t -> t instanceof TransporterRamp)
                    .orElse(null);
            if (ramp != null) {
                rampDirections.add(dir);
                ramp.open(dir);
            }
        }
        return !rampDirections.isEmpty();
    }

    public void lift(int zLevel) {
        transporterZLevel = zLevel;
        lifted = true;
    }

    public void deLift() {
        transporterZLevel = null;
        lifted = false;
    }

    public void close(Board board) {
        for (CardinalDirection dir : CardinalDirection.values()) {
            TransporterRamp ramp = (TransporterRamp) board
                    .getTerrain(getPosition().add(dir.dir))
                    .filter(t -> t instanceof TransporterRamp)
                    .orElse(null);
            if (ramp != null) {
                // Closes every adjacent ramp, even one that open did not record.
                ramp.close();
            }
        }
        rampDirections.clear();
    }

    @Override
    public boolean isOpenEdge(CardinalDirection direction) {
        if (rampDirections.contains(direction)) return true;
        return super.isOpenEdge(direction);
    }

    @Override
    public int getLogicalZLevel() {
        return transporterZLevel == null ? super.getLogicalZLevel() : transporterZLevel;
    }

    @Override
    public int getEdgeZLevel(CardinalDirection direction) {
        // While lifted, every edge reports the same lifted level regardless of direction.
        return transporterZLevel == null ? super.getEdgeZLevel(direction) : transporterZLevel;
    }


    @Override
    public void everyTick(Board board) {
        // While lifted, the parent's per-tick, entry and 16-tick hooks are all skipped.
        if (lifted) return;
        super.everyTick(board);
    }

    @Override
    public void enteredBy(Interactor interactor, Board board) {
        if (lifted) return;
        super.enteredBy(interactor, board);
    }

    @Override
    public void every16Tick(Board board) {
        if (lifted) return;
        super.every16Tick(board);
    }
}
