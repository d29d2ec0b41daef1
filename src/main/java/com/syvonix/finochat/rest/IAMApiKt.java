/*
 * Builds the OpenID Connect authorization URL used for IAM login and supplies IAMApi Retrofit
 * services. The redirect URL is derived from the configured API URL on every call. An IAMApi comes
 * either from the shared RetrofitUtil instance or from a standalone client built for a given host.
 */
package com.syvonix.finochat.rest;

import com.syvonix.finochat.sdk.FinoChatOption;
import com.syvonix.finochat.services.ServiceFactory;

import java.net.URLEncoder;
import java.util.UUID;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.jetbrains.annotations.NotNull;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public final class IAMApiKt {
    @NotNull
    public static final String clientId = "finchat-android";

    @NotNull
    public static final String getRedirectUrl() {
        FinoChatOption options = ServiceFactory.getInstance().getOptions();
        return options.getApiURL() + "/android/publish/auth/";
    }

    @NotNull
    public static final String iamLoginUrl(@NotNull String url, @NotNull String clientId, @NotNull String redirectUrl) {
        return url + "/realms/master/protocol/openid-connect/auth?client_id=" + clientId + "&redirect_uri=" + URLEncoder.encode(redirectUrl) + "&state=" + UUID.randomUUID() + "&response_mode=fragment&response_type=code&scope=openid&nonce=" + UUID.randomUUID();
    }

    @NotNull
    public static final IAMApi getIamInfoApi() {
        return RetrofitUtil.retrofit().create(IAMApi.class);
    }

    @NotNull
    public static final IAMApi iamApi(@NotNull String host) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        builder.addInterceptor(httpLoggingInterceptor);
        // Each call builds a new client whose only interceptor logs request and response lines, so
        // no auth header or query parameter is added here; a host with a path must end in "/" or
        // Retrofit rejects it.
        return new Retrofit.Builder().client(builder.build()).baseUrl(host).addConverterFactory(GsonConverterFactory.create()).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build().create(IAMApi.class);
    }
}
