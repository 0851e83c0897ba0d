/*
 * Fills a header with the user's avatar, game score and rank, drawn from the rank that GameApi
 * keeps. onCreate asks GameApi for the rank, which starts a server request and at once returns a
 * cached, stored or empty Ranking. The server's answer arrives later as a MyCodeEvent on the event
 * bus, and that handler redraws only the stats. bindStatsViews draws the whole header: the avatar,
 * the background, and then either the stats or an empty-state text, depending on configuration,
 * the sync token and the connections restriction. A login event fetches the rank again and redraws
 * the whole header.
 */
package app.game;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pritelor.core.model.ProductCore;
import com.makeramen.roundedimageview.RoundedImageView;

import com.squareup.otto.Subscribe;
import app.config2.AccessibilityStrings;
import app.config2.AppConfig;
import app.content.ResourceUtils;
import app.content.Theme;
import app.bus.EventBus;
import app.resources.Colors;
import app.resources.Drawables;
import app.resources.Ids;
import app.resources.Integers;
import app.resources.Layouts;
import app.sync.AttendeeSyncManager;
import app.sync.RestrictionChecker;
import app.util.ImageUtil;
import session.Profile;
import session.UserKt;
import session.UserManager;

/**
 * Header showing the user's avatar, game score and rank
 */
public class GameStatsFragment extends Fragment {

    /**
     * User's ranking
     */
    private Ranking userRank;

    @Override
    public void onActivityCreated(final Bundle args) {
        super.onActivityCreated(args);

        // Registration happens here and is undone in onDestroyView, so the subscribers below get
        // events only while the fragment's view lifecycle is active.
        EventBus.register(this);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final GameApi game = GameApi.getInstance();

        // fetchRank never returns null: it falls back to the stored global stats, then to a new
        // Ranking. This means showStats can read userRank before any server reply.
        userRank = game.fetchRank();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stop receiving events
        EventBus.unregister(this);
    }

    /**
     * Logging in gives a sync token, which can change shouldShowStats from false to true, so the
     * avatar and the choice between stats and empty state are redrawn along with the rank.
     */
    @Subscribe
    public void onAttendeeLogin(final AttendeeSyncManager.UserLoggedInEvent event) {
        final View view = getView();

        final GameApi game = GameApi.getInstance();

        userRank = game.fetchRank();

        bindStatsViews(view);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(Layouts.fragment_game_header, container, false);
    }

    @Subscribe
    public void onGameUserGlobalStatsChanged(MyCodeEvent event) {
        // The event carries the Ranking that GameApi.setRank builds from the server response. This
        // handler redraws the stats only when a view exists.
        userRank = event.getTab();

        View view = getView();

        if (view != null) {
            showStats(view);
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindStatsViews(view);
    }

    private void bindStatsViews(final View view) {
        loadAvatar(view);

        loadBackground(view);

        // Both branches set the visibility of the stats container and the empty text, so either
        // state can replace the other on a rebind.
        if (shouldShowStats()) {
            showStats(view);
        } else {
            showEmptyState(view);
        }
    }

    private void loadBackground(final View root) {
        View backgroundView = root.findViewById(Ids.game_header_background);

        // Layouts without a dedicated background view get the themed colour on the root instead.
        if (backgroundView == null) {
            backgroundView = root;
        }

        ResourceUtils.setBackground(backgroundView, Theme.DrawableLookup.of(getActivity())
                                                                         .withResId(Colors.game_header_background)
                                                                         .build());
    }

    private void loadAvatar(final View view) {
        final RoundedImageView avatar = (RoundedImageView) view.findViewById(Ids.game_header_avatar);

        String thumbnail = null;

        final Profile user = UserKt.getProfile(ProductCore.getInstance().getComponent(UserManager.class));

        // With no profile, thumbnail stays null and the request still sets the placeholder
        // resource. Otherwise the big picture is used, or the small one if the big URL is empty.
        if (user != null) {
            // Prefer the big picture
            thumbnail = user.getPictureBigUrl();

            if (TextUtils.isEmpty(thumbnail)) {
                // Use the small picture
                thumbnail = user.getPictureUrl();
            }
        }

        ImageUtil.ImageViewRequest.forUrl(avatar, thumbnail)
                                  .setPlaceholderRes(Drawables.avatar_placeholder)
                                  .load();

        avatar.setBorderColor(getBorderColor());
    }

    private void showStats(final View root) {
        final View statsContainer = root.findViewById(Ids.game_header_stats);
        final View emptyText = root.findViewById(Ids.game_header_empty);

        statsContainer.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);

        // Make sure the text colors are correct
        int color = getTextColor();

        final TextView scoreHeader = (TextView) root.findViewById(Ids.game_header_score_heading);
        scoreHeader.setText(AccessibilityStrings.actionsGameHeaderScoreHeading());
        scoreHeader.setTextColor(color);

        final TextView scoreValue = (TextView) root.findViewById(Ids.game_header_score);
        scoreValue.setTextColor(color);

        final Integer score = userRank.getScore();
        // Zero and null both show as "-". For example, a score of 0 shows "-", and 250 shows
        // "250".
        scoreValue.setText(score == null || score == 0 ? "-" : score.toString());

        if (!AppConfig.isActionsHeaderShowScore()) {
            scoreHeader.setVisibility(View.GONE);
            scoreValue.setVisibility(View.GONE);
        }

        final TextView rankHeader = (TextView) root.findViewById(Ids.game_header_rank_heading);
        rankHeader.setTextColor(color);

        final TextView rankValue = (TextView) root.findViewById(Ids.game_header_rank);
        rankValue.setTextColor(color);

        final Integer rank = userRank.getRank();
        final Integer players = userRank.getPlayers();

        // Each side is formatted on its own. For example, rank 3 of 120 players gives "3/120", and
        // a null rank with 50 players gives "-/50".
        rankValue.setText((rank == null || rank == 0 ? "-" : rank.toString()) +
                          "/" + (players == null || players == 0 ? "-" : players.toString()));

        final ImageView medalView = (ImageView) root.findViewById(Ids.game_header_medal);

        if (medalView != null) {
            // Ranks 1, 2 and 3 get their own medals, ranks 4 to 10 share the top-ten medal, and
            // any other rank, including null or non-positive, clears the image.
            medalView.setImageDrawable(
                rank == null || rank <= 0 ? null :
                    rank == 1 ? Theme.DrawableLookup.of(getActivity()).withResId(Drawables.medal_first).build() :
                        rank == 2 ? Theme.DrawableLookup.of(getActivity()).withResId(Drawables.medal_second).build() :
                            rank == 3 ? Theme.DrawableLookup.of(getActivity()).withResId(Drawables.medal_third).build() :
                                rank <= 10 ? Theme.DrawableLookup.of(getActivity())
                                                                 .withResId(Drawables.medal_top_ten)
                                                                 .build() : null);
        }

        // The values are filled before this check, so turning the config flag back on only needs
        // visibility restored, not new text.
        if (!AppConfig.isActionsHeaderShowRank()) {
            rankHeader.setVisibility(View.GONE);
            rankValue.setVisibility(View.GONE);

            if (medalView != null) {
                medalView.setVisibility(View.GONE);
            }
        }
    }

    private void showEmptyState(final View root) {
        final TextView emptyText = (TextView) root.findViewById(Ids.game_header_empty);
        final View statsContainer = root.findViewById(Ids.game_header_stats);

        emptyText.setVisibility(View.VISIBLE);
        statsContainer.setVisibility(View.GONE);

        // Make sure the text colors are correct
        emptyText.setTextColor(getTextColor());
        // The gravity for the empty text comes from a themed integer resource, not from the
        // layout.
        emptyText.setGravity(Theme.getIntResource(Integers.game_header_empty_gravity));
    }

    private boolean shouldShowStats() {
        // Stats are shown only when actions are enabled, a sync token exists and the connections
        // feature is allowed. Failing any one of these shows the empty state.
        return AppConfig.isActionsEnabled() && hasAccess() &&
               RestrictionChecker.getInstance().isFeatureAllowed(RestrictionChecker.Feature.action_connections);
    }

    private int getBorderColor() {
        return Theme.ColorLookup.of(getActivity()).withResId(Colors.game_header_avatar_border).resolveColor();
    }

    private int getTextColor() {
        return Theme.ColorLookup.of(getActivity()).withResId(Colors.game_header_text).resolveColor();
    }

    private boolean hasAccess() {
        AttendeeSyncManager manager = AttendeeSyncManager.getInstance();
        return manager.hasSyncToken();
    }
}
