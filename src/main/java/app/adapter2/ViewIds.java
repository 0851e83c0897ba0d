package app.adapter2;

import app.resources.R;

/**
 * View ids that the adapters of this package look up in their rows.
 */
public final class ViewIds {
    public static final int description = R.id.description;
    public static final int title = R.id.title;
    public static final int likesFlow = R.id.likes_flow;
    public static final int avatar = R.id.avatar;
    public static final int photo = R.id.photo;
    public static final int time = R.id.time;
    public static final int likeButton = R.id.like_button;
    public static final int profileArea = R.id.profile_area;

    private ViewIds() {
    }
}
