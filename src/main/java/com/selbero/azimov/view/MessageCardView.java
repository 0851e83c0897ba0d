/*
 * Card anchored to the bottom of its parent that shows a title with close and action buttons. It
 * slides in from below, and on dismissal it slides out and then removes itself from its parent.
 * showIn builds the card and attaches it to a RelativeLayout; animateIn then slides it up from one
 * card height below its resting place. Both buttons start the exit animation, and the action
 * button also passes its click to the listener set with setActionListener.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsOne;
import app.util.AppUtils;

public class MessageCardView extends CardView {
	private Interpolator interpolator = new FastOutSlowInInterpolator();
	private long animationDuration = 250;

	private View.OnClickListener actionListener;
	private TextView titleView;
	private TextView closeButton;
	private TextView actionButton;

	public MessageCardView(Context context) {
		super(context);
		initViews();
	}

	private void animateOut() {

		// Moves the card down by its own height, out of view at the bottom, and detaches it from
		// its parent when the animation ends.
		ViewCompat.animate(this)
				.translationY(getHeight())
				.setInterpolator(interpolator)
				.setDuration(animationDuration)
				.setListener(new ViewPropertyAnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(View view) {
						super.onAnimationEnd(view);
						ViewGroup parent = (ViewGroup) view.getParent();
						// Nothing is removed when the card has already left its parent.
						if (parent != null) parent.removeView(view);
					}
				}).start();
	}

	private void initViews() {
		LayoutInflater.from(getContext()).inflate(ResourceIds.messageCard, this, true);
		titleView = (TextView) findViewById(ResourceIds2.cardTitle);
		closeButton = (TextView) findViewById(ResourceIds2.cardCloseButton);
		actionButton = (TextView) findViewById(ResourceIds2.cardActionButton);

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				animateOut();
			}
		});

		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				animateOut();
				// The exit animation starts before the listener runs, so the card leaves whether
				// or not a listener is set.
				if (actionListener != null) actionListener.onClick(v);
			}
		});

		setCardElevation(4);
		setRadius(0);
		int backgroundColor = ContextCompat.getColor(getContext(), ResourceIdsOne.cardBackground);
		setCardBackgroundColor(backgroundColor);
	}

	public static MessageCardView showIn(RelativeLayout parent, String title, Context context) {
		MessageCardView view = new MessageCardView(context);
		view.setTitle(title);
		if (parent != null) {
			// On large screens the card is 496 dp wide and centered; otherwise it spans the
			// parent's full width.
			int width = AppUtils.isLargeScreen() ? AppUtils.dpToPx(496) : LayoutParams.MATCH_PARENT;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			view.setLayoutParams(params);
			// With a null parent the card is created but not attached, so a later animateIn
			// returns false.
			parent.addView(view);
		}

		return view;
	}

	public boolean animateIn() {
		ViewGroup parent = (ViewGroup) getParent();
		if (parent != null) {
			// The start offset is the card's laid-out height; before layout, getHeight returns 0
			// and the card starts at its final position.
			setTranslationY(getHeight());
			ViewCompat.animate(this)
					.translationY(0)
					.setInterpolator(interpolator)
					.setDuration(animationDuration)
					.start();
		}
		// Reports whether the slide-in was started, which requires the card to have a parent.
		return parent != null;
	}

	public MessageCardView setActionListener(View.OnClickListener listener) {
		actionListener = listener;
		return this;
	}

	public MessageCardView setTitle(String title) {
		titleView.setText(title);
		return this;
	}
}
