/*
 * Places one font glyph at a fixed pixel position so it can be drawn as a positioned render
 * instruction. The sprite row, column, asset and color filter are each forwarded unchanged from
 * the wrapped font instruction.
 */
package torrotia.darkmagic.core.dialog;

import torrotia.darkmagic.core.dialog.fonts.FontInstruction;
import torrotia.darkmagic.core.graphics.ColorFilter;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.asset.SpriteAsset;
import torrotia.darkmagic.core.graphics.renderinstruction.PositionedRenderInstruction;

public class DialogCharacter implements PositionedRenderInstruction {

    /**
     * Fixed at construction, so text that moves needs new character objects.
     */
    private final PixelPoint position;
    private final FontInstruction instruction;

    public DialogCharacter(PixelPoint position, FontInstruction instruction) {
        this.position = position;
        this.instruction = instruction;
    }

    @Override
    public PixelPoint getPosition() {
        return position;
    }

    @Override
    public int getSpriteRow() {
        return instruction.getSpriteRow();
    }

    @Override
    public int getSpriteColumn() {
        return instruction.getSpriteColumn();
    }

    @Override
    public SpriteAsset getAsset() {
        return instruction.getAsset();
    }

    @Override
    public ColorFilter getColorFilter() {
        return instruction.getColorFilter();
    }

    /**
     * Gives callers the font instruction itself when they need more than the sprite fields
     * forwarded above.
     */
    public FontInstruction getInstruction() {
        return instruction;
    }

}
