/*
 * Drives the show screen through Screen, against the local server that Screen starts from a
 * catalogue, and asserts on the text it renders. The tests cover the header, the season spinner
 * and the galleries, season switching and paging, the choice of video by profile and screen size,
 * members' videos, and the toast shown when nothing can play.
 */
package com.calravel.pma.feature.pbs.mm;

import static org.junit.Assert.assertFalse;

import com.calravel.pma._refactoring.Dependencies;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ShowScreenTest {

    @After
    public void signOut() {
        // The passport state lives in the shared Dependencies object, so the authorization set in
        // stationMembersGetTheirVideos would otherwise carry into later tests.
        Dependencies.get().pbsPassportManager().setUserAuthorized(false);
    }

    @AfterClass
    public static void stopServer() {
        // Screen keeps one server in a static field that open reuses, so the server is stopped
        // once, after all tests.
        Screen.stop();
    }

    @Test
    public void opensAShowWithItsSeasonsGalleriesAndHeader() throws Exception {
        // Each await pumps the main looper until the text appears, for up to 10 s. The expected
        // strings are runs of Screen.text(), with one line per text view or spinner item and " *"
        // on the selected item.
        final Screen screen = Screen.open("nova")
                .await("Nova\nScience on the air.\nfacebook: https://facebook.example/nova\n")
                .await("Black Holes: https://images.example/black-holes.jpg\nRecent *\nSeason 1\nSeason Two\n")
                .await("SPECIALS\nEclipse | Special | 30m 00s\n")
                .await("EPISODES\nBlack Holes | S2 Ep1 | 55m 00s\n")
                .await("EXTRAS\nMaking Black Holes | Clip: S2 | 01m 05s\n");
        // A link of an unknown profile is dropped; the show is not for kids alone.
        assertFalse(screen.text().contains("tumblr"));
        assertFalse(screen.text().contains("Kids only"));
    }

    @Test
    public void showWithNoSeasonsShowsItsExtras() throws Exception {
        Screen.open("kids")
                .await("Kids Corner\nSongs and stories.\nKids only\n")
                .await("SHOW_EXTRAS\nCounting Song | Clip | 01m 30s\nNext Week | Preview | 00m 30s\n");
    }

    @Test
    public void switchingSeasonRefillsTheEpisodes() throws Exception {
        // Position 2 is the third spinner item, Season Two, after Recent and Season 1.
        final Screen screen = Screen.open("nova").await("Season Two\n").selectSeason(2)
                .await("EPISODES\nBlack Holes | Ep1 | 55m 00s\nDeep Sea | Ep2 | 55m 00s\nVolcanoes | Ep3 | 55m 00s\nMore\n");
        // Comets comes after Volcanoes only on the next page, behind More.
        assertFalse(screen.text().contains("Comets"));
    }

    @Test
    public void episodeOutsideItsAvailabilityWindowIsNotListed() throws Exception {
        final Screen screen = Screen.open("nova").await("Season Two\n").selectSeason(1)
                .await("EPISODES\nOld Bones | Ep1 | 1h 02m 05s\n");
        // Lost Episode is expected to be left out by its availability window.
        assertFalse(screen.text().contains("Lost Episode"));
    }

    @Test
    public void loadingMoreAddsTheNextPage() throws Exception {
        // click presses the first text view, searched depth first, whose text starts with More,
        // and the next page is appended after Volcanoes.
        Screen.open("nova").await("Season Two\n").selectSeason(2).await("Volcanoes | Ep3 | 55m 00s\nMore\n")
                .click("More")
                .await("Volcanoes | Ep3 | 55m 00s\nComets | Ep4 | 55m 00s\nEXTRAS\n");
    }

    @Test
    public void playsTheVideoOfThePhoneProfileWithItsCastUrlAndAds() throws Exception {
        Screen.open("nova").await("Black Holes | S2").click("Black Holes | S2")
                .await("Black Holes\nhttps://video.example/black-holes-720.m3u8\ncast: https://video.example/black-holes.mp4\n"
                        + "ads: https://pubads.g.doubleclick.net/gampad/ads?iu=%2F0000%2Fcalravel%2Fvideo");
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletPrefersTheFullHdProfile() throws Exception {
        // The sw600dp qualifier runs this test with a smallest width of 600dp, the tablet case.
        Screen.open("nova").await("Black Holes | S2").click("Black Holes | S2")
                .await("https://video.example/black-holes-1080.m3u8\ncast: https://video.example/black-holes.mp4\n");
    }

    @Test
    public void playerCodeIsTheFallback() throws Exception {
        // Volcanoes is expected to have no usable video, so its player embed code is shown
        // instead.
        Screen.open("nova").await("Volcanoes | S2").click("Volcanoes | S2")
                .await("<iframe src='https://player.example/viralplayer/volcanoes/?topbar=false&autoplay=true&callsign=WXYZ' allowfullscreen>");
    }

    @Test
    public void stationMembersGetTheirVideos() throws Exception {
        final Screen screen = Screen.open("nova").await("Old Bones | S1");
        // A passport asset, and one with all-members videos alone.
        screen.click("Deep Sea | S2").await("https://video.example/deep-sea-members.m3u8\n");
        screen.click("Comets | S2").await("https://video.example/comets-members.mp4\n");

        // Marks the passport user as authorized, and signOut resets this after the test.
        Dependencies.get().pbsPassportManager().setUserAuthorized(true);
        screen.click("Black Holes | S2").await("Black Holes\nhttps://video.example/black-holes-members.m3u8\ncast: ");
        assertFalse(screen.text().contains("ads: "));
    }

    @Test
    public void tellsWhenNoVideoCanBePlayed() throws Exception {
        Screen.open("nova").await("Old Bones | S1").click("Old Bones | S1")
                .await("toast: No proper video was found");
    }
}
