/*
 * Builds a FontInstructionSet from a sprite sheet by walking its cells in row-major order, placing
 * one glyph per accept(c, width) call and then advancing the cursor. skip uses up cells without
 * mapping them. accept(c, instruction) adds a ready-made instruction without moving the cursor.
 * get passes the collected map, the space width and the line break height to FontInstructionSet.
 */
package torrotia.darkmagic.core.dialog.fonts;

import torrotia.darkmagic.core.graphics.ColorFilter;
import torrotia.darkmagic.core.graphics.asset.SpriteAsset;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public class FontInstructionSetBuilder implements Supplier<FontInstructionSet>{

    private final SpriteAsset asset;
    private final ColorFilter colorFilter;
    private final int spaceWidth;
    private final int lineBreakHeight;
    /**
     * Keyed by character, so a repeated character replaces its earlier instruction.
     */
    private final Map<Character, FontInstruction> instructions = new HashMap<>(); 

    /**
     * Cursor position on the sheet, starting at column 0 of row 0.
     */
    private int x;
    private int y;

    public FontInstructionSetBuilder(SpriteAsset asset, ColorFilter colorFilter, int spaceWidth,
            int lineBreakHeight) {
        this.asset = asset;
        this.spaceWidth = spaceWidth;
        this.lineBreakHeight = lineBreakHeight;
        this.colorFilter = colorFilter;
    }

    public FontInstructionSetBuilder accept(Character c, FontInstruction fontInstruction) {
        instructions.put(c, fontInstruction);
        return this;
    }

    public FontInstructionSetBuilder skip(int n) {
        for(int i=0; i<n; i++) {
            accept(null,0);
        }
        return this;
    }
    
    public FontInstructionSetBuilder accept(Character c, int width) {
        // Wrapping happens before a cell is placed: with 4 columns, the fifth call lands on x=0,
        // y=1.
        if (x>=asset.columns) {
            x = 0;
            y++;
        }
        // Placing a glyph past the last row of the sheet throws.
        if (y>= asset.rows) {
            throw new IllegalStateException();
        }
        // skip passes a null character, which uses up a cell without adding an entry.
        if (c!=null) {
            instructions.put(c, new FontInstruction(c,
                    x,
                    y,
                    width*2,
                    asset,
                    colorFilter));
        }
        x++;
        return this;
    }

    @Override
    public FontInstructionSet get() {
        return new FontInstructionSet(spaceWidth, lineBreakHeight, instructions);
    }
    
}
