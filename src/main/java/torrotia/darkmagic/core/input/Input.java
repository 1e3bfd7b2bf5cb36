package torrotia.darkmagic.core.input;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Collectors;

public class Input {

    private final Runnable postPoll;
    private final List<InputProvider> providers;
    
    public enum InputCode {
        LEFT,
        DOWN,
        RIGHT,
        UP,
        
        MOD_LEFT,
        MOD_DOWN,
        MOD_RIGHT,
        MOD_UP,

        A1,
        A2,
        A3,
        A4,
        
        MOD_A1,
        MOD_A2,
        MOD_A3,
        MOD_A4,

        Y1,
        Y2,
        
        SC_TEST_AREA,
        SC_HOTLOAD_GRAPHICS,
        LOAD_SAVE,
        OPTIONS,
        
        N1,
        N2,
        N3,
        N4,
        N5,
        
        OK,

        UI_ZOOM_IN,
        UI_ZOOM_OUT,
        
        UI_PAUSE,
        UI_MUTE_SOUND,
        UI_TICK,
    }
    
    /** Maps inputs to their mod+input counterparts */
    public static final Map<InputCode, InputCode> MOD_INPUT_MORPH = Map.ofEntries(
            Map.entry(InputCode.RIGHT, InputCode.MOD_RIGHT),
            Map.entry(InputCode.DOWN,  InputCode.MOD_DOWN),
            Map.entry(InputCode.LEFT,  InputCode.MOD_LEFT),
            Map.entry(InputCode.UP,    InputCode.MOD_UP),
            Map.entry(InputCode.A1,    InputCode.MOD_A1),
            Map.entry(InputCode.A2,    InputCode.MOD_A2),
            Map.entry(InputCode.A3,    InputCode.MOD_A3),
            Map.entry(InputCode.A4,    InputCode.MOD_A4)
    );
    
    /** Maps mod+inputs back to their plain inputs */
    public static final Map<InputCode, InputCode> MOD_INPUT_MORPH_REV = MOD_INPUT_MORPH.entrySet().stream().collect(Collectors.toMap(Map.Entry::getValue, Map.Entry::getKey));
    
	public Input(List<InputProvider> inputProviders, Runnable postPoll) {
		this.providers = inputProviders;
		this.postPoll = postPoll;
	}
	
	/**
	 * Checks and provides events for input codes that have been pressed/released since the last poll
	 * 
	 * @param pressed - called for each InputCode whose key was pressed
	 * @param released - called for each InputCode whose key was released
	 */
	public void poll(Consumer<InputCode> pressed, Consumer<InputCode> released) {
		providers.forEach(p -> {
			p.pollPressed().forEach(pressed);
			p.pollReleased().forEach(released);
			p.clear();
		});
		postPoll.run();
	}
	
	/**
	 * Check InputProviders for any raw keycodes
	 * 
	 * @return keycode from low-level input,
	 * or -1 when no inputs have occurred
	 */
	public int pollRaw() {
		for(InputProvider provider : providers) {
			int raw = provider.pollRaw();
			if(raw >= 0) return raw;
		}
		return -1;
	}
	
	/**
	 * Update the low level key mapping to InputCode's
	 * 
	 * @param code - InputCode to map
	 * @param rawKey - Low level target
	 */
	public void setMapping(InputCode code, int rawKey) {
		getPrimaryProvider().putMapping(code, rawKey);
	}
	
	
	public Optional<String> getRawKeyName(int key) {
		return getPrimaryProvider().getRawKeyName(key);
	}
	
	public int getRawKey(InputCode code) {
		return getPrimaryProvider().getRawKey(code);
	}
	
	public Optional<InputCode> getInputCode(int key) {
		return getPrimaryProvider().getInputCode(key);
	}
	
	public String getInputName(InputCode code) {
		return getRawKeyName(getRawKey(code)).orElse("?");
	}
	
	public void resetMappings() {
		getPrimaryProvider().resetMappings();
	}

	public Map<InputCode, Integer> getMappings() {
		return getPrimaryProvider().getMappings();
	}
	
	public Map<InputCode, Integer> defaultMappings() {
		return getPrimaryProvider().defaultMappings();
	}

	private InputProvider getPrimaryProvider() {
		return this.providers.get(0);
	}

}
