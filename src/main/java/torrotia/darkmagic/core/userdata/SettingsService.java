/*
 * Access to user settings: read them, replace them, or reset them to defaults. It also declares
 * the screen modes.
 */
package torrotia.darkmagic.core.userdata;

public interface SettingsService {
    Settings getSettings();

    void setSettings(Settings settings);

    void setDefaultSettings();

    enum ScreenMode {
        FULL, WINDOWED
    }
}
