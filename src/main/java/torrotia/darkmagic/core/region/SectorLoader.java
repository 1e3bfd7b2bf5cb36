/*
 * Scans a region directory for sector subdirectories, turns each folder name into bounds, checks
 * that the sector's map fits those bounds, and indexes the sectors in a SectorMap for lookup by
 * point, by name or by adjacency. populate must run before the getters; it also reads the region's
 * info.json for the starting sector name and optional music. Grids are built only on demand by
 * getGrid, from the sector's stored location and the lower corner of its bounds. Folder names
 * carry bounds in one of two formats, told apart by how many dash-separated parts the last
 * underscore-separated piece holds.
 */
package torrotia.darkmagic.core.region;

import torrotia.aviutil.Require;
import torrotia.aviutil.Tuple;
import torrotia.darkmagic.core.Asset;
import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.board.Grid;
import torrotia.darkmagic.core.geometry.Bounds;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.maploader.MapLoader;
import torrotia.darkmagic.core.sound.SoundAsset;
import torrotia.darkmagic.core.sound.StaticSoundAsset;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Stream;

public class SectorLoader {

  /**
   * Set only when info.json has a music key; otherwise null, which getMusic reports as empty.
   */
  private SoundAsset music;

  /**
   * Metadata for a sector not yet built into a grid: its name taken from the directory's JSON
   * file, a location made of directory path plus name, and its bounds.
   */
  public static class UnloadedSector {
    public final String name;
    public final String location;
    public final Bounds bounds;

    public UnloadedSector(String name, String location, Bounds bounds) {
      this.name = name;
      this.location = location;
      this.bounds = bounds;
    }
  }

  private String regionName;

  private final SectorMap<UnloadedSector> sectors = new SectorMap<>();
  private String startingSectorName;

  public void populate(final String regionName, final String regionPath) {
    this.regionName = regionName;
    Asset asset = GameContext.assets.getAsset(MapLoader.resolveMapPath(regionPath));

    // Reads info.json first, so the starting sector and music are known even though sector
    // directories are scanned afterwards.
    loadSectorInfo(regionPath);

    // Names come from each directory's JSON file, so two directories with the same JSON file name
    // make populate fail.
    Set<String> sectorNames = new HashSet<>();
    Consumer<String> uniqueSectorNameChecker =
        sectorName -> Require.isTrue(sectorNames.add(sectorName));

    // Only subdirectories are sectors, and those whose name starts with an underscore are skipped.
    asset
        .getAssets()
        .filter(Asset::isDirectory)
        .filter(a -> !a.getName().startsWith("_"))
        .forEach(
            sectorAsset -> {
              Bounds bounds = sectorAssetNameToBounds(sectorAsset.getName());
              String sectorName = getSectorName(sectorAsset);
              uniqueSectorNameChecker.accept(sectorName);
              UnloadedSector unloadedSector =
                  new UnloadedSector(
                      sectorName,
                      sectorAsset.getPath().concat("/").concat(sectorName),
                      bounds);

              // Each axis of the bounds must have a size of at least 1.
              Require.isTrue(bounds.size().getX() >= 1);
              Require.isTrue(bounds.size().getY() >= 1);

              List<List<MapLoader.Symbols>> list = MapLoader.getMap(unloadedSector.location);
              // The map may be up to size plus one columns wide and rows high; e.g. an x size of 9
              // allows rows of up to 10 symbols, and smaller maps pass.
              Require.isTrue(
                  list.get(0).size() <= (bounds.size().getX() + 1),
                  () -> "map width was bigger than "
                      + (bounds.size().getX() + 1)
                      + " (was "
                      + list.get(0).size()
                      + ")");
              Require.isTrue(
                  list.size() <= (bounds.size().getY() + 1),
                  () -> "map height was bigger than "
                      + (bounds.size().getY() + 1)
                      + " (was "
                      + list.size()
                      + ")");
              // put fails if a corner of these bounds falls inside a sector already stored.
              sectors.put(bounds, unloadedSector);
            });
  }

  /**
   * startingSector is required, since a missing key makes get return null and asText fail; music
   * is optional and is looked up through StaticSoundAsset.valueOf, whose config becomes the region
   * music.
   */
  private void loadSectorInfo(final String regionPath) {
    try {
      final String path = MapLoader.resolveMapPath(regionPath).concat("/").concat("info.json");
      final Asset asset =  GameContext.assets.getAsset(path);
      final ObjectNode json = (ObjectNode)GameContext.objectMapper.readTree(asset.getReader());
      this.startingSectorName = json.get("startingSector").asText();
      Optional.ofNullable(json.get("music"))
          .map((JsonNode j) ->StaticSoundAsset.valueOf(j.asText()))
          .ifPresent(musicAsset -> this.music = musicAsset.config);

    } catch (IOException e) {
      throw new IllegalStateException(e);
    }

  }

  /**
   * Old format takes two inclusive points from the last underscore piece; e.g. "cave_0,0-9,9"
   * splits on the dash into "0,0" and "9,9", giving bounds (0,0) to (9,9), while "cave_0-10,0-10"
   * splits into three parts and goes to the new format.
   */
  private Bounds sectorAssetNameToBounds(final String name) {
    String[] split0 = name.split("_");
    String[] split1 = split0[split0.length - 1].split("-");

    if (split1.length == 3) {
      return newSectorAssetNameToBounds(split0);
    }

    Require.isTrue(split1.length == 2);

    Function<String, Point2> splitToPoint =
        (String str) -> {
          String[] split = str.split(",");
          Require.isTrue(split.length == 2);
          return new Point2(Integer.parseInt(split[0]), Integer.parseInt(split[1]));
        };

    Point2 p1 = splitToPoint.apply(split1[0]);
    Point2 p2 = splitToPoint.apply(split1[1]);

    return new Bounds(p1, p2);
  }

  // New format: name_xFrom-xTo,yFrom-yTo (upper values exclusive)
  private Bounds newSectorAssetNameToBounds(String[] split0) {
    String[] split1 = split0[split0.length - 1].split(",");

    Require.isTrue(split1.length == 2);

    Function<String, Tuple<Integer, Integer>> splitToInt =
        (String str) -> {
          String[] split = str.split("-");
          Require.isTrue(split.length == 2);
          return Tuple.of(Integer.parseInt(split[0]), Integer.parseInt(split[1]));
        };

    Tuple<Integer, Integer> t1 = splitToInt.apply(split1[0]);
    Tuple<Integer, Integer> t2 = splitToInt.apply(split1[1]);

    // Example: "0-10,0-20" gives t1 = (0,10) and t2 = (0,20), so bounds run from (0,0) to (9,19).
    return new Bounds(Point2.of(t1.a, t2.a), Point2.of(t1.b - 1, t2.b - 1));
  }

  public String getStartingSector() {
    return this.startingSectorName;
  }

  /**
   * Linear scan by name; an unknown name throws from orElseThrow.
   */
  public SectorLoader.UnloadedSector getSector(String name) {
    return sectors.getValues().stream().filter(s -> s.name.equals(name)).findAny().orElseThrow();
  }

  public Stream<UnloadedSector> getNeighbors(Bounds bounds) {
    return sectors.getNeighbors(bounds);
  }

  public Optional<UnloadedSector> get(Point2 point2) {
    return sectors.get(point2);
  }

  public Collection<UnloadedSector> getSectors() {
    return sectors.getValues();
  }

  /**
   * Each call reads the map again from its location, passing the sector's lower corner to
   * MapLoader.
   */
  public Grid getGrid(final UnloadedSector sector) {
    return new MapLoader(sector.location, sector.bounds.getLower()).get().getGrid();
  }

  /**
   * Takes any .json file in the directory and drops its five-character extension; a directory
   * without one throws IllegalStateException.
   */
  private String getSectorName(Asset assets) {
    return assets
        .getAssets()
        .filter(f -> f.getName().endsWith(".json"))
        .map(f -> f.getName().substring(0, f.getName().length() - 5))
        .findAny()
        .orElseThrow(IllegalStateException::new);
  }

  public String getRegionName() {
    return regionName;
  }

  public Optional<SoundAsset> getMusic() {
    return Optional.ofNullable(music);
  }

}
