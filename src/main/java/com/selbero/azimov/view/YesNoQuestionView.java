/*
 * Yes/no feedback question made of two radio buttons, where a stored answer of "1" means yes and
 * "0" means no. bindQuestion runs the base binding, inflates the buttons and checks the saved
 * choice. Each new selection is saved and broadcast to the other question views.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.json.JSONArray;

import app.favorites.FeedbackAnswer;

import app.content.FeedbackQuestion;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.util.AppUtils;
import app.util.JsonArrayUtil;

import app.config2.AccessibilityStrings;

public class YesNoQuestionView extends FeedbackQuestionView implements CompoundButton.OnCheckedChangeListener {
	private RadioGroup optionGroup;
	private RadioButton firstOption;
	private RadioButton secondOption;
	
	public YesNoQuestionView(Context context) {
		super(context);
	}

	@Override
	public void bindQuestion(FeedbackQuestion question, FeedbackAnswer survey, JSONArray answer) {
		super.bindQuestion(question, survey, answer);	

		LayoutInflater.from(getContext()).inflate(ResourceIds.feedbackYesNo, this);
		
		optionGroup = (RadioGroup) findViewById(ResourceIds2.yesNoGroup);
		// Only the first string of the saved answer is read; any value other than "0" or "1"
		// leaves both buttons unchecked.
		String answerValue = JsonArrayUtil.firstString(answer);
		if (AppUtils.isNotEmpty(answerValue)) {
			// The saved choice is checked before the listeners are attached below, so restoring it
			// neither saves nor notifies.
			if (answerValue.equals("0")) {
				optionGroup.check(ResourceIds2.noButton);
			} else if (answerValue.equals("1")) {
				optionGroup.check(ResourceIds2.yesButton);
			} 
		} 
		
		firstOption = (RadioButton) optionGroup.findViewById(ResourceIds2.noButton);
		firstOption.setText(AccessibilityStrings.feedbackCellNoButton());
		firstOption.setOnCheckedChangeListener(this);
		
		secondOption = (RadioButton) optionGroup.findViewById(ResourceIds2.yesButton);
		secondOption.setText(AccessibilityStrings.feedbackCellYesButton());
		secondOption.setOnCheckedChangeListener(this);
	}

	@Override
	public boolean hasAnswer() {
		return optionGroup.getCheckedRadioButtonId() != -1;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Both the newly checked and the newly unchecked button report here; only the checked one
		// acts, so one selection causes one save and one notification.
		if (isChecked) {
			showError(false);
			String value = buttonView.equals(secondOption) ? "1" : "0";
			JSONArray data = new JSONArray();
			data.put(value);			
			// save data
			survey.setAnswer(data);
			survey.save();
			
			notifyListeners(true, survey.getAnswer());
		}
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		// Both buttons follow the question's enabled state, so a question turned off by its enable
		// rules cannot be answered.
		super.setEnabled(enabled);
		firstOption.setEnabled(enabled);
		secondOption.setEnabled(enabled);
	}
}
