/*
 * Tests the HttpRequester singleton against a MockWebServer. Each callback becomes one line in a
 * blocking queue, made of kind, code, message and fromCache. next waits up to ten seconds for the
 * following line, so asynchronous answers are checked in the order they arrive. The constructor
 * sets up the text cache under net, which cacheable requests use, and turns debug mode off. JUnit
 * builds a new instance for each test, so both settings hold at the start of every test. The
 * server is shut down after each test.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.io.FileInputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.AppContext;
import app.core.TimeUtils;
import app.filecache.TxFileCache;
import app.net.HttpCallback;
import app.net.HttpRequester;
import app.net.NetCodes;
import app.net.NetRequest;
import app.net.NetResult;

@RunWith(RobolectricTestRunner.class)
public class HttpRequesterTest {
    private final Application application = RuntimeEnvironment.getApplication();
    private final TxFileCache cache = TxFileCache.getInstance();
    private final MockWebServer server = new MockWebServer();
    private final HttpRequester http;
    private final BlockingQueue<String> calls = new LinkedBlockingQueue<>();
    /**
     * Written on the callback's thread and read by the test after next returns, hence volatile.
     */
    private volatile NetResult last;
    private final HttpCallback callback = new HttpCallback() {
        public void onSuccess(NetResult result) {
            record("onSuccess", result);
        }

        public void onFailure(NetResult result) {
            record("onFailure", result);
        }
    };

    public HttpRequesterTest() {
        cache.init(application, "net");
        AppContext.setDebugMode(false);
        http = HttpRequester.getInstance();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void record(String kind, NetResult result) {
        last = result;
        // For example, a cached successful answer with code 0 and message ok is recorded as
        // onSuccess 0 ok fromCache.
        calls.add(kind + " " + result.code + " " + result.message + (result.fromCache ? " fromCache" : ""));
    }

    private String next() throws InterruptedException {
        // A missing callback fails the test after ten seconds instead of hanging it.
        String call = calls.poll(10, TimeUnit.SECONDS);
        assertNotNull("no callback", call);
        return call;
    }

    private NetRequest request(String path, String value, boolean cacheable) throws Exception {
        // Each request carries a single parameter q with the given value.
        return new NetRequest(server.url(path).toString(), new JSONObject().put("q", value), cacheable);
    }

    private void answer(int code, String message) {
        // The message goes into the JSON unescaped, so callers pass plain words only.
        server.enqueue(new MockResponse().setBody("{\"code\":" + code + ",\"message\":\"" + message + "\"}"));
    }

    @Test
    public void getDeliversTheServersResult() throws Exception {
        answer(0, "ok");
        http.get(request("/news", "a", false), callback);
        // Code 0 counts as success. The timestamp is the current time in seconds, and rawJson is
        // the body exactly as sent.
        assertEquals("onSuccess 0 ok", next());
        assertEquals(TimeUtils.currentTimeSeconds(), last.timestamp, 2);
        assertEquals("{\"code\":0,\"message\":\"ok\"}", last.rawJson);
        // The request line has no query string, so the q parameter is not added to the GET URL.
        assertEquals("GET /news", server.takeRequest().getRequestLine().replace(" HTTP/1.1", ""));
    }

    @Test
    public void failures() throws Exception {
        // A non-zero code in the body is a failure that carries the server's own code and message.
        answer(7, "denied");
        http.get(request("/news", "a", false), callback);
        assertEquals("onFailure 7 denied", next());
        // A body that is not JSON fails with RESPONSE_ERROR and a message that starts with the
        // exception's class name.
        server.enqueue(new MockResponse().setBody("not json"));
        http.get(request("/news", "a", false), callback);
        assertTrue(next().startsWith("onFailure " + NetCodes.RESPONSE_ERROR + " org.json.JSONException"));
        // An HTTP status of 500 fails with HTTP_ERROR and the status in the message.
        server.enqueue(new MockResponse().setResponseCode(500));
        http.get(request("/news", "a", false), callback);
        assertEquals("onFailure " + NetCodes.HTTP_ERROR + " http response code:500", next());

        // A one-unit timeout against a three-second header delay ends in TIMEOUT. The timeout is
        // set back to 8 afterwards because the singleton keeps it for later tests.
        http.setTimeout(1);
        server.enqueue(new MockResponse().setBody("{}").setHeadersDelay(3, TimeUnit.SECONDS));
        http.get(request("/slow", "a", false), callback);
        assertEquals("onFailure " + NetCodes.TIMEOUT + " request time out", next());
        http.setTimeout(8);

        // An empty URL is rejected with PARAM_ERROR.
        http.get(new NetRequest("", new JSONObject()), callback);
        assertEquals("onFailure " + NetCodes.PARAM_ERROR + " 请求url不能为空", next());
        // The URL is taken while the server still runs. A refused connection after shutdown is
        // also reported as TIMEOUT.
        NetRequest refused = request("/gone", "a", false);
        server.shutdown();
        http.post(refused, callback);
        assertEquals("onFailure " + NetCodes.TIMEOUT + " request time out", next());

        // With no active network the request fails with NO_NETWORK.
        shadowOf((ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        http.get(refused, callback);
        assertEquals("onFailure " + NetCodes.NO_NETWORK + " 无网络链接", next());
    }

    @Test
    public void postSendsFormFieldsOrJson() throws Exception {
        // A plain post sends the parameters as form fields, with the space encoded as %20 and the
        // ampersand as %26.
        answer(0, "form");
        http.post(request("/login", "tea & cake", false), callback);
        assertEquals("onSuccess 0 form", next());
        RecordedRequest form = server.takeRequest();
        assertEquals("POST", form.getMethod());
        assertEquals("application/x-www-form-urlencoded", form.getHeader("Content-Type"));
        assertEquals("q=tea%20%26%20cake", form.getBody().readUtf8());

        // With type Json the body is the parameter object itself, and code 3 in the answer still
        // ends in onFailure.
        answer(3, "json");
        NetRequest json = request("/order", "tea", false);
        json.setType(NetRequest.RequestType.Json);
        http.post(json, callback);
        assertEquals("onFailure 3 json", next());
        RecordedRequest sent = server.takeRequest();
        assertEquals("application/json; charset=utf-8", sent.getHeader("Content-Type"));
        assertEquals("{\"q\":\"tea\"}", sent.getBody().readUtf8());
    }

    @Test
    public void cachedResponsesAnswerFirst() throws Exception {
        // The three answers are served in queue order. The first cacheable GET for a is answered
        // by the network and stored. The second is answered from the cache first, then by the
        // network. The GET for b has other parameters, so it has no cached copy and gets only the
        // network answer.
        answer(0, "first");
        answer(0, "second");
        answer(0, "other");
        http.get(request("/news", "a", true), callback);
        assertEquals("onSuccess 0 first", next());
        http.get(request("/news", "a", true), callback);
        assertEquals("onSuccess 0 first fromCache", next());
        assertEquals("onSuccess 0 second", next());
        http.get(request("/news", "b", true), callback);
        assertEquals("onSuccess 0 other", next());
        // No further callback may arrive within 300 ms.
        assertNull(calls.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void onlyThePinnedCertificateIsTrusted() throws Exception {
        // Reads the PKCS#8 key by stripping the PEM header and footer; the MIME decoder skips the
        // line breaks.
        String pem = new String(Files.readAllBytes(Paths.get("stubs/server.key")), "US-ASCII");
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(
                Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""))));
        // The server presents the certificate from kaline.cn.cer with this key, and the request
        // succeeds.
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new FileInputStream("stubs/assets/kaline.cn.cer"));
        SSLSocketFactory pinned = new HandshakeCertificates.Builder()
                .heldCertificate(new HeldCertificate(new KeyPair(cert.getPublicKey(), key), cert))
                .build().sslSocketFactory();
        server.useHttps(pinned, false);
        answer(0, "pinned");
        http.get(request("/secure", "a", false), callback);
        assertEquals("onSuccess 0 pinned", next());
        server.shutdown();

        MockWebServer renamed = new MockWebServer();
        renamed.useHttps(pinned, false);
        renamed.start(InetAddress.getByName("0.0.0.0"), 0);
        renamed.enqueue(new MockResponse().setBody("{\"code\":0,\"message\":\"other host\"}"));
        http.get(new NetRequest("https://127.0.0.2:" + renamed.getPort() + "/secure", new JSONObject()), callback);
        assertEquals("onFailure " + NetCodes.TIMEOUT + " request time out", next());
        renamed.shutdown();

        // A freshly made certificate for localhost is refused as well, and these certificate
        // failures surface as TIMEOUT.
        MockWebServer other = new MockWebServer();
        other.useHttps(new HandshakeCertificates.Builder()
                .heldCertificate(new HeldCertificate.Builder().commonName("localhost").build())
                .build().sslSocketFactory(), false);
        other.enqueue(new MockResponse().setBody("{\"code\":0,\"message\":\"stranger\"}"));
        http.get(new NetRequest(other.url("/secure").toString(), new JSONObject()), callback);
        assertEquals("onFailure " + NetCodes.TIMEOUT + " request time out", next());
        other.shutdown();
    }

    @Test
    public void debugModeBroadcastsEachRequest() throws Exception {
        // With debug mode off nothing is broadcast.
        answer(0, "quiet");
        http.get(request("/news", "a", false), callback);
        assertEquals("onSuccess 0 quiet", next());
        assertEquals(0, netBroadcasts().size());

        // With debug mode on, each request sends one broadcast with action net_action. It carries
        // the URL, the parameters as JSON and the raw response.
        AppContext.setDebugMode(true);
        answer(0, "loud");
        http.get(request("/news", "b", false), callback);
        assertEquals("onSuccess 0 loud", next());
        List<Intent> sent = netBroadcasts();
        assertEquals(1, sent.size());
        assertEquals(server.url("/news").toString(), sent.get(0).getStringExtra("requestUrl"));
        assertEquals("{\"q\":\"b\"}", sent.get(0).getStringExtra("requestParams"));
        assertEquals("{\"code\":0,\"message\":\"loud\"}", sent.get(0).getStringExtra("responseParams"));
    }

    /**
     * Keeps only the application's broadcasts whose action is net_action.
     */
    private List<Intent> netBroadcasts() {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf(application).getBroadcastIntents()) {
            if ("net_action".equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }
}
