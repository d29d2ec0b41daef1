package lib.net.api;

import com.moos.http.data.VersionInfo;

import io.reactivex.Observable;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The update server: asks whether a newer release than the current version is out.
 */
public final class UpdateApi {
    private static String baseUrl;

    private UpdateApi() {}

    /** The update server's address; the app points it at its own server. */
    public static void setBaseUrl(String url) {
        baseUrl = url.endsWith("/") ? url : url + "/";
    }

    /** data is the newer release, or null when the current version is the newest. */
    public static final class Result<T> {
        public T data;

        @Override
        public String toString() {
            return "Result{data=" + data + "}";
        }
    }

    interface Service {
        @GET("app/update")
        Observable<Result<VersionInfo>> checkUpdate(@Query("appId") String appId, @Query("version") String version);
    }

    public static Observable<Result<VersionInfo>> checkUpdate(String appId, String currentVersion) {
        return new Retrofit.Builder().baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(Service.class).checkUpdate(appId, currentVersion);
    }
}
