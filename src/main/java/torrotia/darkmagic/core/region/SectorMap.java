/*
 * Stores values by rectangular bounds, finds the one holding a point by scanning all entries, and
 * keeps a two-way neighbour graph. On each put it links every stored sector that touches the
 * one-cell ring around the new bounds, diagonal corners included, and adds the reverse link to
 * each of them.
 */
package torrotia.darkmagic.core.region;

import torrotia.aviutil.Require;
import torrotia.darkmagic.core.geometry.Bounds;
import torrotia.darkmagic.core.geometry.Point2;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

public class SectorMap<T> {

  private final Map<Bounds, T> sectorMap = new HashMap<>();

  private final Map<Bounds, Set<Bounds>> links = new HashMap<>();

  public Optional<T> get(final Point2 p) {
    return sectorMap
        .entrySet()
        .stream()
        .filter(sector -> sector.getKey().contains(p))
        .map(Map.Entry::getValue)
        .findAny();
  }

  public Optional<Bounds> getBounds(final Point2 p) {
    return sectorMap.keySet().stream().filter(t -> t.contains(p)).findAny();
  }

  /**
   * Only the two corners are checked, so the put is rejected when either corner lies inside a
   * sector already stored.
   */
  public void put(final Bounds bounds, final T t) {
    Require.isTrue(
        get(bounds.getLower()).isEmpty(),
        "Overlapping sectors for point " + bounds.getLower().toString());
    Require.isTrue(
        get(bounds.getUpper()).isEmpty(),
        "Overlapping sectors for point " + bounds.getUpper().toString());

    this.sectorMap.put(bounds, t);
    setNeighbours(bounds);
  }

  /**
   * Bounds that were never put give an empty stream.
   */
  public Stream<T> getNeighbors(final Bounds bounds) {
    return this.links.getOrDefault(bounds, Collections.emptySet()).stream().map(sectorMap::get);
  }

  private void setNeighbours(final Bounds bounds) {
    Set<Bounds> neighbors = new HashSet<>();

    // Example: bounds (0,0)-(9,9) probe x from -1 to 10 along the rows y = -1 and y = 10, then y
    // from -1 to 10 along the columns x = -1 and x = 10.
    for (int i = bounds.getLower().getX() - 1; i <= bounds.getUpper().getX() + 1; i++) {
      getBounds(Point2.of(i, bounds.getLower().getY() - 1)).ifPresent(neighbors::add);
      getBounds(Point2.of(i, bounds.getUpper().getY() + 1)).ifPresent(neighbors::add);
    }

    for (int i = bounds.getLower().getY() - 1; i <= bounds.getUpper().getY() + 1; i++) {
      getBounds(Point2.of(bounds.getLower().getX() - 1, i)).ifPresent(neighbors::add);
      getBounds(Point2.of(bounds.getUpper().getX() + 1, i)).ifPresent(neighbors::add);
    }

    links.put(bounds, neighbors);
    // Sectors added earlier gain the reverse link here, since their own ring was probed before
    // this one existed.
    neighbors.forEach(n -> links.computeIfAbsent(n, k -> new HashSet<>()).add(bounds));
  }

  public Collection<T> getValues() {
    return sectorMap.values();
  }
}
