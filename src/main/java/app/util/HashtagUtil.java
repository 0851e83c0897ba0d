/*
 * Helpers for social messages. They make hashtags in message text clickable and route each click
 * to a filtered /psn screen. They also pull hashtags out of plain text, build the preference key
 * for the last saved message id, and load a message's image into an ImageView.
 */
package app.util;

import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;

import analytics.PictureInfo;
import analytics.Nav;
import app.content.PreferenceStore;
import app.content.SocialMessage;
import app.resources.ResourceIdsTwo;
import app.util.ImageUtil.ImageViewRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HashtagUtil {

	public static SpannableString linkifyHashtags(SocialMessage message) {

		String text = message.getText();

		// Null text becomes empty, and a space is appended before the spans are placed.
		text = (text == null ? "" : text) + " ";

		final SpannableString tagifiedText = new SpannableString(text);

		// Matching runs on a lowercased copy so it ignores case, while the spans are set at the
		// same indices on the original text.
		String lowerValue = text.toLowerCase();

		List<String> tags = message.getTags();

		for (int i = 0; i < tags.size(); i++) {

			final String tag = tags.get(i);
			final int length = tag.length();

			// index of first tag instance (hash included)
			int indexOf = lowerValue.indexOf("#" + tag);

			// Every occurrence of each tag is linked. With tag "java", "#javascript" is skipped
			// because the next character 's' is a tag character, while "#java!" is linked.
			while (indexOf >= 0) {

				// index of the char following the last char of the hashtag
				int indexTo = (indexOf + 1) + length;

				// skip matches that are only the start of a longer hashtag
				if (indexTo < lowerValue.length() && !isNonTagChar(lowerValue.charAt(indexTo))) {
					indexOf = lowerValue.indexOf("#" + tag, indexTo);
					continue;
				}

				// The click target uses the lowercased text, so "#Java" routes with the filter
				// "java".
				final String finalTag = lowerValue.substring(indexOf + 1, indexTo);

				tagifiedText.setSpan(new ClickableSpan() {

					@Override
					public void updateDrawState(final TextPaint textPaint) {
						super.updateDrawState(textPaint);
						textPaint.setUnderlineText(false);
					}

					@Override
					public void onClick(View view) {
						Nav nav = new Nav("/psn");
						nav.setSomeFilters(finalTag);
						nav.setTitle("#" + finalTag);
						// Routed without adding to history.
						ActionRouter.routeDefault(nav);

					}
				}, indexOf, indexTo, 0);

				// next tag loop
				indexOf = lowerValue.indexOf("#" + tag, indexTo);
			}
		}

		return tagifiedText;
	}

	public static List<String> extractHashtags(String text) {
		List<String> hashtags = new ArrayList<>();
		// \w covers letters, digits and underscore, so "#a-b" yields "a" and "#x_1" yields "x_1".
		Pattern pattern = Pattern.compile("#(\\w+)");

		Matcher matcher = pattern.matcher(text);
		while (matcher.find()) {
			hashtags.add(matcher.group(1));
		}
		return hashtags;
	}


	/**
	 * Letters, digits and underscore continue a tag; anything else ends it.
	 */
	public static boolean isNonTagChar(char ch) {
		return !Character.isLetterOrDigit(ch) && ch != '_';
	}

	/**
	 * An empty or null prefix gives "", and "feed" gives "_feed".
	 */
	public static String toKeyPrefix(String prefix) {
		return TextUtils.isEmpty(prefix) ? "" : ("_" + prefix);
	}

	/**
	 * A missing stored id reads as "", and TextUtils.equals also handles a null messageId.
	 */
	public static boolean isSocialMessageSaved(String prefix, String messageId) {
		String key = lastSocialMessageKey(prefix);
		String lastId = PreferenceStore.getDefault().getString(key, "");

		return TextUtils.equals(messageId, lastId);
	}

	/**
	 * A picture model is tried first, with a placeholder, and the view is hidden if loading fails.
	 * Next comes a plain link URL. With neither, the view's drawable is cleared so no earlier
	 * image stays.
	 */
	public static void loadImage(SocialMessage message, ImageView imageView) {
		PictureInfo picture = message.getImage();
		String link = message.getLink();
		if (picture != null) {
			ImageViewRequest
					.forModel(imageView, picture)
					.setPlaceholderRes(ResourceIdsTwo.social_image_placeholder)
					.setHideOnFailure(true)
					.load();
		} else if (!TextUtils.isEmpty(link)) {
			ImageViewRequest.forUrl(imageView, link).load();
		} else {
			imageView.setImageDrawable(null);
		}
	}

	public static String lastSocialMessageKey(String prefix) {
		return "last_social_message_id" + toKeyPrefix(prefix);
	}
}
