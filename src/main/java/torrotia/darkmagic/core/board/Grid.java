/*
 * Sparse map from cell positions to baskets, held to a bounds region on insertion. Cells with no
 * basket render the grid's default instructions instead.
 */
package torrotia.darkmagic.core.board;

import torrotia.darkmagic.core.geometry.Bounds;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.renderinstruction.ImageWrapperInstruction;
import torrotia.darkmagic.core.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.darkmagic.core.graphics.renderinstruction.PositionedRenderInstruction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Stream;

public class Grid {
    private final Bounds bounds;
    private final Map<Point2, Basket> map = new HashMap<>();
    private final List<InternalRenderInstruction> defaultInstructions;

    public Grid(Bounds bounds, List<InternalRenderInstruction> defaultInstructions) {
        this.bounds = bounds;
        this.defaultInstructions = defaultInstructions;
    }

    public Stream<Basket> getBaskets() {
        // Streams a snapshot copy, so callers can change the map while consuming it without a
        // ConcurrentModificationException.
        return new ArrayList<>(map.values()).stream();
    }

    public Optional<Basket> get(Point2 position) {
        return Optional.ofNullable(map.get(position));
    }

    public void getInstructions(Point2 position, PixelPoint offset, Consumer<PositionedRenderInstruction> consumer) {
        var basket = map.get(position);
        if (basket == null) {
            defaultInstructions.forEach(i -> consumer.accept(new ImageWrapperInstruction(offset, i)));
        } else {
            basket.getInstructions(offset, consumer);
        }
    }

    public boolean set(Basket basket, Point2 position) {
        // Out-of-bounds positions are refused; an in-bounds position replaces any basket already
        // there.
        if (!bounds.contains(position)) return false;
        map.put(position, basket);
        return true;
    }

    /**
     * Copies baskets as shared references with no bounds check, overwriting entries at matching
     * positions.
     */
    public void addAll(Grid grid) {
        map.putAll(grid.map);
    }

    /**
     * Removes by position only, whatever basket now sits there.
     */
    void removeAll(Grid grid) {
        map.keySet().removeAll(grid.map.keySet());
    }

    public Bounds getBounds() {
        return bounds;
    }

    /**
     * Live key view; Board uses it to drop reservations.
     */
    Set<Point2> keySet() {
        return map.keySet();
    }
}
