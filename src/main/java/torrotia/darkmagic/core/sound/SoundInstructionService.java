/*
 * Queues sound instructions for a player to drain, and manages one looping music track with fades
 * between tracks. Game code adds instructions through register, play and the music setters.
 * nextSoundInstructions first advances any running fade, then hands over the queue and empties it.
 * Changing music while a track plays starts a fade that emits NOOP instructions at shrinking
 * volume. When the Ticker runs its callback, the old track is stopped and the new one loops.
 */
package torrotia.darkmagic.core.sound;

import torrotia.aviutil.Require;
import torrotia.darkmagic.core.util.Ticker;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

public class SoundInstructionService {
    private final List<SoundInstruction> sounds;
    private SoundAsset currentMusic;
    private SoundAsset tempMusic;
    private Ticker musicFade;
    private SoundAsset nextMusic;

    public SoundInstructionService() {
        this.sounds = new ArrayList<>();
    }

    public Stream<SoundInstruction> nextSoundInstructions() {
        checkFadeMusic();
        // Copying and then clearing means the returned stream never sees instructions registered
        // later. The fade's NOOP is queued just before the copy, so it goes out in this batch.
        final ArrayList<SoundInstruction> copy = new ArrayList<>(sounds);
        sounds.clear();
        return copy.stream();
    }

    public void register(SoundInstruction sound) {
        sounds.add(sound);
    }

    public void play(SoundAsset asset) {
        sounds.add(new SimpleSoundInstruction(asset, SoundInstruction.Command.PLAY, asset.volume));
    }

    public void setCurrentMusic(SoundAsset asset) {
        // Asking for the track that is already playing does not restart it. If a fade away from
        // that track is running, the fade is cancelled, a NOOP restores the track's full base
        // volume, and the pending track is dropped.
        if (Optional.ofNullable(currentMusic).filter(m -> m.name.equals(asset.name)).isPresent()) {
            if (musicFade != null) {
                musicFade = null;
                sounds.add(new SimpleSoundInstruction(currentMusic, SoundInstruction.Command.NOOP, currentMusic.volume));
                nextMusic = null;
            }
            return;
        }

        nextMusic = asset;
        if (currentMusic == null) {
            switchMusic();
        } else {
            startFadeMusic();
        }
    }

    public void stopCurrentMusic() {
        Optional.ofNullable(currentMusic).ifPresent(m -> {
            sounds.add(new SimpleSoundInstruction(m, SoundInstruction.Command.STOP, m.volume));
        });
        currentMusic = null;
        musicFade = null;
    }

    public Optional<SoundAsset> getCurrentMusic() {
        return Optional.ofNullable(currentMusic);
    }

    public Optional<SoundAsset> getNextMusic() {
        return Optional.ofNullable(this.nextMusic);
    }

    public void setTempMusic(SoundAsset tempMusic) {
        this.tempMusic = tempMusic;
    }

    public Optional<SoundAsset> clearTempMusic() {
        SoundAsset t = tempMusic;
        tempMusic = null;
        return Optional.ofNullable(t);
    }

    private void switchMusic() {
        Require.notNull(nextMusic);
        // stopCurrentMusic runs while currentMusic still holds the old track, so the STOP targets
        // that track. It also clears musicFade.
        stopCurrentMusic();
        currentMusic = nextMusic;
        nextMusic = null;
        sounds.add(new SimpleSoundInstruction(currentMusic, SoundInstruction.Command.LOOP, currentMusic.volume));
    }

    private void startFadeMusic() {
        // This replaces any running fade, so asking for another track mid-fade starts a new
        // 40-tick fade toward the newest choice.
        musicFade = new Ticker(40);
    }

    private void checkFadeMusic() {
        if (musicFade != null && currentMusic != null) {
            // Volume falls linearly with elapsed ticks. With 40 max ticks and 10 elapsed, the
            // factor is (40 - 10) / 40 = 0.75.
            final float fadeFactor = 1f / musicFade.getMaxTicks() * (musicFade.getMaxTicks() - musicFade.getTicks());
            sounds.add(new SimpleSoundInstruction(currentMusic, SoundInstruction.Command.NOOP, currentMusic.volume * fadeFactor));
            musicFade.next(() -> {
                musicFade = null;
                switchMusic();
            });
        }
    }
}
