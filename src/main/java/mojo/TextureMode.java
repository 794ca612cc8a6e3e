/*
 * Wraps a GL texture-environment mode constant, with ready ADD and MODULATE instances.
 */
package mojo;

import javax.microedition.khronos.opengles.GL10;

public final class TextureMode {

  public static final TextureMode ADD = new TextureMode( GL10.GL_ADD );

  public static final TextureMode MODULATE;

  private int mode;

  static {
    new TextureMode( GL10.GL_DECAL );
    new TextureMode( GL10.GL_REPLACE );
    MODULATE = new TextureMode( GL10.GL_MODULATE );
  }

  /**
   * Defaults to GL_MODULATE, the same mode as MODULATE.
   */
  public TextureMode() {
    this( GL10.GL_MODULATE );
  }

  private TextureMode( int mode ) {
    this.mode = mode;
  }

  public final int getMode() {
    return mode;
  }

}
