/*
 * Wraps a file-system path as an Asset that can be read as a stream, bytes, a string or a reader,
 * or listed as a directory. The directory check is deferred through Lazy and shared by the guards
 * on the read methods and the listing. Read methods reject directories, and getAssets rejects
 * anything that is not a directory. I/O is run through Try and unwrapped with get.
 */
package torrotia.darkmagic.desktop;

import torrotia.aviutil.Lazy;
import torrotia.aviutil.Require;
import torrotia.aviutil.Try;
import torrotia.darkmagic.core.Asset;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

public class PathAsset implements Asset {

    private final Path path;
    private final Lazy<Boolean> isDirectory;

    public PathAsset(Path path) {
        this.path = path;
        // The file-system query runs inside Lazy, so building a PathAsset, as getAssets does for
        // every directory entry, touches the disk only once the directory flag is needed.
        this.isDirectory = Lazy.of(() -> Files.isDirectory(path));
    }

    @Override
    public String getName() {
        return path.getFileName().toString();
    }

    @Override
    public String getPath() {
        return path.toString();
    }

    @Override
    public InputStream getStream() {
        requireNotDirectory();
        return Try.of(() -> new BufferedInputStream(Files.newInputStream(path))).get();
    }

    public byte[] getBytes() {
        requireNotDirectory();
        return Try.of(() -> Files.readAllBytes(path)).get();
    }

    @Override
    public String getString() {
        requireNotDirectory();
        return Try.of(() -> Files.readString(path)).get();
    }

    @Override
    public BufferedReader getReader() {
        return Try.of(() -> Files.newBufferedReader(path)).get();
    }

    @Override
    public boolean isDirectory() {
        return isDirectory.get();
    }

    /**
     * Guards getStream, getBytes and getString so that reading a directory fails with the path in
     * the message instead of an I/O error from the file system.
     */
    private void requireNotDirectory() {
        Require.isTrue(
                !isDirectory(),
                "Unexpected directory: '" + path + "'");
    }

    @Override
    public Stream<Asset> getAssets() {
        Require.isTrue(
                isDirectory(),
                "Not directory: '" + path + "'");
        // Files.list keeps a directory handle open until the returned stream is closed, so the
        // caller owns closing it. Each entry is wrapped directly without the existence check
        // FileAssetService performs.
        return Try.of(() -> Files.list(path)).get().map(PathAsset::new);
    }
}
