/*
 * Value object handed to HttpCallback: code, message, parsed json and its raw text, cache origin
 * and a timestamp in whole seconds. The four-argument constructor stamps the current time, and
 * rawJson is set only when json is non-null.
 */
package app.net;

import org.json.JSONObject;

import app.core.TimeUtils;

public class NetResult {
    public int code;
    public String message;
    public JSONObject json;
    public int timestamp;
    public boolean fromCache;
    public Object data;
    public String rawJson;

    public NetResult() {

    }

    public NetResult(int code, String message, boolean fromCache,JSONObject json) {
        this(code, message,(int) TimeUtils.currentTimeSeconds(), fromCache,json);
    }

    public NetResult(int code, String message, int timestamp, boolean fromCache,JSONObject json) {
        this.code = code;
        this.message = message;
        this.fromCache = fromCache;
        this.json = json;
        this.timestamp = timestamp;
        if(json !=null) {
            this.rawJson = json.toString();
        }
    }
}
