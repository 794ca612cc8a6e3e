/*
 * Parses JSON by recursive descent over one decoded string, with pos as the shared cursor that
 * every helper reads and advances. parse decodes the bytes, asks value for one value, then checks
 * that only whitespace is left. value looks at the first non-whitespace char and either recurses
 * for objects and arrays or hands off to string, expect or number. Any error, including running
 * off the end of the text, surfaces as an exception that parse turns into null.
 */
package mojo.net;

import mojo.util.ObjectList;
import mojo.util.ObjectTable;

/**
 * Reads JSON replies: an object becomes an ObjectTable, an array an ObjectList, a string a String,
 * a number an Integer, Long or Double, true and false a Boolean, and null null.
 */
public final class Json {

  private final String text;
  private int pos;

  private Json( String text ) {
    this.text = text;
  }

  /**
   * Parses body in the given charset (null means UTF-8). A null body or malformed JSON gives null;
   * this never throws.
   */
  public static Object parse( byte[] body, String charset ) {
    try {
      Json parser = new Json( new String( body, charset == null ? "UTF-8" : charset ) );
      Object value = parser.value();
      parser.skip();
      // Trailing content is rejected, so "1 2" gives null rather than 1.
      return parser.pos == parser.text.length() ? value : null;
    } catch( Exception e ) {
      return null;
    }
  }

  public static String getString( ObjectTable map, String key, String def ) {
    Object value = map.get( key );
    return value == null ? def : value.toString();
  }

  public static int getInt( ObjectTable map, String key, int def ) {
    Object value = map.get( key );
    // A Number is truncated by intValue, and a String is parsed. A missing key, a Boolean or any
    // other value makes the cast or parse throw, which returns def.
    if( value instanceof Number ) {
      return ( (Number)value ).intValue();
    }
    try {
      return Integer.parseInt( (String)value );
    } catch( Exception e ) {
      return def;
    }
  }

  private void skip() {
    // Every char at or below space counts as whitespace, control chars included.
    while( pos < text.length() && text.charAt( pos ) <= ' ' ) {
      pos++;
    }
  }

  private char next() {
    skip();
    return text.charAt( pos++ );
  }

  private void expect( String word ) {
    if( !text.startsWith( word, pos ) ) {
      throw new IllegalArgumentException( word );
    }
    pos += word.length();
  }

  private Object value() {
    char c = next();
    switch( c ) {
      case '{': {
        ObjectTable map = new ObjectTable( 8 );
        if( next() != '}' ) {
          // Steps back over the char that next consumed, so the loop reads it again as the key's
          // opening quote.
          pos--;
          do {
            if( next() != '"' ) {
              throw new IllegalArgumentException( "key" );
            }
            String key = string();
            if( next() != ':' ) {
              throw new IllegalArgumentException( ":" );
            }
            map.put( key, value() );
            c = next();
          } while( c == ',' );
          if( c != '}' ) {
            throw new IllegalArgumentException( "}" );
          }
        }
        return map;
      }
      case '[': {
        ObjectList list = new ObjectList();
        if( next() != ']' ) {
          pos--;
          do {
            list.add( value() );
            c = next();
          } while( c == ',' );
          if( c != ']' ) {
            throw new IllegalArgumentException( "]" );
          }
        }
        return list;
      }
      case '"':
        return string();
      case 't':
        expect( "rue" );
        return Boolean.TRUE;
      case 'f':
        expect( "alse" );
        return Boolean.FALSE;
      case 'n':
        expect( "ull" );
        return null;
      default:
        // next has already consumed the first char, so the number starts one back; text that is
        // not a number fails in parseLong or Double.valueOf.
        return number( pos - 1 );
    }
  }

  private String string() {
    StringBuilder out = new StringBuilder();
    // pos sits just past the opening quote; the loop ends at the first unescaped quote.
    for( char c = text.charAt( pos++ ); c != '"'; c = text.charAt( pos++ ) ) {
      if( c == '\\' ) {
        c = text.charAt( pos++ );
        switch( c ) {
          case 'b': c = '\b'; break;
          case 'f': c = '\f'; break;
          case 'n': c = '\n'; break;
          case 'r': c = '\r'; break;
          case 't': c = '\t'; break;
          case 'u':
            // Takes exactly four hex digits after the u and moves pos past them.
            c = (char)Integer.parseInt( text.substring( pos, pos + 4 ), 16 );
            pos += 4;
            break;
          case '"': case '\\': case '/': break;
          default: throw new IllegalArgumentException( "escape" );
        }
      }
      out.append( c );
    }
    return out.toString();
  }

  private Object number( int start ) {
    while( pos < text.length() && "+-.eE0123456789".indexOf( text.charAt( pos ) ) != -1 ) {
      pos++;
    }
    String digits = text.substring( start, pos );
    if( digits.indexOf( '.' ) == -1 && digits.indexOf( 'e' ) == -1 && digits.indexOf( 'E' ) == -1 ) {
      long value = Long.parseLong( digits );
      // "42" gives Integer 42; "3000000000" changes when cast to int, so it stays a Long; "1.5" or
      // "2e3" went to Double above.
      return value == (int)value ? (Object)Integer.valueOf( (int)value ) : (Object)Long.valueOf( value );
    }
    return Double.valueOf( digits );
  }

}
