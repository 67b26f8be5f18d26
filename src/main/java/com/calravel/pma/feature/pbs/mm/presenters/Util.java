package com.calravel.pma.feature.pbs.mm.presenters;

import android.net.Uri;

import com.calravel.R;
import com.calravel.commons.extension.android.content.res.Res;
import com.calravel.pma.feature.pbs.mm.data.net.Api;
import com.calravel.pma.feature.pbs.mm.data.net.dto.Attrs;
import com.calravel.pma.feature.pbs.mm.data.net.dto.Scope;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;
import java.util.Optional;

final class Util {

    /**
     * Used only to turn the untyped tree into typed lists.
     */
    private static final Gson GSON = new Gson();

    private Util() {
    }

    /**
     * @return the attributes of the show that the parent (a show, season, episode or special)
     * belongs to
     */
    static Value getShowAttrs(Attrs.ParentTree parent) {
        // A missing key or a non-map step gives an empty Value, so a broken tree yields empty
        // values rather than throwing.
        final Value attrs = new Value(parent.attributes);
        if (parent.type == Api.DataType.show) return attrs;
        // An episode holds its season, which holds the show; a season or special holds the show.
        final Value holder = parent.type == Api.DataType.episode ? attrs.get("season").get("attributes") : attrs;
        // Episode: attributes.season.attributes.show.attributes. Season or special:
        // attributes.show.attributes.
        return holder.get("show").get("attributes");
    }

    static List<Scope> getAudience(Attrs.ParentTree parent) {
        // Round-trips the Gson map through a JSON tree to read it as List<Scope>; a missing
        // audience gives null.
        return GSON.fromJson(GSON.toJsonTree(getShowAttrs(parent).get("audience").mValue),
                new TypeToken<List<Scope>>() {}.getType());
    }

    /**
     * @return the ad server's tag URL for the video, or null for a signed-in user, who sees no ads
     */
    static String formAdTagUrl(Attrs.Asset attrs, boolean signedIn) {
        if (signedIn) return null;
        // An unknown show slug becomes "", giving "show=&video=...".
        final String show = getShowAttrs(attrs.parent_tree).get("slug").asString().orElse("");
        // appendQueryParameter encodes each value, so the "&" and "=" inside cust_params stay
        // within that one parameter.
        return Uri.parse("https://pubads.g.doubleclick.net/gampad/ads").buildUpon()
                .appendQueryParameter("iu", Res.str(R.string.pbs__ad_unit))
                .appendQueryParameter("sz", "640x480")
                .appendQueryParameter("gdfp_req", "1")
                .appendQueryParameter("env", "vp")
                .appendQueryParameter("output", "vast")
                .appendQueryParameter("unviewed_position_start", "1")
                .appendQueryParameter("cust_params", "show=" + show + "&video=" + attrs.slug)
                .build()
                .toString();
    }

    /**
     * A value of an untyped parent tree; a missing one reads as empty.
     */
    static final class Value {

        private final Object mValue;

        Value(Object value) {
            mValue = value;
        }

        Value get(String key) {
            // A non-map value and a missing key both give an empty Value.
            return new Value(mValue instanceof Map ? ((Map<?, ?>) mValue).get(key) : null);
        }

        Optional<String> asString() {
            // Numbers are not converted, so a Gson Double reads as empty.
            return mValue instanceof String ? Optional.of((String) mValue) : Optional.empty();
        }
    }
}
