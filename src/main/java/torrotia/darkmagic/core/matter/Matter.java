/*
 * Defines board matter: objects with a position that the board ticks, and that supply render
 * instructions and a pixel offset and may carry a shadow. The static helpers turn a shadow size
 * into a cell of the shared shadow sprite sheet, drawn at a fixed transparency.
 */
package torrotia.darkmagic.core.matter;

import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.Positioned;
import torrotia.darkmagic.core.graphics.ColorFilter;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.asset.StaticSpriteAsset;
import torrotia.darkmagic.core.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.darkmagic.core.graphics.renderinstruction.SimpleInstruction;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.Optional;

public interface Matter extends Positioned {
	void everyTick(Board board);

	default void every16Tick(Board board) {
	}

	List<InternalRenderInstruction> getRenderInstructions();

	PixelPoint getRenderOffset();

	default boolean renderAble() {
		return true;
	}

	default void afterBoardInit(Board board) {
	}

	/**
	 * @return false when the position is null, which means not part of a board
	 */
	default boolean isInBoard() {
		return getPosition() != null;
	}

	static Optional<InternalRenderInstruction> getShadowInstruction(ObjectNode matterJson) {
		// Returns empty when the matter JSON has no "shadow" object; otherwise "size", "zLevel"
		// and "offset" are all read from it.
		ObjectNode json = (ObjectNode) matterJson.get("shadow");
		if (json == null) {
			return Optional.empty();
		}
		int size = json.get("size").asInt();
		int zLevel = json.get("zLevel").asInt();
		PixelPoint offset = PixelPoint.fromJson((ObjectNode) json.get("offset"));
		return Optional.of(getShadowInstruction(size, offset, zLevel));
	}

	static InternalRenderInstruction getShadowInstruction(int size, PixelPoint offset, int zLevel) {
		// Shadows built through this overload use alpha 0.2.
		return getShadowInstruction(size, offset, zLevel, 0.2f);
	}

	static InternalRenderInstruction getShadowInstruction(int size, PixelPoint offset, int zLevel, float alpha) {
		// Size indexes the shadow sheet row by row: with 4 columns, size 6 gives column 2, row 1.
		int col = size % StaticSpriteAsset.shadow.config.columns;
		int row = size / StaticSpriteAsset.shadow.config.columns;
		return new SimpleInstruction(StaticSpriteAsset.shadow.config, zLevel, offset, col, row).withColorFilter(new ColorFilter(1, 1, 1, alpha));
	}
}
