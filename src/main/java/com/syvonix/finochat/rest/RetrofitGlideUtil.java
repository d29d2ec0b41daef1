/*
 * Lazily builds one shared OkHttpClient and Retrofit pair and hands out ApiService proxies bound
 * to the API host plus the configured prefix. The client has 30-second timeouts, an interceptor
 * that attaches the session's credentials, and a custom certificate when one is configured.
 * client() returns null until retrofit() has run, and reset() makes the next retrofit() call build
 * a fresh pair.
 */
package com.syvonix.finochat.rest;

import android.content.Context;
import android.text.TextUtils;

import com.syvonix.finochat.repository.login.IAMTokenStore;
import com.syvonix.finochat.services.ServiceFactory;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.matrix.androidsdk.MXSession;
import org.matrix.androidsdk.rest.model.login.Credentials;
import org.matrix.androidsdk.util.SSLUtils;

import retrofit2.Retrofit;

public class RetrofitGlideUtil {

    /**
     * Read once when the class loads, so the service options must be set up before first use, and
     * later prefix changes are not seen.
     */
    private static String PREFIX = ServiceFactory.getInstance().getOptions().getApiPrefix();
    /**
     * Volatile so that a thread skipping the lock in retrofit() sees a fully built instance.
     */
    private static volatile Retrofit retrofit;
    private static OkHttpClient client;
    private static final Object SYNC = new Object();

    public static OkHttpClient client() {
        return client;
    }

    public static String apiHost() {
        return ServiceFactory.getInstance().getOptions().getApiURL() + PREFIX;
    }

    public static ApiService apiService() {
        return retrofit().create(ApiService.class);
    }

    public static void reset() {
        retrofit = null;
    }

    public static Retrofit retrofit() {

        if (retrofit == null) { // 用同步块代替方法同步，当线程进来时先判断是否执行
            synchronized (SYNC) { //很多个线程在这里等待
                if (retrofit == null) {
                    //在获取锁之后，判断是否执行，后续的线程就不再执行了，只是判断没执行，如此减少繁琐的锁
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    builder.connectTimeout(30L, TimeUnit.SECONDS);
                    builder.readTimeout(30L, TimeUnit.SECONDS);
                    builder.writeTimeout(30L, TimeUnit.SECONDS);

                    builder.addInterceptor((Interceptor.Chain chain) -> {
                        MXSession session = ServiceFactory.getInstance().getSessionManager().getCurrentSession();
                        Credentials credentials = null;
                        Request request;
                        if (session != null && (credentials = session.getCredentials()) != null) {
                            request = chain.request();
                            HttpUrl.Builder urlBuilder = request.url().newBuilder();
                            String finalUrl = urlBuilder.toString();
                            // The jwt query parameter is added only when the URL contains the API
                            // URL, the authorization is non-empty and the URL does not already
                            // contain "jwt" anywhere; for example, "…/file?id=1" with
                            // authorization "abc" becomes "…/file?id=1&jwt=abc".
                            if (finalUrl.contains(ServiceFactory.getInstance().getOptions().getApiURL())) {
                                if (!TextUtils.isEmpty(credentials.authorization)) {
                                    if (!finalUrl.contains("jwt")) {
                                        urlBuilder.addQueryParameter("jwt", credentials.authorization);
                                    }
                                }
                            }
                            Request.Builder requestBuilder = request.newBuilder();
                            // The IAM bearer header is added for any host, not just the API URL,
                            // and addHeader keeps any Authorization header already present.
                            if (IAMTokenStore.INSTANCE.getIamTokenRsp() != null) {
                                requestBuilder.addHeader("Authorization",
                                        "Bearer " + IAMTokenStore.INSTANCE.getIamTokenRsp().getAccess_token());
                            }
                            request = requestBuilder.url(urlBuilder.build())
                                    .build();
                        } else {
                            request = chain.request();
                        }

                        return chain.proceed(request);
                    });
                    Context context = ServiceFactory.getInstance().getSessionManager().getContext();
                    String sslCertName = ServiceFactory.getInstance().getOptions().getSettings().sslCertName;
                    // Custom TLS setup is applied only when a certificate name is configured;
                    // otherwise the platform defaults are used.
                    if (!TextUtils.isEmpty(sslCertName)) {
                        builder.hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
                        SSLUtils.setSSL(context, builder, sslCertName);
                    }
                    client = builder.build();
                    // No converter or call adapter factory is registered, so ApiService methods
                    // can only use Retrofit's built-in ResponseBody and Call types. The base URL
                    // is fixed at build time until reset() is called.
                    retrofit = new Retrofit.Builder()
                            .client(client)
                            .baseUrl(apiHost())
                            .build();
                }
            }
        }
        return retrofit;
    }
}
