/*
 * Base view for one feedback survey question, laid out vertically with an optional title label
 * above the answer controls that subclasses add. bindQuestion stores the question and its saved
 * answer record, reads enable and require rules for child questions, then adds the label. Question
 * views notify one another through weakly held FeedbackChangeListeners. When an answer changes,
 * each listener checks its rules against the new answer, enabling or disabling itself and adding "
 * *" to its label when it becomes required.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adapter.FeedbackItemView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.favorites.FeedbackAnswer;

import app.content.FeedbackQuestion;
import app.content.Theme;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.util.JsonArrayUtil;

public abstract class FeedbackQuestionView extends LinearLayout implements FeedbackItemView, FeedbackItemView.FeedbackChangeListener {
	protected boolean required = false;
	protected FeedbackAnswer survey;
	protected FeedbackQuestion question;
	private TextView label;
	private View container;
	private Typeface labelTypeface;
	
	/**
	 * Listeners are held weakly, so registering here does not keep other question views alive;
	 * cleared entries are skipped when notifying.
	 */
	private List<WeakReference<FeedbackChangeListener>> listeners = new ArrayList<WeakReference<FeedbackChangeListener>>();
	
	private JSONArray enableRules;
	private JSONArray requireRules;

	public FeedbackQuestionView(Context context) {
		super(context);		
		initLayout();
	}

	private void applyEnableRules(JSONArray answer) {
		boolean found = false;
		// The view is enabled if any non-empty rule is "*", its quoted form, or a string contained
		// in the answer. With no rules it is disabled. For example, rules ["1"] with answer ["1"]
		// enable it, and answer ["0"] disables it.
		for (int i=0; !found && i<enableRules.length(); i++) {
			String rule = enableRules.optString(i);
			if (!TextUtils.isEmpty(rule)) {
				if (rule.equals("*") || rule.equals("\"*\"") || JsonArrayUtil.containsString(rule, answer)) {
					found = true;
				}
			}
		}
		
		setEnabled(found);
	}
	
	private void applyRequireRules(JSONArray answer) {
		// The check starts from the question's own required flag, so rules can only add a
		// requirement, never remove one; the loop stops at the first match.
		boolean required = question.isRequired();
		for (int i=0; !required && i<requireRules.length(); ++i) {
			String rule = requireRules.optString(i);
			if (!TextUtils.isEmpty(rule)) {
				if (rule.equals("*") || rule.equals("\"*\"") || JsonArrayUtil.containsString(rule, answer)) {
					required = true;
				}
			}
		}
		
		// The label is null when the question has no title, because addLabel creates it only then.
		if (label != null) {
			String title = question.getTitle();			
			if (required && !TextUtils.isEmpty(title)) {
				title = title + " *";
			}
			label.setText(title);
		}
		
		this.required = required;
	}
		
	@Override
	public void onFeedbackChanged(boolean fromSelf, JSONArray answer) {
		// clear any error state
		showError(false);

		// apply enable rules
		if (enableRules != null) {
			// When bindQuestion left the rules null, the question keeps its current enabled and
			// required state.
			applyEnableRules(answer);
		}

		// apply require rules
		if (requireRules != null) {
			applyRequireRules(answer);
		}
	}
		
	protected void addLabel() {
		String title = question.getTitle(); 
		if (!TextUtils.isEmpty(title)) {
			container = View.inflate(getContext(), ResourceIds.feedbackLabel, null);
			label = (TextView) container.findViewById(ResourceIds2.label);
			labelTypeface = label.getTypeface();
			// At this point required holds only the question's own flag set in bindQuestion; no
			// rule has been applied yet.
			if (required) {
				title = title + " *";
			}
			label.setText(title);
			addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * Rules are read only for child questions (parent id above 0). If either "enable" or "require"
	 * is missing or unparsable, the whole row is hidden. When rule parsing is skipped or fails,
	 * enableRules and requireRules stay null, and onFeedbackChanged then skips the missing rules.
	 */
	public void bindQuestion(FeedbackQuestion question, FeedbackAnswer survey, JSONArray answer) {
		this.question = question;
		this.survey = survey;
		this.required = question.isRequired();

		JSONObject questionJson = question.getOptionsJson();
		int parentId = this.question.getParent();
		if (questionJson != null && parentId > 0) {
			try {
				enableRules = new JSONArray(questionJson.getString("enable"));
				requireRules = new JSONArray(questionJson.getString("require"));
			} catch (JSONException e) {
				setVisibility(View.GONE);				}
		}
		
		addLabel();
	}

	protected void initLayout() {
		setOrientation(LinearLayout.VERTICAL);
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));		
	}

	@Override
	public boolean isRequired() {
		// A disabled question never counts as required, whatever its rules say.
		return required && isEnabled();
	}
	
	public void notifyListeners(boolean fromSelf, JSONArray answer) {
		for (int i=0; i<listeners.size(); ++i) {
			FeedbackItemView.FeedbackChangeListener listener = listeners.get(i).get();
			// The view skips itself so it does not react to its own notifications.
			if (listener != null && listener != this) {
				listener.onFeedbackChanged(fromSelf, answer);
			}
		}
	}

	@Override
	public void showError(boolean error) {
		if (label != null) {
			if (error) {
				label.setTextColor(Theme.getColorByName(getContext(), "feedback_error_color", true));
			} else {
				// Clearing the error resets the label to the platform's default text appearance
				// and then reapplies the typeface captured in addLabel, so a custom font is kept.
				label.setTextAppearance(android.R.style.TextAppearance);
				label.setTypeface(labelTypeface);
			}
		}		
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (label != null) {
			label.setEnabled(enabled);
		}
	}
	
	@Override
	public void setFeedbackChangeListener(FeedbackChangeListener listener) {
		// try to find in the list
		for (int i=0; i<listeners.size(); ++i) {
			// A cleared reference yields null and never matches; a listener already in the list is
			// neither added again nor notified again.
			if (listener.equals(listeners.get(i).get())) {
				return;
			}
		}
		
		listeners.add(new WeakReference<FeedbackItemView.FeedbackChangeListener>(listener));
		
		// pass the current answer to the new listener
		if (survey != null) {
			// A new listener immediately checks its rules against this question's current saved
			// answer.
			listener.onFeedbackChanged(false, survey.getAnswer());
		}
	}
	
	@Override
	public FeedbackChangeListener getFeedbackChangeListener() {
		return this;
	}
	
	public FeedbackQuestion getQuestion() {
		return question;
	}
}
