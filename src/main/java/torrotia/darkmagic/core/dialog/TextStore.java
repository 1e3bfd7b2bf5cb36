/*
 * Loads per-language text files into a map from $-prefixed keys to lists of text entries, and
 * looks entries up by key. loadStore builds the file path, reads the file through the game's asset
 * registry and passes the reader to parseFile. parseFile walks the lines as a small state machine
 * that switches between a key mode and a text mode. merge combines two stores, with the second
 * store winning on key clashes. get falls back to the key itself when no entry exists.
 */
package torrotia.darkmagic.core.dialog;

import torrotia.aviutil.Require;
import torrotia.darkmagic.core.Asset;
import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.maploader.MapLoader;
import torrotia.darkmagic.core.userdata.Settings;
import torrotia.darkmagic.core.util.DebugLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class TextStore {
    private static final DebugLog log = DebugLog.create(TextStore.class);

    public static TextStore loadStore(String path, Settings.Language language) {
        // The file name is the resolved map path, an underscore, the language's string form and
        // ".md".
        String fullPath = MapLoader.resolveMapPath(path) + "_" + language + ".md";

        Asset asset = GameContext.assets.getAsset(fullPath);

        try (BufferedReader reader = asset.getReader()) {
            return new TextStore(parseFile(reader));
        } catch (IOException e) {
            // Read failures are rethrown unchecked, so loading stops instead of giving a partial
            // store.
            throw new RuntimeException(e);
        }
    }

    private static HashMap<String, List<String>> parseFile(BufferedReader reader)
            throws IOException {// poor-mans parser

        HashMap<String, List<String>> entries = new HashMap<>();
        boolean isKeyMode = true;
        String currKey = null;
        StringBuilder currText = new StringBuilder();
        // While true, the next text line is appended without a joining space.
        boolean forcedLineBreak = true; //including first line
        String line;

        while ((line = reader.readLine()) != null) {
            // Lines starting with # are skipped in both modes, so no text line can begin with #.
            if (line.startsWith("#")) {
                continue;
            }
            if (isKeyMode) {
                // In key mode only $ lines and ~~~ matter; a $ line sets the key for the following
                // text, and a key that is already present fails the Require check.
                if (line.startsWith("$")) {
                    currKey = line.strip();
                    Require.isTrue(!entries.containsKey(currKey),
                            "duplicate keys " + currKey);
                } else if (line.startsWith("~~~")) {
                    isKeyMode = false;
                    forcedLineBreak = true;
                    currText = new StringBuilder();
                }
            } else {
                if (line.startsWith("$")) {
                    DebugLog.create(TextStore.class).debug(" WARNING text = '%s'", line);
                }
                // A tilde line closes the current entry and appends it to the key's list, and an
                // empty entry fails the Require check. "~~~" returns to key mode, while a shorter
                // tilde line starts another entry under the same key.
                if (line.startsWith("~")) {
                    Objects.requireNonNull(currKey);
                    Objects.requireNonNull(currText);
                    Require.isTrue(currText.length() > 0);

                    StringBuilder finalCurrText = currText;
                    entries.compute(currKey, (k, v) -> {
                        if (v == null) {
                            v = new ArrayList<>();
                        }
                        v.add(finalCurrText.toString());
                        return v;
                    });

                    forcedLineBreak = true; //including start of new text entry
                    if (line.startsWith("~~~")) {
                        isKeyMode = true;
                    } else {
                        currText = new StringBuilder();
                    }
                } else {
                    // Text lines are joined by one space unless the previous line ended with a
                    // literal \n, which becomes a real newline. For example, "Hello" then "world"
                    // gives "Hello world", but "Hello\n" then "world" gives "Hello", a newline and
                    // "world".
                    line = line.stripTrailing();
                    if (!forcedLineBreak) {
                        currText.append(" ");
                    }
                    forcedLineBreak = line.endsWith("\\n");
                    line = line.replace("\\n", "\n");
                    currText.append(line);
                }
            }
        }
        return entries;
    }


    private final Map<String, List<String>> texts;

    public TextStore() {
        texts = new HashMap<>();
    }

    private TextStore(Map<String, List<String>> texts) {
        this.texts = texts;
    }

    public static TextStore merge(TextStore t1, TextStore t2) {
        HashMap<String, List<String>> map = new HashMap<>();
        map.putAll(t1.texts);
        // Put second, so t2's list replaces t1's whole list for a shared key rather than being
        // combined with it.
        map.putAll(t2.texts);
        return new TextStore(map);
    }

    public List<String> get(String id) {
        List<String> text = texts.get(id);
        if (text == null) {
            log.debug("mising text for id " + id);
            // Returning the id as the only entry lets callers show the key instead of failing.
            return Collections.singletonList(id);
        }
        return text;
    }

}
