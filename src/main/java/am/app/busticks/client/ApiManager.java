/*
 * Keeps one Retrofit ApiClient for the process and rebuilds it only when called with a different
 * application context. Its OkHttp interceptor adds the language and country headers to every
 * request, plus a bearer token when one is stored. Preferences are read inside the interceptor on
 * each request, so signing in, logging out or switching language or country affects later calls
 * without rebuilding the client.
 */
package am.app.busticks.client;

import am.app.busticks.Preferences;
import am.app.busticks.R;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit service for the API server named by R.string.api_base_url. Every request
 * carries the stored access token, language and country, read when the request is sent.
 */
public class ApiManager {

    public static final String HEADER_AUTHORIZATION = "Authorization";
    public static final String HEADER_LANGUAGE = "Accept-Language";
    public static final String HEADER_COUNTRY = "X-Country";

    private static ApiClient sApiClient;
    private static Context sContext;

    public static synchronized ApiClient getApiClient(Context context) {
        // Keying on the application context means a passed-in activity is never held by the static
        // fields.
        final Context appContext = context.getApplicationContext();
        // The client is rebuilt on first use and whenever the application context differs from the
        // one the cached client was made with.
        if (sApiClient == null || sContext != appContext) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new Interceptor() {
                        @Override
                        public okhttp3.Response intercept(Chain chain) throws IOException {
                            Request.Builder request = chain.request().newBuilder()
                                    .header(HEADER_LANGUAGE, Preferences.getLocale(appContext))
                                    .header(HEADER_COUNTRY, Preferences.getCountry(appContext));
                            // Without a stored token, including an empty one after logout, the
                            // Authorization header is left off entirely.
                            String token = Preferences.getAccessToken(appContext);
                            if (!TextUtils.isEmpty(token)) {
                                request.header(HEADER_AUTHORIZATION, "Bearer " + token);
                            }
                            return chain.proceed(request.build());
                        }
                    })
                    .build();
            // Retrofit requires the base URL to end with a slash so that ApiClient's relative
            // paths resolve under it.
            sApiClient = new Retrofit.Builder()
                    .baseUrl(appContext.getString(R.string.api_base_url))
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(ApiClient.class);
            sContext = appContext;
        }
        return sApiClient;
    }
}
