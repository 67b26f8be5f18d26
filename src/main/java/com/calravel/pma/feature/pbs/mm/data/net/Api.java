/*
 * Declares the Media Manager API's GET endpoints for Retrofit, each returning a Single of a typed
 * response. Paths are relative to the base URL set in PbsMediaManager. Enum constants are
 * lowercase so that their names serve directly as query and JSON values.
 */
package com.calravel.pma.feature.pbs.mm.data.net;

import com.calravel.pma.feature.pbs.mm.data.net.dto.Responses;
import com.calravel.pra.common.retrofit.ParamSet;

import io.reactivex.rxjava3.core.Single;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The PBS Media Manager API.
 */
public interface Api {

    @GET("shows/{id}/")
    Single<Responses.Show> getShow(@Path("id") String showId);

    @GET("shows/{id}/specials/")
    Single<Responses.Episodes> getSpecials(@Path("id") String showId);

    @GET("seasons/{id}/episodes/")
    Single<Responses.Episodes> getEpisodes(@Path("id") String seasonId);

    /**
     * Each asset type becomes its own type parameter, for example type=full_length&type=clip. With
     * no types given, the parameter is left out.
     */
    @GET("seasons/{id}/assets/")
    Single<Responses.Assets> getSeasonAssets(@Path("id") String seasonId, @Query("type") AssetType... types);

    @GET("shows/{id}/assets/")
    Single<Responses.Assets> getShowAssets(@Path("id") String showId, @Query("type") AssetType... types);

    /**
     * @param availability comma-separated windows, see {@link PbsMediaManager#availabilityFilter()}
     * @param sort         a field, with "-" before it for descending order
     */
    @GET("assets/")
    Single<Responses.Assets> getAssets(@Query("show-id") String showId,
                                       @QueryMap ParamSet params,
                                       @Query("window") String availability,
                                       @Query("sort") String sort,
                                       @Query("page-size") int pageSize,
                                       @Query("type") AssetType... types);

    @GET("assets/{id}/")
    Single<Responses.Asset> getAsset(@Path("id") String assetId);

    /**
     * Names match the lowercase type values in the JSON, which Gson maps by constant name.
     */
    enum DataType {
        show, season, episode, special
    }

    enum AssetType {
        full_length, clip, preview
    }

    enum AssetSort {
        encored_on;

        /**
         * Gives a descending sort value for the sort query, for example "-encored_on".
         */
        public String desc() {
            return "-" + name();
        }
    }
}
