/*
 * Built-in catalogue of music tracks and sound effects, where each constant carries a SoundAsset
 * built by asset. Music entries allow one concurrent play; effects allow one to three.
 */
package torrotia.darkmagic.core.sound;

import torrotia.darkmagic.core.GlobalConstants;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public enum StaticSoundAsset {
    sundagsmorgon(asset("sundagsmorgon2.ogg", 1, 0.78f, true)),
    mirage(asset("mirage.ogg", 1, 0.8f, true)),
    sthans(asset("sthans_rev2.ogg", 1, 0.8f, true)),
    statelessness(asset("statelessness2.ogg", 1, 0.8f, true)),
    false_prophecy(asset("false_prophecy2.ogg", 1, 0.8f, true)),
    krybbe(asset("krybbe.ogg", 1, 0.7f, true)),

    upgrade1(asset("upgrade1.ogg", 1, 1.f, false)),
    upgrade2(asset("upgrade2.ogg", 1, 1.f, false)),
    upgrade3(asset("upgrade3.ogg", 1, 1.f, false)),
    upgrade4(asset("upgrade4.ogg", 1, 1.f, false)),
    upgrade5(asset("mystic_pickup.ogg", 1, 1.f, false)),
    menu5(asset("menu5clipped.ogg", 1, 1.f, false)),

    explosion(asset("explosion0.ogg", 3, 0.65f, false)),
    explosion6(asset("explosion6.ogg", 3, 0.65f, false)),
    release(asset("release.ogg", 3, 2.f, false)),
    release2(asset("release2.ogg", 3, 0.5f, false)),
    release6(asset("release6.ogg", 2, 0.5f, false)),
    knock(asset("knock.ogg", 3, 2.5f, false)),
    hit(asset("hit.ogg", 3, 1.2f, false)),
    fall(asset("fall.ogg", 3, 0.6f, false)),
    magic2(asset("magic2.ogg", 3, 0.4f, false)),
    ;

    /**
     * Each constant holds a single SoundAsset instance, and every user of that constant shares it.
     */
    public final SoundAsset config;

    StaticSoundAsset(SoundAsset assetConfig) {
        this.config = assetConfig;
    }

    /**
     * Keys are the names derived from file names, not the constant names: sundagsmorgon is keyed
     * "sundagsmorgon2". Collectors.toMap throws IllegalStateException if two constants share a
     * name.
     */
    private static Map<String, SoundAsset> createMap() {
        return Arrays.stream(StaticSoundAsset.values()).collect(Collectors.toMap(a -> a.config.name, a -> a.config));
    }

    private static SoundAsset asset(String path, int concurrentPlayCount, float volume, boolean isMusic) {
        // The name is the file name without its last extension, and the path puts SOUNDS_LOCATION
        // in front. For example, "sthans_rev2.ogg" gives the name "sthans_rev2" and the path
        // SOUNDS_LOCATION + "sthans_rev2.ogg".
        return new SoundAsset(StringUtils.substringBeforeLast(path, "."), GlobalConstants.SOUNDS_LOCATION + path, concurrentPlayCount, volume, isMusic);
    }
}
