/*
 * Handle on a resource at a path, readable as a stream, string or reader, or a directory listing
 * child assets.
 */
package torrotia.darkmagic.core;

import java.io.BufferedReader;
import java.io.InputStream;
import java.util.stream.Stream;

public interface Asset {
    String getName();

    String getPath();

    InputStream getStream();

    String getString();

    BufferedReader getReader();

    boolean isDirectory();

    Stream<Asset> getAssets();
}
