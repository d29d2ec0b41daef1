/*
 * Lazily builds the single Retrofit instance for the app API, with the base URL read from the SDK
 * options at that moment. apiService and Client.kt's api() create their services from it. Every
 * request first meets the refresh interceptor and then signed, which adds the current session's
 * jwt and IAM bearer. reset drops the instance, so the next retrofit() call rebuilds it with the
 * options as they are then.
 */
package com.syvonix.finochat.rest;

import android.text.TextUtils;

import com.syvonix.finochat.repository.login.IAMTokenStore;
import com.syvonix.finochat.services.ServiceFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.matrix.androidsdk.MXSession;
import org.matrix.androidsdk.rest.model.login.Credentials;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app API's client, as RetrofitGlideUtil's but answering with Gson-read Rx types, and
 * refreshing the token once when a request is refused with 401.
 */
public class RetrofitUtil {
    /**
     * volatile, so a thread that reads it outside the lock sees either null or a fully built
     * instance.
     */
    private static volatile Retrofit retrofit;
    private static final Object SYNC = new Object();

    /**
     * Retrofit rejects a base URL that does not end in "/"; the default prefix "/api/v1/" supplies
     * it.
     */
    public static String apiHost() {
        return ServiceFactory.getInstance().getOptions().getApiURL() + ServiceFactory.getInstance().getOptions().getApiPrefix();
    }

    public static ApiService apiService() {
        return retrofit().create(ApiService.class);
    }

    /**
     * A changed apiURL or apiPrefix takes effect only after this call, because the base URL is
     * fixed when the instance is built.
     */
    public static void reset() {
        retrofit = null;
    }

    public static Retrofit retrofit() {
        // Double-checked locking: the outer test skips the lock once the instance is built, and
        // the inner test stops two threads from both building it.
        if (retrofit == null) {
            synchronized (SYNC) {
                if (retrofit == null) {
                    OkHttpClient client = new OkHttpClient.Builder()
                            .connectTimeout(30L, TimeUnit.SECONDS)
                            .readTimeout(30L, TimeUnit.SECONDS)
                            .writeTimeout(30L, TimeUnit.SECONDS)
                            .addInterceptor(new RefreshTokenInterceptor())
                            .addInterceptor(chain -> chain.proceed(signed(chain.request())))
                            .build();
                    // Gson reads the bodies, and the RxJava2 adapter lets service methods return
                    // Observable, Single or Completable.
                    retrofit = new Retrofit.Builder()
                            .client(client)
                            .baseUrl(apiHost())
                            .addConverterFactory(GsonConverterFactory.create())
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .build();
                }
            }
        }
        return retrofit;
    }

    /**
     * The request with the session's jwt and the IAM bearer token, read as it is sent: inside the
     * refresh interceptor, so that a request sent again carries the new tokens.
     */
    private static Request signed(Request request) {
        MXSession session = ServiceFactory.getInstance().getSessionManager().getCurrentSession();
        Credentials credentials = session != null ? session.getCredentials() : null;
        // With no session or no credentials, the request goes out untouched, carrying neither a
        // jwt nor a bearer header.
        if (credentials == null) {
            return request;
        }
        HttpUrl.Builder url = request.url().newBuilder();
        if (!TextUtils.isEmpty(credentials.authorization)) {
            // setQueryParameter replaces any jwt the URL already carries instead of adding a
            // second one.
            url.setQueryParameter("jwt", credentials.authorization);
        }
        Request.Builder builder = request.newBuilder().url(url.build());
        // This check does not depend on the jwt: a stored IAM token alone is enough, and header()
        // overwrites any earlier Authorization value.
        if (IAMTokenStore.INSTANCE.getIamTokenRsp() != null) {
            builder.header("Authorization", "Bearer " + IAMTokenStore.INSTANCE.getIamTokenRsp().getAccess_token());
        }
        return builder.build();
    }
}
