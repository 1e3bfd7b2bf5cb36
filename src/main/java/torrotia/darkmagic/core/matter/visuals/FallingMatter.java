/*
 * Animates matter dropping out of a board square. setup picks a z-level from the terrain at that
 * square and installs a FallingMatter as the square's visual. On each board tick it advances a
 * 9-step ticker, darkens the given render instructions and moves them downward through
 * getRenderOffset. The ticker callback removes the visual from its position.
 */
package torrotia.darkmagic.core.matter.visuals;

import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.AbstractPositioned;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.graphics.ColorFilter;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.darkmagic.core.matter.terrain.Terrain;
import torrotia.darkmagic.core.util.Ticker;

import java.util.List;

public class FallingMatter extends AbstractPositioned implements Visual {

    public static void setup(Board board, Point2 pos, List<InternalRenderInstruction> instructions) {
        // Throws if the square has no terrain. Otherwise it takes the z-level of one arbitrary
        // terrain instruction plus one (for example 3 gives 4), or -1 when the terrain has no
        // instructions.
        int zLevel = board.getTerrain(pos).orElseThrow()
                .getRenderInstructions().stream()
                .findAny()
                .map(i -> i.zLevel() + 1)
                .orElse(-1);

        FallingMatter matter = new FallingMatter(instructions, zLevel);
        board.setVisual(matter, pos);
    }

    private final Ticker ticker = new Ticker(9);
    private final List<InternalRenderInstruction> renderInstructions;
    private final int matterNewZLevel;

    public FallingMatter(List<InternalRenderInstruction> renderInstructions, int matterNewZLevel) {
        this.renderInstructions = renderInstructions;
        this.matterNewZLevel = matterNewZLevel;
    }

    @Override
    public void everyTick(Board board) {
        // Passes the ticker a callback that clears this visual from the board at its current
        // position.
        ticker.next(() -> board.clear(getPosition(), Basket::clearVisual));
        // Darkness falls as ticks rise: at 3 ticks it is 1 - 3/9 ≈ 0.67, applied equally to the
        // first three filter values.
        float darkness = 1f - (ticker.getTicks() / 9f);
        renderInstructions.forEach(i -> {
            i.setColorFilter(new ColorFilter(darkness, darkness, darkness, 1f));
            i.setZLevel(matterNewZLevel);
        });
    }

    @Override
    public List<InternalRenderInstruction> getRenderInstructions() {
        return renderInstructions;
    }

    @Override
    public PixelPoint getRenderOffset() {
        // Moves down 8 pixels per tick, for example 24 pixels at 3 ticks.
        return PixelPoint.of(0, 8 * ticker.getTicks());
    }
}
