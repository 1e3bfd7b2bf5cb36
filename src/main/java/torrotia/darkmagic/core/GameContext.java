/*
 * Process-wide static registry of game services and shared state. The non-final service fields
 * start null and must be assigned before anything uses them, while the final fields are created
 * once when the class loads and are shared by every caller.
 */
package torrotia.darkmagic.core;

import torrotia.darkmagic.core.dialog.TextReferenceService;
import torrotia.darkmagic.core.graphics.Renderer;
import torrotia.darkmagic.core.input.Input;
import torrotia.darkmagic.core.persist.PersistService;
import torrotia.darkmagic.core.sound.Sound;
import torrotia.darkmagic.core.sound.SoundInstructionService;
import torrotia.darkmagic.core.userdata.SaveAndLoadService;
import torrotia.darkmagic.core.userdata.SettingsService;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

public class GameContext {
    /**
     * Starts at zero; nothing in this class advances it.
     */
    public static long tickCount = 0;
    public static boolean keyBindingsMode = false;
    public static String version = "v???";

    public static SettingsService settingsService;
    public static SaveAndLoadService saveAndLoadService;
    public static Renderer renderer;
    public static Sound sound;
    public static Input input;
    public static AssetService assets;
    /**
     * Holds the action for quitting; it is null until assigned, so calling run before then throws
     * NullPointerException.
     */
    public static Runnable quit;

    public static final SoundInstructionService soundInstructionService = new SoundInstructionService();
    public static final GameLogic logic = new GameLogic();
    public static final PersistService persistService = new PersistService();
    public static final TextReferenceService textReferenceService = new TextReferenceService();
    /**
     * The shared mapper accepts comments in the JSON it reads and indents the JSON it writes.
     */
    public static final ObjectMapper objectMapper = new ObjectMapper().enable(JsonParser.Feature.ALLOW_COMMENTS).enable(SerializationFeature.INDENT_OUTPUT);
    public static final Object lock = new Object();
}
