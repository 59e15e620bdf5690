/*
 * Describes one HTTP call: URL, JSON parameters, body type and whether its response is cached.
 * HttpRequester reads the type to choose between the form body from toFormBody and a JSON body,
 * and uses getCacheKey to look up and store cached responses.
 */
package app.net;

import java.util.Iterator;

import okhttp3.FormBody;

import org.json.JSONObject;

import app.core.SignUtils;
import app.log.Logger;

public class NetRequest {
    private String url;
    private JSONObject params;
    /**
     * Defaults to Form; setType(Json) makes post send a JSON body.
     */
    private RequestType type = RequestType.Form;
    private boolean cacheable;

    public enum RequestType {
        Form,Json
    }


    private NetRequest(String url, boolean cacheable) {
        this.url = url;
        this.cacheable = cacheable;
    }

    public void setType(RequestType type) {
        this.type = type;
    }

    public FormBody toFormBody() {
        FormBody.Builder builder = new FormBody.Builder();
        // Each value goes through optString, so nested objects are sent as their JSON text.
        Iterator<String> keys = params.keys();
        while(keys.hasNext()) {
            String key = keys.next();
            builder.add(key,params.optString(key));
        }
        return builder.build();
    }

    public JSONObject getParams(){
        return this.params;
    }

    public RequestType getType() {
        return type;
    }

    public String getUrl() {
        return this.url;
    }

    public boolean isCacheable() {
        return this.cacheable;
    }

    /**
     * The key is the URL followed by the signature of the params text; with null params, or when
     * signing throws, the key is the bare URL.
     */
    public String getCacheKey() {
        String signString = "";
        if (this.params != null) {
            try {
                signString = SignUtils.sign(this.params.toString());
            } catch (Exception e) {
                Logger.debug(e.getMessage(), true);
            }
        }
        return getUrl() + signString;
    }

    public NetRequest(String url, JSONObject params) {
        this(url, params, false);
    }

    public NetRequest(String url, JSONObject params, boolean cacheable) {
        this(url, cacheable);
        this.params = params;
    }
}
