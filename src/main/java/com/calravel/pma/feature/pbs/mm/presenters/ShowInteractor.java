/*
 * Loads a show's details, its season list, its episode and extra galleries, and single playable
 * videos from the media API, turns the raw responses into ViewInfo objects and hands them to the
 * Callbacks on the main thread. loadShow starts the show, seasons, specials and recent requests
 * together. When the seasons arrive, it loads the show extras if there are no seasons, or
 * otherwise prepends a synthetic Recent season and loads that season's galleries. Each gallery
 * response becomes a PartialResponse page whose next URL is wrapped in a NextImpl, so loadMore can
 * fetch and transform later pages the same way. Assets are shown or hidden by their availability
 * window at the current time and by the passport setting, and getVideo picks a stream URL by
 * device profile or falls back to embeddable player code.
 */
package com.calravel.pma.feature.pbs.mm.presenters;

import android.util.Log;

import com.annimon.stream.Stream;
import com.google.common.base.Joiner;
import com.calravel.App;
import com.calravel.R;
import com.calravel.commons.android.app.Ctx;
import com.calravel.commons.android.app.RequestException;
import com.calravel.commons.android.app.RequestListener;
import com.calravel.commons.android.app.RequestTask;
import com.calravel.commons.collect.CollectionUtils;
import com.calravel.commons.extension.android.content.res.Res;
import com.calravel.commons.funx.Either;
import com.calravel.commons.funx.Funx;
import com.calravel.commons.lang.LangUtils;
import com.calravel.messaging.GoogleServices;
import com.calravel.pma._refactoring.Dependencies;
import com.calravel.pma.feature.pbs.mm.data.net.Api;
import com.calravel.pma.feature.pbs.mm.data.net.PbsMediaManager;
import com.calravel.pma.feature.pbs.mm.data.net.dto.Attrs;
import com.calravel.pma.feature.pbs.mm.data.net.dto.Availability;
import com.calravel.pma.feature.pbs.mm.data.net.dto.Image;
import com.calravel.pma.feature.pbs.mm.data.net.dto.Link;
import com.calravel.pma.feature.pbs.mm.data.net.dto.Response;
import com.calravel.pma.feature.pbs.mm.data.net.dto.Responses;
import com.calravel.pma.feature.pbs.mm.data.net.dto.Scope;
import com.calravel.pma.feature.pbs.mm.data.net.dto.Video;
import com.calravel.pma.feature.pbs.mm.presenters.ShowScreen.Gallery;
import com.calravel.pma.feature.pbs.mm.presenters.dto.ViewInfo;
import com.calravel.pra.common.retrofit.ParamSet;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.functions.BiConsumer;
import io.reactivex.rxjava3.functions.Consumer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Pattern;

import org.threeten.bp.ZonedDateTime;

import static com.calravel.pma.feature.pbs.mm.data.net.dto.Availability.ALL_MEMBERS;
import static com.calravel.pma.feature.pbs.mm.data.net.dto.Availability.PUBLIC;
import static com.calravel.pma.feature.pbs.mm.data.net.dto.Availability.STATION_MEMBERS;
import static com.calravel.pma.feature.pbs.mm.data.net.dto.Availability.UNAVAILABLE;
import static io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread;
import static java.util.concurrent.TimeUnit.MILLISECONDS;

public class ShowInteractor implements ShowScreen.Interactor {

    private static final String TAG = "ShowInteractor";

    /**
     * A shared synthetic season with id "recent" and title "Recent". onSeasonsLoaded inserts this
     * same instance at the head of every non-empty seasons list, so the first entry stands for the
     * newest full-length assets rather than a real season.
     */
    private static final Response.Value<Attrs.Season> RECENT_SEASON = createRecentSeason();

    /**
     * Matches an autoplay parameter set to false just before the closing quote and
     * allowfullscreen. Groups 1 and 2 keep the surrounding text, so fixPlayerCodeCallsign can swap
     * only the value.
     */
    private static final Pattern REGEX_PLAYER_CODE_FIX_URL_PARAMS = Pattern.compile("(&autoplay=)false(' allowfullscreen)");

    /**
     * Finds protocol-relative src attributes in player code, which fixPlayerCodeUrlScheme rewrites
     * to an explicit https scheme.
     */
    private static final Pattern REGEX_PLAYER_CODE_FIX_URL_SCHEME = Pattern.compile("src='//");

    /**
     * Page size sent with both recent-asset requests; later pages follow the next URL from each
     * response.
     */
    public static final int PAGE_SIZE = 25;

    private final Callbacks mCallbacks;
    private final PbsMediaManager mPbsMm;
    private final HeaderImageResolver mHeaderImageResolver;
    /**
     * Holds the show-level, paging and single-video subscriptions.
     */
    private final CompositeDisposable mRequests;
    /**
     * Holds only the galleries of the current season or of Recent. loadRecent and loadSeason clear
     * it first, so results from the previous selection are disposed instead of reaching the
     * callbacks.
     */
    private final CompositeDisposable mSeasonRequests;

    public ShowInteractor(Callbacks callbacks) {
        mCallbacks = callbacks;
        mPbsMm = new PbsMediaManager();
        mHeaderImageResolver = new HeaderImageResolver();
        mRequests = new CompositeDisposable();
        mSeasonRequests = new CompositeDisposable();
    }

    @Override
    public void loadShow(final String showId) {
        // cache() makes the show request run only once and replays its result to both subscribers
        // below.
        final Single<Responses.Show> showSingle = mPbsMm.api().getShow(showId)
                .observeOn(mainThread())
                .cache();

        final Single<PartialResponse> recentSingle = requestRecentFullLengths(showId)
                .observeOn(mainThread())
                .cache();

        final Single<Responses.Seasons> seasonsSingle = mPbsMm.aux().getAllSeasons(showId)
                .observeOn(mainThread())
                .cache();

        // Specials are transformed like any episode page, so they also carry a next URL for
        // loadMore.
        final Single<PartialResponse> specialsSingle = mPbsMm.api().getSpecials(showId)
                .map(ShowInteractor::transformEpisodes)
                .delay(100, MILLISECONDS)
                .observeOn(mainThread());

        // Main-screen results. The seasons result goes to onSeasonsLoaded, which starts the next
        // wave of gallery requests.
        mRequests.addAll(
                specialsSingle.subscribe(callback(Gallery.SPECIALS)),
                showSingle.subscribe(this::onShowRequestResult, mCallbacks::onShowError),
                seasonsSingle.subscribe((seasons) -> onSeasonsLoaded(seasons, showId), mCallbacks::onSeasonsError)
        );

        // Header inputs. Each of these two subscriptions counts the resolver's latch down once,
        // whether it succeeds or fails, so the two-count latch reaches zero even when a request
        // errors.
        mRequests.addAll(
                recentSingle.subscribe((response) -> mHeaderImageResolver.trackEpisodesResponse(response.data),
                        (e) -> mHeaderImageResolver.skipOne()),
                showSingle.subscribe((show) -> mHeaderImageResolver.trackShowResponse(searchImage(show.data.attributes.images, "show-mezzanine16x9")),
                        (e) -> mHeaderImageResolver.skipOne())
        );

        // Runs after the subscriptions are in place. The resolver waits for both counts, then
        // reports through OnHeaderImageListener.
        mHeaderImageResolver.execute(new OnHeaderImageListener());
    }

    /**
     * Loads the synthetic Recent season: full-length assets go to EPISODES and clips plus previews
     * go to EXTRAS, both sorted newest first by encored_on.
     */
    @Override
    public void loadRecent(String showId) {
        mSeasonRequests.clear();
        mSeasonRequests.addAll(
                requestRecentFullLengths(showId)
                        .observeOn(mainThread())
                        .subscribe(callback(Gallery.EPISODES)),
                requestRecentExtra(showId)
                        .delay(300, MILLISECONDS)
                        .observeOn(mainThread())
                        .subscribe(callback(Gallery.EXTRAS))
        );
    }

    @Override
    public void loadSeason(String seasonId) {
        // Replaces the current season's galleries. Episodes pass through transformEpisodes, and
        // the extras are the season's clips and previews.
        mSeasonRequests.clear();
        mSeasonRequests.addAll(
                mPbsMm.api().getEpisodes(seasonId)
                        .map(ShowInteractor::transformEpisodes)
                        .observeOn(mainThread())
                        .subscribe(callback(Gallery.EPISODES)),
                mPbsMm.api().getSeasonAssets(seasonId, Api.AssetType.clip, Api.AssetType.preview)
                        .map(ShowInteractor::transformAssets)
                        .delay(200, MILLISECONDS)
                        .observeOn(mainThread())
                        .subscribe(callback(Gallery.EXTRAS))
        );
    }

    @Override
    public void loadMore(Next next) {
        // Only NextImpl values produced by this class can be followed; any other Next
        // implementation is ignored.
        if (next instanceof NextImpl) {
            loadGenericData(buildCommand((NextImpl) next));
        }
    }

    /**
     * Fetches one asset and resolves a playable video. When the asset has no usable video, a toast
     * is shown instead of calling the callbacks.
     */
    @Override
    public void getVideo(String id) {
        mRequests.add(
                mPbsMm.api().getAsset(id)
                        .observeOn(mainThread())
                        .subscribe(this::onSingleAssetRequestResult, mCallbacks::onGetVideoError)
        );
    }

    /**
     * Generic paging request: fetches the raw next URL, decodes it as cmd.type, applies the page's
     * transformer and routes the outcome through cmd.onCallback. The Class cast holds because
     * NextImpl types come only from PartialResponse pages built with Responses.Assets.class or
     * Responses.Episodes.class.
     */
    @SuppressWarnings("unchecked")
    private <R, T> void loadGenericData(ApiCommand<R, T> cmd) {
        mRequests.add(
                mPbsMm.aux().<R>doRawRequest(cmd.url, (Class<R>) cmd.type)
                        .map(cmd::transformer)
                        .observeOn(mainThread())
                        .subscribe(cmd.onCallback)
        );
    }

    /**
     * Used when a show has no seasons; its clips and previews go to the SHOW_EXTRAS gallery.
     */
    private void loadShowExtra(final String showId) {
        mRequests.add(mPbsMm.api().getShowAssets(showId, Api.AssetType.clip, Api.AssetType.preview)
                .map(ShowInteractor::transformAssets)
                .observeOn(mainThread())
                .subscribe(callback(Gallery.SHOW_EXTRAS)));
    }

    /**
     * Fetches the show's newest full-length assets, filtered by PbsMediaManager's availability
     * filter, and transforms them into one page.
     */
    private Single<PartialResponse> requestRecentFullLengths(final String showId) {
        return mPbsMm.api().getAssets(
                showId,
                ParamSet.empty(),
                PbsMediaManager.availabilityFilter(),
                Api.AssetSort.encored_on.desc(),
                PAGE_SIZE,
                Api.AssetType.full_length)
                .map(ShowInteractor::transformAssets);
    }

    /**
     * Same query as requestRecentFullLengths, but for clips and previews.
     */
    private Single<PartialResponse> requestRecentExtra(final String showId) {
        return mPbsMm.api().getAssets(
                showId,
                ParamSet.empty(),
                PbsMediaManager.availabilityFilter(),
                Api.AssetSort.encored_on.desc(),
                PAGE_SIZE,
                Api.AssetType.clip,
                Api.AssetType.preview)
                .map(ShowInteractor::transformAssets);
    }

    /**
     * Builds the header ViewInfo from the long description and the show-mezzanine16x9 image, which
     * is null when no image has that profile. It also drops links of unknown profile and flags
     * kids-only audiences.
     */
    private void onShowRequestResult(Responses.Show response) {
        ViewInfo show = new ViewInfo();
        show.title = response.data.attributes.title;
        show.description = response.data.attributes.description_long;
        show.image = searchImage(response.data.attributes.images, "show-mezzanine16x9");
        List<Link> links = processLinks(response);
        boolean isOnlyForKids = containsKidsScope(response.data.attributes.audience);
        mCallbacks.onShowResult(show, links, isOnlyForKids);
    }

    /**
     * An empty season list means the show extras are shown instead; otherwise the Recent entry
     * goes first and is loaded at once. Either way index 0 is reported as selected, and that index
     * is Recent whenever real seasons exist.
     */
    private void onSeasonsLoaded(Responses.Seasons seasons, String showId) {
        if (seasons.data.isEmpty()) {
            loadShowExtra(showId);
        } else {
            // This changes the response list itself, so the transformed list passed below includes
            // Recent.
            seasons.data.add(0, RECENT_SEASON);
            loadRecent(showId);
        }
        mCallbacks.onSeasonsResult(ShowInteractor.transformSeasons(seasons), 0);
    }

    void onSingleAssetRequestResult(Responses.Asset response) {
        ViewInfo info = createVideoViewInfo(response);
        // A null result means neither a stream URL nor player code could be found.
        if (info == null) {
            App.toast("No proper video was found");
            return;
        }
        mCallbacks.onGetVideoResult(info);
    }

    /**
     * Chooses what the player will show for an asset. selectVideos yields either a video list
     * (right) or embeddable player code (left), and a list is then narrowed to one SelectedVideo.
     * An empty result on either side returns null, so a non-null ViewInfo always carries a video.
     */
    public static ViewInfo createVideoViewInfo(Responses.Asset response) {
        Attrs.Asset attrs = response.data.attributes;

        // Members' streams are requested when the asset is not public or the user is authorized.
        // For example, a public asset viewed by a signed-out user asks for PUBLIC, while the same
        // asset viewed by an authorized user asks for STATION_MEMBERS.
        final Availability reqAvailability = isPassport(response.data.attributes) || isUserAuthorized()
                ? Availability.STATION_MEMBERS : Availability.PUBLIC;

        Either<Optional<String>, Optional<SelectedVideo>> videoOrPlayerCode =
                selectVideos(response.data, reqAvailability)
                        .map(vs -> selectProperVideo(vs, reqAvailability, response.data.id));

        if (videoOrPlayerCode.isRight() && !videoOrPlayerCode.getRight().isPresent()) {
            Log.w(TAG, "video url is null");
            return null;
        }

        if (videoOrPlayerCode.isLeft() && !videoOrPlayerCode.getLeft().isPresent()) {
            Log.w(TAG, "no any info for recover is available");
            return null;
        }


        ViewInfo info = new ViewInfo();
        setupChapters(info, attrs);
        setupInfo(info, response.data);
        // Both sides are known to be present here, so info.video holds either the fixed
        // player-code string or a SelectedVideo.
        info.video = videoOrPlayerCode
                .mapBoth(Optional::get, Optional::get);
        info.adTagUrl = Util.formAdTagUrl(attrs, isUserAuthorized());
        return info;
    }

    /**
     * Returns empty for an empty list, after reporting it to crash reporting, or when the chosen
     * local video has no URL. The cast URL is taken as it is and may be null.
     */
    private static Optional<SelectedVideo> selectProperVideo(List<Video> videos,
                                                                    Availability reqAvailability,
                                                                    String videoId) {
        if (videos.isEmpty()) {
            GoogleServices.reportCrash(new IllegalStateException(String.format(
                    "No videos available for asset id=\"%s\" and availability=\"%s\"",
                    videoId, reqAvailability)));
            return Optional.empty();
        }

        // The local stream is matched against the device's profile list and the cast stream
        // against the cast list. Each falls back to the first video when no profile matches.
        final Video video = CollectionUtils.firstMatchOpt(videos, Arrays.asList(getVideoProfiles()),
                (v, s) -> s.equals(v.profile))
                .or(() -> {
                    Log.i(TAG, "Can't find matching video, used first available");
                    return videos.get(0);
                });

        final Video videoForCast = CollectionUtils.firstMatchOpt(videos, Arrays.asList(getVideoProfilesForChromeCast()),
                (v, s) -> s.equals(v.profile))
                .or(() -> {
                    Log.i(TAG, "Can't find matching video, used first available");
                    return videos.get(0);
                });

        return Optional.ofNullable(video.url)
                .map((String url) -> new SelectedVideo(url, videoForCast.url));
    }

    private static boolean isUserAuthorized() {
        return Dependencies.get()
                .pbsPassportManager()
                .isUserAuthorized();
    }

    /**
     * Returns the video list for the requested availability, and a STATION_MEMBERS request falls
     * back to ALL_MEMBERS. When the asset has no videos map, or no list for that availability, the
     * left side carries player code instead, which may itself be empty.
     */
    private static Either<Optional<String>, List<Video>> selectVideos(Response.Value<Attrs.Asset> data,
                                                                      Availability reqAvailability) {
        EnumMap<Availability, List<Video>> videos = data.attributes.videos;
        if (videos == null) return Either.left(videoPlayerCode(data));

        List<Video> vs = videos.get(reqAvailability);
        if (reqAvailability == Availability.STATION_MEMBERS && vs == null) {
            vs = videos.get(Availability.ALL_MEMBERS);
        }
        return vs != null ? Either.right(vs) : Either.left(videoPlayerCode(data));
    }

    /**
     * Player code is used only when it is non-empty. The scheme fix runs before the callsign fix,
     * and a null or empty code yields Optional.empty().
     */
    private static Optional<String> videoPlayerCode(Response.Value<Attrs.Asset> data) {
        return Funx.optional(data.attributes.player_code)
                .filterNot(String::isEmpty)
                .map(ShowInteractor::fixPlayerCodeUrlScheme)
                .map(ShowInteractor::fixPlayerCodeCallsign)
                .toJava();
    }

    private static String fixPlayerCodeUrlScheme(String code) {
        return REGEX_PLAYER_CODE_FIX_URL_SCHEME
                .matcher(code)
                .replaceAll("src='https://");
    }

    /**
     * Turns &autoplay=false' allowfullscreen into &autoplay=true&callsign=<callsign>'
     * allowfullscreen, or into &autoplay=true' allowfullscreen when the callsign resource is
     * empty.
     */
    private static String fixPlayerCodeCallsign(String code) {
        final String callsign = Res.str(R.string.pbs__callsign);
        final String replacement = LangUtils.isNotEmpty(callsign) ? "&callsign=" + callsign : "";
        return REGEX_PLAYER_CODE_FIX_URL_PARAMS
                .matcher(code)
                .replaceAll("$1true" + replacement + "$2");
    }

    /**
     * Keeps only episodes that own a full-length asset valid to show. The subtitle is "Special"
     * for specials or "Ep" plus the ordinal, with the duration appended when positive; for
     * example, ordinal 4 and 1500 seconds give "Ep4 | 25m 00s". Pages are tagged
     * Responses.Episodes.class so later pages reuse this transform.
     */
    private static PartialResponse transformEpisodes(Responses.Episodes response) {
        final List<ViewInfo> infos = new ArrayList<>(response.data.size());
        for (Response.Value<Attrs.Episode> episode : response.data) {
            if (!processEnclosingAssets(episode)) continue;
            ViewInfo info = new ViewInfo();
            info.parentId = episode.id;
            info.title = episode.attributes.title;

            String subtitle;
            if (Api.DataType.special == episode.type) {
                subtitle = "Special";
            } else {
                subtitle = "Ep" + episode.attributes.ordinal;
            }

            // processEnclosingAssets has cut the list down to the chosen full-length asset, so
            // index 0 is that asset.
            Response.Value<Attrs.Asset> asset = episode.attributes.assets.get(0);
            int duration = asset.attributes.duration;
            if (duration > 0) {
                subtitle += " | " + formatDuration(duration);
            }
            info.subtitle = subtitle;
            // setupInfo then sets the id and title from the asset, replacing the episode title set
            // above. It keeps the subtitle because that is already non-null.
            setupInfo(info, asset);
            infos.add(info);
        }

        return new PartialResponse(Responses.Episodes.class, infos, response.next());
    }

    /**
     * @return true - if this episode is valid and should be shown, and has been processed to be used
     */
    private static boolean processEnclosingAssets(Response.Value<Attrs.Episode> episode) {
        // Picks the first asset that is full_length and valid to show, and replaces the episode's
        // asset list with a new one holding only that asset; this in-place change is what lets
        // transformEpisodes read get(0). A null or empty list, or one with no qualifying asset,
        // returns false and leaves the list unchanged.
        if (LangUtils.isEmpty(episode.attributes.assets)) return false;
        for (Response.Value<Attrs.Asset> asset : episode.attributes.assets) {
            final Attrs.Asset attributes = asset.attributes;
            if (attributes.object_type != Api.AssetType.full_length) continue;
            if (!isValidToShow(attributes)) continue;

            episode.attributes.assets = new Response.Array<>();
            episode.attributes.assets.add(asset);
            return true;
        }
        return false;
    }

    /**
     * Drops assets that are unavailable now, or that need passport while passport is disabled. The
     * rest become ViewInfo items, and the page is tagged Responses.Assets.class for paging.
     */
    private static PartialResponse transformAssets(Responses.Assets response) {
        final List<ViewInfo> infos = new ArrayList<>(response.data.size());
        for (Response.Value<Attrs.Asset> assetResponse : response.data) {
            Attrs.Asset asset = assetResponse.attributes;
            if (!isValidToShow(asset)) continue;

            ViewInfo info = new ViewInfo();
            setupInfo(info, assetResponse);
            infos.add(info);
        }

        return new PartialResponse(Responses.Assets.class, infos, response.next());
    }

    // ==================================================================================
    // ================ AVAILABILITY & WINDOW RELATED PART ==============================
    // ==================================================================================

    private static boolean isValidToShow(Attrs.Asset asset) {
        // An asset is shown only if some availability applies now and either passport is enabled
        // or the asset is public.
        return isAvailable(asset) && isPassportOk(asset);
    }

    private static boolean isAvailable(Attrs.Asset asset) {
        return UNAVAILABLE != getAvailability(asset);
    }

    /**
     * Any availability other than PUBLIC counts, including UNAVAILABLE.
     */
    private static boolean isPassport(Attrs.Asset asset) {
        return PUBLIC != getAvailability(asset);
    }

    private static boolean isPassportOk(Attrs.Asset asset) {
        return PbsMediaManager.isPassportEnabled() || !isPassport(asset);
    }

    /**
     * An explicit window other than UNAVAILABLE is used as it is. A missing or UNAVAILABLE window
     * is recomputed from the per-tier dates at the current time.
     */
    private static Availability getAvailability(Attrs.Asset asset) {
        if (asset.availability_window == null
                || asset.availability_window == UNAVAILABLE) {
            return calcWindowFromAvailabilities(
                    ZonedDateTime.now(),
                    asset.availabilities);
        } else {
            return asset.availability_window;
        }
    }

    /**
     * Checks the tiers from widest to narrowest, so when several windows are open now the public
     * one wins; for example, open PUBLIC and STATION_MEMBERS windows give PUBLIC. No open window,
     * or no map at all, yields UNAVAILABLE.
     */
    private static Availability calcWindowFromAvailabilities(ZonedDateTime now,
                                                             EnumMap<Availability, Availability.Window> availabilities) {
        if (availabilities == null) return UNAVAILABLE;
        // order is important!
        return Stream.of(PUBLIC, ALL_MEMBERS, STATION_MEMBERS)
                .filter((value) -> isDateInWindow(now, availabilities.get(value)))
                .findFirst()
                .orElse(UNAVAILABLE);
    }

    private static boolean isDateInWindow(ZonedDateTime now, Availability.Window window) {
        return window != null && isDateInInterval(now, window.start, window.end);
    }

    private static boolean isDateInInterval(ZonedDateTime now, ZonedDateTime start, ZonedDateTime end) {
        // The start is required and both bounds are exclusive, so a time equal to start or end is
        // outside. A null end means the window never closes.
        return start != null && now.isAfter(start) && (end == null || now.isBefore(end));
    }

    // ==================================================================================

    private static List<Link> processLinks(Responses.Show response) {
        // Removes unknown-profile links from the response's own list in place and returns that
        // same list.
        List<Link> links = response.data.attributes.links;
        for (Iterator<Link> iterator = links.iterator(); iterator.hasNext(); ) {
            Link link = iterator.next();
            if (link.profile() == Link.Profile.unknown) {
                iterator.remove();
            }
        }
        return links;
    }

    static String[] getVideoProfiles() {
        // The isTablet resource picks the ranking: tablets try 1080p HLS first, phones try 720p
        // HLS first.
        final boolean isTablet = Ctx.res().getBoolean(R.bool.isTablet);
        return isTablet ? getTabletVideoProfilesForDevice() : getPhoneVideoProfilesForDevice();
    }

    private static String[] getPhoneVideoProfilesForDevice() {
        return new String[]{
                "hls-720p-16x9",
                "hls-16x9-720p",
                "hls-1080p-16x9",
                "hls-16x9-1080p",
                "mp4-720p-16x9",
                "mp4-16x9-720p",
                "mp4-baseline-16x9",
                "mp4-16x9-baseline",
                "iphone-16x9",
                "ipad-16x9",
                "iphone-4x3",
                "hls-4x3-720p",
                "ipad-4x3",
                "mirror-mpeg-4-500kbps",
        };
    }

    private static String[] getTabletVideoProfilesForDevice() {
        return new String[]{
                "hls-1080p-16x9",
                "hls-16x9-1080p",
                "hls-720p-16x9",
                "hls-16x9-720p",
                "mp4-baseline-16x9",
                "mp4-16x9-baseline",
                "mp4-720p-16x9",
                "mp4-16x9-720p",
                "ipad-16x9",
                "iphone-16x9",
                "ipad-4x3",
                "hls-4x3-720p",
                "iphone-4x3",
                "mirror-mpeg-4-500kbps",
        };
    }

    /**
     * The cast ranking puts MP4 profiles first and the HLS 1080p and 720p profiles last.
     */
    private static String[] getVideoProfilesForChromeCast() {
        return new String[]{
                "mp4-baseline-16x9",
                "mp4-16x9-baseline",
                "mp4-720p-16x9",
                "mp4-16x9-720p",
                "ipad-16x9",
                "iphone-16x9",
                "ipad-4x3",
                "hls-4x3-720p",
                "iphone-4x3",
                "mirror-mpeg-4-500kbps",
                "hls-1080p-16x9",
                "hls-16x9-1080p",
                "hls-720p-16x9",
                "hls-16x9-720p",
        };
    }

    /**
     * Untitled seasons are named from their ordinal; for example, ordinal 3 gives "Season 3". The
     * Recent entry keeps its own title and id.
     */
    static List<ViewInfo> transformSeasons(Responses.Seasons response) {
        final List<ViewInfo> infos = new ArrayList<>(response.data.size());
        for (Response.Value<Attrs.Season> season : response.data) {
            ViewInfo info = new ViewInfo();
            info.id = season.id;
            info.title = LangUtils.isNotEmpty(season.attributes.title)
                    ? season.attributes.title : "Season " + season.attributes.ordinal;
            infos.add(info);
        }
        return infos;
    }

    private static void setupInfo(ViewInfo info, Response.Value<Attrs.Asset> data) {
        info.id = data.id;
        setupInfoFromAttrs(info, data.attributes);
    }

    /**
     * Fills the fields shared by gallery and player items. webPage is built from the slug and
     * stays null without one, and the subtitle is derived only when the caller has not already set
     * one.
     */
    private static void setupInfoFromAttrs(ViewInfo info, Attrs.Asset attrs) {
        info.passport = isPassport(attrs);
        info.slug = attrs.slug;
        info.title = attrs.title;
        info.description = attrs.description_long;
        info.webPage = Funx.optional(attrs.slug)
                .map((slug) -> "http://www.pbs.org/video/" + slug)
                .orNull();

        if (info.subtitle == null) {
            setupAssetSubtitle(info, attrs);
        }
        info.scopes = Util.getAudience(attrs.parent_tree);
        // get() assumes the parent tree always carries the show slug and title as strings.
        info.showSlug = Util.getShowAttrs(attrs.parent_tree).get("slug")
                .asString()
                .get();
        info.showTitle = Util.getShowAttrs(attrs.parent_tree).get("title")
                .asString()
                .get();
        setupImage(info, attrs);
    }

    /**
     * Multiplies each chapter start by 1000 and truncates it to long, so 12.3456 becomes 12345.
     * With no chapters, info.chapters is left as it was.
     */
    private static void setupChapters(ViewInfo info, Attrs.Asset attrs) {
        if (LangUtils.isNotEmpty(attrs.chapters)) {
            info.chapters = new long[attrs.chapters.size()];
            for (int i = 0; i < attrs.chapters.size(); i++) {
                info.chapters[i] = (long) (attrs.chapters.get(i).start * 1000);
            }
        }
    }

    /**
     * Builds a type label from the parent tree, whose attributes arrive as untyped maps with
     * numbers as Double. A special parent gives "Special". A full-length asset gives season and
     * episode: season ordinal 2.0 and ordinal 5.0 give "S2 Ep5", no season gives "Ep5", and no
     * ordinal gives "Ep". Clips and previews get "Clip" and "Preview".
     */
    @SuppressWarnings("StringConcatenationInLoop")
    private static void setupAssetSubtitle(ViewInfo info, Attrs.Asset asset) {
        String subtitle = "";
        if (asset.parent_tree.type == Api.DataType.special) {
            subtitle = "Special";
        } else if (Objects.nonNull(asset.object_type)) {
            switch (asset.object_type) {
                case full_length: {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> attrs = (Map<String, Object>) asset.parent_tree.attributes;
                    final Double ordinal = (Double) attrs.get("ordinal");
                    String epStr;
                    if (ordinal != null) epStr = "Ep" + ordinal.intValue();
                    else epStr = "Ep";
                    @SuppressWarnings("unchecked") final Map<String, Object> season = (Map<String, Object>) attrs.get("season");
                    final String seasonStr = (season != null) ? "S" + ((Double) ((Map<String, Object>) season.get("attributes")).get("ordinal")).intValue() : null;
                    // skipNulls drops the missing season part, so no leading space appears.
                    subtitle += Joiner.on(' ').skipNulls().join(seasonStr, epStr);
                }
                break;
                case clip:
                    subtitle = "Clip";
                    break;
                case preview:
                    subtitle = "Preview";
                    break;
            }
        }

        // A season parent appends its ordinal, e.g. "Clip: S2"; a positive duration is appended
        // after that.
        if (Api.DataType.season == asset.parent_tree.type) {
            final Object value = ((Map<String, Object>) asset.parent_tree.attributes).get("ordinal");
            if (value instanceof Double) subtitle += ": S" + ((Double) value).intValue();
        }

        info.subtitle = subtitle + (asset.duration > 0 ? " | " + formatDuration(asset.duration) : "");
    }

    /**
     * Hours appear only when non-zero, while minutes and seconds always use two digits. For
     * example, 3725 gives 1 hour, 2 minutes and 5 seconds, i.e. "1h 02m 05s", and 59 gives "00m
     * 59s".
     */
    private static String formatDuration(int duration) {
        int hours = duration / 3600;
        String durationStr = hours > 0 ? hours + "h " : "";
        durationStr += String.format("%02dm ", (duration - hours * 3600) / 60);
        int minutes = (duration - hours * 3600) / 60;
        durationStr += String.format("%02ds", duration - (hours * 3600 + minutes * 60));
        return durationStr;
    }

    private static void setupImage(ViewInfo info, Attrs.Asset attrs) {
        // Uses the first image, whatever its profile.
        if (LangUtils.isNotEmpty(attrs.images)) {
            info.image = attrs.images.get(0).image;
        }
    }

    private static Response.Value<Attrs.Season> createRecentSeason() {
        Response.Value<Attrs.Season> result = new Response.Value<>();
        result.id = "recent";
        result.type = Api.DataType.season;
        result.attributes = new Attrs.Season();
        result.attributes.title = "Recent";
        return result;
    }

    /**
     * Adapts a single-shot result to the callbacks for one gallery. A response goes out with its
     * items and a NextImpl, which is null when there is no further page. An error goes to
     * onGenericError, and a result where both are null is treated as impossible and thrown.
     */
    private BiConsumer<PartialResponse, Throwable> callback(Object client) {
        return (response, throwable) -> {
            if (response != null) {
                mCallbacks.onGenericResult(client, response.data, NextImpl.from(client, response));
            } else if (throwable != null) {
                mCallbacks.onGenericError(client, throwable);
            } else {
                throw LangUtils.wtf();
            }
        };
    }

    /**
     * Builds the next-page request for the same gallery. The transformer is chosen by the page's
     * response type, and next.from keeps the gallery as client so paging can continue from the new
     * page.
     */
    private ApiCommand<?, PartialResponse> buildCommand(NextImpl next) {
        return new ApiCommand<>(next.url, next.type, getTransformerByType(next.type),
                data -> mCallbacks.onGenericResult(next.client, data.data, next.from(data)),
                e -> mCallbacks.onGenericError(next.client, e));
    }

    /**
     * Accepts only the two response types produced by transformAssets and transformEpisodes;
     * anything else throws IllegalArgumentException.
     */
    private static com.annimon.stream.function.Function<Object, PartialResponse> getTransformerByType(Type type) {
        if (type == Responses.Assets.class) {
            return data -> transformAssets((Responses.Assets) data);
        } else if (type == Responses.Episodes.class) {
            return data -> transformEpisodes((Responses.Episodes) data);
        } else {
            throw new IllegalArgumentException("Only assets and episodes accepted, but '" + type + "' found");
        }
    }

    /**
     * Returns true as soon as any scope equals "kids"; an empty audience gives false.
     */
    public static boolean containsKidsScope(List<Scope> audience) {
        for (Scope scope : audience) {
            if ("kids".equals(scope.scope)) return true;
        }
        return false;
    }

    /**
     * Returns the image of the first entry with exactly that profile, or null when none matches or
     * the iterable is empty.
     */
    public static String searchImage(Iterable<Image> images, String profile) {
        for (Image image : images) {
            if (LangUtils.equals(profile, image.profile)) {
                return image.image;
            }
        }
        return null;
    }

    /**
     * url is the stream chosen by the device profile list and urlForCast the one chosen by the
     * cast list; both may come from the same video.
     */
    public record SelectedVideo(String url, String urlForCast) {
    }

    /**
     * One transformed page. type is the raw response class used to decode and transform later
     * pages, and next is the following page's URL, or null on the last page.
     */
    private static class PartialResponse {
        final Type type;
        final List<ViewInfo> data;
        final String next;

        PartialResponse(Type type, List<ViewInfo> data, String next) {
            this.type = type;
            this.data = data;
            this.next = next;
        }
    }

    /**
     * Paging handle given to the screen: which gallery asked (client), the URL of the next page
     * and the type to decode it as.
     */
    private static class NextImpl implements Next {
        final Object client;
        final String url;
        final Type type;

        NextImpl(Object client, Type type, String url) {
            this.client = client;
            this.url = url;
            this.type = type;
        }

        /**
         * For a first page, returns null when there is no next page, which tells the screen that
         * paging has ended.
         */
        static NextImpl from(Object client, PartialResponse resp) {
            if (resp.next == null) return null;
            return new NextImpl(client, resp.type, resp.next);
        }

        /**
         * Later pages reuse this handle's client, so their results keep going to the same gallery.
         */
        NextImpl from(PartialResponse resp) {
            if (resp.next == null) return null;
            return new NextImpl(client, resp.type, resp.next);
        }
    }

    /**
     * Bundles a raw paging request: the URL and decode type, a transformer from raw R to T, and
     * the success and error handlers.
     */
    private static class ApiCommand<R, T> {
        final String url;
        final Type type;
        final com.annimon.stream.function.Function<R, T> transformer;
        final Consumer<T> onSuccess;
        final Consumer<Throwable> onError;
        final BiConsumer<T, Throwable> onCallback;

        ApiCommand(String url, Type type,
                   com.annimon.stream.function.Function<R, T> transformer,
                   Consumer<T> onSuccess, Consumer<Throwable> onError) {
            this.url = url;
            this.type = type;
            this.transformer = transformer;
            this.onSuccess = onSuccess;
            this.onError = onError;
            // A single combined handler lets one subscribe call route either success or failure; a
            // result where both are null throws IllegalStateException.
            this.onCallback = (v, th) -> {
                if (v != null) {
                    onSuccess.accept(v);
                } else if (th != null) {
                    onError.accept(th);
                } else {
                    throw new IllegalStateException("result and error are both null");
                }
            };
        }

        /**
         * Exposed as a method so loadGenericData can pass cmd::transformer to map().
         */
        public T transformer(R data) {
            return transformer.apply(data);
        }
    }

    /**
     * Delivers the resolved header info; failures are only logged.
     */
    private class OnHeaderImageListener implements RequestListener<ViewInfo> {

        @Override
        public void onRequestFailure(RequestException error) {
            Log.w(TAG, "Image loading error", error);
        }

        @Override
        public void onRequestSuccess(ViewInfo data) {
            mCallbacks.onHeaderInfo(data);
        }
    }

    // Waits for both the show and the recent episodes responses before resolving the header image
    private static class HeaderImageResolver extends RequestTask<ViewInfo> {

        /**
         * Written by the show and recent callbacks and read only after the latch opens.
         * CountDownLatch ordering makes those writes visible to the waiting task.
         */
        private String mShowImage;
        private ViewInfo mInfo;

        /**
         * Two counts: one for the show response and one for the recent episodes. Each is counted
         * down on success, or through skipOne on failure.
         */
        CountDownLatch mLatch = new CountDownLatch(2);

        /**
         * Blocks until both counts arrive. The first recent episode wins when there is one, giving
         * a full item; otherwise only the show's mezzanine image is returned, and that image may
         * be null.
         */
        @Override
        protected ViewInfo loadDataFromNetwork() throws Exception {
            mLatch.await();
            if (mInfo != null) return mInfo;
            ViewInfo info = new ViewInfo();
            info.image = mShowImage;
            return info;
        }

        void trackShowResponse(String data) {
            mShowImage = data;
            mLatch.countDown();
        }

        void trackEpisodesResponse(List<ViewInfo> data) {
            // A null or empty list still counts down and leaves mInfo null, so the show image is
            // used.
            if (LangUtils.isNotEmpty(data)) {
                mInfo = data.get(0);
            }
            mLatch.countDown();
        }

        void skipOne() {
            mLatch.countDown();
        }
    }
}
