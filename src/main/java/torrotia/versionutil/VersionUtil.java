/*
 * Reads the Java source file named by the second argument and extracts its version, seq and commit
 * constants with regular expressions. The print command outputs them as version-seq-commit. The
 * bump command increments seq, takes the short hash of git HEAD through execCmd, rewrites seq,
 * commit and versionString in the file, and prints the new string.
 */
package torrotia.versionutil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VersionUtil {

    public static void main(String[] args) throws Throwable {
        var argFile = args[1];
        var path = Path.of(argFile);
        var file = Files.readString(path);

        var versionMatcher = Pattern.compile("public static final String version = \"(.*?)\";").matcher(file);
        versionMatcher.find();
        var seqMatcher = Pattern.compile("public static final int seq = (\\d+);").matcher(file);
        seqMatcher.find();
        var commitMatcher = Pattern.compile("public static final String commit = \"(.*?)\";").matcher(file);
        commitMatcher.find();

        // Each find() result is unchecked, so a file lacking any of the three declarations makes
        // group throw IllegalStateException.
        var version = versionMatcher.group(1);
        var seq = Integer.parseInt(seqMatcher.group(1));
        var commit = commitMatcher.group(1);

        if (args[0].equals("bump")) {
            var newSeq = seq + 1;
            var newCommit = Objects.requireNonNull(execCmd("git rev-parse --short HEAD"), "git rev-parse printed no commit").trim();

            // With seq 41, every "seq = 41" becomes "seq = 42", and versionString becomes the
            // version, 42 and the new hash joined by dashes.
            var newFile = file.replace("seq = " + seq, "seq = " + newSeq).replace("commit = \"" + commit,
                "commit = \"" + newCommit).replaceFirst("versionString = \".*?\"",
                "versionString = \"" + version + "-" + newSeq + "-" + newCommit + "\"");
            Files.writeString(path, newFile);
            System.out.println(version + "-" + newSeq + "-" + newCommit);
        } else if (args[0].equals("print")) {
            System.out.println(version + "-" + seq + "-" + commit);

        }
    }

    public static String execCmd(String cmd) {
        Scanner s = null;
        try {
            // "\\A" as delimiter reads the whole output as one token
            s = new Scanner(Runtime.getRuntime().exec(cmd).getInputStream()).useDelimiter("\\A");
            // Null when the command prints nothing or, below, when it cannot be started.
            return s.hasNext() ? s.next() : null;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (s != null) {
                s.close();
            }
        }
        return null;
    }
}
