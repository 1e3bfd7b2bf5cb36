package torrotia.darkmagic.core.input;

import torrotia.darkmagic.core.input.Input.InputCode;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;

public interface InputProvider {

	/**
	 * See Input.poll(Consumer<InputCode>, Consumer<InputCode>)
	 */
	public Collection<InputCode> pollPressed();
	
	/**
	 * See Input.poll(Consumer<InputCode>, Consumer<InputCode>)
	 */
	public Collection<InputCode> pollReleased();

	/**
	 * See Input.pollRaw()
	 */
	public int pollRaw();

	/**
	 * Clear events/inputs
	 */
	public void clear();
	
	/**
	 * Retrieve name of a low level key code
	 */
	public Optional<String> getRawKeyName(int key);
	
	/**
	 * Retrieve the input code associated with low level code
	 */
	public Optional<InputCode> getInputCode(int key);
	
	/**
	 * Retrieve low level key code associated with the input code
	 */
	public Integer getRawKey(InputCode code);

	/**
	 * Update the low level key mapping to InputCode's
	 */
	public void putMapping(InputCode code, Integer key);

	/**
	 * Reset input mapping to the defaults
	 */
	public void resetMappings();

	/**
	 * Retrieve current input mappings
	 */
	public Map<InputCode, Integer> getMappings();
	
	/**
	 * Retrieve default mappings for input's
	 */
	public Map<InputCode, Integer> defaultMappings();

	
}
