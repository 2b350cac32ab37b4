import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws the game's text. Each style is one of these: a font, a colour, and whether x is the
 * centre of the text (menu text) or its left edge (the race's HUD).
 */
final class TextRenderer
{
  /** White on the menu background; selectedFont is the highlighted row, yellow and bold. */
  static final TextRenderer normalFont = new TextRenderer(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM), 0xFFFFFF, true);
  static final TextRenderer selectedFont = new TextRenderer(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM), 0xFFF500, true);
  /** Black on the country picker's light grey; the selected entry is red and bold. */
  static final TextRenderer secondaryFont = new TextRenderer(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL), 0x000000, true);
  static final TextRenderer secondarySelectedFont = new TextRenderer(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL), 0xE00000, true);
  /** White on the race's black HUD bar, and black on the white Pause box. */
  static final TextRenderer lightStyle = new TextRenderer(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL), 0xFFFFFF, false);
  static final TextRenderer darkStyle = new TextRenderer(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM), 0x000000, false);

  final Font font;
  final int color;
  final boolean centred;

  private TextRenderer(Font font, int color, boolean centred)
  {
    this.font = font;
    this.color = color;
    this.centred = centred;
  }

  static void drawText(Graphics g, String text, int x, int y, int anchor, TextRenderer style)
  {
    drawTextStyled(g, text, x, y, anchor, 0, style);
  }

  /** As drawText, moved dx pixels to the right. */
  static void drawTextStyled(Graphics g, String text, int x, int y, int anchor, int dx, TextRenderer style)
  {
    g.setFont(style.font);
    g.setColor(style.color);
    g.drawString(text, (style.centred ? x - style.font.stringWidth(text) / 2 : x) + dx, y, anchor);
  }

  /** Draws text in the given font and the style's colour, centred across the clip, dx to the right. */
  static void drawLabel(Graphics g, String text, Font font, int y, int anchor, int dx, TextRenderer style)
  {
    g.setFont(font);
    g.setColor(style.color);
    g.drawString(text, g.getClipX() + (g.getClipWidth() - font.stringWidth(text)) / 2 + dx, y, anchor);
  }
}
