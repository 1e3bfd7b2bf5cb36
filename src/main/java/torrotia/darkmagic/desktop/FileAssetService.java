/*
 * Resolves string paths to file-system assets and throws IllegalStateException at lookup time when
 * the path does not exist.
 */
package torrotia.darkmagic.desktop;

import torrotia.darkmagic.core.AssetService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class FileAssetService implements AssetService {

    public static PathAsset assetPath(Path path) {
        if(!Files.exists(path)) {
            throw new IllegalStateException("File '" + path + "' not found");
        }
        return new PathAsset(path);
    }

    @Override
    public PathAsset getAsset(String path) {
        return assetPath(Paths.get(path));
    }
}
