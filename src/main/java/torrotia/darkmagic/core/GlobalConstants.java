/*
 * Settings read once at class load: resource and write paths and feature flags come from JVM
 * system properties with defaults, and the rest are fixed grid, view and timing numbers.
 */
package torrotia.darkmagic.core;

import java.util.Optional;

public class GlobalConstants {
    /**
     * Locations are built by plain string concatenation, so a supplied resource-path needs its
     * trailing separator. The empty default leaves relative paths such as graphics/.
     */
    public static final String RESOURCE_PATH = property("resource-path", "");
    public static final String GRAPHICS_LOCATION = RESOURCE_PATH + "graphics/";
    public static final String SOUNDS_LOCATION = RESOURCE_PATH + "sounds/";
    public static final String MAPS_LOCATION = RESOURCE_PATH + "maps/";
    public static final String SHADERS_LOCATION = RESOURCE_PATH + "shaders/";
    public static final String MAIN_MENU_LOCATION = MAPS_LOCATION + "menu/main-menu";
    public static final String WRITE_PATH = property("write-path", "");
    public static final boolean OBFUSCATE_SAVES = false;
    public static final String LOG_PATH = WRITE_PATH + "error.log";
    public static final boolean DEBUG_LOGGING = booleanProperty("debug-logging", true);
    public static final boolean LOG_TO_FILE = booleanProperty("log-to-file", false);
    public static final boolean DISPLAY_FPS = booleanProperty("display-fps", false);
    public static final boolean DEFAULT_FULL_SCREEN = booleanProperty("default-full-screen", true);
    public static final boolean DEV_MODE = booleanProperty("dev-mode", false);
    public static final boolean DEBUG_PRINT_SECTORS = true;

    public static final int SQUARE_PIXEL_SIZE = 64;
    public static final int SQUARE_PIXEL_PADDING = 0;
    public static final int SQUARE_PIXEL_DISTANCE = SQUARE_PIXEL_SIZE + SQUARE_PIXEL_PADDING;

    public static final int FRAME_RADIUS_X = 9;
    public static final int FRAME_RADIUS_Y = 6;
    public static final int FRAME_DIAMETER_X = FRAME_RADIUS_X * 2 + 1; //19 minimum
    public static final int FRAME_DIAMETER_Y = FRAME_RADIUS_Y * 2 + 1; //13 minimum

    /**
     * With the radii above, these come to 20 columns and 20 rows.
     */
    public static final int EVENT_HORIZON_X = FRAME_DIAMETER_X + 1;
    public static final int EVENT_HORIZON_Y = FRAME_DIAMETER_Y + 7;

    public static final int TURN_SENSITIVITY = 3; // reduce turning speed when moving 0 - 8 triggers an update every frame

    public static final int TARGET_FPS = 35;

    /**
     * Boolean.valueOf is true only for "true", ignoring case, so a property set to any other text
     * yields false rather than the default.
     */
    private static boolean booleanProperty(String key, boolean defaultValue) {
        return Optional.ofNullable(System.getProperty(key)).map(Boolean::valueOf).orElse(defaultValue);
    }

    /**
     * Every ~ in the value is replaced with the user.home directory; an unset key returns the
     * default.
     */
    private static String property(String key, String defaultValue) {
        return Optional.ofNullable(System.getProperty(key)).map(v -> v.replace("~", System.getProperty("user.home"))).orElse(defaultValue);
    }
}
