/*
 * Holds display, volume, language and key-binding preferences as final fields, so an instance
 * never changes. The no-argument constructor supplies defaults: screen mode from
 * GlobalConstants.DEFAULT_FULL_SCREEN, scale 0, an 850 by 700 window, both volumes at 100, English
 * and no key mappings. To change values, mutate() copies every field into a Builder, the
 * with-methods replace chosen fields, and get() builds a new Settings. The original instance is
 * left as it was.
 */
package torrotia.darkmagic.core.userdata;

import torrotia.darkmagic.core.GlobalConstants;
import torrotia.darkmagic.core.input.Input;

import java.util.Collections;
import java.util.Map;
import java.util.function.Supplier;

public class Settings {
    public final SettingsService.ScreenMode screenMode;
    public final int scale;
    public final int windowWidth;
    public final int windowHeight;
    public final int baseVolume;
    public final int musicVolume;
    public final Language language;
    /**
     * This holds the map passed in, and basedOn hands the same reference to the Builder. Two
     * instances made through mutate therefore share one map unless withKeyMappings replaces it.
     */
    public final Map<Input.InputCode, Integer> keyMappings;

    public enum Language {
        en
    }

    public Settings() {
        this(GlobalConstants.DEFAULT_FULL_SCREEN ? SettingsService.ScreenMode.FULL : SettingsService.ScreenMode.WINDOWED, 0, 850, 700, 100, 100, Language.en, Collections.emptyMap());
    }

    /**
     * scale is boxed here and unboxed when it is assigned, so passing null throws
     * NullPointerException.
     */
    public Settings(SettingsService.ScreenMode screenMode, Integer scale, int windowWidth, int windowHeight, int baseVolume, int musicVolume, Language language, Map<Input.InputCode, Integer> keyMappings) {
        this.screenMode = screenMode;
        this.scale = scale;
        this.windowWidth = windowWidth;
        this.windowHeight = windowHeight;
        this.baseVolume = baseVolume;
        this.musicVolume = musicVolume;
        this.language = language;
        this.keyMappings = keyMappings;
    }

    public Builder mutate() {
        return new Builder().basedOn(this);
    }

    /**
     * Because this implements Supplier, a builder can be passed wherever a Supplier of Settings is
     * expected. Each get() call creates a new instance.
     */
    public static final class Builder implements Supplier<Settings> {
        private SettingsService.ScreenMode screenMode;
        private int scale;
        private int windowWidth;
        private int windowHeight;
        private int baseVolume;
        public int musicVolume;
        public Language language;
        private Map<Input.InputCode, Integer> keyMappings;

        /**
         * A builder made this way starts with null screen mode, language and mappings and zero
         * numbers, not the defaults of the Settings constructor.
         */
        public Builder() {
        }

        /**
         * This is private, so a pre-filled builder is only available through mutate().
         */
        private Builder basedOn(Settings settings) {
            this.screenMode = settings.screenMode;
            this.scale = settings.scale;
            this.windowHeight = settings.windowHeight;
            this.windowWidth = settings.windowWidth;
            this.baseVolume = settings.baseVolume;
            this.musicVolume = settings.musicVolume;
            this.language = settings.language;
            this.keyMappings = settings.keyMappings;
            return this;
        }

        public Builder withScreenMode(SettingsService.ScreenMode screenMode) {
            this.screenMode = screenMode;
            return this;
        }

        public Builder withScale(int scale) {
            this.scale = scale;
            return this;
        }

        public Builder withWindowWidth(int windowWidth) {
            this.windowWidth = windowWidth;
            return this;
        }

        public Builder withWindowHeight(int windowHeight) {
            this.windowHeight = windowHeight;
            return this;
        }

        public Builder withBaseVolume(int baseVolume) {
            this.baseVolume = baseVolume;
            return this;
        }

        public Builder withMusicVolume(int musicVolume) {
            this.musicVolume = musicVolume;
            return this;
        }

        public Builder withLanguage(Language language) {
            this.language = language;
            return this;
        }

        public Builder withKeyMappings(Map<Input.InputCode, Integer> mappings) {
            this.keyMappings = mappings;
            return this;
        }

        @Override
        public Settings get() {
            // The arguments follow the constructor's parameter order, so width comes before height
            // here even though basedOn copies height first.
            return new Settings(screenMode, scale, windowWidth, windowHeight, baseVolume, musicVolume, language, keyMappings);
        }
    }
}
