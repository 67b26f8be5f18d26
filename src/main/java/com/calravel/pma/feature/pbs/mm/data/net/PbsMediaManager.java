/*
 * Builds one Retrofit client for the Media Manager API, plus requests that take more than one
 * call. The base URL, the OkHttp client and the Gson instance are shared: Retrofit uses them for
 * Api calls, and Aux reuses the same client and Gson for absolute next-page URLs, so both read
 * ZonedDateTime fields the same way. Fields are initialised in declaration order, so mBaseUrl,
 * mClient and mGson exist before mApi is built from them. Construction reads resources through
 * Ctx, which must already be set.
 */
package com.calravel.pma.feature.pbs.mm.data.net;

import com.calravel.R;
import com.calravel.commons.android.app.Ctx;
import com.calravel.commons.extension.android.content.res.Res;
import com.calravel.pma.feature.pbs.mm.data.net.dto.Responses;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;

import java.io.IOException;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import org.threeten.bp.ZonedDateTime;

/**
 * The PBS Media Manager client; its base URL is the string resource pbs__mm_base_url.
 */
public class PbsMediaManager {

    /**
     * Must end in a slash: Retrofit rejects a base URL without one, and getAllSeasons appends its
     * path directly after it.
     */
    private final String mBaseUrl = Res.str(R.string.pbs__mm_base_url);
    private final OkHttpClient mClient = new OkHttpClient();
    /**
     * Parses date-time strings with ZonedDateTime's default ISO format. A string in any other form
     * makes the whole response fail to parse.
     */
    private final Gson mGson = new GsonBuilder()
            .registerTypeAdapter(ZonedDateTime.class, (JsonDeserializer<ZonedDateTime>)
                    (json, type, context) -> ZonedDateTime.parse(json.getAsString()))
            .create();
    /**
     * RxJava3CallAdapterFactory.create() runs each call on the thread that subscribes, so callers
     * of api() pick the scheduler.
     */
    private final Api mApi = new Retrofit.Builder()
            .baseUrl(mBaseUrl)
            .client(mClient)
            .addConverterFactory(GsonConverterFactory.create(mGson))
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .build()
            .create(Api.class);
    private final Aux mAux = new Aux();

    public Api api() {
        return mApi;
    }

    public Aux aux() {
        return mAux;
    }

    /**
     * @return the availability windows that listings may hold in this build
     */
    public static String availabilityFilter() {
        // With the passport flag on, listings may include member-only windows; otherwise they hold
        // only public ones.
        return isPassportEnabled() ? "public,all_members,station_members" : "public";
    }

    public static boolean isPassportEnabled() {
        return Ctx.res().getBoolean(R.bool.pbs__passport_enabled);
    }

    /**
     * Requests that are more than one call of {@link Api}.
     */
    public class Aux {

        /**
         * @return every season of the show, gathered from all pages
         */
        public Single<Responses.Seasons> getAllSeasons(String showId) {
            return seasonsFrom(mBaseUrl + "shows/" + showId + "/seasons/");
        }

        private Single<Responses.Seasons> seasonsFrom(String url) {
            // Follows next links one page at a time. Each page waits for the rest of the chain,
            // then takes in all later data and the last page's links, whose next is null. For
            // example, pages of 10, 10 and 5 seasons give one Seasons of 25. Each extra page adds
            // a level of nesting.
            return doRawRequest(url, Responses.Seasons.class)
                    .flatMap(page -> page.next() == null ? Single.just(page)
                            : seasonsFrom(page.next()).map(rest -> {
                                page.data.addAll(rest.data);
                                page.links = rest.links;
                                return page;
                            }));
        }

        /**
         * Fetches an absolute URL, such as a next-page link, and reads it as the given type.
         */
        public <R> Single<R> doRawRequest(String url, Class<R> type) {
            // The blocking call runs only on subscription, on the io scheduler.
            return Single.fromCallable(() -> {
                try (Response response = mClient.newCall(new Request.Builder().url(url).build()).execute()) {
                    // A status outside 2xx becomes an IOException, which the Single delivers as
                    // its error. The try-with-resources closes the response on both paths.
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code() + " for " + url);
                    return mGson.fromJson(response.body().charStream(), type);
                }
            }).subscribeOn(Schedulers.io());
        }
    }
}
