package torrotia.darkmagic.core.event.global.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;

import torrotia.darkmagic.Headless;
import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.event.global.ToMainMenuEvent;
import torrotia.darkmagic.core.input.Input.InputCode;
import torrotia.darkmagic.core.userdata.FileSettingsService;
import torrotia.darkmagic.core.userdata.Settings;
import torrotia.darkmagic.core.userdata.SettingsService.ScreenMode;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The main menu's Settings sub-menu, each choice stored in the settings file. */
class SettingsMenuTest {

    /**
     * Each test gets a fresh directory, so the settings file read back holds only that test's
     * choices.
     */
    @TempDir
    Path dir;

    @BeforeEach
    void toMainMenu() {
        Headless.setUp(dir);
        // The main menu needs no player, hence the null.
        new ToMainMenuEvent().trigger(null);
    }

    /** Lets the open dialog's text reel out, moves the selection, confirms. */
    private static void select(InputCode... moves) {
        Headless.ticks(30);
        for (InputCode move : moves) {
            Headless.press(move);
        }
        Headless.press(InputCode.OK);
    }

    /** Waits for the sailing boat to reopen the main menu, then opens Settings (second answer without a save). */
    private static void openSettings() {
        Headless.ticks(70);
        select(InputCode.DOWN);
    }

    private Settings readBack() {
        return FileSettingsService.create(dir.resolve("settings.json").toString()).getSettings();
    }

    @Test
    void eachSettingIsChangedAndReadBack() {
        openSettings();
        select();                                     // Volume
        select(InputCode.UP);                         // 100 -> 50
        openSettings();
        select(InputCode.DOWN);                       // Music volume
        select(InputCode.UP, InputCode.UP);           // 100 -> 0
        openSettings();
        select(InputCode.DOWN, InputCode.DOWN);       // Screen mode
        select(InputCode.DOWN);                       // full screen -> window
        openSettings();
        select(InputCode.DOWN, InputCode.DOWN, InputCode.DOWN); // Scale
        // Back returns straight to the Settings list, so the next line picks Scale again without
        // openSettings.
        select(InputCode.UP);                         // Back to Settings
        select(InputCode.DOWN, InputCode.DOWN, InputCode.DOWN); // Scale
        select(InputCode.DOWN, InputCode.DOWN);       // Auto -> 2

        Settings settings = readBack();
        assertEquals(50, settings.baseVolume);
        assertEquals(0, settings.musicVolume);
        assertEquals(ScreenMode.WINDOWED, settings.screenMode);
        // Scale is read back as the number 2, not as a menu position.
        assertEquals(2, settings.scale);
        // The choice also reaches the running sound: a volume of 50 out of 100 becomes a master
        // volume of 0.5.
        assertEquals(0.5f, GameContext.sound.getMasterVolume());
    }

    @Test
    void aKeyRebindingIsSavedAndReadBack() {
        openSettings();
        select(InputCode.DOWN, InputCode.DOWN, InputCode.DOWN, InputCode.DOWN); // Key bindings
        select();                                     // Move up/north
        // A raw key code is held for one tick, then -1 clears it before OK is pressed.
        Headless.keys.raw = 123;                      // the key the player presses
        Headless.ticks(1);
        Headless.keys.raw = -1;
        Headless.press(InputCode.OK);                 // accept
        select(InputCode.UP, InputCode.UP);           // Save (above Cancel, the last answer)

        assertEquals(123, readBack().keyMappings.get(InputCode.UP));
    }

    @Test
    void settingsThatCannotBeWrittenStillServeTheGame() throws Exception {
        // A plain file named "file" means "file/settings.json" has no directory to be written
        // into, so every save fails.
        Files.writeString(dir.resolve("file"), "");
        GameContext.settingsService = FileSettingsService.create(dir.resolve("file/settings.json").toString());
        openSettings();
        select();                                     // Volume
        select(InputCode.UP);                         // 100 -> 50
        // Even though the write failed, the in-memory settings still hold the new volume.
        assertEquals(50, GameContext.settingsService.getSettings().baseVolume);
    }
}
