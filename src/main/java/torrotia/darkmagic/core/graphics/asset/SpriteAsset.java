/*
 * Describes one sprite sheet: a name, an image path, a grid of rows by columns, and a mapping from
 * one ARGB int to another. Instances come from the constructors, from Jackson reading the named
 * JSON properties, or as a renamed, recolored copy made by getMapped.
 */
package torrotia.darkmagic.core.graphics.asset;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.Map;

public class SpriteAsset {
  public final String name;
  public final String path;
  public final int rows;
  public final int columns;
  public final Map<Integer, Integer> customColorMapping;
  
  /**
   * Package-private shortcut for sheets with no recoloring; the mapping becomes an empty
   * unmodifiable map.
   */
  SpriteAsset(final String name, final String path, int rows, int columns) {
    this(name, path, rows, columns, Collections.emptyMap());
  }
  
  @JsonCreator
  public SpriteAsset(@JsonProperty("name") final String name, 
                     @JsonProperty("path") final String path, 
                     @JsonProperty("rows") final int rows, 
                     @JsonProperty("columns") final int columns, 
                     @JsonProperty("customColorMapping") final Map<Integer, Integer> customColorMapping) {
    this.name = name;
    this.path = path;
    this.rows = rows;
    this.columns = columns;
    this.customColorMapping = customColorMapping;
  }
  
  /**
   * Keeps this asset's path and grid but takes a new name and mapping, so one image file can back
   * several differently colored assets.
   */
  public SpriteAsset getMapped(final String name, final Map<Integer, Integer> colorMapping) {
    return new SpriteAsset(name, path, rows, columns, colorMapping);
  }
  
}
