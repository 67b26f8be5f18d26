package com.calravel.pma.feature.pbs.mm.presenters;

import com.calravel.pma.feature.pbs.mm.data.net.dto.Link;
import com.calravel.pma.feature.pbs.mm.presenters.dto.ViewInfo;

import java.util.List;

/**
 * The show screen: a show, its seasons and its galleries of videos.
 */
public interface ShowScreen {

    /**
     * Declaration order sets the display order, since ShowActivity keeps galleries in an EnumMap.
     */
    enum Gallery {
        SPECIALS, EPISODES, EXTRAS, SHOW_EXTRAS
    }

    interface Interactor {

        void loadShow(String showId);

        /**
         * Refills the episodes and extras galleries with the show's most recent videos.
         */
        void loadRecent(String showId);

        void loadSeason(String seasonId);

        void loadMore(Next next);

        /**
         * Answers through onGetVideoResult or onGetVideoError.
         */
        void getVideo(String id);

        /**
         * The next page of a gallery.
         */
        interface Next {
        }

        /**
         * Results arrive on the main thread.
         */
        interface Callbacks {

            void onShowResult(ViewInfo show, List<Link> links, boolean isOnlyForKids);

            void onShowError(Throwable error);

            /**
             * @param selected index of the season shown first
             */
            void onSeasonsResult(List<ViewInfo> seasons, int selected);

            void onSeasonsError(Throwable error);

            /**
             * @param client the {@link Gallery} that the data is for
             * @param next   the gallery's next page, or null on its last one
             */
            void onGenericResult(Object client, List<ViewInfo> data, Next next);

            void onGenericError(Object client, Throwable error);

            void onHeaderInfo(ViewInfo info);

            void onGetVideoResult(ViewInfo info);

            void onGetVideoError(Throwable error);
        }
    }
}
