/*
 * Shows a feedback question as a SeekBar whose integer progress maps either to a decimal value
 * (minValue plus progress times step) or, when choices are given, to one labelled choice per
 * position. bindQuestion reads the min, max, time_range, choices and resolution options, sets the
 * bar's range, and then either restores the saved answer or saves an initial one. It then wires
 * the listeners that snap and save the value on release. onChanged draws tick and label views
 * once, after layout. minValue, step, resolution and the label and key maps are shared by all of
 * these paths. setEvent has to run before bindQuestion for time_range to apply.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.content.Event;
import app.content.FeedbackQuestion;
import app.content.ResourceUtils;
import app.content.Theme;

import app.favorites.FeedbackAnswer;

import resources.ColorIds;
import app.resources.DimenIds;
import resources.LayoutIds;
import resources.ViewIds;

import app.util.AppUtils;
import app.util.HashUtil;
import app.util.JsonArrayUtil;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class SliderView extends FeedbackQuestionView implements AzimovLinearLayout.OnSizeChangedListener {
	/**
	 * Both bounds stay 0 unless bindQuestion reads a positive option or an event duration.
	 */
	private double maxValue = 0;
	private double minValue = 0;
	// The decimal value between two labelled notches of the slider
	private double resolution = 0.25;
	// The decimal value to proceed on every progress change
	private double step = 0.05;
	/**
	 * Both maps are keyed by slider position plus minValue, in choice order.
	 */
	private SparseArray<String> labels = new SparseArray<>();
	private SparseArray<String> keys = new SparseArray<>();
	/**
	 * Set only when every choice produced a label; step and resolution then become 1, so each
	 * progress unit is one choice.
	 */
	private boolean useLabels;
	private boolean useKeys;
	private TextView valueLabel;
	private SeekBar slider;
	private Event event;

	/**
	 * Instantiate the view questions
	 * 
	 * @param context
	 */
	public SliderView(Context context) {
		super(context);
	}

	/**
	 * Update the label based on the progress or labels
	 * 
	 * @param valueLabel
	 * @param progress
	 */
	private void updateLabel(TextView valueLabel, double progress) {
		String value = null;
		if (useLabels) {
			// Fractions are truncated when looking up a label. A missing or empty label leaves the
			// shown text unchanged.
			value = labels.get((int) progress);
		} else {
			// Format the amount of decimals in the progress
			value = String.format("%.2f", progress);
		}
		if (!TextUtils.isEmpty(value)) {
			valueLabel.setText(value);
		}
	}

	/**
	 * Set the progress from a value (based on the keys or key values)
	 * 
	 * @param slider
	 * @param valueLabel
	 * @param value
	 * @param step
	 */
	private void setProgressFromValue(SeekBar slider, TextView valueLabel, String value, double step) {
		Double defaultValue = null;
		// A value that does not parse gives null, and then neither the label nor the bar changes.
		final Double newValue = HashUtil.parseDoubleOrDefault(value, defaultValue);
		if (newValue != null) {
			// The label shows the value before clamping, while the bar position uses the clamped
			// value.
			updateLabel(valueLabel, newValue);
			double adjustedValue = newValue;
			// re-calc progress here
			if (adjustedValue > maxValue) {
				adjustedValue = maxValue;
			} else if (adjustedValue < minValue) {
				adjustedValue = minValue;
			}
			// With step 1 and minValue 2, a value of 5 gives progress 3; the division is
			// truncated.
			slider.setProgress((int) ((adjustedValue - minValue) / step));
		}
	}

	/**
	 * Snap a slider position to the nearest multiple of the resolution
	 * 
	 * @param index
	 */
	private double snapIndexToValue(int index) {
		double value = minValue;
		double target = (index + value) * step;
		while (value < target) {
			value += resolution;
		}
		if (value > (slider.getMax() + minValue) * step) {
			return value - resolution;
		}
		double previous = Math.max(minValue, value - resolution);
		return target - previous >= value - target ? value : previous;
	}

	@Override
	public void onChanged() {
		final RelativeLayout tickContainer = (RelativeLayout) findViewById(ViewIds.sliderTicks);
		final RelativeLayout labelContainer = (RelativeLayout) findViewById(ViewIds.sliderLabels);

		// Ticks are drawn only while the container is empty, so repeated size changes do not add
		// duplicates. The post runs the drawing after layout, when the bar's measured width is
		// known.
		if (tickContainer.getChildCount() == 0) {

			tickContainer.post(new Runnable() {
				@Override
				public void run() {
					int thumbWidth = ResourceUtils.getSeekBarThumbWidth(getContext(), slider);
					// The thumb's centre cannot reach the last half thumb width at each end, so
					// ticks are inset by that amount.
					int offset = thumbWidth / 2;

					tickContainer.setPadding(offset, 0, offset, 0);

					// Calculate the area to render ticks and labels

					int slotWidth = slider.getMeasuredWidth() - thumbWidth;
					// Each progress unit gets one tick, so widthStep is the pixel distance per
					// unit.
					int slotStep = slider.getMax();
					double widthStep = slotWidth / (double) slotStep;
					// Progress units per labelled notch: the default 0.25 and 0.05 give about 5,
					// and labelled choices give 1.
					double skipCount = resolution / step;
					Integer textColor = Theme.ColorLookup.of(getContext())
							.withResId(ColorIds.sliderNotchColor)
							.resolve();

					// Draw ticks
					for (int i = 0; i <= slotStep; i++) {
						View tick = new View(getContext());
						if (textColor != null) {
							tick.setBackgroundColor(textColor);
						}

						int tickHeight = 1;

						// Tick should be big for major changes
						boolean isMajor = i % skipCount == 0;
						if (isMajor) {
							tickHeight = AppUtils.dpToPx(5);
						}

						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(1, tickHeight);
						int leftMargin = (int) (i * widthStep);
						// The first tick is pushed right by half a thumb and the last pulled left
						// by half a thumb.
						if (i == 0) {
							leftMargin += offset;
						} else if (i == slotStep) {
							leftMargin += -thumbWidth / 2;
						}
						layoutParams.setMargins(leftMargin, 0, 0, 0);
						tickContainer.addView(tick, layoutParams);
					}

					// The right edge of the last placed label; a label that would start at or
					// before it is skipped, so labels never overlap.
					int lastItemPosition = -1;

					// Draw notches
					for (int i = 0; i <= slotStep; i++) {
						if (i % skipCount != 0)
							continue;
						TextView notchesLabel = new AzimovTextView(getContext());
						if (textColor != null) {
							notchesLabel.setTextColor(textColor);
						}
						notchesLabel.setTextSize(Theme.getDimenOrResource("feedback_slider_notches_text_size", DimenIds.defaultNotchTextSize));
						String labelText = null;
						if (useLabels) {
							int stepIndex = (int) snapIndexToValue(i);
							labelText = labels.get(stepIndex);
						} else {
							// Unlabelled notches show (minValue + i) × step.
							labelText = String.valueOf((minValue + i) * step);
						}

						if (labelText != null) {
							notchesLabel.setText(labelText);
							float labelWidth = notchesLabel.getPaint().measureText(labelText);
							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
							int margin = 0;
							// The last label ends at its notch, the first starts at 0, and the
							// others are centred on their notch.
							if (i == slotStep) {
								margin = (int) (offset + i * widthStep - labelWidth);
							} else if (i == 0) {
								margin = 0;
							} else {
								margin = (int) (offset + i * widthStep - labelWidth / 2);
							}
							if (margin > lastItemPosition) {
								params.setMargins(margin, 0, 0, 0);
								labelContainer.addView(notchesLabel, params);
								lastItemPosition = (int) (margin + labelWidth);

							}
						}
					}
				}
			});
		}
	}

	@Override
	public void bindQuestion(FeedbackQuestion question, final FeedbackAnswer favorite, JSONArray options) {
		super.bindQuestion(question, favorite, options);
		LayoutInflater.from(getContext()).inflate(LayoutIds.feedbackSlider, this);
		valueLabel = (TextView) findViewById(ViewIds.sliderValue);
		slider = (SeekBar) findViewById(ViewIds.slider);

		JSONObject optionsJson = question.getOptionsJson();
		int min = optionsJson.optInt("min");
		// Only positive values override, so a missing min or max or a value of 0 leaves the field
		// as it is.
		if (min > 0) {
			minValue = min;
		}
		int max = optionsJson.optInt("max");
		if (max > 0) {
			maxValue = max;
		}

		int timeRange = optionsJson.optInt("time_range");
		// The value uses whatever step and resolution hold at this point, before the choices and
		// resolution options change them. Whole blocks of 60 × resolution minutes are counted,
		// each worth resolution/step units, with at least one notch's worth. For example, 100
		// minutes at the default resolution of 0.25 gives 6 full 15-minute blocks.
		if (timeRange == 1) {
			if (event != null) {
				long duration = event.getDurationMillis();
				int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(duration);
				// Size the slider to the event duration, 60 * resolution minutes per major notch
				maxValue = (int) Math.max(resolution * 1.0 / step, minutes / (int) (60.0 * resolution) * (int) (resolution / step));
				minValue = 0;
			}
		}

		JSONArray choices = optionsJson.optJSONArray("choices");
		for (int i = 0; choices != null && i < choices.length(); i++) {
			JSONObject choice = choices.optJSONObject(i);
			String name = choice.optString("name");
			String key = choice.optString("key");
			// Choice i sits at position i + minValue, which matches the target that
			// snapIndexToValue computes when step is 1.
			int index = (int) (i + minValue);
			labels.put(index, name);
			keys.put(index, key);
		}
		if (choices != null) {
			// The counts match whenever choices is non-empty, because each index is distinct.
			if (labels.size() > 0 && labels.size() == choices.length()) {
				useLabels = true;
				step = 1;
				resolution = 1;
			}
			useKeys = keys.size() > 0 && keys.size() == choices.length();
		}

		// An explicit resolution wins, even over the 1 set for labelled choices.
		if (!Double.isNaN(optionsJson.optDouble("resolution"))) {
			resolution = optionsJson.optDouble("resolution");
		}

		updateLabel(valueLabel, minValue);
		// The bar has one progress unit per unit between min and max, truncated to an int.
		slider.setMax((int) (maxValue - minValue));

		String savedValue = JsonArrayUtil.firstString(options);
		if (!TextUtils.isEmpty(savedValue)) {
			// Translate a saved key back to its slider position
			if (useKeys) {
				// A saved key is turned back into its position number, so setProgressFromValue can
				// parse it.
				for (int i = 0; i < keys.size(); i++) {
					if (savedValue.equals(keys.valueAt(i))) {
						savedValue = Integer.toString(keys.keyAt(i));
						break;
					}
				}
			}
			setProgressFromValue(slider, valueLabel, savedValue, step);
		} else {
			// With no saved answer, the snapped start value, or its key, is saved at once, so a
			// default answer always exists.
			double initialValue = snapIndexToValue(0);
			String answer = useKeys ? keys.get((int) initialValue) : Double.toString(initialValue);
			JSONArray answerArray = new JSONArray();
			answerArray.put(answer);
			favorite.setAnswer(answerArray);
			favorite.save();
		}

		((AzimovLinearLayout) findViewById(ViewIds.sliderContainer)).setOnSizeChangedListener(this);

		slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			private void updateLabelForProgress(int progress) {
				double value;
				if (useLabels) {
					value = snapIndexToValue(progress);
				} else {
					BigDecimal stepDecimal = BigDecimal.valueOf(step);
					// The product of progress and step is worked out in decimal; for example,
					// progress 3 and step 0.05 give 0.15 exactly.
					value = BigDecimal.valueOf(progress).multiply(stepDecimal).doubleValue() + minValue;
				}
				updateLabel(valueLabel, value);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				showError(false);
				int progress = seekBar.getProgress();
				// On release the value is snapped to the nearest notch, the thumb is moved there,
				// and that value, or its key when keys are used, is saved and reported.
				double value = snapIndexToValue(progress);
				String valueText = String.valueOf(value);
				setProgressFromValue(seekBar, valueLabel, valueText, step);
				String answer = useKeys ? keys.get((int) value) : valueText;
				JSONArray answerArray = new JSONArray();
				answerArray.put(answer);
				survey.setAnswer(answerArray);
				survey.save();
				notifyListeners(true, survey.getAnswer());
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				updateLabelForProgress(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	@Override
	public boolean hasAnswer() {
		// True whenever the bar reports a progress of zero or more.
		return slider.getProgress() > -1;
	}

	/**
	 * Needs to be called before bindQuestion for time_range sizing to use the event's duration.
	 */
	public void setEvent(Event event) {
		this.event = event;
	}
}
