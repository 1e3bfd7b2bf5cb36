/*
 * Models a text box as a list of pages, each holding ready-made glyph render instructions, shown
 * one page at a time. A reeling dialog reveals the current page gradually: everyTick adds three
 * glyphs per tick, getRenderInstructions shows only that prefix, and endReel reveals the rest at
 * once. The controller calls isReeling, hasNext, next and end in that order of precedence. The
 * Builder turns each text string into one page laid out by TextRenderCalculator, with the box
 * sized in squares and placed by getStandardPosition.
 */
package torrotia.darkmagic.core.dialog;

import torrotia.aviutil.Require;
import torrotia.darkmagic.core.GlobalConstants;
import torrotia.darkmagic.core.dialog.fonts.FontInstructionSet;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.renderinstruction.DoubleImageWrapperInstruction;
import torrotia.darkmagic.core.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.darkmagic.core.graphics.renderinstruction.PositionedRenderInstruction;
import torrotia.darkmagic.core.input.Input;
import torrotia.darkmagic.core.matter.agent.control.ComplexInputToAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class StandardDialog implements InternalDialog {

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Number of glyphs of the current page already revealed, from 0 up to the page's instruction
     * count.
     */
    private int reelCount = 0;
    private final boolean isBlocking;
    private final boolean isReelingDialog;
    private final List<Page> pages;
    private Page currentPage;
    private int currentPageNumber;

    /**
     * Decides whether the dialog may close on the given input; returning false keeps it open. By
     * default any non-movement input closes it.
     */
    private Function<Input.InputCode, Boolean> endAction =
            code -> !ComplexInputToAction.isMovement(code);

    public StandardDialog(
            boolean isBlocking,
            boolean isReelingDialog,
            List<Page> pages) {
        this.isBlocking = isBlocking;
        this.isReelingDialog = isReelingDialog;
        this.pages = pages;

        // At least one page is required, since currentPage must always point at a page.
        Require.isTrue(!pages.isEmpty());
        currentPage = pages.get(0);
        currentPageNumber = 0;
    }

    @Override
    public PixelPoint getPosition() {
        return currentPage.position;
    }

    @Override
    public PixelPoint getDimension() {
        return currentPage.dimension;
    }

    public List<Page> getPages() {
        return pages;
    }

    @Override
    public Stream<PositionedRenderInstruction> getRenderInstructions() {
        // Each instruction is wrapped together with the page position, so instructions stay
        // relative to the page.
        return (isReeling() ? currentPage.instructions.subList(0, reelCount) : currentPage.instructions)
                .stream()
                .map(i -> new DoubleImageWrapperInstruction(currentPage.position, i));
    }

    @Override
    public boolean hasNext(Input.InputCode code) {
        // The input code is ignored; any further page counts.
        return pages.size() > currentPageNumber + 1;
    }

    @Override
    public void next(Input.InputCode code) {
        // A new page starts its reel from zero glyphs.
        currentPage = pages.get(++currentPageNumber);
        reelCount = 0;
    }

    @Override
    public void endReel() {
        reelCount = currentPage.instructions.size();
    }

    @Override
    public boolean isReeling() {
        // Non-reeling dialogs always show the whole page, whatever reelCount holds.
        return (isReelingDialog && reelCount < currentPage.instructions.size());
    }

    public boolean isReelingDialog() {
        return isReelingDialog;
    }

    @Override
    public void everyTick() {
        // E.g. a page of 10 glyphs shows 3, 6, 9, then 10 after the clamp on the fourth tick.
        reelCount += 3;
        if (reelCount >= currentPage.instructions.size()) {
            reelCount = currentPage.instructions.size();
        }
    }

    public void setEndAction(Function<Input.InputCode, Boolean> endAction) {
        this.endAction = endAction;
    }

    @Override
    public boolean end(Input.InputCode code) {
        return endAction.apply(code);
    }

    @Override
    public boolean isBlocking() {
        return isBlocking;
    }

    public static final class Builder implements Supplier<StandardDialog> {

        private FontInstructionSet defaultFont;
        private boolean isBlocking;
        private boolean isReelingDialog = true;
        private List<String> text;
        private Point2 squareDimension = Point2.of(9, 2);

        public Builder withDefaultFont(FontInstructionSet set) {
            this.defaultFont = set;
            return this;
        }

        public Builder withBlocking(boolean blocking) {
            this.isBlocking = blocking;
            return this;
        }

        public Builder withIsReeling(boolean isReelingDialog) {
            this.isReelingDialog = isReelingDialog;
            return this;
        }

        public Builder withText(List<String> text) {
            this.text = text;
            return this;
        }

        public Builder withText(String text) {
            this.text = Collections.singletonList(text);
            return this;
        }

        public Builder withSquareDimension(Point2 squareDimension) {
            this.squareDimension = squareDimension;
            return this;
        }

        public Builder withSize(Size size) {
            this.squareDimension = size.squareDimensions;
            return this;
        }

        @Override
        public StandardDialog get() {
           // Font and text have no defaults and must be set. An empty text list fails the
           // non-empty check in the constructor.
           Objects.requireNonNull( defaultFont);
           Objects.requireNonNull(text);
           PixelPoint dimension = pointAsPixelDimension(squareDimension);
            PixelPoint position = getStandardPosition(squareDimension);
            // Every page shares one position and size; text starts 4 pixels in from the box corner
            // and wraps at the box's pixel width.
            List<Page> pages = text.stream().map(t -> new Page(
                    position,
                    dimension,
                    TextRenderCalculator.fromString(this.defaultFont, t,
                            PixelPoint.of(4,4),dimension.getX()))
            ).collect(Collectors.toCollection(ArrayList::new));
            return new StandardDialog(isBlocking, isReelingDialog, pages);
        }
    }

    public static final class Page {

        private final PixelPoint position;
        private final PixelPoint dimension;
        private final List<PositionedRenderInstruction> instructions;

        public Page(PixelPoint position, PixelPoint dimension, List<PositionedRenderInstruction> instructions) {
            this.position = position;
            this.dimension = dimension;
            this.instructions = instructions;
        }

        public PixelPoint getDimension() {
            return dimension;
        }

        public List<PositionedRenderInstruction> getInstructions() {
            return instructions;
        }

        public PixelPoint getPosition() {
            return position;
        }

    }

    /**
     * Every size is 9 squares wide; only the height in squares differs.
     */
    public enum Size {
        TINY(Point2.of(9, 1)),
        SMALL(Point2.of(9, 2)),
        MID(Point2.of(9, 3)),
        LARGE(Point2.of(9, 5)),
        XLARGE(Point2.of(9, 7));

        public final Point2 squareDimensions;

        Size(Point2 squareDimensions) {
            this.squareDimensions = squareDimensions;
        }
    }

    /**
     * Converts a size in squares to pixels by multiplying each axis by the square pixel size.
     */
    public static PixelPoint pointAsPixelDimension(Point2 squareDimension) {
        int pixDimX = squareDimension.getX() * GlobalConstants.SQUARE_PIXEL_SIZE;
        int pixDimY = squareDimension.getY() * GlobalConstants.SQUARE_PIXEL_SIZE;
        return PixelPoint.of(pixDimX, pixDimY);
    }

    /**
     * Centres the box horizontally within the frame width (in squares) and sets its top row so the
     * bottom edge lies on square row 10. E.g. SMALL (height 2) starts at row 8, XLARGE (height 7)
     * at row 3.
     */
    public static PixelPoint getStandardPosition(Point2 squareDimension) {
        int posX = (GlobalConstants.FRAME_DIAMETER_X - squareDimension.getX()) / 2;
        int posY = (10 - squareDimension.getY());

        return InternalRenderInstruction.getPixelPosition(Point2.of(posX, posY));
    }


}
