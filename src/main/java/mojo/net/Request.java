package mojo.net;

import java.net.URLEncoder;

/**
 * An HTTP request: a form POST whose body holds the given key/value pairs.
 */
public final class Request {

  private String url;
  private byte[] body;

  /**
   * params holds pairCount keys and values, alternating; they go into the body in that order,
   * URL-encoded as UTF-8, and pairs with a null value are left out.
   */
  public static Request create( String url, String[] params, int pairCount ) {
    StringBuilder form = new StringBuilder();
    try {
      for( int i = 0; i < pairCount; i++ ) {
        String value = params[ i * 2 + 1 ];
        if( value != null ) {
          if( form.length() > 0 ) {
            form.append( '&' );
          }
          form.append( params[ i * 2 ] ).append( '=' ).append( URLEncoder.encode( value, "UTF-8" ) );
        }
      }
      Request request = new Request();
      request.url = url;
      request.body = form.toString().getBytes( "UTF-8" );
      return request;
    } catch( java.io.UnsupportedEncodingException e ) {
      throw new RuntimeException( e );
    }
  }

  public String getUrl() {
    return url;
  }

  public byte[] getBody() {
    return body;
  }

  public String getMethod() {
    return "POST";
  }

  public String getContentType() {
    return "application/x-www-form-urlencoded";
  }

}
