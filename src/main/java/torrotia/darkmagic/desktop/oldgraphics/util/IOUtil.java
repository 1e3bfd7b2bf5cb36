/*
 * Reads a whole file-system path into a new direct LWJGL buffer.
 */
package torrotia.darkmagic.desktop.oldgraphics.util;

import org.lwjgl.BufferUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;

public final class IOUtil {

	public static ByteBuffer ioResourceToByteBuffer(String path) throws IOException {
		byte[] bytes = Files.readAllBytes(Path.of(path));
		ByteBuffer buffer = BufferUtils.createByteBuffer(bytes.length);
		// Flipping sets limit to the byte count and position to zero, so readers start at the
		// first byte.
		buffer.put(bytes).flip();
		return buffer;
	}

	private IOUtil() {
	}
}
