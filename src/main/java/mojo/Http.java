/*
 * Performs one blocking HTTP exchange with HttpURLConnection and copies the status code and, for a
 * 200 reply, the body into the given Response. Any exception resets the code to 0, so callers see
 * failure as a code other than 200. readBody reads either an announced length or, without one,
 * 4096-byte chunks, and readFully does the looping reads both paths need.
 */
package mojo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import mojo.net.Request;
import mojo.net.Response;
import mojo.util.ObjectList;

public final class Http {

  public static void execute( Request request, Response response ) {
    // Cleared first, so an early failure leaves code 0 and a null body.
    response.setCode( 0 );
    response.setBody( null );
    HttpURLConnection connection = null;
    try {
      String url = request.getUrl();
      URL target = new URL( url );
      connection = (HttpURLConnection)target.openConnection();
      byte[] requestBody = request.getBody();
      connection.setDoInput( true );
      connection.setUseCaches( false );
      connection.setRequestMethod( request.getMethod() );
      // Connect limit of ten seconds, in milliseconds.
      connection.setConnectTimeout( 10000 );
      if( requestBody != null ) {
        connection.setDoOutput( true );
        connection.setRequestProperty( "Content-Type", request.getContentType() );
        connection.setRequestProperty( "Content-Length", Integer.toString( requestBody.length ) );
      }
      connection.connect();
      if( requestBody != null ) {
        OutputStream outputStream = connection.getOutputStream();
        outputStream.write( requestBody );
        outputStream.close();
      }
      int responseCode = connection.getResponseCode();
      response.setCode( responseCode );
      // A non-200 reply returns with its code set and the body still null.
      if( responseCode != HttpURLConnection.HTTP_OK ) {
        return;
      }
      String contentType = connection.getContentType();
      String requestEncoding = null;
      if( connection.getContentEncoding() == null && contentType != null ) {
        int idx = contentType.indexOf( "charset=" );
        if( idx != -1 ) {
          requestEncoding = contentType.substring( idx + 8 );
          int idx2 = contentType.indexOf( ";" );
          contentType = contentType.substring( 0, idx2 != -1 ? idx2 : idx );
        }
      }
      // getContentLength is -1 when the server sends no length, which readBody handles by reading
      // in chunks.
      int contentLength = connection.getContentLength();
      InputStream inputStream = connection.getInputStream();
      byte[] responseBody = readBody( inputStream, contentLength );
      inputStream.close();
      response.setBody( responseBody );
    } catch( Exception e ) {
      // a failed read is no success
      response.setCode( 0 );
    } finally {
      // Runs on every path, including the early return for non-200 codes.
      if( connection != null ) {
        connection.disconnect();
      }
    }
  }

  private static byte[] readBody( InputStream inputStream, int contentLength ) throws IOException {
    byte[] result;
    if( contentLength >= 0 ) {
      result = new byte[ contentLength ];
      readFully( inputStream, result, contentLength );
    } else {
      ObjectList chunks = new ObjectList();
      int overallByteCount = 0;
      int maxBytesPerBuffer = 4096;
      int read = maxBytesPerBuffer;
      byte[] buffer = null;
      // Reading stops at the first chunk that comes back short. For example, 5000 bytes give
      // chunks of 4096 and 904, and exactly 4096 bytes give a second chunk of 0.
      while( read >= maxBytesPerBuffer ) {
        buffer = new byte[ maxBytesPerBuffer ];
        chunks.add( buffer );
        read = readFully( inputStream, buffer, maxBytesPerBuffer );
        overallByteCount += read;
      }
      result = new byte[ overallByteCount ];
      int currentOffset = 0;
      int size = chunks.size();
      for( int i = 0; i < size; i++ ) {
        buffer = (byte[])chunks.get( i );
        // Each chunk copies at most 4096 of the bytes still owed, so the last copies only its
        // filled part, 904 in the example.
        int currentCopyCount = Math.min( overallByteCount, maxBytesPerBuffer );
        System.arraycopy( buffer, 0, result, currentOffset, currentCopyCount );
        overallByteCount -= currentCopyCount;
        currentOffset += maxBytesPerBuffer;
      }
    }
    return result;
  }

  /**
   * read may return fewer bytes than asked, so this loops; the result is the count actually read,
   * which is below byteCount only when the stream ends first.
   */
  private static int readFully( InputStream inputStream, byte[] buffer, int byteCount ) throws IOException {
    int offset = 0;
    while( byteCount > 0 ) {
      int read = inputStream.read( buffer, offset, byteCount );
      if( read == -1 ) {
        // end of stream reached
        break;
      }
      byteCount -= read;
      offset += read;
    }
    return offset;
  }

}
