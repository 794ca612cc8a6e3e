/*
 * Builds signed calls to a game lobby web service and turns their JSON replies into results. Each
 * public call fills the shared PARAMS array with key/value pairs. buildRequest then sorts them by
 * key, appends an MD5 signature and creates the Request. The single pending ApiRequest is
 * re-initialised and handed back, so every call returns the same task object and starting a new
 * call resets the previous one. When that task finishes it calls handleResponse, which sets its
 * status and result and, after openSession, keeps the session token that later calls send.
 */
package api;

import mojo.AppHost;
import mojo.TextBuffer;
import mojo.net.Json;
import mojo.net.Request;
import mojo.net.Response;
import mojo.util.Hex;
import mojo.util.ObjectList;
import mojo.util.ObjectTable;

public final class ApiClient {

  /**
   * Scratch array shared by all instances, holding alternating keys and values; 16 entries fit 8
   * pairs, which updateProfile can fill completely with session, five profile fields, method and
   * sig.
   */
  private static final String[] PARAMS = new String[16];

  /**
   * Sent as the project parameter and also appended as the signing secret in buildRequest.
   */
  private String project;
  /**
   * Token from the last openSession reply; null until one arrives, and sent as the session
   * parameter by every other call.
   */
  private String session;
  private ApiRequest pending = new ApiRequest();

  public ApiClient( String project ) {
    this.project = project;
  }

  /**
   * Passes two pairs, udid from the device's Android id and project, and buildRequest adds method
   * and sig for four in total.
   */
  public final ApiRequest openSession() {
    String udid = AppHost.getAndroidId();
    PARAMS[ 0 ] = "udid";
    PARAMS[ 1 ] = udid;
    PARAMS[ 2 ] = "project";
    PARAMS[ 3 ] = project;
    Request request = buildRequest( "openSession", PARAMS, 2 );
    pending.init( this, "openSession", request );
    return pending;
  }

  public final boolean hasSession() {
    return session != null;
  }

  public final ApiRequest updateProfile( Profile profile ) {
    int offset = 0;
    PARAMS[ offset++ ] = "session";
    PARAMS[ offset++ ] = session;
    // Only non-null profile fields are written, so offset / 2 counts the pairs actually present,
    // from 1 (session alone) up to 6.
    if( profile.name != null ) {
      PARAMS[ offset++ ] = "name";
      PARAMS[ offset++ ] = profile.name;
    }
    if( profile.deviceModel != null ) {
      PARAMS[ offset++ ] = "model";
      PARAMS[ offset++ ] = profile.deviceModel;
    }
    if( profile.osVersion != null ) {
      PARAMS[ offset++ ] = "system";
      PARAMS[ offset++ ] = profile.osVersion;
    }
    if( profile.country != null ) {
      PARAMS[ offset++ ] = "country";
      PARAMS[ offset++ ] = profile.country;
    }
    if( profile.language != null ) {
      PARAMS[ offset++ ] = "language";
      PARAMS[ offset++ ] = profile.language;
    }
    Request request = buildRequest( "updateProfile", PARAMS, offset / 2 );
    pending.init( this, "updateProfile", request );
    return pending;
  }

  public final ApiRequest sendScore( int mode, int value ) {
    PARAMS[ 0 ] = "session";
    PARAMS[ 1 ] = session;
    PARAMS[ 2 ] = "mode";
    PARAMS[ 3 ] = String.valueOf( mode );
    PARAMS[ 4 ] = "value";
    PARAMS[ 5 ] = String.valueOf( value );
    Request request = buildRequest( "sendScore", PARAMS, 3 );
    pending.init( this, "sendScore", request );
    return pending;
  }

  public final ApiRequest getScores( int scope, int mode, int limit ) {
    int offset = 0;
    PARAMS[ offset++ ] = "session";
    PARAMS[ offset++ ] = session;
    PARAMS[ offset++ ] = "scope";
    PARAMS[ offset++ ] = String.valueOf( scope );
    // The mode pair is omitted when mode is 0 or negative, giving 3 or 4 pairs before method and
    // sig.
    if( mode > 0 ) {
      PARAMS[ offset++ ] = "mode";
      PARAMS[ offset++ ] = String.valueOf( mode );
    }
    PARAMS[ offset++ ] = "limit";
    PARAMS[ offset++ ] = String.valueOf( limit );
    Request request = buildRequest( "getScores", PARAMS, offset / 2 );
    pending.init( this, "getScores", request );
    return pending;
  }

  /**
   * params holds paramCount pairs on entry and must have room for two more, method and sig; it is
   * sorted in place.
   */
  private Request buildRequest( String method, String[] params, int paramCount ) {
    int offset = paramCount * 2;
    params[ offset++ ] = "method";
    params[ offset++ ] = method;
    // sort parameters
    int count = offset / 2; // use integer division: offset is always even
    // Insertion sort that moves whole key/value pairs by key in String.compareTo order, e.g.
    // sendScore's session, mode, value, method becomes method, mode, session, value.
    for( int i = 0; i < count; i++ ) {
      String sortKey = params[ i * 2 ];
      int pos = i;
      while( pos > 0 && params[ pos * 2 - 2 ].compareTo( sortKey ) >= 0 ) {
        String tmp = params[ pos * 2 ];
        String tmp2 = params[ pos * 2 + 1 ];
        params[ pos * 2 ] = params[ pos * 2 - 2 ];
        params[ pos * 2 + 1 ] = params[ pos * 2 - 1 ];
        params[ pos * 2 - 2 ] = tmp;
        params[ pos * 2 - 1 ] = tmp2;
        pos--;
      }
    }
    // generate request signature    
    String secret = project;
    TextBuffer textBuffer = new TextBuffer();
    // The signed text is every key=value in sorted order with no separator between pairs, followed
    // by the secret, e.g. "method=sendScoremode=1session=...value=50" plus the project; its MD5
    // digest is hex-encoded.
    for( int i = 0; i < count; i++ ) {
      textBuffer.append( params[ i * 2 ] );
      textBuffer.appendChar( '=' );
      textBuffer.append( params[ i * 2 + 1 ] );
    }
    textBuffer.append( secret );
    byte[] bytes = textBuffer.toBytes();
    byte[] hash = AppHost.computeMd5( bytes, 0, bytes.length );
    String requestSig = Hex.encode( hash );
    // sig is added after sorting and hashing, so it is always the last pair and not part of its
    // own input.
    params[ offset++ ] = "sig";
    params[ offset++ ] = requestSig;
    // The endpoint can be replaced through the lobby.url system property.
    String url = System.getProperty( "lobby.url", "http://game-lobby.example/lobby" );
    // offset / 2 here equals paramCount + 2, counting method and sig.
    return Request.create( url, params, offset / 2 );
  }

  /**
   * Called from ApiRequest.onFinish. Status 0 means success, 2 a non-200 reply, 3 an unparsable
   * body or a reply without session; names with no branch here, such as sendScore and
   * updateProfile, keep status 0 after a 200.
   */
  final void handleResponse( ApiRequest request, String name, Response response ) {
    request.status = 0;
    if( response.getCode() != 200 ) {
      request.status = 2;
    } else if( name == "openSession" ) {
      if( response.getCode() != 200 ) {
        request.status = 2;
      } else {
        ObjectTable json = (ObjectTable)Json.parse( response.getBody(), null );
        if( json == null ) {
          request.status = 3;
        } else {
          // Overwrites any earlier token, so a reply without session leaves hasSession false.
          session = Json.getString( json, "session", null );
          if( session == null ) {
            request.status = 3;
          } else {
            Json.getInt( json, "user", -1 );
            Profile result = new Profile();
            result.name = Json.getString( json, "name", null );
            result.deviceModel = Json.getString( json, "model", null );
            result.osVersion = Json.getString( json, "system", null );
            result.country = Json.getString( json, "country", null );
            result.language = Json.getString( json, "language", null );
            request.status = 0;
            request.result = result;
          }
        }
      }
    } else if( name == "getScores" ) {
      if( response.getCode() != 200 ) {
        request.status = 2;
      } else {
        ObjectList json = (ObjectList)Json.parse( response.getBody(), null );
        if( json == null ) {
          request.status = 3;
        } else {
          // One Score per array element; absent fields default to age 0, rank -1, value 0 and user
          // null.
          Score[] result = new Score[ json.size() ];
          for( int i = 0; i < result.length; i++ ) {
            ObjectTable map = (ObjectTable)json.get( i );
            int age = Json.getInt( map, "age", 0 );
            int rank = Json.getInt( map, "rank", -1 );
            int value = Json.getInt( map, "value", 0 );
            String user = Json.getString( map, "user", null );
            Json.getString( map, "country", null );
            Score score = new Score();
            score.age = age;
            score.rank = rank;
            score.value = value;
            score.user = user;
            result[ i ] = score;
          }
          request.status = 0;
          request.result = result;
        }
      }
    } else if( name == "getProfile" ) {
      // A body that does not parse gives status 2 here rather than the 3 used by the other
      // branches.
      ObjectTable json = (ObjectTable)Json.parse( response.getBody(), null );
      if( json == null ) {
        request.status = 2;
      } else {
        Profile result = new Profile();
        result.name = Json.getString( json, "name", null );
        result.deviceModel = Json.getString( json, "model", null );
        result.osVersion = Json.getString( json, "system", null );
        result.country = Json.getString( json, "country", null );
        result.language = Json.getString( json, "language", null );
        request.status = 0;
        request.result = result;
      }
    }
  }

}
