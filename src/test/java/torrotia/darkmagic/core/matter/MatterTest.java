/*
 * Checks two Matter behaviours without loading a map: where getShadowInstruction finds a shadow
 * size on a two-column sprite sheet, and that a Cat with an interactEvent passes board
 * initialisation on to that event once.
 */
package torrotia.darkmagic.core.matter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.board.Grid;
import torrotia.darkmagic.core.event.InteractorEvent;
import torrotia.darkmagic.core.event.SpatialEvent;
import torrotia.darkmagic.core.geometry.Bounds;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.darkmagic.core.maploader.EventFactory;
import torrotia.darkmagic.core.matter.agent.npc.Cat;
import torrotia.darkmagic.core.matter.interactor.Interactor;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class MatterTest {

    @Test
    void shadowSizePicksTheCellRowByRowOfTheTwoColumnSheet() {
        // Cells run row by row, two per row, matching column = size % 2 and row = size / 2: size 1
        // gives (1, 0) and size 4 gives (0, 2).
        InternalRenderInstruction one = Matter.getShadowInstruction(1, PixelPoint.zero(), 0);
        assertEquals(1, one.getSpriteColumn());
        assertEquals(0, one.getSpriteRow());

        InternalRenderInstruction four = Matter.getShadowInstruction(4, PixelPoint.zero(), 0);
        assertEquals(0, four.getSpriteColumn());
        assertEquals(2, four.getSpriteRow());
    }

    @Test
    void aCatThatStaysOnTheBoardSetsUpItsInteractEvent() {
        // A one-slot array lets the anonymous event count calls, which a local int could not do
        // from inside it.
        int[] inits = {0};
        InteractorEvent pet = new InteractorEvent() {
            @Override
            public boolean trigger(Interactor interactor) {
                return true;
            }

            @Override
            public void afterBoardInit(Board board, Point2 pos) {
                inits[0]++;
            }
        };
        // The factory maps the name pet to a supplier of a SpatialEvent wrapping the counting
        // event, and the cat finds it through its interactEvent value.
        Cat cat = new Cat(GameContext.objectMapper.createObjectNode().put("interactEvent", "pet"),
                new EventFactory(Map.of("pet", () -> new SpatialEvent(pet))), "cat");
        // The grid holds no items, so the single afterBoardInit counted can only come through the
        // cat.
        cat.afterBoardInit(new Board(new Grid(new Bounds(Point2.zero(), Point2.of(1, 1)), List.of())));
        assertEquals(1, inits[0]);
    }
}
