/*
 * A runnable walk-through of the library as an app would use it. It sets up the text and log
 * caches under example, logs an error and reads its day file back, and round-trips a cached
 * string. It then sends plain, cacheable, form, JSON and HTTPS requests and calls a FixService
 * through a forwarding binder. Results are printed, not asserted, and next returns null after ten
 * seconds, so a missing answer prints as null instead of failing the run. NameService and
 * driverFor are public, which lets FixServiceTest use the same service and driver.
 */
package example;

import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.aidl.FixService;
import app.core.ThreadPools;
import app.core.TimeUtils;
import app.filecache.LogFileCache;
import app.filecache.TxFileCache;
import app.log.Logger;
import app.net.HttpCallback;
import app.net.HttpRequester;
import app.net.NetRequest;
import app.net.NetResult;

/**
 * One short example of the library, used as an app uses it, run under Robolectric against the
 * stand-in server stubs/server.py (see README): the base URLs come from the system properties
 * server (plain HTTP) and secureServer (HTTPS).
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {
    private final BlockingQueue<String> answers = new LinkedBlockingQueue<>();
    private final HttpCallback callback = new HttpCallback() {
        public void onSuccess(NetResult result) {
            answer("onSuccess", result);
        }

        public void onFailure(NetResult result) {
            answer("onFailure", result);
        }
    };

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TxFileCache cache = TxFileCache.getInstance();
        LogFileCache logs = LogFileCache.getInstance();
        cache.init(context, "example");
        logs.init(context, "example");

        Logger.error("example started");
        // The empty task on the single pool finishes only after the queued log write, so the day
        // file can be read next.
        ThreadPools.getSinglePool().submit(() -> { }).get();
        String day = TimeUtils.formatInShanghai(TimeUtils.currentTimeMillis(), "yyyyMMdd");
        print("log file error/" + day, logs.readText("error", day));

        cache.writeText("greeting", "hello from the cache", false);
        print("cache text", cache.readText("greeting"));
        cache.delete("greeting");
        print("cache text after delete exists", cache.exists2("greeting"));

        // The base URL comes from the system property server, which is set outside this code.
        String base = System.getProperty("server");
        HttpRequester http = HttpRequester.getInstance();
        JSONObject city = new JSONObject().put("city", "Hangzhou");
        http.get(new NetRequest(base + "/api/weather", city), callback);
        print("GET /api/weather", next());
        NetRequest news = new NetRequest(base + "/api/news", city, true);
        http.get(news, callback);
        print("cacheable GET /api/news, first", next());
        // The second call on the cacheable request answers twice, first from the cache and then
        // from the network, so next is read twice.
        http.get(news, callback);
        print("cacheable GET /api/news, again", next());
        print("cacheable GET /api/news, again", next());
        // Without a type, post sends form fields.
        http.post(new NetRequest(base + "/api/login", new JSONObject().put("user", "ann").put("pin", "1234")), callback);
        print("form POST /api/login", next());
        NetRequest order = new NetRequest(base + "/api/order", new JSONObject().put("item", "tea").put("count", 2));
        order.setType(NetRequest.RequestType.Json);
        http.post(order, callback);
        print("JSON POST /api/order", next());
        http.get(new NetRequest(System.getProperty("secureServer") + "/api/secure", city), callback);
        print("HTTPS GET /api/secure", next());

        NameService service = new NameService();
        FixService client = FixService.Stub.asInterface(driverFor(service));
        // This prints sdk 42 1700000000000 true 1.5 2.25 x7.
        client.setAll(42, 1700000000000L, true, 1.5f, 2.25, "sdk");
        client.setCount(7);
        print("FixService getName", client.getName());
        // After reset the name is empty, so the quotes show ' x0' with its leading space.
        client.reset();
        print("FixService getName after reset", "'" + client.getName() + "'");
    }

    private void answer(String kind, NetResult result) {
        answers.add(kind + " code=" + result.code + " message=" + result.message + " fromCache=" + result.fromCache);
    }

    private String next() throws InterruptedException {
        return answers.poll(10, TimeUnit.SECONDS);
    }

    private static void print(String call, Object result) {
        System.out.println(call + " -> " + result);
    }

    /** The service side, as an app's service extends FixService.Stub. */
    public static class NameService extends FixService.Stub {
        /**
         * name starts empty and count starts at 0, so getName before any call gives ' x0'.
         */
        private String name = "";
        private int count;

        @Override
        public void setAll(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) {
            // Joins all six values with spaces; a null string prints as null.
            name = aString + " " + anInt + " " + aLong + " " + aBoolean + " " + aFloat + " " + aDouble;
        }

        @Override
        public void setCount(int count) {
            this.count = count;
        }

        @Override
        public String getName() {
            return name + " x" + count;
        }

        @Override
        public void reset() {
            name = "";
            count = 0;
        }
    }

    /** Plays the binder driver's part: a plain binder that hands each transaction on to the service. */
    public static IBinder driverFor(final Binder service) {
        // A plain Binder has no local interface, so asInterface wraps it in a proxy. Each call is
        // then parcelled and handed to the stub's transact, which dispatches it to the stub's
        // onTransact in this process. The stub unparcels the call and writes the reply back, as it
        // would across processes.
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return service.transact(code, data, reply, flags);
            }
        };
    }
}
