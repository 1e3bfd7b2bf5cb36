/*
 * Immutable value that pairs a sound asset with a command and a volume. The volume is kept apart
 * from the asset's own base volume so that callers can scale it, as music fades do.
 */
package torrotia.darkmagic.core.sound;

public class SimpleSoundInstruction implements SoundInstruction {
    private final SoundAsset asset;
    private final Command command;
    private final float volume;

    public SimpleSoundInstruction(SoundAsset asset, Command command, float volume) {
        this.asset = asset;
        this.command = command;
        this.volume = volume;
    }

    @Override
    public SoundAsset getAsset() {
        return asset;
    }

    @Override
    public Command getCommand() {
        return command;
    }

    @Override
    public float getVolume() {
        return this.volume;
    }
}
