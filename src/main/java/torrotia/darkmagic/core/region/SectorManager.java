/*
 * Keeps the player's current sector and its neighbours loaded as grids on the main board, and
 * changes the loaded set as the player crosses sector bounds. setSector clears the tracked grids,
 * loads the named sector, puts the player at its spawn point and facing, then fully loads every
 * neighbour. checkNewSectors, when the player is outside the current bounds, loads the new
 * sector's neighbours on a background task under GameContext.lock and unloads grids no longer
 * adjacent, saving their persisted state first. currentlyLoading stops a second load from starting
 * while one is running.
 */
package torrotia.darkmagic.core.region;

import torrotia.aviutil.Tuple;
import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.board.Grid;
import torrotia.darkmagic.core.event.map.SinglePlayerSpawnEvent;
import torrotia.darkmagic.core.geometry.Bounds;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.matter.agent.control.ControllableAgent;
import torrotia.darkmagic.core.util.DebugLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

public class SectorManager {

  private static final DebugLog log = DebugLog.create(SectorManager.class);

  private final SectorLoader sectorLoader;

  /**
   * Loaded grids keyed by sector bounds; addData also uses it to skip sectors already loaded.
   */
  private final Map<Bounds, Grid> sectorRefs = new HashMap<>();

  private Bounds currentSectorBounds;

  private final Board mainBoard;

  private boolean currentlyLoading = false;

  public SectorManager(final SectorLoader sectorLoader, final Board mainBoard) {
    this.sectorLoader = sectorLoader;
    this.mainBoard = mainBoard;
  }

  public void setStartingSector(final ControllableAgent player) {
    setSector(player, sectorLoader.getStartingSector());
  }

  public void setSector(final ControllableAgent player, final String name) {
    sectorRefs.clear();
    SectorLoader.UnloadedSector sector = sectorLoader.getSector(name);
    this.currentSectorBounds = sector.bounds;
    // sectorRefs was just cleared, so addData loads this sector and returns its grid rather than
    // null.
    Grid data = addData(this.currentSectorBounds, sector, true);
    Tuple<Point2, CardinalDirection> mapSpawnInfo =
        SinglePlayerSpawnEvent.find(Objects.requireNonNull(data));
    player.setCurrentDirection(mapSpawnInfo.b);
    player.setStandingAnimation();

    mainBoard.setAgent(player, mapSpawnInfo.a);

    this.sectorLoader
        .getNeighbors(currentSectorBounds)
        .forEach(s -> addData(s.bounds, s, true));
  }

  public void checkNewSectors(final ControllableAgent player) {
    // While the player is still inside the current bounds nothing changes.
    if (currentSectorBounds.contains(player.getLastKnownPosition())) {
      return;
    }
    if (currentlyLoading) {
      return;
    }
    SectorLoader.UnloadedSector newSector =
        sectorLoader.get(player.getLastKnownPosition()).orElse(null);
    if (newSector == null) {
      return;
    }

    // The flag is set before the task is submitted and cleared in finally, so a failed load still
    // lets the next call start another; errors are only printed.
    currentlyLoading = true;
    CompletableFuture.supplyAsync(
            () -> {
              synchronized (GameContext.lock) {
                try {
                  setNewSectors(newSector);
                } finally {
                  currentlyLoading = false;
                }
              }
              return null;
            })
        .whenComplete(
            (r, e) -> {
              if (e != null) {
                e.printStackTrace();
              }
            });
  }

  /**
   * Only the neighbours are loaded here, with partial loading; the new sector itself is not
   * loaded, and it is kept if it is already in sectorRefs.
   */
  private void setNewSectors(final SectorLoader.UnloadedSector newSector) {
    DebugLog.create(SectorManager.class).debug("Loading new sector '%s'", newSector.name);

    sectorLoader
        .getNeighbors(newSector.bounds)
        .forEach(n -> addData(n.bounds, n, false));

    Set<Bounds> ns =
        sectorLoader
            .getNeighbors(newSector.bounds)
            .map(s -> s.bounds)
            .collect(Collectors.toSet());

    // Collected into a list first because removeData removes from sectorRefs, which must not
    // change while its entries are being streamed.
    sectorRefs
        .entrySet()
        .stream()
        .filter(ref -> !ns.contains(ref.getKey()) && !ref.getKey().equals(newSector.bounds))
        .collect(Collectors.toList())
        .forEach(sector -> removeData(sector.getKey(), sector.getValue()));

    this.currentSectorBounds = newSector.bounds;
  }

  /**
   * State is saved before the grid leaves the board, so its objects can be restored when the
   * sector is loaded again.
   */
  private void removeData(final Bounds bounds, final Grid grid) {
    GameContext.persistService.savePersistInfo(grid);
    mainBoard.removeSubGrid(grid);
    sectorRefs.remove(bounds);
  }

  /**
   * Returns null when the sector is already loaded; persisted state is applied to the new grid
   * before it joins the board.
   */
  private Grid addData(
      final Bounds bounds,
      final SectorLoader.UnloadedSector sector,
      boolean isFullLoad) {
    if (sectorRefs.containsKey(sector.bounds)) {
      return null;
    }
    log.debug("loading sector '%s'", sector.name);
    Grid data = sectorLoader.getGrid(sector);
    GameContext.persistService.applyPersistInfo(data, sector.name, isFullLoad);
    sectorRefs.put(bounds, data);
    mainBoard.getBoardData().addAll(data);
    mainBoard.afterBoardInit(data);
    return data;
  }

  public SectorLoader getLoader() {
    return sectorLoader;
  }

  public Bounds getCurrentSectorBounds() {
    return currentSectorBounds;
  }
}
