/*
 * Looks up an Asset by its path string.
 */
package torrotia.darkmagic.core;

public interface AssetService {
    Asset getAsset(String path);
}
