/*
 * Empties a fixed list of board squares when triggered, removing the simple interactor, agent,
 * pickup, visual and projectile from each one. Positions come from the JSON positions array at
 * construction, and the run-once and condition checks come from the persistable base.
 */
package torrotia.darkmagic.core.event.persist;

import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.event.InteractorEvent;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.matter.interactor.Interactor;
import torrotia.darkmagic.core.util.DebugLog;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

public class ClearSquareEvent extends AbstractPersistableEvent {

    /**
     * Logs under the InteractorEvent category rather than this class.
     */
    private static final DebugLog log = DebugLog.create(InteractorEvent.class);

    private final List<Point2> positions;

    public ClearSquareEvent(ObjectNode json) {
        super(json);
        ArrayNode node = (ArrayNode) json.get("positions");
        positions = StreamSupport.stream(node.spliterator(), false).map(v -> new Point2((ObjectNode) v)).collect(Collectors.toList());
    }

    @Override
    public void afterBoardInit(Board board, Point2 pos) {
    }

    @Override
    public void triggerInner(Interactor interactor) {
        log.debug(" spawning");
        // Points with no basket on the board are skipped by the Optional, so out-of-map positions
        // do nothing instead of failing.
        positions.forEach(point ->
                GameContext.logic.getBoard().getBoardData().get(point).ifPresent(b -> {
                    b.clearSimpleInteractor();
                    b.clearAgent();
                    b.clearPickup();
                    b.clearVisual();
                    b.clearProjectile();
                }));
    }
}
