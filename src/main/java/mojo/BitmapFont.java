/*
 * Lays out and measures text drawn from a bitmap glyph sheet. readFrom builds charset, a string
 * whose character positions are glyph numbers, from optional uppercase, lowercase and digit runs
 * plus the font's own characters, followed by accented letters that have no glyph of their own.
 * mapChar turns a character into a glyph number, or packs a base-letter glyph with an accent glyph
 * for those accented letters, and measure, wrapRange and draw all go through it. draw writes quads
 * into one static vertex array and hands it to a BitmapFontDrawer, which copies it into its own
 * buffer.
 */
package mojo;

import game.AnimCursor;

public final class BitmapFont extends TextFont {

  /**
   * Shared by every font and only ever grown; its contents hold only until the next draw.
   */
  private static int[] vertexCache;

  private String name;
  private boolean hasDigits;
  private boolean hasSecondary;
  private boolean upperFold;
  private boolean lowerFold;
  private String charset;
  /**
   * Two shorts per glyph: a vertical offset added to the baseline, then a frame number into
   * glyphMetrics.
   */
  private short[] glyphIndex;
  /**
   * Four shorts per frame of the "font" tile set: u, v, width and height in pixels.
   */
  private short[] glyphMetrics;

  private Buffer font;
  /**
   * Charset positions below this have their own glyph; positions at or beyond it are accented
   * letters, and accent glyphs are numbered from it.
   */
  private int splitIndex;
  /**
   * Start of accented lowercase in charset; only set when hasSecondary.
   */
  private int secondSplit;
  private boolean wrapFlag;
  private int offsetX;
  private int offsetY;

  private int ascent;
  private int descent;
  private int leading;

  private int spacing;

  private static String DIGITS = "0123456789";
  private static String LOWERCASE = "abcdefghijklmnopqrstuvwxyz";
  private static String UPPERCASE = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
  private static String ACCENTED_LOWER = ""
    + "\u00EB\u00E3\u00F5\u00E4\u00FC\u00F6\u0148"
    + "\u00E1\u00E9\u00ED\u00F3\u00FA"
    + "\u00E0\u00E8\u00EC\u00F2\u00F9"
    + "\u00E2\u00EA\u00EE\u00F4\u0171"
    + "\u011B\u0161\u010D\u0159\u0155\u017E\u00FD\u016F\u0148\u00F1\u010F\u0165\u013E\u013A\u017A\u015B\u0107\u0144\u017C"
    + "\u00EF\u00E3\u00F5\u00FB"; 
  /**
   * Parallel to ACCENTED_LOWER, as FOLDED_UPPER is to ACCENTED_UPPER: the base letter each
   * accented letter is drawn on.
   */
  private static String FOLDED_LOWER = ""
    + "eaoauon"
    + "ae\u0131ou"
    + "ae\u0131ou"
    + "ae\u0131ou"
    + "escrrzyunndtllzscnz"
    + "\u0131aou";
  private static String ACCENTED_UPPER = ""
    + "\u00CB\u00C3\u00D5\u00C4\u00DC\u00D6\u0147"
    + "\u00C1\u00C9\u00CD\u00D3\u00DA"
    + "\u00C0\u00C8\u00CC\u00D2\u00D9"
    + "\u00C2\u00CA\u00CE\u00D4\u0170"
    + "\u011A\u0160\u010C\u0158\u0154\u017D\u00DD\u016E\u0147\u00D1\u010E\u0164\u013D\u0139\u0179\u015A\u0106\u0143\u017B"
    + "\u00CF\u00C3\u00D5\u00DB"; 
  private static String FOLDED_UPPER = ""
    + "EAOAUON"
    + "AEIOU"
    + "AEIOU"
    + "AEIOU"
    + "ESCRRZYUNNDTLLZSCNZ"
    + "IAOU";
  // per accented character: index of its accent glyph, relative to splitIndex
  private static String ACCENT_GLYPHS = "477444200000111116666522220203272210000084776";

  private static int PAD = 9;

  public BitmapFont() {
  }

  /**
   * Returns -2 for a space or no-break space, -1 for a character the font lacks, the charset
   * position for a plain glyph, or (accent glyph << 16) | base glyph for an accented letter.
   */
  private int mapChar( char ch, boolean autoUpcase ) {
    int result = 0;
    if( ch == ' ' || ch == 0x00A0 ) {
      result = -2;
    } else {
      if( autoUpcase ) {
        int pos = LOWERCASE.indexOf( ch );
        if( pos != -1 ) {
          ch = UPPERCASE.charAt( pos );
        } else {
          pos = ACCENTED_LOWER.indexOf( ch );
          if( pos != -1 ) {
            ch = ACCENTED_UPPER.charAt( pos );
          }
        }
      }
      result = charset.indexOf( ch );
      if( result == -1 ) {
        result = -1;
      } else if( result >= splitIndex ) {
        char baseChar;
        if( result < secondSplit ) {
          int index = result - splitIndex;
          baseChar = FOLDED_UPPER.charAt( index );
          result = ( splitIndex + ACCENT_GLYPHS.charAt( index ) - '0' ) << 16;
        } else {
          // Lowercase accents index the same ACCENT_GLYPHS table, counted from secondSplit.
          int index = result - secondSplit;
          baseChar = FOLDED_LOWER.charAt( index );
          result = ( splitIndex + ACCENT_GLYPHS.charAt( index ) - '0' ) << 16;
        }
        result |= charset.indexOf( baseChar );
      }
    }
    return result;
  }

  @Override
  public final int measure( String str, int offset, int count ) {
    int spacing = this.spacing;
    short[] metrics = glyphMetrics;
    // A font with an uppercase run but no lowercase run folds lowercase input onto uppercase.
    boolean ignoreCase = upperFold && !lowerFold;
    int result = 0;
    for( int i = 0; i < count; i++ ) {
      int glyph = mapChar( str.charAt( offset + i ), ignoreCase );
      if( glyph != -1 ) {
        if( glyph == -2 ) {
          result += spaceWidth;
        } else {
          // A packed accented glyph is measured by its base letter's frame, so the accent adds no
          // width.
          int imgIdx = glyphIndex[ ( glyph & 0xffff ) * 2 + 1 ] * 4;
          int frameWidth = metrics[ imgIdx + 2 ];
          result += frameWidth + spacing;
        }
      }
    }
    // Spacing follows every glyph but the last: widths 5 and 7 with spacing 1 give 6 + 8 - 1 = 13.
    // Spaces add only spaceWidth, missing characters add nothing, and count 0 gives -spacing.
    return result - spacing;
  }

  @Override
  public final int measureChars( char[] chars, int offset, int count ) {
    int spacing = this.spacing;
    short[] metrics = glyphMetrics;
    boolean ignoreCase = upperFold && !lowerFold;
    int result = 0;
    for( int i = 0; i < count; i++ ) {
      int glyph = mapChar( chars[ offset + i ], ignoreCase );
      if( glyph != -1 ) {
        if( glyph == -2 ) {
          result += spaceWidth;
        } else {
          int imgIdx = glyphIndex[ ( glyph & 0xffff ) * 2 + 1 ] * 4;
          int frameWidth = metrics[ imgIdx + 2 ];
          result += frameWidth + spacing;
        }
      }
    }
    return result - spacing;
  };

  @Override
  public final String wrap( int width, String text ) {
    return wrapRange( width, text, 0, text.length() );
  }

  /**
   * Collapses each whitespace run to one space but keeps every newline, and breaks before a word
   * that would not fit; a word wider than width stands alone on its line and is never split.
   */
  @Override
  public final String wrapRange( int width, String text, int offset, int length ) {
    int str = offset;
    int end = str + length;
    TextBuffer buffer = new TextBuffer( length );
    int lineWidth = 0;
    int i = str;
    char ch;
    // Leading whitespace is dropped, except that its newlines are kept.
    while( i < end && ( ch = text.charAt( i ) ) <= ' ' ) {
      if( ch == '\n' ) {
        buffer.appendChar( '\n' );
        lineWidth = 0;
      }
      i++;
    }
    while( i < end ) {
      // wordEnd starts at i + 1 because i is already on a non-space character.
      int wordEnd = i + 1;
      while( wordEnd < end && text.charAt( wordEnd ) > ' ' ) {
        wordEnd++;
      }
      int wordWidth = measure( text, i, wordEnd - i );
      // The test is strict and counts a space even before a line's first word: with width 100,
      // spaceWidth 4 and lineWidth 60, a 40-pixel word gives 104 and moves to a new line.
      if( lineWidth + spaceWidth + wordWidth < width ) {
        if( lineWidth > 0 ) {
          buffer.appendChar( ' ' );
        }
        lineWidth += spaceWidth + wordWidth;
      } else {
        if( lineWidth > 0 ) {
          buffer.appendChar( '\n' );
        }
        // The new line holds the word's width alone, without a space.
        lineWidth = wordWidth;
      }
      buffer.append( text, i, wordEnd );
      i = wordEnd;
      while( i < end && ( ch = text.charAt( i ) ) <= ' ' ) {
        if( ch == '\n' ) {
          buffer.appendChar( '\n' );
          // With lineWidth back at 0, the next word is written without a leading space.
          lineWidth = 0;
        }
        i++;
      }
    }
    return buffer.toString();
  }

  @Override
  public final void readFrom( DataReader reader ) {
    // The first string is read and discarded.
    reader.readString();
    hasDigits = reader.readBoolean();
    hasSecondary = reader.readBoolean();
    upperFold = reader.readBoolean();
    lowerFold = reader.readBoolean();
    name = reader.readString();
    ascent = reader.readByte();
    descent = reader.readByte();
    leading = reader.readByte();
    spacing = reader.readByte();
    spaceWidth = reader.readByte();
    offsetX = reader.readByte();
    offsetY = reader.readByte();
    wrapFlag = reader.readBoolean();
    short glyphCount = reader.readShort();
    glyphIndex = new short[ glyphCount * 2 ];
    reader.readShorts( glyphIndex, 0, glyphIndex.length );
    TextBuffer buf = new TextBuffer();
    if( upperFold ) {
      buf.append( UPPERCASE );
    }
    if( lowerFold ) {
      buf.append( LOWERCASE );
    }
    if( hasDigits ) {
      buf.append( DIGITS );
    }
    buf.append( name );
    splitIndex = buf.length;
    if( hasSecondary ) {
      if( upperFold ) {
        buf.append( ACCENTED_UPPER );
      }
      secondSplit = buf.length;
      if( lowerFold ) {
        buf.append( BitmapFont.ACCENTED_LOWER );
      }
    }
    charset = buf.toString();
    TileSet tiles = TileSet.findByName( "font" );
    // The texture comes from the first glyph's frame, and draw binds this one texture for every
    // glyph.
    font = tiles.getTexture( glyphIndex[ 1 ] );
    glyphMetrics = tiles.getFrameRects();
    int w1 = AppHost.getDisplayWidth();
    int h1 = AppHost.getDisplayHeight();
    int w2 = AppHost.getSurfaceWidth();
    int h2 = AppHost.getSurfaceHeight();
    // wrapFlag is also turned on when the display and the drawing surface differ in pixel area.
    wrapFlag |= ( w1 * h1 != w2 * h2 );
  }

  @Override
  public final int measureBuffer( TextBuffer buffer ) {
    return measureChars( buffer.chars, 0, buffer.length );
  }

  @Override
  public final TextDrawer createRenderable() {
    return new BitmapFontDrawer( this );
  }

  /**
   * Each newline returns the pen to x 0 and moves the baseline down by ascent + leading. Mode bit
   * 0x10 centres every line on x 0, after which all quads are shifted so the leftmost edge sits at
   * 0.
   */
  final void draw( BitmapFontDrawer text, char[] chars, int offset, int count, int mode ) {
    boolean ignoreCase = upperFold && !lowerFold;
    int max = offset + count;
    int baseY = descent;
    int leading = this.ascent + this.leading;
    int spacing = this.spacing;
    Buffer font = this.font;
    short[] metrics = glyphMetrics;
    int minX;
    int maxX;
    minX = maxX = 0;
    if( ( mode & 0x10 ) != 0 ) {
      int lineStart = offset;
      int lineEnd = findNewline( chars, lineStart, max );
      int lineWidth = measureChars( chars, lineStart, lineEnd - lineStart );
      maxX -= lineWidth / 2;
      minX = maxX;
    }
    // current pen position
    int x = maxX;
    // An accented letter takes two quads, so fonts with accents reserve two per character: 10
    // characters give 20 quads, 320 ints, rounded up to 512.
    int size = count << ( hasSecondary ? 1 : 0 );
    int[] vertices = vertexCache;
    if( vertices == null || vertices.length < size * 16 ) {
      vertexCache = vertices = new int[ ( size * 16 + 255 ) & ~255 ];
    }
    int index = 0;
    for( int i = 0; i < count; i++ ) {
      // offset advances with i and is the read position.
      char chr = chars[ offset ];
      if( chr == '\n' ) {
        x = 0;
        baseY += leading;
        if( ( mode & 0x10 ) != 0 ) {
          int lineStart = offset + 1;
          int lineEnd = findNewline( chars, lineStart, max );
          int lineWidth = measureChars( chars, lineStart, lineEnd - lineStart );
          x -= lineWidth / 2;
        }
        minX = Math.min( minX, x );
      } else {
        int glyph = mapChar( chr, ignoreCase );
        if( glyph != -1 ) {
          if( glyph == -2 ) {
            x += spaceWidth;
          } else if( glyph < splitIndex ) {
            int imgIdx = glyph * 2;
            int frameIdx = glyphIndex[ imgIdx + 1 ] * 4;
            int glyphY = baseY + glyphIndex[ imgIdx ];
            int u1 = metrics[ frameIdx ];
            int v1 = metrics[ frameIdx + 1 ];
            int frameWidth = metrics[ frameIdx + 2 ];
            int frameHeight = metrics[ frameIdx + 3 ];
            // Each vertex is 4 ints, position then texture coordinates, hence stride 4 and the
            // texture part written from index + 2.
            AnimCursor.setQuadFixed( vertices, index, 4, x, glyphY, x + frameWidth, glyphY + frameHeight );
            AnimCursor.setImageQuad( vertices, index + 2, 4, font, u1, v1, frameWidth, frameHeight );
            maxX = Math.max( maxX, x + frameWidth );
            index += 16;
            x += frameWidth + spacing;
          } else {
            int secondChar = ( glyph >>> 16 );
            int firstChar = ( glyph & 0xffff );
            int imgIdx = firstChar * 2;
            int frameIdx = glyphIndex[ imgIdx + 1 ] * 4;
            int glyphY = baseY + glyphIndex[ imgIdx ];
            int u1 = metrics[ frameIdx ];
            int v1 = metrics[ frameIdx + 1 ];
            int frameWidth = metrics[ frameIdx + 2 ];
            int frameHeight = metrics[ frameIdx + 3 ];
            AnimCursor.setQuadFixed( vertices, index, 4, x, glyphY, x + frameWidth, glyphY + frameHeight );
            AnimCursor.setImageQuad( vertices, index + 2, 4, font, u1, v1, frameWidth, frameHeight );
            index += 16;
            // Above: the base letter, drawn as in the branch before; below: its accent
            imgIdx = glyphIndex[ secondChar * 2 + 1 ] * 4;
            int u2 = metrics[ imgIdx ];
            int v2 = metrics[ imgIdx + 1 ];
            int frameWidth2 = metrics[ imgIdx + 2 ];
            int frameHeight2 = metrics[ imgIdx + 3 ];
            // The accent is centred over the base letter to half a pixel in 16.16: widths 7 and 3
            // give 4 << 15, which is 2 pixels. It sits 1 pixel above the letter's top, moved by
            // offsetX and offsetY.
            int diacriticX = ( ( offsetX + x ) << 16 ) + ( ( frameWidth - frameWidth2 ) << 15 );
            int diacriticY = ( offsetY + glyphY - frameHeight2 - 1 ) << 16;
            AnimCursor.setQuad( vertices, index, 4, diacriticX, diacriticY, diacriticX + ( frameWidth2 << 16 ), diacriticY + ( frameHeight2 << 16 ) );
            AnimCursor.setImageQuad( vertices, index + 2, 4, font, u2, v2, frameWidth2, frameHeight2 );
            index += 16;
            // maxX counts the base letter only.
            maxX = Math.max( maxX, x + frameWidth );
            x += frameWidth + spacing;
          }
        }
      }
      offset++;
    }
    int width = maxX - minX;
    // For n lines this is descent + n * ascent + (n - 1) * leading, so a single line measures
    // descent + ascent, which is leading less than getHeight.
    int height = baseY + ascent;
    // Only centred lines start left of 0; subtracting minX from each x moves the block so its left
    // edge is at 0, matching width.
    if( minX != 0 ) {
      minX <<= 16;
      // index / 4 is the vertex count, and the first int of each vertex is its x.
      int count0 = index / 4;
      for( int i = 0; i < count0; i++ ) {
        vertices[ i * 4 + 0 ] -= minX;
      }
    }
    text.wrapFlag = this.wrapFlag;
    text.setGeometry( font, width, height, vertices, index / 16 );
  }

  @Override
  public final int getHeight() {
    return descent + ascent + leading;
  }
}
