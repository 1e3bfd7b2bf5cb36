package torrotia.darkmagic.desktop.sound;

import torrotia.aviutil.Require;
import torrotia.aviutil.Tuple;

import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

import org.lwjgl.openal.AL10;
import org.lwjgl.stb.STBVorbis;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.libc.LibCStdlib;

public class OpenALSoundInstance {
	
	private final String path;
	private final List<Tuple<Integer, Integer>> pointers = new ArrayList<>();
	private int nextPointer = 0;
	private final int concurrentPlayCount;
	
	public OpenALSoundInstance(String path, int concurrentPlayCount) {
		this.path = path;
		this.concurrentPlayCount = concurrentPlayCount;
	}
	
	public void load() {
		for (int i = 0; i < concurrentPlayCount; i++) {
			ShortBuffer rawAudioBuffer;
			int channels;
			int sampleRate;
			try (MemoryStack stack = MemoryStack.stackPush()) {
				// Allocate space to store the return information from stb
				IntBuffer channelsBuffer   = stack.mallocInt(1);
				IntBuffer sampleRateBuffer = stack.mallocInt(1);
				
				rawAudioBuffer = STBVorbis.stb_vorbis_decode_filename(path, channelsBuffer, sampleRateBuffer);
				Require.notNull(rawAudioBuffer);
				
				// Retrieve the extra information that was stored in the buffers by the function
				channels = channelsBuffer.get(0);
				sampleRate = sampleRateBuffer.get(0);
			}
			
			// Find the correct OpenAL format
			int format = -1;
			if (channels == 1) {
				format = AL10.AL_FORMAT_MONO16;
			} else if (channels == 2) {
				format = AL10.AL_FORMAT_STEREO16;
			}
			
			// Request space for the buffer
			int bufferPointer = AL10.alGenBuffers();
			
			// Send the data to OpenAL
			AL10.alBufferData(bufferPointer, format, rawAudioBuffer, sampleRate);
			
			// Free the memory allocated by STB
			LibCStdlib.free(rawAudioBuffer);
			
			// Request a source
			int sourcePointer = AL10.alGenSources();
			
			// Assign the newly created buffer to the source
			AL10.alSourcei(sourcePointer, AL10.AL_BUFFER, bufferPointer);
			
			pointers.add(Tuple.of(sourcePointer, bufferPointer));
		}
	}
	
	public void play() {
		int sourcePointer = nextPointer();
		AL10.alSourcei(sourcePointer, AL10.AL_LOOPING, AL10.AL_FALSE);
		// Start playing
		AL10.alSourcePlay(sourcePointer);
	}
	
	public void loop() {
		int sourcePointer = nextPointer();
		AL10.alSourcei(sourcePointer, AL10.AL_LOOPING, AL10.AL_TRUE);
		// Start playing
		AL10.alSourcePlay(sourcePointer);
	}
	
	public void stop() {
		pointers.forEach(t -> AL10.alSourceStop(t.a));
	}
	
	public void destroy() {
		pointers.forEach(t -> {
			AL10.alDeleteSources(t.a);
			AL10.alDeleteBuffers(t.b);
		});
	}
	
	public void setVolume(float volume) {
		pointers.forEach(t -> AL10.alSourcef(t.a, AL10.AL_GAIN, volume));
	}
	
	private int nextPointer() {
		Integer p = pointers.get(nextPointer++).a;
		if (nextPointer >= pointers.size()) nextPointer = 0;
		return p;
	}
	
}
