/*
 * A Volley string request that always decodes the response body as UTF-8, whatever charset the
 * server's headers declare, and keeps the usual cache handling.
 */
package com.jalvezo.visualtourism.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;

public class MyStringRequest extends StringRequest {

  //重写下面两个构造方法
  public MyStringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
    super(url, listener, errorListener);
  }

  public MyStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
    super(method, url, listener, errorListener);
  }

  @Override
  protected Response<String> parseNetworkResponse(NetworkResponse response) {
    String parsed = null;
    try {
      // Every Java platform must support UTF-8, so this exception is not expected; if it were
      // thrown, parsed would stay null and be delivered as a success.
      parsed = new String(response.data, "utf-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    // The cache entry is built from the response headers, as the base StringRequest does.
    return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
  }
}
