/*
 * Holds the fixed fonts the dialog code draws with. A shared array is filled once, when the class
 * loads, by builder chains that pair each supported character with a pixel width on a sprite
 * sheet. Each chain also gives the builder the sheet, a colour filter and two metrics. Callers
 * pick a set by index or by named accessor, read its character map and metrics, and can check text
 * with supports before rendering.
 */
package torrotia.darkmagic.core.dialog.fonts;

import torrotia.darkmagic.core.graphics.ColorFilter;
import torrotia.darkmagic.core.graphics.asset.StaticSpriteAsset;
import torrotia.darkmagic.core.util.DebugLog;

import java.util.Map;

public class FontInstructionSet {
	
	/**
	 * The index order is the numbering used by byNumber and the accessors below, so inserting or
	 * reordering entries changes which font every stored number selects; all six sets are built
	 * eagerly.
	 */
	private static final FontInstructionSet[] sets = new FontInstructionSet[] {
			FontInstructionSet.generateLarge(), // 0
			FontInstructionSet.generateSmallNormal(), // 1
			FontInstructionSet.generateSmallOoc(), // 2
			FontInstructionSet.generateGlyphs(), // 3
			FontInstructionSet.generateGothic(), // 4
			FontInstructionSet.generateSmallItems(), // 5

	};

	/**
	 * There is no range check: a number outside 0 to 5 throws ArrayIndexOutOfBoundsException
	 * instead of falling back to a default.
	 */
	public static FontInstructionSet byNumber(int number) {
		return sets[number];
	}

	public static FontInstructionSet large() {
		return sets[0];
	}

	public static FontInstructionSet normal() {
		return sets[1];
	}

	public static FontInstructionSet ooc() {
		return sets[2];
	}

	/**
	 * The large font maps only letters, lowercase first; digits, space and punctuation are absent
	 * from its map, so supports reports false for them.
	 */
	static FontInstructionSet generateLarge() {
		return new FontInstructionSetBuilder(StaticSpriteAsset.fontLarge.config, ColorFilter.none(), 10, 32)
				.accept('a', 9)
				.accept('b', 11)
				.accept('c', 11)
				.accept('d', 11)
				.accept('e', 9)
				.accept('f', 8)
				.accept('g', 9)
				.accept('h', 11)
				.accept('i', 5)
				.accept('j', 5)
				.accept('k', 9)
				.accept('l', 5)
				.accept('m', 13)
				.accept('n', 9)
				.accept('o', 9)
				.accept('p', 10)
				.accept('q', 10)
				.accept('r', 8)
				.accept('s', 8)
				.accept('t', 6)
				.accept('u', 9)
				.accept('v', 10)
				.accept('w', 14)
				.accept('x', 10)
				.accept('y', 10)
				.accept('z', 9)
				.accept('A', 14)
				.accept('B', 10)
				.accept('C', 11)
				.accept('D', 12)
				.accept('E', 11)
				.accept('F', 11)
				.accept('G', 12)
				.accept('H', 13)
				.accept('I', 5)
				.accept('J', 9)
				.accept('K', 12)
				.accept('L', 11)
				.accept('M', 16)
				.accept('N', 12)
				.accept('O', 12)
				.accept('P', 10)
				.accept('Q', 12)
				.accept('R', 12)
				.accept('S', 9)
				.accept('T', 11)
				.accept('U', 12)
				.accept('V', 12)
				.accept('W', 16)
				.accept('X', 11)
				.accept('Y', 13)
				.accept('Z', 12)
				
				.get();
	}

	/**
	 * The small variants all share one character layout from generateSmall on the same sheet; they
	 * differ only in the colour filter handed to the builder.
	 */
	static FontInstructionSet generateSmallNormal() {
		return generateSmall(new FontInstructionSetBuilder(StaticSpriteAsset.fontSmall.config, ColorFilter.none(), 8, 24));
	}

	static FontInstructionSet generateSmallOoc() {
		ColorFilter filter = new ColorFilter(1.f, 0.729f, 0.110f, 1.f);
		return generateSmall(new FontInstructionSetBuilder(StaticSpriteAsset.fontSmall.config, filter, 8, 24));
	}
	
	static FontInstructionSet generateSmallItems() {
		ColorFilter filter = new ColorFilter(0.36f, 0.77f, 0.98f, 1.f);
		return generateSmall(new FontInstructionSetBuilder(StaticSpriteAsset.fontSmall.config, filter, 8, 24));
	}

	/**
	 * Takes a builder already bound to a sheet, filter and metrics, and appends the shared layout,
	 * so changing any width here alters normal, ooc and items text together.
	 */
	static FontInstructionSet generateSmall(FontInstructionSetBuilder pre) {
		// Going by the trailing counts, each accept takes one slot and skip(n) passes n: skip(32)
		// puts ' ' at slot 32 so slots match character codes, and skip(1) after '~' at 126 leaves
		// 127 empty so '«' lands at 128; adding or dropping an entry shifts every later glyph.
		return pre
			.skip(32)
			.accept(' ', 8)
			.accept('!', 3)
			.accept('"', 8)
			.accept('#', 7)
			.accept('$', 8)
			.accept('%', 8)
			.accept('&', 8)
			.accept('\'', 2) // 39
			.accept('(', 5)
			.accept(')', 5)
			.accept('*', 8)
			.accept('+', 8)
			.accept(',', 3)
			.accept('-', 8)
			.accept('.', 2)
			.accept('/', 5) // 47
			.accept('0', 6)
			.accept('1', 6)
			.accept('2', 6)
			.accept('3', 6)
			.accept('4', 6)
			.accept('5', 6)
			.accept('6', 6)
			.accept('7', 6) // 55
			.accept('8', 6)
			.accept('9', 6)
			.accept(':', 2)
			.accept(';', 8)
			.accept('<', 8)
			.accept('=', 5)
			.accept('>', 8)
			.accept('?', 6) // 63
			.accept('@', 8)
			.accept('A', 6)
			.accept('B', 5)
			.accept('C', 6)
			.accept('D', 6)
			.accept('E', 6)
			.accept('F', 6)
			.accept('G', 6) // 71
			.accept('H', 6)
			.accept('I', 4)
			.accept('J', 5)
			.accept('K', 6)
			.accept('L', 6)
			.accept('M', 8)
			.accept('N', 7)
			.accept('O', 6) // 79
			.accept('P', 5)
			.accept('Q', 6)
			.accept('R', 6)
			.accept('S', 6)
			.accept('T', 6)
			.accept('U', 6)
			.accept('V', 6)
			.accept('W', 8) // 87
			.accept('X', 8)
			.accept('Y', 6)
			.accept('Z', 7)
			.accept('[', 6)
			.accept('\\', 8)
			.accept(']', 6)
			.accept('^', 8)
			.accept('_', 8) // 95
			.accept('`', 8)
			.accept('a', 6)
			.accept('b', 6)
			.accept('c', 5)
			.accept('d', 6)
			.accept('e', 6)
			.accept('f', 4)
			.accept('g', 6) // 103
			.accept('h', 5)
			.accept('i', 2)
			.accept('j', 4)
			.accept('k', 5)
			.accept('l', 3)
			.accept('m', 7)
			.accept('n', 5)
			.accept('o', 5) // 111
			.accept('p', 6)
			.accept('q', 6)
			.accept('r', 5)
			.accept('s', 5)
			.accept('t', 5)
			.accept('u', 5)
			.accept('v', 6)
			.accept('w', 8) // 119
			.accept('x', 6)
			.accept('y', 6)
			.accept('z', 5)
			.accept('{', 8)
			.accept('|', 8)
			.accept('}', 8)
			.accept('~', 8)
			.skip(1) // 128
			.accept('«', 7)
			.accept('»', 7)
			.accept('→', 8)
			.accept('↓', 8)
			.accept('←', 8)
			.accept('↑', 8)
			.get();
	}
	
	/**
	 * The glyph set maps only a few punctuation marks, lowercase letters and the two guillemets,
	 * with its own widths, so uppercase letters and digits are unsupported.
	 */
	static FontInstructionSet generateGlyphs() {
		return new FontInstructionSetBuilder(StaticSpriteAsset.glyphs.config, ColorFilter.none(), 10, 24)
				.accept('!', 3)
				.accept('(', 5)
				.accept(')', 5)
				.accept(',', 3)
				.accept('-', 8)
				.accept('.', 2)
				.accept(':', 2)
				.accept('?', 6)
				
				.accept('a', 3)
				.accept('b', 5)
				.accept('c', 6)
				.accept('d', 6)
				.accept('e', 3)
				.accept('f', 5)
				.accept('g', 6)
				.accept('h', 6)
				.accept('i', 3)
				.accept('j', 6)
				.accept('k', 5)
				.accept('l', 6)
				.accept('m', 8)
				.accept('n', 7)
				.accept('o', 6)
				.accept('p', 5)
				.accept('q', 6)
				.accept('r', 8)
				.accept('s', 8)
				.accept('t', 6)
				.accept('u', 6)
				.accept('v', 6)
				.accept('w', 6)
				.accept('x', 6)
				.accept('y', 6)
				.accept('z', 6)
				
				.accept('«', 7)
				.accept('»', 7)
				
				.get();
	}
	
	/**
	 * The gothic set covers uppercase letters plus four symbols only, so lowercase text fails
	 * supports.
	 */
	static FontInstructionSet generateGothic() {
		return new FontInstructionSetBuilder(StaticSpriteAsset.fontGothic.config, ColorFilter.none(), 11, 34)
				.accept('A', 13)
				.accept('B', 11)
				.accept('C', 11)
				.accept('D', 11)
				.accept('E', 11)
				.accept('F', 11)
				.accept('G', 12)
				.accept('H', 12)
				.accept('I', 8)
				.accept('J', 9)
				.accept('K', 12)
				.accept('L', 11)
				.accept('M', 17)
				.accept('N', 12)
				.accept('O', 12)
				.accept('P', 10)
				.accept('Q', 12)
				.accept('R', 12)
				.accept('S', 10)
				.accept('T', 11)
				.accept('U', 12)
				.accept('V', 12)
				.accept('W', 16)
				.accept('X', 11)
				.accept('Y', 13)
				.accept('Z', 12)
				
				.accept('.', 3)
				.accept(',', 4)
				.accept('@', 14)
				.accept('§', 11)
				
				.get();			
	}
	
	/**
	 * Both metrics are stored as given with no validation; Title uses lineBreakHeight plus 2 as
	 * the height of its header band.
	 */
	private final int spaceWidth;
	private final int lineBreakHeight;
	private final Map<Character, FontInstruction> instructions;
	
	/**
	 * Stores the given map itself, not a copy, so the caller's map and the one getMap returns are
	 * the same object.
	 */
	public FontInstructionSet(int spaceWidth, int lineBreakHeight, Map<Character, FontInstruction> instructions) {
		this.spaceWidth = spaceWidth;
		this.lineBreakHeight = lineBreakHeight;
		this.instructions = instructions;
	}
	
	public Map<Character, FontInstruction> getMap() {
		return instructions;
	}
	
	public int getSpaceWidth() {
		return spaceWidth;
	}
	
	public int getLineBreakHeight() {
		return lineBreakHeight;
	}
	
	/**
	 * Each miss is logged at debug level through a DebugLog created for this class on every call.
	 */
	public boolean supports(char character) {
		boolean isSupported = instructions.containsKey(character);
		if (!isSupported) DebugLog.create(FontInstructionSet.class).debug("unsupported character %c", character);
		return isSupported;
	}
	
	/**
	 * Stops at the first unsupported character, so only that one is logged; an empty string
	 * returns true, and a null string throws NullPointerException from length().
	 */
	public boolean supports(String string) {
		for (int i = 0 ; i < string.length() ; i++) {
			if (!supports(string.charAt(i))) return false;
		}
		return true;
	}
	
}
