/*
 * Shows a feedback question as a dropdown whose first entry is a placeholder, followed by the
 * question's choices in order. bindQuestion builds the entries, preselects the entry whose key
 * matches the saved answer, and saves the chosen key each time a real choice is selected.
 * Selecting the placeholder saves nothing, and hasAnswer counts only a non-placeholder selection.
 * ChoiceAdapter greys out the placeholder in both the closed view and the dropdown.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import app.content.FeedbackQuestion;

import app.favorites.FeedbackAnswer;

import app.resources.StringIds;

import app.util.JsonArrayUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpinnerView extends FeedbackQuestionView {

	private Spinner spinner;
	private JSONArray choices;
	private String emptyLabel;

	public SpinnerView(Context context) {
		super(context);
	}


	@Override
	public void bindQuestion(FeedbackQuestion question, final FeedbackAnswer answer, JSONArray options) {
		super.bindQuestion(question, answer, options);
		
		// Each call creates and adds a new spinner.
		spinner = new Spinner(getContext());
		addView(spinner);

		// Apply system dropdown background
		spinner.setBackgroundResource(android.R.drawable.btn_dropdown);

		final JSONObject optionsArray = question.getOptionsJson();

		choices = optionsArray.optJSONArray("choices");
		// Without a choices array, only the placeholder is offered.
		if (choices == null) {
			choices = new JSONArray();
		}

		emptyLabel = question.getHint();

		if (TextUtils.isEmpty(emptyLabel)) {
			// The question's hint is used as the placeholder text when present, and a fixed string
			// otherwise.
			emptyLabel = getContext().getString(StringIds.emptyChoice);
		}
		
		// A question without a choices array has no choices here.
		int count = choices.length();

		List<Choice> items = new ArrayList<Choice>(choices.length() + 1);

		// The placeholder at position 0 shifts every real choice down by one.
		items.add(new Choice("0", emptyLabel, true));

		// Stays on the placeholder when no saved key matches.
		int selectedIndex = 0;

		String selectedKey = JsonArrayUtil.firstString(options);

		for (int i = 0; i < count; i++) {
			final JSONObject choice = choices.optJSONObject(i);
			// Read the label
			String key = choice.optString("key");
			String label = choice.optString("name");
			// The position is i + 1 because of the placeholder; if keys repeat, the last match
			// wins.
			if (key.equals(selectedKey)) {
				selectedIndex = i + 1;
			}
			items.add(new Choice(key, label));

		}

		ChoiceAdapter arrayAdapter = new ChoiceAdapter(getContext(), items);

		spinner.setAdapter(arrayAdapter);
		spinner.setSelection(selectedIndex);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long rowid) {
				showError(false);
				Choice selected = ((Choice) parent.getAdapter().getItem(position));
				// Selecting the placeholder leaves any earlier saved answer untouched.
				if (!selected.isPlaceholder) {
					String key = selected.key;
					JSONArray answerArray = new JSONArray();
					answerArray.put(key);

					survey.setAnswer(answerArray);
					survey.save();
					notifyListeners(true, survey.getAnswer());
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});

	}

	@Override
	public boolean hasAnswer() {
		// Position 0 is the placeholder, so only a real choice counts.
		return spinner.getSelectedItemPosition() > 0;
	}

	/**
	 * ArrayAdapter shows each entry through toString, which returns the label.
	 */
	private class Choice {
		String key;
		String label;
		boolean isPlaceholder;

		private Choice(String key, String label) {
			this.key = key;
			this.label = label;
			this.isPlaceholder = false;
		}

		private Choice(String key, String label, boolean isPlaceholder) {
			this.key = key;
			this.label = label;
			this.isPlaceholder = isPlaceholder;
		}

		@Override
		public String toString() {
			return label;
		}
	}

	private class ChoiceAdapter extends ArrayAdapter<Choice> {
		public ChoiceAdapter(Context context, List<Choice> items) {
			super(context, android.R.layout.simple_spinner_item, items);
			setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}


		/**
		 * text1 is the text view in the platform's simple spinner layouts; the placeholder is grey
		 * and real choices are black.
		 */
		private void applyTextColor(int position, View view) {
			Choice choice = getItem(position);
			TextView label = (TextView) view.findViewById(android.R.id.text1);
			label.setTextColor(choice.isPlaceholder ? Color.GRAY : Color.BLACK);
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			View view = super.getDropDownView(position, convertView, parent);
			applyTextColor(position, view);
			return view;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			applyTextColor(position, view);
			return view;
		}
	}
}
