/*
 * Collects what lies in a rectangular window of board cells centred on an agent's last known
 * position: either render instructions placed relative to the window's top-left corner and sorted
 * by z-level, or the matter stored in those cells. Both scans visit (2*width+1)*(2*height+1) cells
 * row by row from the top, left to right. BorderBox builds four dialogs with no render
 * instructions of their own that frame such a window.
 */
package torrotia.darkmagic.core;

import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.dialog.Dialog;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.renderinstruction.ImageWrapperInstruction;
import torrotia.darkmagic.core.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.darkmagic.core.graphics.renderinstruction.PositionedRenderInstruction;
import torrotia.darkmagic.core.matter.Matter;
import torrotia.darkmagic.core.matter.agent.control.ControllableAgent;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Stream;

public class CropUtil {

    public static Stream<PositionedRenderInstruction> croppedInstructionStream(ControllableAgent agent,
                                                                               Board board,
                                                                               PixelPoint centerOffset,
                                                                               int radiusX,
                                                                               int radiusY) {

        // Stepping back from the agent by the radii gives the window's top-left cell; its pixel
        // point plus centerOffset becomes the origin every cell position is measured from.
        Point2 player = agent.getLastKnownPosition();
        Point2 center = player.subtract(new Point2(radiusX, radiusY));
        PixelPoint centerPixelPoint = InternalRenderInstruction.getPixelPosition(center).add(centerOffset);

        // needs to be sorted so elements appear in the right order
        // note that position is ignored if sorted by zLevel
        return croppedStream2(agent, board, centerPixelPoint, radiusX, radiusY).sorted(Comparator.comparingInt(i -> ((ImageWrapperInstruction) i).zLevel()));
    }

    /**
     * The pixel point parameter receives the window origin, and width and height are radii: a
     * radius of 1 each way covers a 3 by 3 block of 9 cells around the agent.
     */
    private static Stream<PositionedRenderInstruction> croppedStream2(ControllableAgent agent,
                                                                     Board board,
                                                                     PixelPoint centerOffset,
                                                                     int width,
                                                                     int height) {

        Stream.Builder<PositionedRenderInstruction> builder = Stream.builder();

        Point2 center = agent.getLastKnownPosition();

        for (int j = -height; j <= height; j++) {
            for (int i = -width; i <= width; i++) {
                Point2 next = new Point2(i + center.getX(), j + center.getY());
                // Subtracting the origin makes each position window-relative; the board data
                // appends any instructions for the cell straight into the shared builder.
                PixelPoint pixePos = InternalRenderInstruction.getPixelPosition(next).subtract(centerOffset);
                board.getBoardData().getInstructions(next, pixePos, builder);
            }
        }

        return builder.build();
    }

    /**
     * Returns matter only, with no positions and no ordering beyond the row-major scan.
     */
    public static Stream<Matter> croppedStream(ControllableAgent agent, Board board, int width, int height) {
        Stream.Builder<Matter> builder = Stream.builder();
        Point2 player = agent.getLastKnownPosition();
        addPoints(width, height, builder, player, board);
        return builder.build();
    }

    private static void addPoints(int width, int height, Consumer<Matter> consumer, Point2 center, Board board) {
        for (int j = -height; j <= height; j++) {
            for (int i = -width; i <= width; i++) {
                Point2 next = new Point2(i + center.getX(), j + center.getY());
                // Cells with no basket give an empty Optional and add nothing; each basket pushes
                // all its matter into the stream builder, which serves as the consumer.
                board.getBoardData().get(next).ifPresent(basket -> basket.collectAll(consumer));
            }
        }
    }

    public static final class BorderBox implements Dialog {
        private final PixelPoint position;
        private final PixelPoint dimension;

        /**
         * Four boxes 3 units thick around a 2*width by 2*height area: for width 3 and height 2 the
         * top is at (-2,-2) with size (11,3), the sides at x -2 and 6 with size (3,3), and the
         * bottom at (-2,4). The top box ends at y 1 where the sides start, and the sides end at
         * 2*height where the bottom starts.
         */
        public static List<Dialog> generateBorder(int width, int height) {
            List<Dialog> borders = new ArrayList<>();

            borders.add(new BorderBox(Point2.of(-2, -2), Point2.of((width * 2) + 5, 3)));
            borders.add(new BorderBox(Point2.of(-2, 1), Point2.of(3, (height * 2) - 1)));
            borders.add(new BorderBox(Point2.of(width * 2, 1), Point2.of(3, (height * 2) - 1)));
            borders.add(new BorderBox(Point2.of(-2, height * 2), Point2.of((width * 2) + 5, 3)));

            return borders;
        }

        private BorderBox(Point2 logicalPosition, Point2 dimension) {
            // Both the corner and the size go through the same logical-to-pixel conversion.
            this.position = InternalRenderInstruction.getPixelPosition(logicalPosition);
            this.dimension = InternalRenderInstruction.getPixelPosition(dimension);
        }

        @Override
        public PixelPoint getPosition() {
            return position;
        }

        @Override
        public PixelPoint getDimension() {
            return dimension;
        }

        @Override
        public Stream<PositionedRenderInstruction> getRenderInstructions() {
            // The box draws nothing itself; it contributes only a position and a dimension.
            return Stream.empty();
        }
    }


}
