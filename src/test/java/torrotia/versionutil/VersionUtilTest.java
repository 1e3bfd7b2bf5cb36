/*
 * Runs the version tool's main on a copy of BuildInfo.java and reads its printed output. It checks
 * that print reports the stored version and that bump raises the sequence by one and writes the
 * current short git commit into the file.
 */
package torrotia.versionutil;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class VersionUtilTest {

    /**
     * Swaps System.out for a buffer and restores it in finally, so output is restored even when
     * main throws.
     */
    private static String run(String command, Path file) throws Throwable {
        PrintStream original = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out));
        try {
            VersionUtil.main(new String[]{command, file.toString()});
        } finally {
            System.setOut(original);
        }
        return out.toString().trim();
    }

    @Test
    void printsAndBumpsTheVersionString(@TempDir Path dir) throws Throwable {
        Path file = Files.copy(Path.of("src/main/java/torrotia/darkmagic/BuildInfo.java"), dir.resolve("BuildInfo.java"));
        assertEquals("dev-16-d3fcb081", run("print", file));

        // Needs git and a checkout, because the expected string uses the commit the tool reads.
        String commit = VersionUtil.execCmd("git rev-parse --short HEAD").trim();
        assertEquals("dev-17-" + commit, run("bump", file));
        String bumped = Files.readString(file);
        assertTrue(bumped.contains("seq = 17;"));
        assertTrue(bumped.contains("versionString = \"dev-17-" + commit + "\";"));
        assertEquals("dev-17-" + commit, run("print", file));
    }
}
