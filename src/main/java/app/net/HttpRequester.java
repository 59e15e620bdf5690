/*
 * Lazily created singleton that runs GET and POST requests over a shared OkHttp client with
 * 8-second timeouts and reports each outcome to an HttpCallback. Both get and post first call
 * prepareRequest, which rejects an empty URL, replays a cached body for cacheable requests and
 * stops when there is no network. The request is then enqueued, and createCallback turns OkHttp's
 * asynchronous result into a NetResult whose code decides between onSuccess and onFailure. Network
 * results arrive on OkHttp's dispatcher threads, cached ones on the calling thread.
 */
package app.net;

import android.content.Intent;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import app.core.AppContext;
import app.core.TimeUtils;
import app.filecache.TxFileCache;
import app.log.Logger;

public class HttpRequester {
    private static final int TIMEOUT_SECONDS = 8;
    /**
     * volatile so the double-checked locking in getInstance never publishes a partly built
     * instance.
     */
    private static volatile HttpRequester instance;
    /**
     * Reassigned by setTimeout; calls already enqueued keep the client they started on.
     */
    private OkHttpClient client;

    private HttpRequester() {
        OkHttpClient.Builder builder = HttpClientFactory.createClientBuilder();
        if (builder == null) {
            builder = new OkHttpClient.Builder();
        }
        client = builder.connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS).build();

    }



    /**
     * Returns true only when the request may go to the network. A cached body is delivered without
     * stopping the flow, so one callback can be called first with fromCache true and again with
     * the network result. When offline, a cache hit is still followed by the NO_NETWORK failure.
     */
    private boolean prepareRequest(NetRequest request, HttpCallback callback) {
        if (TimeUtils.isEmpty(request.getUrl())) {
            notifyFailure(callback, new NetResult(NetCodes.PARAM_ERROR, "请求url不能为空", false, null));
            return false;
        }
        if (request.isCacheable()) {
            String key = request.getCacheKey();
            String cacheData = TxFileCache.getInstance().readText(key);
            if (!TimeUtils.isEmpty(cacheData)) {
                logRequest(request, cacheData, true);
                NetResult result = parseResponse(true, cacheData);
                dispatchResult(callback, result);
            }
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            notifyFailure(callback, new NetResult(NetCodes.NO_NETWORK, "无网络链接", false, null));
            return false;
        }
        return true;


    }

    private Callback createCallback(final NetRequest request, final HttpCallback callback) {
        return new Callback() {
            // Any IOException is reported as TIMEOUT with a fixed message, whatever its cause.
            public void onFailure(Call call, IOException e) {
                logRequest(request, "client:onFailure" + call.request().toString(), false);
                notifyError(NetCodes.TIMEOUT, "request time out", callback);
            }
            public void onResponse(Call call, Response response) throws IOException {
                String jsonString;
                // isSuccessful covers HTTP 200 to 299; other statuses become HTTP_ERROR with the
                // status code in the message.
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    if (body == null) {
                        jsonString = "";
                    } else {
                        // string() reads the whole body and closes it, so it can be called only
                        // once.
                        jsonString = body.string();
                    }
                    // Stored before parsing, so a body whose code is not SUCCESS, or that is not
                    // JSON, is still cached and replayed later.
                    if (request.isCacheable()) {
                        String key = request.getCacheKey();
                        TxFileCache.getInstance().writeText(key, jsonString, false);
                    }
                    logRequest(request, jsonString, false);
                    NetResult result = parseResponse(false, jsonString);
                    dispatchResult(callback, result);
                } else {
                    logRequest(request, "client:onResponse error: " + response.toString(), false);
                    notifyError(NetCodes.HTTP_ERROR, "http response code:" + response.code(), callback);
                }

            }
        };
    }

    /**
     * Form requests send params as url-encoded fields; the Json type sends params as JSON text.
     * Both ask for a JSON reply.
     */
    public void post(NetRequest request, final HttpCallback callback) {

        if (!prepareRequest(request, callback)) {
            return;
        }

        Request.Builder builder = new Request.Builder()
                .url(request.getUrl())
                .addHeader("Accept", "application/json");
        if (request.getType() == NetRequest.RequestType.Form) {
            builder.post(request.toFormBody());
        } else {
            builder.addHeader("Content-Type", "application/json; charset=utf-8");
            builder.post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), request.getParams().toString()));
        }
        Request httpRequest = builder.build();
        client.newCall(httpRequest).enqueue(createCallback(request, callback));
    }

    /**
     * The unsynchronized check skips the lock once the instance exists; the second check inside
     * the lock stops two threads that both saw null from building two clients.
     */
    public static HttpRequester getInstance() {
        if (instance == null) {
            synchronized (HttpRequester.class) {
                if (instance == null) {
                    instance = new HttpRequester();
                }
            }
        }
        return instance;
    }


    /**
     * Derives the new client from the current one, so its TLS settings carry over while all three
     * timeouts change.
     */
    public void setTimeout(int seconds) {
        OkHttpClient.Builder builder = client.newBuilder();
        builder.connectTimeout(seconds, TimeUnit.SECONDS);
        builder.writeTimeout(seconds, TimeUnit.SECONDS);
        builder.readTimeout(seconds, TimeUnit.SECONDS);
        client = builder.build();
    }

    /**
     * Only code SUCCESS (0) counts as success; any other code, including a parse failure, goes to
     * onFailure.
     */
    private void dispatchResult(HttpCallback callback, NetResult result) {
        if (result.code == NetCodes.SUCCESS) {
            notifySuccess(callback, result);
        } else {
            notifyFailure(callback, result);
        }
    }

    private void notifySuccess(HttpCallback callback, NetResult result) {
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    /**
     * Sends no body; params serve only the cache key and logging and are not added to the URL.
     */
    public void get(NetRequest request, HttpCallback callback) {
        if (!prepareRequest(request, callback)) {
            return;
        }
        Request httpRequest = new Request.Builder().url(request.getUrl()).get().build();
        client.newCall(httpRequest).enqueue(createCallback(request, callback));
    }

    /**
     * Builds a NetResult from a body, starting from RESPONSE_ERROR. For {"code":0,"message":"ok"}
     * the result has code 0 and message ok. If code or message is missing or the text is not JSON,
     * code stays RESPONSE_ERROR, message holds the exception text and json is an empty object, not
     * null.
     */
    private NetResult parseResponse(boolean fromCache, String jsonString) {
        JSONObject json = null;
        int code = NetCodes.RESPONSE_ERROR;
        String message;
        if (!TimeUtils.isEmpty(jsonString)) {
            try {
                json = new JSONObject(jsonString);

                int parsedCode = json.getInt("code");
                message = json.getString("message");
                code = parsedCode;
            } catch (Exception e) {
                e.printStackTrace();
                message = e.toString();
                json = new JSONObject();
            }
        } else {
            json = new JSONObject();
            message="checkData input null";
        }
        return new NetResult(code, message, fromCache, json);
    }

    /**
     * Fills fields one by one, so json, rawJson and data stay null and fromCache stays false.
     */
    private void notifyError(int code, String message, HttpCallback callback) {
        if (callback != null) {
            NetResult result = new NetResult();
            result.code = code;
            result.message = message;
            result.timestamp = (int) TimeUtils.currentTimeSeconds();
            callback.onFailure(result);
        }
    }

    private void notifyFailure(HttpCallback callback, NetResult result) {
        if (callback != null) {
            callback.onFailure(result);
        }
    }

    /**
     * Writes the URL, params, source and body to the debug log between marker lines; in debug mode
     * it also broadcasts them under action net_action.
     */
    private void logRequest(NetRequest request, String message, boolean fromCache) {
        Logger.debug("                                                           ");
        Logger.debug("\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193");
        Logger.debug(request.getUrl());
        JSONObject requestJson = request.getParams();
        if (requestJson != null) {
            Logger.debug(requestJson.toString());
        }
        if (fromCache) {
            Logger.debug("--------------------Data from Cache----------------------");
        } else {
            Logger.debug("--------------------Data from service----------------------");
        }
        Logger.debug(message);
        Logger.debug("\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191\u2191");

        Logger.debug("                                                           ");


        //调试模式，返回参数的广播
        if (AppContext.isDebugMode()) {
            Intent intent = new Intent();
            //设置为隐式  
            intent.setAction("net_action");
            intent.putExtra("requestUrl", request.getUrl());
            intent.putExtra("requestParams", request.getParams().toString());
            intent.putExtra("responseParams", message);
            try {
                // Broadcast failures are caught so logging never interrupts result delivery.
                AppContext.getAppContext().sendBroadcast(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
