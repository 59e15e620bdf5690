/*
 * Builds an OkHttp client builder whose TLS trust is limited to one certificate read from the
 * app's assets. The certificate goes into an in-memory key store, a trust manager factory is built
 * from that store, and its trust managers back a TLS context whose socket factory the builder
 * uses. If any step throws, the stack trace is printed and the builder is returned without the
 * custom socket factory, so OkHttp's default trust applies.
 */
package app.net;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import app.core.AppContext;
import okhttp3.OkHttpClient;
import okhttp3.internal.tls.OkHostnameVerifier;

public class HttpClientFactory {

    public static OkHttpClient.Builder createClientBuilder() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        try {

            //部署server证书
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty store, so the bundled certificate is its only
            // entry.
            keyStore.load(null);
            keyStore.setCertificateEntry("0", cf.generateCertificate(AppContext.getAppContext().getAssets().open("kaline.cn.cer")));
            SSLContext sslContext = SSLContext.getInstance("TLS");
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
            builder.sslSocketFactory(sslContext.getSocketFactory());
            builder.hostnameVerifier(OkHostnameVerifier.INSTANCE);


        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder;
    }


}
