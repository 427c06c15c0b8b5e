/*
 * Volley JSON request that passes method, URL, body and both listeners unchanged to
 * JsonObjectRequest and sends the same fixed headers with every call.
 */
package app.callbacks;

import android.app.Activity;

import app.shared.common.helpers.StringConcatUtil;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Map;

import org.json.JSONObject;

/** A JSON request to the school's server, with the headers the server expects. */
public class JsonPostRequest extends JsonObjectRequest {

    public JsonPostRequest(Activity activity, int method, String url, JSONObject body,
                           Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, body, listener, errorListener);
    }

    /**
     * Replaces Volley's default headers with a UTF-8 JSON content type and a constant User-agent,
     * given to StringConcatUtil.mapOf as name, value pairs.
     */
    @Override
    public Map<String, String> getHeaders() {
        return StringConcatUtil.mapOf("Content-Type", "application/json; charset=utf-8", "User-agent", "My categories");
    }
}
