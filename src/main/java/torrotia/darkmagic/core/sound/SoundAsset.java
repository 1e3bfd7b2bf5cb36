/*
 * Immutable description of one sound file: its lookup name, its file path, how many copies may
 * play at once, its base volume, and whether it counts as music.
 */
package torrotia.darkmagic.core.sound;

public class SoundAsset {
    public final String name;
    public final String path;
    public final int concurrentPlayCount;
    public final float volume;
    public final boolean isMusic;

    public SoundAsset(String name, String path, int concurrentPlayCount, float voume, boolean isMusic) {
        this.name = name;
        this.path = path;
        this.concurrentPlayCount = concurrentPlayCount;
        this.volume = voume;
        this.isMusic = isMusic;
    }
}
