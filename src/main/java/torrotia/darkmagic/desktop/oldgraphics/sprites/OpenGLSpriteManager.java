/*
 * Caches one sprite quad per asset name, each built from a sprite asset config. init preloads
 * every static sprite asset, get returns the cached quad or creates and stores one on a miss, and
 * destroy deletes each cached texture and empties the map.
 */
package torrotia.darkmagic.desktop.oldgraphics.sprites;

import torrotia.darkmagic.core.graphics.asset.SpriteAsset;
import torrotia.darkmagic.core.graphics.asset.StaticSpriteAsset;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

@Deprecated
public class OpenGLSpriteManager {
	
	private final Map<String, OpenGLSpriteQuad> images = new HashMap<>();
	
	public void init() {
		Stream.of(StaticSpriteAsset.values()).forEach(c -> register(c.config));
	}
	
	public OpenGLSpriteQuad register(SpriteAsset assetConfig) {
		OpenGLSpriteQuad image = new OpenGLSpriteQuad(assetConfig);
		images.putIfAbsent(assetConfig.name, image);
		return image;
	}
	
	/**
	 * A miss registers the asset, so callers never see null.
	 */
	public OpenGLSpriteQuad get(SpriteAsset assetConfig) {
		return
			Optional.ofNullable(images.get(assetConfig.name))
					.orElseGet(() -> Objects.requireNonNull(register(assetConfig)));
	}
	
	public void destroy() {
		// Clearing after deletion lets a later get rebuild the quad instead of returning one whose
		// texture is gone.
		images.values().forEach(OpenGLSpriteQuad::deleteTexture);
		images.clear();
	}
	
}
