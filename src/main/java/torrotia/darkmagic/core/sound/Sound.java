/*
 * Playback contract: it runs sound instructions and holds the master and music volume settings.
 */
package torrotia.darkmagic.core.sound;

public interface Sound {
    void play(SoundInstruction command);

    void setMasterVolume(float volume);

    void setMusicVolume(float volume);

    float getMasterVolume();
}
