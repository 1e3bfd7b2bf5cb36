/*
 * Group event that replays its group interaction, with a null agent, during board setup whenever
 * its persisted id is already recorded, so earlier firings are reapplied when the board is
 * rebuilt.
 */
package torrotia.darkmagic.core.event.persist;

import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.Point2;

import com.fasterxml.jackson.databind.node.ObjectNode;

public class LightBrazierEvent extends InteractorGroupEvent {

    public LightBrazierEvent(ObjectNode json) {
        super(json);
    }

    @Override
    public void afterBoardInit(Board board, Point2 position) {
        super.afterBoardInit(board, position);
        if (GameContext.persistService.hasOther(this.id)) {
            triggerInner(null);
        }
    }
}
