/*
 * Prints each line of a fixed text file with its space-separated words reversed, so "a b c" prints
 * as "c b a".
 */
package torrotia.experiments;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Collectors;

public class InverseMap {
    public static void main(String[] args) throws IOException {
        var f = new File("/Users/someuser/Projects/darkmagic/maps/regions/region2/barnabas_cove_74,0-108,41/barnabas_cove.txt");
        Files.readAllLines(f.toPath()).forEach(s -> System.out.println(inverseLine(s)));

    }

    private static String inverseLine(String s) {
        // Splitting on single spaces keeps empty words between repeated spaces, so that spacing is
        // mirrored; the ArrayList lets Collections.reverse work in place.
        var words = Arrays.stream(s.split(" ")).collect(Collectors.toCollection(ArrayList::new));
        Collections.reverse(words);
        return String.join(" ", words);

    }
}
