/*
 * Keeps per-id snapshots of agents, simple interactors and pickups so that sector grids loaded
 * again can get back their earlier state. add and addDestroyed record a position-and-life snapshot
 * or a dead marker keyed by id. applyPersistInfo reads these when a sector grid is loaded: it
 * moves objects to their saved positions, restores life, or clears objects marked dead. The first
 * applyPersistInfo for a given sector name only marks that name as visited, so stored state is
 * applied from the second load on. otherIds is a separate set of ids that the map never reads, and
 * toJson and fromJson round-trip all three collections.
 */
package torrotia.darkmagic.core.persist;

import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.board.Grid;
import torrotia.darkmagic.core.geometry.Bounds;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.util.DebugLog;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class PersistService {

  private static final DebugLog log = DebugLog.create(PersistService.class);

  /**
   * Id to latest snapshot; a live entry is removed once applied, while dead entries stay so every
   * later load keeps clearing that object.
   */
  private Map<String, Info> persistMap = new HashMap<>();

  /**
   * Sector or map names that applyPersistInfo has already seen at least once.
   */
  private Set<String> visitedSectorsOrMaps = new HashSet<>();

  private Set<String> otherIds = new HashSet<>();

  /**
   * Only each basket's agent and simple interactor are asked to persist here; pickups are not.
   */
  public void savePersistInfo(Grid grid) {
    grid.getBaskets().forEach(b -> {
      b.getAgent().ifPresent(Persistable::persist);
      b.getSimpleInteractor().ifPresent(Persistable::persist);
    });
  }

  /**
   * Objects that opt out of position persistence are skipped; otherwise the new snapshot
   * overwrites any earlier entry, a dead marker included.
   */
  void add(final Persistable persistable) {
    if (!persistable.shouldPersistPositionInfo()) {
      return;
    }
    persistMap.put(persistable.getId(), Info.info(persistable));
    log.debug("%s saving at pos %s", persistable.getId(),
        persistable.getPosition().toString());
  }

  /**
   * Destroying the same id twice throws, but the dead marker has already been stored when the
   * exception is raised.
   */
  void addDestroyed(final Persistable persistable) {
    log.debug("%s destroyed", persistable.getId());
    final Info old = persistMap.put(persistable.getId(), Info.dead());
    if (old != null && old.dead) {
      throw new IllegalStateException(
          "'" + persistable.getId() + "' was already destroyed");
    }
  }

  /**
   * Ids never recorded, or recorded as alive, report false.
   */
  public boolean isDestroyed(final String id) {
    return Optional.ofNullable(persistMap.get(id)).map(v -> v.dead)
        .orElse(false);
  }

  public void applyPersistInfo(Grid grid, final String id, boolean isFullLoad) {
    // first visit: nothing has been persisted for this sector or map yet
    if (visitedSectorsOrMaps.add(id)) {
      return;
    }
    // One visited set spans all baskets, so an object reachable from several baskets is handled
    // only once per load.
    Set<String> visited = new HashSet<>();
    grid.getBaskets().forEach(b -> mutateFromPersistInfo(b, grid, visited, isFullLoad));
  }

  /**
   * Applies saved state to the basket's simple interactor, agent and pickup in that order; agents
   * and interactors are placed through a Board built over the grid for each basket, while pickups
   * are set straight on the basket.
   */
  private void mutateFromPersistInfo(
      final Basket basket, final Grid grid, final Set<String> visited, boolean isFullLoad) {
    Board board = new Board(grid);

    this.setPersistable(
        basket::getSimpleInteractor,
        board::setSimpleInteractor,
        p -> board.clear(p, Basket::clearSimpleInteractor), visited, grid.getBounds(),
        isFullLoad);

    this.setPersistable(
        basket::getAgent,
        board::setAgent,
        p -> board.clear(p, Basket::clearAgent), visited, grid.getBounds(), isFullLoad);

    this.setPersistable(
        basket::getPickup,
        basket::setPickup,
        p -> board.clear(p, Basket::clearPickup), visited, grid.getBounds(), isFullLoad);
  }

  /**
   * Cases: on a full load an object with no entry is left as it is; an object that does not
   * persist its position is cleared only when marked dead; any other object is cleared from its
   * map position and put back with its saved life only if a live entry exists, so on a partial
   * load an unrecorded or dead object stays cleared.
   */
  private <T extends Persistable> void setPersistable(
      final Supplier<Optional<T>> getter,
      final BiConsumer<T, Point2> setter,
      final Consumer<Point2> clearer, final Set<String> visited, final Bounds bounds,
      boolean isFullLoad) {
    getter.get()
        .ifPresent(
            interactor -> {
              if (!visited.add(interactor.getId())) {
                return;
              }
              Info info = get(interactor);
              if (info == null && isFullLoad) {
                return;
              }

              if (!interactor.shouldPersistPositionInfo()) {
                if (info != null && info.dead) {
                  Point2 initialMapPosition = interactor.getPosition();
                  clearer.accept(initialMapPosition);
                }
                return;
              }

              Point2 initialMapPosition = interactor.getPosition();
              clearer.accept(initialMapPosition);

              if (info != null && !info.dead) {
                log.debug("%s loading", interactor.getId());
                // With the entry gone, a later load finds no snapshot until the object is saved
                // again.
                persistMap.remove(interactor.getId());
                final Point2 position =
                    bounds.contains(info.position) ? info.position : initialMapPosition;
                setter.accept(interactor, position);
                interactor.getLife().setLevel(info.life);
              }
            });
  }

  private Info get(final Persistable persistable) {
    return persistMap.get(persistable.getId());
  }

  public Info get(final String id) {
    return persistMap.get(id);
  }

  public void clear() {
    persistMap.clear();
    visitedSectorsOrMaps.clear();
    otherIds.clear();
  }

  public void addOther(final String id) {
    otherIds.add(id);
    DebugLog.create(getClass()).debug("added '%s' to otherIds", id);
  }

  public boolean hasOther(final String id) {
    return otherIds.contains(id);
  }

  public boolean removeOther(final String id) {
    DebugLog.create(getClass()).debug("removing '%s' from otherIds", id);
    return otherIds.remove(id);
  }

  /**
   * The live collections are attached as POJOs, so their contents are read by the shared mapper
   * when the node is written.
   */
  public ObjectNode toJson() {
    final ObjectMapper mapper = GameContext.objectMapper;
    ObjectNode root = mapper.createObjectNode();
    root.putPOJO("persistMap", this.persistMap);
    root.putPOJO("visitedSectorsOrMaps", this.visitedSectorsOrMaps);
    root.putPOJO("otherIds", this.otherIds);
    return root;
  }

  /**
   * Replaces all three collections in turn; an IOException is rethrown unchecked, and a failure
   * partway leaves the fields read before it already replaced.
   */
  public void fromJson(final ObjectNode json) {
    final ObjectMapper mapper = GameContext.objectMapper;

    try {
      this.persistMap =
          mapper
              .readerFor(new TypeReference<HashMap<String, Info>>() {})
              .readValue(json.get("persistMap"));

      this.visitedSectorsOrMaps =
          mapper
              .readerFor(new TypeReference<HashSet<String>>() {})
              .readValue(json.get("visitedSectorsOrMaps"));

      this.otherIds =
          mapper
              .readerFor(new TypeReference<HashSet<String>>() {})
              .readValue(json.get("otherIds"));

    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }
}
