/*
 * Animates matter melting into the square below a given position. setup installs a
 * MeltingInteractor one row down, and each tick advances a 64-step ticker whose callback clears
 * the visual. Early ticks slide the image by yOffset; later ticks tint it and creep it slowly. The
 * instruction list is kept by reference, and its entries are changed in place.
 */
package torrotia.darkmagic.core.matter.visuals;

import torrotia.darkmagic.core.GlobalConstants;
import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.AbstractPositioned;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.graphics.ColorFilter;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.darkmagic.core.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.darkmagic.core.util.Ticker;

import java.util.List;

public class MeltingInteractor extends AbstractPositioned implements Visual {

    public static void setup(Board board, Point2 pos, List<InternalRenderInstruction> instructions) {
        MeltingInteractor melting = new MeltingInteractor(instructions);
        board.setVisual(melting, pos.add(0, 1));
    }

    private final Ticker ticker = new Ticker(64);
    private final List<InternalRenderInstruction> renderInstructions;
    /**
     * Starts one square's pixel size back, so the image is first drawn offset toward the position
     * passed to setup.
     */
    private int yOffset = -GlobalConstants.SQUARE_PIXEL_SIZE;

    public MeltingInteractor(List<InternalRenderInstruction> renderInstructions) {
        this.renderInstructions = renderInstructions;
    }

    @Override
    public void everyTick(Board board) {
        ticker.next(() -> board.clear(getPosition(), Basket::clearVisual));
        // Ticks 0 to 7 slide the image 8 pixels per tick. Later ticks only tint it and add 1 pixel
        // on each odd tick.
        if (ticker.getTicks() > 7) {
            float darkness = 1f - (ticker.getTicks() / 14f);
            // Ticks always exceed 4 in this branch, so brightness is .2 for ticks 8 to 14 and .4
            // after that. At 10 ticks darkness is 1 - 10/14 ≈ 0.29, with the first filter value
            // held at 1.
            float brightness = ticker.getTicks() > 4 ? (ticker.getTicks() > 14 ? .4f : .2f) : 0f;
            renderInstructions.forEach(i -> i.setColorFilter(new ColorFilter(1f, darkness, darkness, 1f, brightness)));
            yOffset += ticker.getTicks() % 2;
        } else {
            yOffset += 8;
        }
        // Sets the z-level on every tick in both phases, so each instruction is drawn at ground
        // level.
        renderInstructions.forEach(i -> i.setZLevel(CommonGraphicalZLevels.GROUND1_Z.z));
    }

    @Override
    public List<InternalRenderInstruction> getRenderInstructions() {
        return renderInstructions;
    }

    @Override
    public PixelPoint getRenderOffset() {
        return PixelPoint.of(0, yOffset);
    }
}
