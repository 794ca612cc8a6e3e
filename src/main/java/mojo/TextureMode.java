package mojo;

public final class TextureMode {

  public static final TextureMode NEVER = new TextureMode( 0x0104 );

  public static final TextureMode MODULATE;

  private int mode;

  static {
    new TextureMode( 0x2101 );
    new TextureMode( 0x1E01 );
    MODULATE = new TextureMode( 0x2100 );
  }

  public TextureMode() {
    this( 0x2100 );
  }

  private TextureMode( int mode ) {
    this.mode = mode;
  }

  public final int getMode() {
    return mode;
  }

}
