/*
 * Owns the OpenAL device and context and a name-keyed map of loaded sounds. init opens the default
 * device, makes a new context current and creates the capabilities, and all of this must come
 * before register loads any sound. destroy frees every sound before it destroys the context and
 * closes the device.
 */
package torrotia.darkmagic.desktop.sound;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.lwjgl.openal.AL;
import org.lwjgl.openal.ALC;
import org.lwjgl.openal.ALC10;
import org.lwjgl.openal.ALCCapabilities;

public class OpenALSoundRegister {
	
	private final Map<String, OpenALSoundInstance> registeredSounds = new HashMap<>();
	
	private long device;
	
	private long context;
	
	public void init() {
		// create context
		String defaultDeviceName = ALC10.alcGetString(0, ALC10.ALC_DEFAULT_DEVICE_SPECIFIER);
		device = ALC10.alcOpenDevice(defaultDeviceName);
		
		// A lone terminating zero passes no context attributes.
		int[] attributes = {0};
		context = ALC10.alcCreateContext(device, attributes);
		ALC10.alcMakeContextCurrent(context);
		
		ALCCapabilities alcCapabilities = ALC.createCapabilities(device);
		AL.createCapabilities(alcCapabilities);
	}
	
	public void register(String name, String path, int concurrentPlayCount) {
		OpenALSoundInstance sound = new OpenALSoundInstance(path, concurrentPlayCount);
		sound.load();
		// A repeated name replaces the earlier sound in the map.
		registeredSounds.put(name, sound);
	}
	
	public OpenALSoundInstance get(String name) {
		// An unregistered name throws NullPointerException instead of returning null.
		return Objects.requireNonNull(registeredSounds.get(name));
	}
	
	public void destroy() {
		registeredSounds.values().forEach(OpenALSoundInstance::destroy);
		ALC10.alcDestroyContext(context);
		ALC10.alcCloseDevice(device);
	}
	
}
