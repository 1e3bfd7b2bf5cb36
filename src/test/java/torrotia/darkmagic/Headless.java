/*
 * Wires GameContext for tests without a window: real asset, settings and save services rooted in a
 * temporary folder, plus a renderer that draws nothing, a sound that records what is played and
 * keyboard input queued by the test. ticks drives the logic as the game loop would, press wraps a
 * key in ticks, and loopFrames runs the real GameLoop for a set number of frames. setUp must come
 * first; played, keys and quits are static and setUp never resets them, so they carry over between
 * tests in one JVM.
 */
package torrotia.darkmagic;

import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.GameLogicInterface;
import torrotia.darkmagic.core.GameLoop;
import torrotia.darkmagic.core.graphics.Renderer;
import torrotia.darkmagic.core.input.Input;
import torrotia.darkmagic.core.input.Input.InputCode;
import torrotia.darkmagic.core.input.InputProvider;
import torrotia.darkmagic.core.sound.Sound;
import torrotia.darkmagic.core.sound.SoundInstruction;
import torrotia.darkmagic.core.userdata.FileSettingsService;
import torrotia.darkmagic.core.userdata.SaveAndLoadService;
import torrotia.darkmagic.desktop.FileAssetService;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/** Test double set-up: the game's own services on a temporary folder, with a renderer, sound and input of the test's own. */
public final class Headless {

    public static final List<SoundInstruction> played = new ArrayList<>();
    public static final ScriptedInput keys = new ScriptedInput();
    public static int quits;

    public static void setUp(Path dir) {
        GameContext.assets = new FileAssetService();
        GameContext.settingsService = FileSettingsService.create(dir.resolve("settings.json").toString());
        GameContext.saveAndLoadService = new SaveAndLoadService(dir.resolve("save.json").toString());
        // The settings must exist before the text service is given their language.
        GameContext.textReferenceService.setGlobals(GameContext.settingsService.getSettings().language);
        GameContext.renderer = new NullRenderer();
        GameContext.sound = new RecordingSound();
        // Input reads only the scripted keys; its second argument is an empty callback.
        GameContext.input = new Input(List.of(keys), () -> { });
        GameContext.quit = () -> quits++;
    }

    /** Advances the game as the game loop does (under GameContext.lock, as sectors load in the background), without its frame rate. */
    public static void ticks(int count) {
        for (int i = 0; i < count; i++) {
            // Sound instructions are forwarded after each tick inside the lock, so they reach
            // played in tick order.
            synchronized (GameContext.lock) {
                GameContext.logic.oneTick();
                GameContext.logic.getSoundInstructions().forEach(GameContext.sound::play);
            }
        }
    }

    /** Presses and releases a key, with a few ticks in between. */
    public static void press(InputCode code) {
        // One press spends four ticks, two with the key held and two after release.
        GameContext.logic.startInput(code);
        ticks(2);
        GameContext.logic.endInput(code);
        ticks(2);
    }

    /** Runs the real game loop for some frames, reading the keys queued in {@link #keys}. */
    public static void loopFrames(int frames) {
        int[] left = {frames};
        // left[0]-- > 0 tests before decrementing, so the condition is true for the first frames
        // checks and false after; with frames 3 it answers true, true, true, false.
        new GameLoop(() -> left[0]-- > 0, GameContext.logic, GameContext.renderer, GameContext.sound, GameContext.input).start();
    }

    public static class NullRenderer implements Renderer {
        private int scale = 1;

        @Override
        public void render(GameLogicInterface logic, float partialTicks) {
            // count() asks the logic for its instructions each frame without drawing any of them.
            logic.getRenderInstructions().count();
        }

        @Override
        public void update() {
        }

        @Override
        public void setScale(int scale) {
            this.scale = scale;
        }

        @Override
        public int getScale() {
            return scale;
        }

        @Override
        public void reload() {
        }

        @Override
        public void destroy() {
        }

        @Override
        public boolean shouldClose() {
            return false;
        }
    }

    public static class RecordingSound implements Sound {
        private float master = 1f;
        private float music = 1f;

        @Override
        public void play(SoundInstruction command) {
            // Appends to the shared played list, which tests read after ticks.
            played.add(command);
        }

        @Override
        public void setMasterVolume(float volume) {
            master = volume;
        }

        @Override
        public void setMusicVolume(float volume) {
            music = volume;
        }

        @Override
        public float getMasterVolume() {
            return master;
        }
    }

    /** Keys queued by the test; mappings kept as the keyboard keeps them. */
    public static class ScriptedInput implements InputProvider {
        public final List<InputCode> pressed = new ArrayList<>();
        public final List<InputCode> released = new ArrayList<>();
        public int raw = -1;
        private final Map<InputCode, Integer> mappings = new EnumMap<>(InputCode.class);

        @Override
        public Collection<InputCode> pollPressed() {
            // Copies, so the caller cannot change the queued lists through the result.
            return new ArrayList<>(pressed);
        }

        @Override
        public Collection<InputCode> pollReleased() {
            return new ArrayList<>(released);
        }

        @Override
        public int pollRaw() {
            return raw;
        }

        @Override
        public void clear() {
            // Clearing empties both queues and puts raw back to its starting -1.
            pressed.clear();
            released.clear();
            raw = -1;
        }

        @Override
        public Optional<String> getRawKeyName(int key) {
            return Optional.of("key" + key);
        }

        @Override
        public Optional<InputCode> getInputCode(int key) {
            // Reverse lookup by key value; if two codes share a key, findAny may return either.
            return mappings.entrySet().stream().filter(e -> e.getValue() == key).map(Map.Entry::getKey).findAny();
        }

        @Override
        public Integer getRawKey(InputCode code) {
            // Unmapped codes give -1.
            return mappings.getOrDefault(code, -1);
        }

        @Override
        public void putMapping(InputCode code, Integer key) {
            mappings.put(code, key);
        }

        @Override
        public void resetMappings() {
            mappings.clear();
        }

        @Override
        public Map<InputCode, Integer> getMappings() {
            return mappings;
        }

        @Override
        public Map<InputCode, Integer> defaultMappings() {
            // Defaults are empty, so resetMappings and defaultMappings both leave no key mapped.
            return new EnumMap<>(InputCode.class);
        }
    }

    /**
     * No instances; everything is static.
     */
    private Headless() {
    }
}
