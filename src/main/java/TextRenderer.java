/*
 * Draws text from three bitmap-font sheets laid out as grids with 10 cells per row. Each glyph is
 * drawn by clipping to one cell and drawing the whole sheet shifted so the wanted cell lands under
 * the clip. glyphIndex picks the cell, and charAdvance gives the per-character step, which can be
 * narrower than the cell. stringWidth and drawString's alignment both sum the same advances.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final public class TextRenderer {

	public static Image smallFont;
	public static Image mediumFont;
    public static Image largeFont;
    
    /**
     * Cell sizes in the sheets set the clip and the grid offsets; the advance step comes from
     * charAdvance.
     */
    public static int smallCharWidth = 7;
    public static int smallCharHeight = 9;
    public static int mediumCharWidth = 11;
    public static int mediumCharHeight = 11;
    public static int largeCharWidth = 14;
    public static int largeCharHeight = 13;
    
	static
	{
		// A load failure is swallowed, leaving the failed image and those after it null.
		try 
		{
			smallFont = Image.createImage("/Chars/SmallChars.png");
			mediumFont = Image.createImage("/Chars/MediumChars.png");
			largeFont = Image.createImage("/Chars/LargeChars.png");		
		} 
		catch (Exception e)
		{
		}	
	}
	
	/**
	 * The width is the sum of advances, e.g. "Hi" in font 1 gives 6 + 5 = 11.
	 */
	public static int stringWidth(final String str, final int font) {
		int width = 0;
		for (int i = 0; i < str.length(); i++) {
			width += charAdvance(str.charAt(i), font);
		}
		return width;
	}
			
	// align: 0 = left, 1 = centre, anything else = right
	public static void drawString(final Graphics g, final String str, int x, final int y,final int font,final int align) {
		int curX;
        int cW = 0;
        int cH = 0;
        
		// Right alignment is shifted one pixel further left.
		if (align == 2)
			x--;
		//Store the current clipping of g
		final int mClipX = g.getClipX();
		final int mClipY = g.getClipY();
		final int mClipW = g.getClipWidth();
		final int mClipH = g.getClipHeight();
		curX = x;
		// work out starting point
		
		for (int i = 0; i < str.length(); i++)
			curX += charAdvance(str.charAt(i), font);

		
		// Centre uses integer halving, e.g. x 88 and width 11 start drawing at 83.
		if (align == 0)
			curX = x;
		else if (align == 1)
			curX = x - ((curX - x) / 2);
		else
			curX = x - ((curX - x));

		// draw string
		for (int i = 0; i < str.length(); i++) {
			final int glyph = glyphIndex(str.charAt(i));
			final int advance = charAdvance(str.charAt(i), font);
            
            // Font 1 is small and 2 is medium; any other value draws with the large sheet and cell
            // size.
            if (font == 1){
                g.setClip(curX, y, smallCharWidth, smallCharHeight);
                cW = smallCharWidth;
                cH = smallCharHeight;
            }
            else if (font == 2){
            	g.setClip(curX, y, mediumCharWidth, mediumCharHeight);
                cW = mediumCharWidth;
                cH = mediumCharHeight;
            }    
            else{
                g.setClip(curX, y, largeCharWidth, largeCharHeight);
                cW = largeCharWidth;
                cH = largeCharHeight;
            }
            
           
			// The glyph index is split into row and column of the 10-wide grid, e.g. index 27
			// gives row 2, column 7. In the small font the sheet is then drawn at curX - 49, y -
			// 18.
			final int adjY = glyph / 10;
			final int adjX = glyph - (adjY * 10);
            
			if (font == 1)
				g.drawImage(smallFont, curX - (adjX * cW), y - (adjY * cH), Graphics.LEFT| Graphics.TOP);
			else if(font == 2)
				g.drawImage(mediumFont, curX - (adjX * cW), y - (adjY * cH), Graphics.LEFT| Graphics.TOP);
			else
					g.drawImage(largeFont, curX - (adjX * cW), y - (adjY * cH), Graphics.LEFT| Graphics.TOP);
			// Moving by the advance rather than the cell width lets narrow glyphs such as '.' sit
			// close to the next one.
			curX += advance;
		}
		// Restore the clip
		g.setClip(mClipX, mClipY, mClipW, mClipH);
	}

	
	
	/**
	 * Widths not listed fall back to 6, 11 or 13 for fonts 1, 2 and 3, and any other font number
	 * gives 0.
	 */
	private static int charAdvance(final char c,final int font) {

		if(font == 1){
			if (c == 'M' || c == 'm' || c == 'T' || c == 't' || c == 'W'
					|| c == 'w' || c == '/' || c == '&' || c == '*' || c == '#')
				return 7;
			if (c == 'I' || c == 'i' || c == 'J' || c == 'j' || c == '1')
				return 5;
			if (c == '[' || c == ']' || c == ',')
				return 4;
			if (c == ':' || c == '.' || c == '\'' || c == '!')
				return 3;
			return 6;
		}
		else if(font == 2){
			if (c == '/' || c == '&' || c == '*' || c == '#')
				return 10;
			if (c == 'I' || c == 'i' || c == '-' || c == '[' || c == ']')
				return 7;
			if (c == ':' || c == '.' || c == '\'' || c == '!' || c == ',')
				return 4;
			return 11;
		}
		else if(font == 3){
			if (c == 'M' || c == 'm' || c == 'Y' || c == 'y' || c == '?')
				return 14;
			if (c == '*' || c == '#')
				return 9;
			if (c == '[' || c == ']')
				return 7;
			if (c == '/' || c == '\'' || c == ',')
				return 6;
			if (c == 'I' || c == 'i' || c == '1' || c == '!')
				return 5;
			if (c == ':' || c == '.')
				return 4;
			return 13;
		}

		return 0;
	}

	/**
	 * Letters match case-insensitively to cells 0 to 25, digits to 26 to 35 with '0' last, and
	 * both quote marks share cell 43. Every other character, including space, uses cell 50.
	 */
	private static int glyphIndex(final char c) {
		if (c == 'A' || c == 'a') {
			return 0;
		} else if (c == 'B' || c == 'b') {
			return 1;
		} else if (c == 'C' || c == 'c') {
			return 2;
		} else if (c == 'D' || c == 'd') {
			return 3;
		} else if (c == 'E' || c == 'e') {
			return 4;
		} else if (c == 'F' || c == 'f') {
			return 5;
		} else if (c == 'G' || c == 'g') {
			return 6;
		} else if (c == 'H' || c == 'h') {
			return 7;
		} else if (c == 'I' || c == 'i') {
			return 8;
		} else if (c == 'J' || c == 'j') {
			return 9;
		} else if (c == 'K' || c == 'k') {
			return 10;
		} else if (c == 'L' || c == 'l') {
			return 11;
		} else if (c == 'M' || c == 'm') {
			return 12;
		} else if (c == 'N' || c == 'n') {
			return 13;
		} else if (c == 'O' || c == 'o') {
			return 14;
		} else if (c == 'P' || c == 'p') {
			return 15;
		} else if (c == 'Q' || c == 'q') {
			return 16;
		} else if (c == 'R' || c == 'r') {
			return 17;
		} else if (c == 'S' || c == 's') {
			return 18;
		} else if (c == 'T' || c == 't') {
			return 19;
		} else if (c == 'U' || c == 'u') {
			return 20;
		} else if (c == 'V' || c == 'v') {
			return 21;
		} else if (c == 'W' || c == 'w') {
			return 22;
		} else if (c == 'X' || c == 'x') {
			return 23;
		} else if (c == 'Y' || c == 'y') {
			return 24;
		} else if (c == 'Z' || c == 'z') {
			return 25;
		} else if (c == '1') {
			return 26;
		} else if (c == '2') {
			return 27;
		} else if (c == '3') {
			return 28;
		} else if (c == '4') {
			return 29;
		} else if (c == '5') {
			return 30;
		} else if (c == '6') {
			return 31;
		} else if (c == '7') {
			return 32;
		} else if (c == '8') {
			return 33;
		} else if (c == '9') {
			return 34;
		} else if (c == '0') {
			return 35;
		} else if (c == ':') {
			return 36;
		} else if (c == '-') {
			return 37;
		} else if (c == '(') {
			return 38;
		} else if (c == ')') {
			return 39;
		} else if (c == '.') {
			return 40;
		} else if (c == '/') {
			return 41;
		} else if (c == '&') {
			return 42;
		} else if (c == '"' || c == '\'') {
			return 43;
		} else if (c == '@') {
			return 44;
		} else if (c == '!') {
			return 45;
		} else if (c == ',') {
			return 46;
		} else if (c == '?') {
			return 47;
		} else if (c == '*') {
			return 48;
		} else if (c == '#') {
			return 49;
		} else {
			return 50;
		}
	}

}
