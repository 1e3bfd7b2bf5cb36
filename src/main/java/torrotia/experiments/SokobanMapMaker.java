/*
 * Converts an ASCII Sokoban layout into a grid of three-character cell codes and saves it beside a
 * JSON copy of the sokoban1 template. createMap copies the rows into a char grid and notes the
 * player cell. crawl then flood-fills from that cell, so enclosed floor becomes '_' while floor
 * outside the walls stays ' '. Each cell is then translated through mapping, joined by single
 * spaces, saved and printed.
 */
package torrotia.experiments;

import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.maploader.MapLoader;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SokobanMapMaker {

    public static void main(String[] args) throws IOException {
        String map = "  #####  \n"
            + "###   ## \n"
            + "#  $#  # \n"
            + "#  .@.$##\n"
            + "##.# #  #\n"
            + " # $    #\n"
            + " ##  ####\n"
            + "  ####   ";

        createMap(map, "microcosmos40");

    }

    public static void createMap(String map, String name) throws IOException {
        var split = map.split("\n");
        var result = new StringBuilder();

        // Rows are sized by the first line, so no later line may be longer than it; a shorter line
        // leaves trailing cells that the output loop never reads.
        var raw = new char[split.length][split[0].length()];

        int playerX = -1;
        int playerY = -1;

        for (int j = 0; j < split.length; j++) {
            for (int i = 0; i < split[j].length(); i++) {
                var c = split[j].charAt(i);
                raw[j][i] = c;
                // If several '@' or '+' appear, the last one in reading order wins; with none, the
                // -1 start makes crawl return at once and no floor is marked.
                if (c == '@' || c == '+') {
                    playerY = j;
                    playerX = i;
                }
            }
        }

        // Mark the floor reachable from the player so it can be told apart from the outside
        crawl(raw, new HashSet<>(), playerX, playerY);

        for (int j = 0; j < split.length; j++) {
            for (int i = 0; i < split[j].length(); i++) {
                var c = raw[j][i];
                result.append(mapping.get(c));
                result.append(" ");
            }
            result.deleteCharAt(result.length() -1);
            result.append("\n");
        }

        save(name, getJson(), result.toString());

        System.out.println(result.toString());

    }

    /**
     * Recursive four-way flood fill. A cell joins visited before the wall test, so walls are also
     * visited only once, and boxes, goals and the player pass the spread on unchanged.
     */
    private static void crawl(char[][] raw, Set<Point2> visited, int x, int y) {
        if (visited.contains(Point2.of(x, y))) {
            return;
        }

        if (y < 0 || y >= raw.length) {
            return;
        }
        if (x < 0 || x >= raw[y].length) {
            return;
        }

        visited.add(Point2.of(x, y));

        var c = raw[y][x];
        if (c == '#') {
            return;
        }
        if (c == ' ') {
            raw[y][x] = '_';
        }

        crawl(raw, visited, x + 1, y);
        crawl(raw, visited, x - 1, y);
        crawl(raw, visited, x, y + 1);
        crawl(raw, visited, x, y - 1);
    }

    private static void save(String name, ObjectNode json, String map) throws IOException {
        new ObjectMapper().enable(SerializationFeature.INDENT_OUTPUT).writeValue(new File(MapLoader.resolveMapPath("${maps}/sokoban/" + name + ".json")), json);
        Files.writeString(Paths.get(MapLoader.resolveMapPath("${maps}/sokoban/" + name + ".txt")), map);
    }

    private static ObjectNode getJson() throws IOException {
        // The template's root must be a JSON object for this cast; save writes the tree unchanged
        // under the new name.
        return (ObjectNode) new ObjectMapper().readTree(new File(MapLoader.resolveMapPath("${maps}/sokoban/sokoban1.json")));
    }

    /**
     * Three characters per cell. In microcosmos40 the leading spaces of the top row are outside
     * the walls, stay ' ' and become "___", while spaces inside become '_' and then "'__".
     */
    private static Map<Character, String> mapping = Map.ofEntries(
        Map.entry('#', "W__"),
        Map.entry('$', "'B_"),
        Map.entry('.', "'X_"),
        Map.entry('*', "'Ø_"),
        Map.entry('@', "'_@"),
        Map.entry('+', "'X@"),
        Map.entry(' ', "___"),
        Map.entry('_', "'__")
    );
}
