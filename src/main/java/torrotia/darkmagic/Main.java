/*
 * Starts the desktop game: it prepares user data, can redirect all console output to a log file,
 * builds settings and save services, opens the GLFW window, OpenAL sound and input, and publishes
 * them through static GameContext fields. Once every field is set, it either loads a test map or
 * goes to the main menu. It then runs a GameLoop until the window asks to close and calls the
 * shared quit action. A RuntimeException is printed, the window is torn down if it exists, the
 * error is shown in a message box, and the process exits with status 1.
 */
package torrotia.darkmagic;

import torrotia.aviutil.Try;
import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.GameLoop;
import torrotia.darkmagic.core.GlobalConstants;
import torrotia.darkmagic.core.event.global.LoadMapEvent;
import torrotia.darkmagic.core.event.global.ToMainMenuEvent;
import torrotia.darkmagic.core.input.Input;
import torrotia.darkmagic.core.input.InputProvider;
import torrotia.darkmagic.core.matter.agent.control.ControllableAgent;
import torrotia.darkmagic.core.matter.agent.player.BlueWizard;
import torrotia.darkmagic.core.userdata.FileSettingsService;
import torrotia.darkmagic.core.userdata.SaveAndLoadService;
import torrotia.darkmagic.core.userdata.SettingsService;
import torrotia.darkmagic.core.userdata.UserdataUtil;
import torrotia.darkmagic.core.util.DebugLog;
import torrotia.darkmagic.desktop.FileAssetService;
import torrotia.darkmagic.desktop.graphics.GlfwWindow;
import torrotia.darkmagic.desktop.input.KeyboardInputProvider;
import torrotia.darkmagic.desktop.input.Ps4InputProvider;
import torrotia.darkmagic.desktop.sound.OpenALSound;

import java.io.BufferedOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

public class Main {

    public static void main(String[] args) {
        try {
            DebugLog log = DebugLog.create(Main.class);
            GameContext.version = BuildInfo.versionString;
            UserdataUtil.setupUserdata();

            // Standard output and standard error share one buffered stream here, so text reaches
            // the file only when flushed; this is why both the quit action and the error path
            // flush both streams.
            if (GlobalConstants.LOG_TO_FILE) {
                Path path = Path.of(GlobalConstants.LOG_PATH);
                BufferedOutputStream logStream = Try.of(() -> new BufferedOutputStream(Files.newOutputStream(path))).get();
                System.setErr(new PrintStream(logStream));
                System.setOut(new PrintStream(logStream));
            }

            GameContext.assets = new FileAssetService();

            // Both file names include version and sequence, so each build reads its own files,
            // e.g. WRITE_PATH + "settings-" + version + "-" + seq + ".json".
            String settingsPath = GlobalConstants.WRITE_PATH + "settings-" + BuildInfo.version + "-" + BuildInfo.seq + ".json";
            log.debug("settings path: %s", settingsPath);
            SettingsService settingsService = FileSettingsService.create(settingsPath);

            String savePath = GlobalConstants.WRITE_PATH + "save-" + BuildInfo.version + "-" + BuildInfo.seq + ".json";
            log.debug("save path: %s", savePath);
            SaveAndLoadService saveAndLoadService = new SaveAndLoadService(savePath);

            // The text service gets its language from the stored settings before the window, sound
            // or any menu is created.
            GameContext.textReferenceService.setGlobals(settingsService.getSettings().language);
            GameContext.settingsService = settingsService;

            GlfwWindow renderer = new GlfwWindow(settingsService);
            renderer.init(GameContext.logic);

            // Volumes are stored as percentages and divided by 100f into factors, so a setting of
            // 80 becomes 0.8.
            OpenALSound openALSound = OpenALSound.create(settingsService.getSettings().baseVolume / 100f,
                                                         settingsService.getSettings().musicVolume / 100f);

            Input input = setupInput(renderer.getWindow(), settingsService.getSettings().keyMappings);

            // Releases the window and sound, flushes both streams so buffered log text is written,
            // then exits with status 0; it is published as GameContext.quit so other code can end
            // the game the same way.
            Runnable quit = () -> {
                renderer.destroy();
                openALSound.destroy();
                System.out.flush();
                System.err.flush();
                System.exit(0);
            };

            GameContext.saveAndLoadService = saveAndLoadService;
            GameContext.settingsService = settingsService;
            GameContext.renderer = renderer;
            GameContext.sound = openALSound;
            GameContext.input = input;
            GameContext.quit = quit;

            // Runs only after every GameContext field above is assigned.
            if (GlobalConstants.DEV_MODE) {
                setDevMode();
            } else {
                setMenu(); // <- start the game
            }

            // The loop runs while the renderer does not report shouldClose, and it reads its parts
            // back from GameContext.
            GameLoop gameLoop = new GameLoop(() -> !GameContext.renderer.shouldClose(),
                                             GameContext.logic,
                                             GameContext.renderer,
                                             GameContext.sound,
                                             GameContext.input);

            gameLoop.start();

            // Reached when the loop returns because the window is closing.
            GameContext.quit.run();
        }
        catch (RuntimeException t) {
            t.printStackTrace();
            System.out.flush();
            System.err.flush();
            // The renderer is assigned only partway through startup, so a failure before that
            // point leaves it null and there is no window to destroy.
            if (GameContext.renderer != null) {
                GameContext.renderer.destroy();
            }
            displayError(t);
            System.exit(1);
        }
    }

    /**
     * Builds the text from the exception's class name and message plus the log path, and turns
     * every double or single quote into '#' before passing it to the message box. Any failure
     * while showing the box is only printed, so the caller still reaches System.exit.
     */
    private static void displayError(Throwable t) {
        try {
            String message = t.getClass().getCanonicalName() + ":\n" + t.getMessage() + "\n\nCheck " + GlobalConstants.LOG_PATH + " for details";
            message = message.replace("\"", "#").replace("'", "#");
            TinyFileDialogs.tinyfd_messageBox("Something went wrong", message, "ok", "error", true);
        }
        catch (Throwable t2) {
            t2.printStackTrace();
        }
    }

    /**
     * The keyboard provider is always added, while the PS4 provider is added only when its init
     * returns true. Input is given glfwPollEvents as its poll step.
     */
    public static Input setupInput(long windowReference, Map<Input.InputCode, Integer> customMappings) {
        List<InputProvider> list = new ArrayList<>(2);
        KeyboardInputProvider keyboardInputProvider = new KeyboardInputProvider();
        keyboardInputProvider.init(windowReference, customMappings);
        list.add(keyboardInputProvider);

        Ps4InputProvider ps4InputProvider = new Ps4InputProvider();
        if (ps4InputProvider.init()) {
            list.add(ps4InputProvider);
        }

        return new Input(list, GLFW::glfwPollEvents);
    }

    private static void setMenu() {
        new ToMainMenuEvent().trigger(null);
    }

    /**
     * Creates a BlueWizard with languageProgress set to 1 and registers it as the player before
     * the test map event is triggered with it.
     */
    private static void setDevMode() {
        ControllableAgent player = new BlueWizard();
        player.getProgress().languageProgress = 1;
        GameContext.logic.setPlayer(player);
        new LoadMapEvent(null, null, "${maps}/testmap").trigger(player);
    }
}
