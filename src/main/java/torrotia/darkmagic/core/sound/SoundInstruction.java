/*
 * A queued sound request that names an asset, a command and a volume.
 */
package torrotia.darkmagic.core.sound;

public interface SoundInstruction {
    SoundAsset getAsset();

    enum Command {
        PLAY, LOOP, STOP, NOOP
    }

    Command getCommand();

    float getVolume();
}
