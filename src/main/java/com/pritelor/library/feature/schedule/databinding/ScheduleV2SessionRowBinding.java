/*
 * Holds typed references to the views of one inflated session row, found once by id so callers
 * need no lookups while binding data. inflate creates the row from R.layout.item_session and
 * passes it to bind. bind finds the details container first and the four detail views inside it,
 * then looks up the action row and its divider on the whole row. The details part is its own
 * ViewBinding with its container as root, while the actions part only groups two views.
 */
package com.pritelor.library.feature.schedule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritelor.actions.integration.view.ActionViewRow;

import app.resources.R;

/**
 * Binding of layout/item_session, the schedule's session row (the one app.agenda.ui.SessionViewHolder
 * shows): its details part (time, title, subtitle, thumbnail) and its action row.
 */
public final class ScheduleV2SessionRowBinding implements androidx.viewbinding.ViewBinding {
    private final LinearLayout rootView;

    public final LinearLayout llScheduleSectionRowContainer;

    public final RowDetails rowDetails;

    public final RowActions rowActions;

    private ScheduleV2SessionRowBinding(LinearLayout rootView, RowDetails rowDetails, RowActions rowActions) {
        this.rootView = rootView;
        // The container field is the root itself, not a separate child, so both names refer to one
        // view.
        this.llScheduleSectionRowContainer = rootView;
        this.rowDetails = rowDetails;
        this.rowActions = rowActions;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ScheduleV2SessionRowBinding bind(View rootView) {
        // If the row has no R.id.row_details, details is null and the lookups below throw
        // NullPointerException; a missing id inside details leaves only that field null instead.
        LinearLayout details = rootView.findViewById(R.id.row_details);
        RowDetails rowDetails = new RowDetails(details,
                details.findViewById(R.id.tv_session_time),
                details.findViewById(R.id.tv_session_title),
                details.findViewById(R.id.tv_session_subtitle),
                details.findViewById(R.id.iv_session_thumbnail));
        RowActions rowActions = new RowActions(rootView.findViewById(R.id.avr_action_container),
                rootView.findViewById(R.id.divider_action_container));
        // The cast throws ClassCastException when the layout's root is not a LinearLayout.
        return new ScheduleV2SessionRowBinding((LinearLayout) rootView, rowDetails, rowActions);
    }

    public static ScheduleV2SessionRowBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                                      boolean attachToParent) {
        // Inflating with attachToParent false and adding by hand keeps the row, not the parent, as
        // the view passed to bind; passing the parent still gives the row its layout params.
        // parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.item_session, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** The row's details part. */
    public static final class RowDetails implements androidx.viewbinding.ViewBinding {
        private final LinearLayout rootView;
        public final TextView tvSessionTime;
        public final TextView tvSessionTitle;
        public final TextView tvSessionSubtitle;
        public final ImageView ivSessionThumbnail;

        RowDetails(LinearLayout rootView, TextView tvSessionTime, TextView tvSessionTitle,
                   TextView tvSessionSubtitle, ImageView ivSessionThumbnail) {
            this.rootView = rootView;
            this.tvSessionTime = tvSessionTime;
            this.tvSessionTitle = tvSessionTitle;
            this.tvSessionSubtitle = tvSessionSubtitle;
            this.ivSessionThumbnail = ivSessionThumbnail;
        }

        @Override
        public LinearLayout getRoot() {
            return rootView;
        }
    }

    /** The row's actions and the divider above them. */
    public static final class RowActions {
        public final ActionViewRow avrActionContainer;
        public final View dividerActionContainer;

        RowActions(ActionViewRow avrActionContainer, View dividerActionContainer) {
            this.avrActionContainer = avrActionContainer;
            this.dividerActionContainer = dividerActionContainer;
        }
    }
}
