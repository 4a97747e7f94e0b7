/*
 * Draws text with bitmap fonts in MIDP by clipping to one glyph's rectangle and drawing a whole
 * font sheet shifted so that glyph lands at the pen position, then advancing the pen. drawText and
 * measureText share the GLYPH_WIDTHS and GLYPH_OFFSETS tables and the spacing fields. drawSymbols
 * uses fixed cells in SYMBOL_IMAGE instead. loadImages must run first, because SPACE_WIDTH,
 * LETTER_HEIGHT and LETTER_SPACING stay 0 until it sets them.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds only static state, so every caller shares the same images and metrics.
 */
public class FontRenderer {
    static final int CENTER_ALIGN = Graphics.TOP | Graphics.LEFT;
    static final int CHAR_WIDTH = 6;
    static final int SYMBOL_HEIGHT = 5;
    static final int SMALL_HEIGHT = 5;
    static final int SMALL_WIDTH = 6;
    static final int SPACE_OFFSET = 7;
    static final int SYMBOL_OFFSET = 8;
    static final int DIGIT_OFFSET = 12;
    static final int SMALL_SPACING = 3;
    static final int SYMBOL_WIDTH = 5;
    static int SPACE_WIDTH;
    static int LETTER_HEIGHT;
    static int LETTER_SPACING;
    public static Image SYMBOL_IMAGE;
    public static Image GREEN_IMAGE;
    public static Image PINK_IMAGE;
    /**
     * Indexes 0 to 25 are the letters A to Z and 26 to 35 are the digits 0 to 9, giving 38 entries
     * in all.
     */
    static final int[] GLYPH_WIDTHS = {
        6, 6, 6, 6, 6, 6, 6, 6,
        5, 3, 5, 5, 7, 5, 6, 6,
        6, 6, 6, 5, 6, 6, 7, 7,
        7, 7, 5, 1, 5, 5, 5, 5,
        5, 5, 5, 5, 5, 5
    };

    /**
     * Each letter offset is the sum of the widths before it, for example J at index 9 is 48 + 5 =
     * 53. The digits restart at 0 with '1' at 5, and entries 36 and 37 repeat the offsets of
     * indexes 15 and 14.
     */
    static final int[] GLYPH_OFFSETS = {
        0, 6, 12, 18, 24, 30, 36, 42,
        48, 53, 56, 61, 66, 73, 78, 84,
        90, 96, 102, 108, 113, 119, 125, 132,
        139, 146, 0, 5, 6, 11, 16, 21,
        26, 31, 36, 41, 84, 78
    };

    /**
     * The metrics are assigned before the loads, so they are set even if a load fails.
     */
    static void loadImages() {
    	SPACE_WIDTH=6;
    	LETTER_HEIGHT=7;
    	LETTER_SPACING=1;
        try {
            PINK_IMAGE = Image.createImage("/text/pinkcaps.png");
            GREEN_IMAGE = Image.createImage("/text/greencaps.png");
            SYMBOL_IMAGE = Image.createImage("/text/gametext.png");
        } catch (Exception e) {
            System.out.println("Exception while loading font images...");
        }
    }

    /**
     * The offset argument moves the sheet up to choose the row for letters and table symbols;
     * fontImage picks the colour sheet. alignment is also passed to drawImage as the anchor.
     */
    static void drawText(Graphics g, String s, int x, int y, int alignment, int offset, Image fontImage) {

        if (alignment == CENTER_ALIGN) {
        	// The pen starts half the measured width to the left; for "AB" that is 13 / 2 = 6
        	// pixels.
        	x -= measureText( s) / 2;
        }

        int charIndex = 0;

        // Case is folded first, so only the letter, digit and listed symbol branches can draw.
        String upperName = s.toUpperCase();
        for (int a = 0; a < upperName.length(); a++) {
            char c = upperName.charAt(a);

            ///// uppercase
            if ((c >= 'A') && (c <= 'Z')) {
            	
                // get letter index
                charIndex = c - 'A';

                // Clipping to the glyph box hides the rest of the sheet; for 'C' the box is 6 wide
                // and the sheet is drawn at x - 12, then the pen moves 7.
                g.setClip(x, y, GLYPH_WIDTHS[charIndex], LETTER_HEIGHT);
                g.drawImage(fontImage, x - GLYPH_OFFSETS[charIndex], y - offset, alignment);
                x += GLYPH_WIDTHS[charIndex] + LETTER_SPACING;
            }
            ///// numbers
            else if ((c > '/') && (c < ':')) {

                // digits follow the letters in the glyph tables
                charIndex = c - '0' + 26;

                g.setClip(x, y, GLYPH_WIDTHS[charIndex], LETTER_HEIGHT);
                // Digits always use row y - 8 and ignore the offset argument.
                g.drawImage(fontImage, x - GLYPH_OFFSETS[charIndex], y - 8, alignment);
                x += GLYPH_WIDTHS[charIndex] + LETTER_SPACING;
            //glyphs
            } else if (c == '%') {
                //get letter index
                charIndex = 36;
                g.setClip(x, y, GLYPH_WIDTHS[charIndex], LETTER_HEIGHT);
                g.drawImage(fontImage, x - GLYPH_OFFSETS[charIndex], y - offset, alignment);
                x += GLYPH_WIDTHS[charIndex] + LETTER_SPACING;
            } else if (c == '.') {
                //get letter index
                charIndex = 37;
                g.setClip(x, y, GLYPH_WIDTHS[charIndex], LETTER_HEIGHT);
                g.drawImage(fontImage, x - GLYPH_OFFSETS[charIndex], y - offset, alignment);
                x += GLYPH_WIDTHS[charIndex] + LETTER_SPACING;
            } else if (c == '+') {
                //get letter index
                charIndex = 39;
                g.setClip(x, y, GLYPH_WIDTHS[charIndex], LETTER_HEIGHT);
                g.drawImage(fontImage, x - GLYPH_OFFSETS[charIndex], y - offset, alignment);
                x += GLYPH_WIDTHS[charIndex] + LETTER_SPACING;
            } else if (c == '-') {
                //get letter index
                charIndex = 40;
                g.setClip(x, y, GLYPH_WIDTHS[charIndex], LETTER_HEIGHT);
                g.drawImage(fontImage, x - GLYPH_OFFSETS[charIndex], y - offset, alignment);
                x += GLYPH_WIDTHS[charIndex] + LETTER_SPACING;
            } else if (c == '?') {
                //get letter index
                charIndex = 41;
                g.setClip(x, y, GLYPH_WIDTHS[charIndex], LETTER_HEIGHT);
                g.drawImage(fontImage, x - GLYPH_OFFSETS[charIndex], y - offset, alignment);
                x += GLYPH_WIDTHS[charIndex] + LETTER_SPACING;
            } else if (c == '!') {
                //get letter index
                charIndex = 42;
                g.setClip(x, y, GLYPH_WIDTHS[charIndex], LETTER_HEIGHT);
                g.drawImage(fontImage, x - GLYPH_OFFSETS[charIndex], y - offset, alignment);
                x += GLYPH_WIDTHS[charIndex] + LETTER_SPACING;
            //other characters advance by a space
            } else {
                // Any other character, including a space, draws nothing and moves the pen
                // SPACE_WIDTH + LETTER_SPACING.
                x += SPACE_WIDTH + LETTER_SPACING;
            }
        }
        // Resets the clip to a 176 by 208 area at the origin so later drawing is not confined to
        // the last glyph.
        g.setClip(0, 0, 176, 208);
    }

    /**
     * Adds each letter's table width, counts every other character as SPACE_WIDTH, then adds one
     * LETTER_SPACING per gap between characters.
     */
    static int measureText(String s) {
		int charIndex = 0;
		int length = 0;
        //converts to uppercase
        String upperName = s.toUpperCase();
        for (int a = 0; a < upperName.length(); a++) {
            char c = upperName.charAt(a);

            ///// uppercase
            if ((c >= 'A') && (c <= 'Z')) {
                // get letter index
                charIndex = upperName.charAt(a) - 'A';

                length += GLYPH_WIDTHS[charIndex];
            } else {
                // Digits and symbols count here at SPACE_WIDTH, not their widths in GLYPH_WIDTHS.
                length += SPACE_WIDTH;
            }
        }
        // "AB" gives 6 + 6 + 1 = 13; an empty string gives -1.
        length += LETTER_SPACING * (upperName.length() - 1);
        return length;
    }
    
    /**
     * Every sheet cell is 6 pixels apart and the clip is SMALL_HEIGHT tall; letters come from row
     * 0, digits from row 5 and most other symbols from row 10.
     */
    static void drawSymbols(Graphics g, String s, int x, int y, int align) {
		int glyphX = 0;
		int glyphWidth = 0;
		int glyphY = 0;
		int advance = 0;
        String upperName = s.toUpperCase();

        if (align == CENTER_ALIGN) {
        	// Centering assumes each character takes CHAR_WIDTH, so "AB" moves x left by 6.
        	x -= upperName.length() * CHAR_WIDTH / 2;
        }

        for (int a = 0; a < upperName.length(); a++) {
            char c = upperName.charAt(a);
            if ((c < ':') && (c > '/')) //numbers
            {
                g.setClip(x, y, CHAR_WIDTH, SMALL_HEIGHT);
                // The digit row sits SYMBOL_HEIGHT down in the sheet; '3' draws the sheet at x -
                // 18, y - 5.
                g.drawImage(SYMBOL_IMAGE, x - (c - '0') * CHAR_WIDTH, y - SYMBOL_HEIGHT, 0);
                x += CHAR_WIDTH;
            } else if ((c > '@') && (c < '[')) //uppercase
            {
                g.setClip(x, y, CHAR_WIDTH, SMALL_HEIGHT);
                g.drawImage(SYMBOL_IMAGE, x - (c - 'A') * CHAR_WIDTH, y, 0);
                x += CHAR_WIDTH;
            }
            else
            {
                // most symbols sit 10 pixels down in the sheet
                glyphY = 10;
                glyphWidth = CHAR_WIDTH;
                advance = CHAR_WIDTH;
    	        switch (c) //other
    	        {
    	        default:
    	        	// unknown characters leave a gap
    	        	x += 5;
    	        	// continue skips the draw below and moves the pen 5 pixels.
    	        	continue;
    	        case '!':
    	        	glyphX = 18;
    	        	break;
    	        case '#':
    	        	glyphX = 96;
    	        	break;
    	        case '$':
    	        	glyphX = 132;
    	        	break;
    	        case '%':
    	        	glyphX = 84;
    	        	break;
    	        case '&':
    	        	glyphX = 138;
    	        	break;
    	        case '\'':
    	        	glyphX = 36;
    	        	// The apostrophe and the period advance only 2 pixels, though their clip is
    	        	// still 6 wide.
    	        	advance = 2;
    	        	break;
    	        case '(':
    	        	glyphX = 53;
    	        	break;
    	        case ')':
    	        	glyphX = 58;
    	        	break;
    	        case '*':
    	        	glyphX = 90;
    	        	break;
    	        case '+':
    	        	glyphX = 102;
    	        	break;
    	        case ',':
    	        	glyphX = 6;
    	        	break;
    	        case '-':
    	        	glyphX = 42;
    	        	break;
    	        case '.':
    	        	glyphX = 0;
    	        	advance = 2;
    	        	break;
    	        case '/':
    	        	glyphX = 78;
    	        	break;
    	        case ':':
    	        	glyphX = 66;
    	        	break;
    	        case ';':
    	        	glyphX = 72;
    	        	break;
    	        case '<':
    	        	glyphX = 108;
    	        	break;
    	        case '=':
    	        	glyphX = 114;
    	        	break;
    	        case '>':
    	        	glyphX = 120;
    	        	break;
    	        case '?':
    	        	glyphX = 12;
    	        	break;
    	        case '@':
    	        	glyphX = 24;
    	        	break;
    	        case '_':
    	        	// The underscore shares the cell at 42 with '-'.
    	        	glyphX = 42;
    	        	break;
    	        case '{':
    	        	glyphX = 149;
    	        	// The braces use an 8 pixel wide cell; '}' takes the same column as '{' but
    	        	// from row 5.
    	        	glyphWidth = 8;
    	        	break;
    	        case '|':
    	        	glyphX = 144;
    	        	break;
    	        case '}':
    	        	glyphX = 149;
    	        	glyphY = SYMBOL_HEIGHT;
    	        	glyphWidth = 8;
    	        	break;
                }
                g.setClip(x, y, glyphWidth, SMALL_HEIGHT);
                g.drawImage(SYMBOL_IMAGE, x - glyphX, y - glyphY, 0);
                x += advance;
            }
        }
        // Restores the same 176 by 208 clip that drawText leaves behind.
        g.setClip(0, 0, 176, 208);
    }
}
