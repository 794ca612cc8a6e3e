package mojo.net;

/**
 * The result of an HTTP request: its status code (0 when no connection was made) and its body.
 */
public final class Response {

  private int code;
  private byte[] body;

  public void setCode( int code ) {
    this.code = code;
  }

  public int getCode() {
    return code;
  }

  public void setBody( byte[] body ) {
    this.body = body;
  }

  public byte[] getBody() {
    return body;
  }

}
