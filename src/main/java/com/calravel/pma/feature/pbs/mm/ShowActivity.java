/*
 * Shows a show's details as plain text views and drives a ShowInteractor with the show id taken
 * from its intent. onCreate wires the season spinner and starts loadShow, and the interactor
 * answers through the Callbacks methods, each of which fills one view. Gallery pages are kept per
 * gallery in mItems and mNext, and showGalleries redraws every gallery from them after each page.
 * A More button calls loadMore and marks its gallery in mLoadingMore, so the next result for that
 * gallery is appended instead of replacing the list. Errors of every kind appear as a short toast.
 */
package com.calravel.pma.feature.pbs.mm;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.calravel.App;
import com.calravel.R;
import com.calravel.pma.feature.pbs.mm.data.net.dto.Link;
import com.calravel.pma.feature.pbs.mm.presenters.ShowInteractor;
import com.calravel.pma.feature.pbs.mm.presenters.ShowScreen;
import com.calravel.pma.feature.pbs.mm.presenters.ShowScreen.Gallery;
import com.calravel.pma.feature.pbs.mm.presenters.dto.ViewInfo;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The show screen, shown as text: the show, its header, a season picker, the chosen video and a
 * list per gallery.
 */
public class ShowActivity extends Activity implements ShowScreen.Interactor.Callbacks {

    public static final String EXTRA_SHOW_ID = "showId";

    /**
     * EnumMap iterates in Gallery declaration order, so galleries are drawn as specials, episodes,
     * extras, then show extras, in whatever order their pages arrive.
     */
    private final Map<Gallery, List<ViewInfo>> mItems = new EnumMap<>(Gallery.class);
    /**
     * A null value marks a gallery's last page, and showGalleries then adds no More button for it.
     */
    private final Map<Gallery, ShowScreen.Interactor.Next> mNext = new EnumMap<>(Gallery.class);
    /** Galleries whose next page is being loaded, to be added to rather than replaced. */
    private final Set<Object> mLoadingMore = new HashSet<>();

    private ShowScreen.Interactor mInteractor;
    private String mShowId;
    private List<ViewInfo> mSeasons = new ArrayList<>();
    /**
     * Index of the current season in the spinner. It stays 0 until onSeasonsResult sets it.
     */
    private int mSeason;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show);
        mShowId = getIntent().getStringExtra(EXTRA_SHOW_ID);
        ((Spinner) findViewById(R.id.seasons)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A selection equal to the current season starts no load. This covers the callback
                // the spinner fires for the selection set in onSeasonsResult, and repeated picks
                // of the same season.
                if (position == mSeason) return;
                mSeason = position;
                final String seasonId = mSeasons.get(position).id;
                // The entry with id "recent" is not a real season. It asks for the show's recent
                // videos by show id instead.
                if ("recent".equals(seasonId)) mInteractor.loadRecent(mShowId);
                else mInteractor.loadSeason(seasonId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The listener above uses mInteractor, but it cannot fire before this line, since the
        // spinner has no adapter until onSeasonsResult.
        mInteractor = new ShowInteractor(this);
        mInteractor.loadShow(mShowId);
    }

    @Override
    public void onShowResult(ViewInfo show, List<Link> links, boolean isOnlyForKids) {
        final StringBuilder text = new StringBuilder(show.title).append('\n').append(show.description);
        for (Link link : links) text.append('\n').append(link.profile).append(": ").append(link.value);
        if (isOnlyForKids) text.append('\n').append(getString(R.string.kids_only));
        ((TextView) findViewById(R.id.show)).setText(text);
    }

    @Override
    public void onHeaderInfo(ViewInfo info) {
        ((TextView) findViewById(R.id.header)).setText(info.title == null ? info.image : info.title + ": " + info.image);
    }

    @Override
    public void onSeasonsResult(List<ViewInfo> seasons, int selected) {
        mSeasons = seasons;
        // Set before setSelection so that the guard in onItemSelected already sees the selected
        // index as current.
        mSeason = selected;
        final List<String> titles = new ArrayList<>();
        for (ViewInfo season : seasons) titles.add(season.title);
        final Spinner spinner = findViewById(R.id.seasons);
        spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, titles));
        spinner.setSelection(selected, false);
    }

    @Override
    public void onGenericResult(Object client, List<ViewInfo> data, ShowScreen.Interactor.Next next) {
        // Per the Callbacks docs, the client is a Gallery; any other type would throw
        // ClassCastException here.
        final Gallery gallery = (Gallery) client;
        // Set.remove returns true only when a More click marked this gallery, so that page is
        // appended; any other result replaces the list. For example, 20 episodes, then More, then
        // 20 more gives 40.
        if (!mLoadingMore.remove(gallery)) mItems.put(gallery, new ArrayList<>());
        // get cannot be null here. A gallery enters mLoadingMore only through a More button, and
        // showGalleries draws one only for galleries already in mItems.
        mItems.get(gallery).addAll(data);
        // Overwrites the old cursor, and a null cursor drops the More button on the redraw.
        mNext.put(gallery, next);
        showGalleries();
    }

    private void showGalleries() {
        final LinearLayout galleries = findViewById(R.id.galleries);
        // Everything is rebuilt from mItems and mNext on each result, which also replaces a More
        // button that was disabled while loading.
        galleries.removeAllViews();
        for (Map.Entry<Gallery, List<ViewInfo>> gallery : mItems.entrySet()) {
            final TextView name = new TextView(this);
            name.setText(gallery.getKey().name());
            galleries.addView(name);
            for (ViewInfo item : gallery.getValue()) {
                final TextView view = new TextView(this);
                view.setText(item.title + " | " + item.subtitle);
                // item is a fresh variable on each pass, so each row requests its own video id.
                view.setOnClickListener(v -> mInteractor.getVideo(item.id));
                galleries.addView(view);
            }
            final ShowScreen.Interactor.Next next = mNext.get(gallery.getKey());
            if (next != null) {
                final Button more = new Button(this);
                more.setText(R.string.more);
                more.setOnClickListener(v -> {
                    // Disabled so that a second tap cannot request the same page again. The redraw
                    // after the gallery's next result brings a new, enabled button.
                    v.setEnabled(false);
                    // Marked before loadMore, so that onGenericResult appends the result for this
                    // gallery.
                    mLoadingMore.add(gallery.getKey());
                    mInteractor.loadMore(next);
                });
                galleries.addView(more);
            }
        }
    }

    @Override
    public void onGetVideoResult(ViewInfo info) {
        // A right is a chosen video, shown with its play and cast URLs. A left is the embed player
        // code, shown as is.
        final String video = info.video.isRight()
                ? info.video.getRight().url() + "\ncast: " + info.video.getRight().urlForCast()
                : info.video.getLeft();
        ((TextView) findViewById(R.id.video)).setText(info.title + "\n" + video
                + (info.adTagUrl == null ? "" : "\nads: " + info.adTagUrl));
    }

    @Override
    public void onShowError(Throwable error) {
        // App.toast takes its context from Ctx, which App.onCreate sets before any activity is
        // created.
        App.toast(error.toString());
    }

    @Override
    public void onSeasonsError(Throwable error) {
        App.toast(error.toString());
    }

    @Override
    public void onGenericError(Object client, Throwable error) {
        App.toast(client + ": " + error);
    }

    @Override
    public void onGetVideoError(Throwable error) {
        App.toast(error.toString());
    }
}
