/*
 * Lays out text as one positioned render instruction per glyph, advancing a pen position by glyph
 * widths. fromString first substitutes key-name and version placeholders, then handles inline font
 * switches of the form {f<digit>} and wraps whole words to a maximum width by rolling back and
 * re-laying the overflowing word on the next line. simpleText does only the plain left-to-right
 * layout with line breaks.
 */
package torrotia.darkmagic.core.dialog;

import torrotia.aviutil.Require;
import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.dialog.fonts.FontInstruction;
import torrotia.darkmagic.core.dialog.fonts.FontInstructionSet;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.renderinstruction.PositionedRenderInstruction;
import torrotia.darkmagic.core.input.Input;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextRenderCalculator {

    public static List<PositionedRenderInstruction> fromString(
            FontInstructionSet defaultFont,
            String text,
            PixelPoint start,
            int dimX) {
        // Font-switch tokens such as {f2} also match this pattern but are left untouched, so they
        // reach the layout loop below.
        text = findVariables(text);

        List<PositionedRenderInstruction> list = new ArrayList<>();
        PixelPoint pos = start;
        int xMax = start.getX() + dimX;
        // Index in text and in list where the current word began, the point the wrap rolls back
        // to.
        int wordStart = 0;
        int wordIndex = 0;
        FontInstructionSet font = defaultFont;
        // Font in effect at the start of the current word, restored when the word is laid out
        // again.
        FontInstructionSet wordFont = font;

        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case ' ':
                    pos = pos.add(PixelPoint.of(font.getSpaceWidth(), 0));
                    wordStart = i + 1;
                    wordIndex = list.size();
                    wordFont = font;
                    break;
                case '\n':
                    pos = PixelPoint.of(start.getX(), pos.getY() + font.getLineBreakHeight());
                    wordStart = i + 1;
                    wordIndex = list.size();
                    wordFont = font;
                    break;
                case '{':
                    // Guards that three more characters follow the brace.
                    if (i < text.length() - 3) {
                        char meta1 = text.charAt(i + 1);
                        char meta2 = text.charAt(i + 2);
                        char meta3 = text.charAt(i + 3);
                        if (meta1 == 'f' && meta3 == '}') {
                            i+=3;
                            // The character after 'f' must be a digit; otherwise parseInt throws
                            // NumberFormatException.
                            font = FontInstructionSet.byNumber(Integer.parseInt(String.valueOf(meta2)));
                            break;
                        }
                    }
                    // not a font switch: render the brace as an ordinary character
                default: {
                    FontInstruction instruction = font.getMap().get(c);
                    Require.notNull(instruction, "Character '" + c + "' not found in font set");
                    list.add(new DialogCharacter(pos, instruction));
                    pos = pos.add(PixelPoint.of(instruction.getWidth(), 0));
                    // The check runs after advancing, so a glyph ending exactly at xMax also
                    // wraps. E.g. start x 4 and dimX 100 give xMax 104; a word starting at x 90
                    // whose glyph moves the pen to 106 is dropped and rebuilt from x 4 one line
                    // lower. A word that already starts at the line's left edge is never moved,
                    // which stops an endless loop on words wider than the box.
                    if (pos.getX() >= xMax && list.get(wordIndex).getPosition().getX() > start.getX()) {
                        // word overflows the line: drop it and render it again from the next line (a word that starts a line stays there)
                        pos = list.get(wordIndex).getPosition();
                        // The loop's i++ makes the next iteration start at the word's first
                        // character.
                        i = wordStart - 1;
                        list = list.subList(0, wordIndex);
                        pos = PixelPoint.of(start.getX(), pos.getY() + font.getLineBreakHeight());
                        font = wordFont;
                    }
                    break;
                }
            }
        }
        return list;
    }

    private static String findVariables(String text) {
        // Matches a brace-enclosed name of at least two characters.
        Pattern pattern = Pattern.compile("\\{([^<]\\w+)\\}");
        Matcher matcher = pattern.matcher(text);

        StringBuffer replacedText = new StringBuffer(text.length());

        while (matcher.find()) {
            String variable = matcher.group(1);
            // A name starting with 'k' must be an InputCode constant after that letter; otherwise
            // valueOf throws IllegalArgumentException. Names that are neither this nor "version"
            // remain in the text unchanged.
            if (variable.startsWith("k")) {
                Input.InputCode code = Input.InputCode.valueOf(variable.substring(1));
                String name = GameContext.input.getInputName(code).toUpperCase();
                matcher.appendReplacement(replacedText, name);
            } else if (variable.equals("version")) {
                matcher.appendReplacement(replacedText, GameContext.version);
            }
        }
        matcher.appendTail(replacedText);

        return replacedText.toString();
    }

    /**
     * Unlike fromString, this does no word wrapping, placeholder substitution or font switching.
     */
    public static List<PositionedRenderInstruction> simpleText(
            FontInstructionSet font,
            String text,
            PixelPoint position) {
        List<PositionedRenderInstruction> list = new ArrayList<>();
        PixelPoint start = position;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case ' ' -> position = position.add(PixelPoint.of(font.getSpaceWidth(), 0));
                case '\n' -> position = PixelPoint.of(start.getX(), position.getY() + font.getLineBreakHeight());
                default -> {
                    FontInstruction instruction = font.getMap().get(c);
                    Require.notNull(instruction, "Character '" + c + "' not found in font set");
                    list.add(new DialogCharacter(position, instruction));
                    position = position.add(PixelPoint.of(instruction.getWidth(), 0));
                }
            }

        }
        return list;

    }
}
