/*
 * Writes a texts file into a temporary folder and loads it back through TextStore with the file
 * asset service, checking how keys, texts, pages, escapes and comments are read.
 */
package torrotia.darkmagic.core.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.userdata.Settings.Language;
import torrotia.darkmagic.desktop.FileAssetService;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The _en.md text format. */
class TextStoreTest {

    @TempDir
    Path dir;

    private TextStore load(String... lines) throws IOException {
        Files.write(dir.resolve("texts_en.md"), List.of(lines));
        GameContext.assets = new FileAssetService();
        // The store is asked for base name texts in English, which reads the texts_en.md written
        // above.
        return TextStore.loadStore(dir.resolve("texts").toString(), Language.en);
    }

    @Test
    void parsesKeysPagesLineBreaksAndComments() throws IOException {
        TextStore store = load(
                "# a comment",
                "$joined",
                "~~~",
                "one",
                "# skipped inside a text too",
                "two",
                "~~~",
                "$pages",
                "~~~",
                "first\\n",
                "line",
                "~",
                "second",
                "~~~");

        // Lines of one text join with a space, and a # line is skipped even inside a text.
        assertEquals(List.of("one two"), store.get("$joined"));
        // A backslash-n in the file becomes a line break and the next line follows with no space;
        // a lone ~ starts a new page.
        assertEquals(List.of("first\nline", "second"), store.get("$pages"));
        // An unknown key returns itself.
        assertEquals(List.of("$missing"), store.get("$missing"));
    }

    @Test
    void refusesADuplicateKey() {
        assertThrows(IllegalStateException.class, () -> load("$key", "~~~", "a", "~~~", "$key", "~~~", "b", "~~~"));
    }
}
