/*
 * Reads and writes one Settings object as a file at a fixed path through GameContext.objectMapper.
 * create() calls getSettings() at once, so an unreadable or missing file is replaced by written
 * defaults before the service is used. setSettings writes the file and then reads it back into
 * loadedSettings. If the write fails, the given settings are kept only in memory. getSettings
 * returns loadedSettings when it is set and otherwise reads the file again on each call.
 */
package torrotia.darkmagic.core.userdata;

import torrotia.darkmagic.core.GameContext;

import java.io.File;
import java.io.IOException;

public class FileSettingsService implements SettingsService {

    private final String path;
    private Settings loadedSettings;

    private FileSettingsService(String path) {
        this.path = path;
    }

    public static FileSettingsService create(String path) {
        FileSettingsService service = new FileSettingsService(path);
        // Loading here makes a bad file fall back to defaults at construction, not on first use.
        service.getSettings();
        return service;
    }

    @Override
    public Settings getSettings() {
        // Only setSettings assigns this field, including through the default fallback below.
        if (loadedSettings != null) {
            return loadedSettings;
        }

        try {
            return getSettingsInner();
        } catch (Exception e) {
            System.out.println("ERROR: Loading settings failed, setting defaults ...");
            // setDefaultSettings runs setSettings, which fills loadedSettings before the next line
            // reads it.
            setDefaultSettings();
            return loadedSettings;
        }
    }

    private Settings getSettingsInner() {
        File file = getSettingsFile();
        try {
            return GameContext.objectMapper.readValue(file, Settings.class);
        } catch (IOException e) {
            // Wrapping the checked exception lets it reach the catch-all handler in getSettings.
            throw new RuntimeException(e);
        }
    }

    private File getSettingsFile() {
        return new File(path);
    }

    @Override
    public void setSettings(Settings settings) {
        File file = getSettingsFile();
        try {
            GameContext.objectMapper.writeValue(file, settings);
            // Reading the file back caches what was actually stored rather than the caller's
            // object.
            loadedSettings = getSettingsInner();
        } catch (IOException e) {
            System.out.println("Could not save settings :(");
            // The game keeps these values for the running session even though nothing was written.
            loadedSettings = settings;
            e.printStackTrace();
        }
    }

    @Override
    public void setDefaultSettings() {
        setSettings(new Settings());
    }
}
