/*
 * Plays game sounds through OpenAL, scaling each asset's own volume by a master volume and, for
 * music assets, a music volume. create stores both volumes, has the register open the audio
 * device, loads every static sound asset under its name, and then applies the volumes; the device
 * must be open before any sound loads. The volume setters recompute every static sound's volume,
 * and play sets a per-instruction volume before playing, looping or stopping the named sound.
 */
package torrotia.darkmagic.desktop.sound;

import torrotia.darkmagic.core.sound.Sound;
import torrotia.darkmagic.core.sound.SoundInstruction;
import torrotia.darkmagic.core.sound.StaticSoundAsset;

import java.util.stream.Stream;

public class OpenALSound implements Sound {
	
	public static OpenALSound create(float masterVolume, float musicVolume) {
		OpenALSound openALSound = new OpenALSound();
		openALSound.masterVolume = masterVolume;
		openALSound.musicVolume = musicVolume;
		
		openALSound.soundRegister.init();
		Stream.of(StaticSoundAsset.values()).forEach(s -> openALSound.soundRegister.register(s.config.name,
		                                                                                     s.config.path,
		                                                                                     s.config.concurrentPlayCount));
		openALSound.updateVolumes();
		return openALSound;
	}
	
	private float masterVolume = 1f;
	private float musicVolume = 1f;
	
	private final OpenALSoundRegister soundRegister = new OpenALSoundRegister();
	
	public void destroy() {
		soundRegister.destroy();
	}
	
	@Override
	public void setMasterVolume(float volume) {
		this.masterVolume = volume;
		updateVolumes();
	}
	
	@Override
	public void setMusicVolume(float volume) {
		this.musicVolume = volume;
		updateVolumes();
	}
	
	/**
	 * Effective volume is asset volume × master × music, for music assets only: 0.5 × 0.8 × 0.5 =
	 * 0.2 for music, or 0.4 for an effect.
	 */
	private void updateVolumes() {
		Stream
			.of(StaticSoundAsset.values())
			.forEach(s -> soundRegister.get(s.config.name)
			                           .setVolume(s.config.volume
			                                      * masterVolume
			                                      * (s.config.isMusic
			                                         ? musicVolume
			                                         : 1f)));
	}
	
	@Override
	public float getMasterVolume() {
		return masterVolume;
	}
	
	@Override
	public void play(SoundInstruction instruction) {
		OpenALSoundInstance sound = soundRegister.get(instruction.getAsset().name);
		// The instruction's volume replaces the asset volume on the shared instance until the next
		// play or volume change.
		sound.setVolume(instruction.getVolume() * masterVolume * (instruction.getAsset().isMusic ? musicVolume : 1f));
		
		switch (instruction.getCommand()) {
			case PLAY -> sound.play();
			case LOOP -> sound.loop();
			case STOP -> sound.stop();
		}
	}
	
}
