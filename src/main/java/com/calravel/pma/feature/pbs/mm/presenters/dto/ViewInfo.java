package com.calravel.pma.feature.pbs.mm.presenters.dto;

import com.calravel.commons.funx.Either;
import com.calravel.pma.feature.pbs.mm.data.net.dto.Scope;
import com.calravel.pma.feature.pbs.mm.presenters.ShowInteractor;

import java.util.List;

/**
 * What the show screen shows of a show, a season or a video.
 */
public class ViewInfo {
    public String id;
    public String parentId;
    public String title;
    public String subtitle;
    public String description;
    public String image;
    public String slug;
    public String webPage;
    public String showSlug;
    public String showTitle;
    /**
     * Null for a signed-in user; see Util.formAdTagUrl.
     */
    public String adTagUrl;
    public boolean passport;
    /**
     * Read through Util.getAudience; may be null when the show has no audience.
     */
    public List<Scope> scopes;
    /** chapter starts in milliseconds */
    public long[] chapters;
    /** the embed player code, or the chosen video */
    public Either<String, ShowInteractor.SelectedVideo> video;
}
