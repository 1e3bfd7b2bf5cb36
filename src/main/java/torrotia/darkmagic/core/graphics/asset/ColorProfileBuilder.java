/*
 * Collects pairs of six-digit hex colors into a map from an opaque ARGB source color to an opaque
 * ARGB target color; define calls chain, and get returns an unmodifiable copy that later define
 * calls do not change.
 */
package torrotia.darkmagic.core.graphics.asset;

import torrotia.aviutil.Require;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public class ColorProfileBuilder implements Supplier<Map<Integer, Integer>> { 
  
  private final Map<Integer, Integer> map = new HashMap<>();
  
  @Override
  public Map<Integer, Integer> get() {
    return Map.copyOf(map);
  }
  
  public ColorProfileBuilder define(String fromHex, String toHex) {
    // Defining the same source color again replaces its earlier target.
    map.put(hexColorToInt(fromHex), hexColorToInt(toHex));
    return this;
  }
  
  // Parses an RRGGBB hex string into an opaque ARGB int
  private int hexColorToInt(String hex) {
    Require.isTrue(hex.length() == 6);
    return 0xFF000000 + Integer.parseInt(hex, 16);
  }

}
