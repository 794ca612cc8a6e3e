/*
 * Runs one ApiClient call as an asynchronous task. doInBackground performs the HTTP exchange into
 * a reused Response, and onFinish passes it back to the client, which sets status and result. init
 * must precede each run, and isSuccess holds only after finishing with status 0.
 */
package api;

import mojo.AppHost;
import mojo.AsyncTask;
import mojo.net.Request;
import mojo.net.Response;

public final class ApiRequest extends AsyncTask {

  private ApiClient client;
  private String name;
  private Request httpRequest;
  private Response httpResponse = new Response();
  int status;
  Object result;

  final void init( ApiClient client, String name, Request request ) {
    reset();
    status = 0;
    this.client = client;
    this.name = name;
    this.httpRequest = request;
  }

  @Override
  public final void doInBackground() {
    AppHost.performRequest( httpRequest, httpResponse );
  }

  @Override
  protected final void onFinish() {
    client.handleResponse(this, name, httpResponse);
  }

  public final boolean isSuccess() {
    return isFinished() && status == 0;
  }

  public final int getStatus() {
    return status;
  }

  public final Object getResult() {
    return result;
  }

}
