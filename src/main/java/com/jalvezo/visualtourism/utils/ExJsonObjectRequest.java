/*
 * Decodes the reply body itself, adds the HTTP status under "statusCode", and returns the object
 * with its parsed cache headers so Volley's caching still follows the server's headers.
 */
package com.jalvezo.visualtourism.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * A JsonObjectRequest whose parsed reply also carries the HTTP status as "statusCode".
 */
public class ExJsonObjectRequest extends JsonObjectRequest {

    public ExJsonObjectRequest(int method, String url, JSONObject jsonRequest,
                               Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, falling back to UTF-8 when none is
            // given.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            JSONObject json = new JSONObject(jsonString);
            // Overwrites any "statusCode" key the server sent in the body.
            json.put("statusCode", response.statusCode);
            return Response.success(json, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            // A body that is not a JSON object, such as an array or empty text, fails here as a
            // ParseError.
            return Response.error(new ParseError(e));
        }
    }
}
