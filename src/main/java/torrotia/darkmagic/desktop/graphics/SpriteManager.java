/*
 * Keeps one lazily loaded Sprite per asset name, so Sprite.load runs only when a sprite is first
 * needed. init registers every StaticSpriteAsset up front, get registers unknown assets on demand,
 * and destroy releases the loaded sprites and empties the map.
 */
package torrotia.darkmagic.desktop.graphics;

import torrotia.aviutil.Lazy;
import torrotia.darkmagic.core.graphics.asset.SpriteAsset;
import torrotia.darkmagic.core.graphics.asset.StaticSpriteAsset;
import torrotia.darkmagic.core.util.DebugLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

public class SpriteManager {
    
    private static final DebugLog log = DebugLog.create(SpriteManager.class);
    /**
     * Keyed by SpriteAsset.name, so assets sharing a name share one entry.
     */
    private final Map<String, Lazy<Sprite>> images = new HashMap<>();
    
    public void init() {
        Stream.of(StaticSpriteAsset.values())
            .forEach(asset -> register(asset.config));
        log.debug("registered %d sprites", images.size());
    }
    
    public Lazy<Sprite> register(SpriteAsset spriteAsset) {
        Lazy<Sprite> sprite = Lazy.of(() -> Sprite.load(
            spriteAsset.path,
            spriteAsset.columns,
            spriteAsset.rows,
            spriteAsset.customColorMapping
        ));
        // putIfAbsent keeps the first registration for a name, and later ones with that name do
        // not replace it.
        images.putIfAbsent(spriteAsset.name, sprite);
        return sprite;
    }
    
    public Lazy<Sprite> get(SpriteAsset asset) {
        return Optional.ofNullable(images.get(asset.name))
            .orElseGet(() -> Objects.requireNonNull(register(asset)));
    }
    
    public void destroy() {
        log.debug("destroying %d sprites", images.size());
        images.values().forEach(s -> {
            if (s.isPresent()) {
                s.get().destroy();
            }
        });
        // After clearing, a later get registers the asset again and loads it anew rather than
        // returning a destroyed sprite.
        images.clear();
    }
}
