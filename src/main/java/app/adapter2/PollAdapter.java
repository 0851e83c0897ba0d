package app.adapter2;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.selbero.azimov.view.AzimovCheckBox;
import com.selbero.azimov.view.ThemedTextView;
import com.selbero.azimov.view.ViewCache;

import app.config2.AppConfig;
import app.content.ResourceUtils;
import app.content.Theme;
import app.favorites.LivePoll;
import app.resources.PluralIds;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsOne;
import app.resources.ResourceIdsTwo;
import app.resources.StringIds;
import app.time.RelativeTimeFormatter;
import app.util.AppUtils;
import app.util.ViewUtil;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Adapter for live poll rows
 */
public class PollAdapter extends RowAdapter2 {

    /**
     * Default full mode shows chart or voting controls; truncated mode caps the question at three
     * lines.
     */
    private boolean showFullText = true;
    private final OnVoteSubmitListener voteListener;

    /**
     * Radio option view
     */
    private CompoundButton createOptionView(
        Context context,
        LivePoll poll,
        final RadioGroup group,
        List<String> options, int index) {

        // get the index
        CompoundButton optionView = poll
                .isMulti() ? new AzimovCheckBox(context) : new ThemedTextView(context);

        // adopt the padding
        final int padding = AppUtils.dpToPx(8);
        // Vertical padding only, 8dp each way.
        optionView.setPadding(0, padding, 0, padding);
        optionView.setText(options.get(index));

        // color override
        Integer colorValue = Theme.ColorLookup.of(context).withResId(ResourceIdsOne.optionTextColor).resolve();
        // Keeps the default color when the theme has no override.
        if (null != colorValue) {
            optionView.setTextColor(colorValue);
        }

        // add the divider
        if (index == 0) {
            // A divider goes before the first option only, so each option is framed by dividers.
            group.addView(ViewUtil.createDivider(context, false));
        }

        // add the view
        group.addView(optionView);

        // add separator
        group.addView(ViewUtil.createDivider(context, false));

        // done
        return optionView;
    }

    /**
     * Submit the click
     */
    private void onSubmitVote(
            RadioGroup group,
            LivePoll poll,
            Button submit,
            final TextView submitted,
            View view) {

        // answers
        List<Integer> answers = new ArrayList<>();

        // check the options
        if (null != group) {
            // initialize
            answers = new ArrayList<>(group.getChildCount());

            // get the answers
            for(int i = 0, ai = 0; i < group.getChildCount(); i++) {
                // get the view
                View qView = group.getChildAt(i);

                // check if checked
                if (qView instanceof CompoundButton) {
                    // Answer indexes count only CompoundButtons, skipping dividers, so ai is the
                    // option number.
                    CompoundButton button = (CompoundButton)qView;
                    if (button.isChecked()) {
                        // Single-choice polls stop at the first checked option.
                        answers.add(ai);
                        if (!poll.isMulti()) {
                           break;
                        }
                    }
                    // Increments for unchecked buttons too, keeping option positions intact.
                    ai++;
                }
            }
        }

        // check answ
        if (!answers.isEmpty()) {
            // Nothing is sent when no option is checked; the submit button stays visible.
            submit.setVisibility(View.GONE);
            if (null != submitted) {
                submitted.setVisibility(View.VISIBLE);
            }

            // notify the listener
            voteListener.onVoteSubmitted(poll.getPollId(), answers);
        }
    }

    /**
     * Bind view
     */
    @Override
    public void bindView(View v, Context context, Cursor c) {
        // The header column feeds the details header.
        super.bindView(v, context, c);

        // header column
        List<String> texts = new ArrayList<>(1);
        // One-element list naming the header column.
        texts.add("header");

        // bind details
        bindDetailsHeader(context, v, c, texts, null, null);

        // get the poll
        final LivePoll poll = new LivePoll(c);

        // tag with the poll id
        bindTag(v, poll.getPollId());

        // get holder
        final ViewCache cache = getHolder(v);

        // The question is always shown; only the line limit depends on the mode.
        final TextView text = (TextView)cache.getView(ResourceIds2.subtitleRowTitle);
        if (null != text) {
            // set text
            text.setText(poll.getQuestion());

            // set lines
            if (!showFullText) {
                text.setMaxLines(3);
            } else {
                text.setMaxLines(Integer.MAX_VALUE);
            }
        }

        // subtile
        final TextView subtitle = (TextView)cache.getView(ResourceIds2.subtitleRowDetail);
        if (null != subtitle) {

            // pair position
            final Integer position = poll.getPairPosition();
            // Parts are joined with " – ", e.g. pair label, votes count, then end date.
            String subtitleText = "";
            if (null != position) {
                subtitleText = context
                    .getString(StringIds.pairPositionLabel, String
                    .valueOf(position)) + " – ";
            }

            // Vote count uses the plural form matching numUsers.
            final int numUsers = poll.getNumUsers();
            // check
            if (AppConfig.isPollShowVotesCount()) {
                subtitleText += context
                        .getResources()
                        .getQuantityString(
                                PluralIds.votesCount, numUsers, numUsers) + " – ";

            }

            // end text
            subtitleText += formatEndDate(poll);

            // set the text
            subtitle.setText(subtitleText);
            // Icon shows whether answers were sent or are pending.
            subtitle.setCompoundDrawablesWithIntrinsicBounds(Theme
                    .DrawableLookup
                    .of(context)
                    .withResId(poll.isAnswersSent() ? ResourceIdsTwo.answersSentIcon : ResourceIdsTwo.answersPendingIcon)
                    .build(), null, null, null);

            // set the padding
            subtitle.setCompoundDrawablePadding(AppUtils.dpToPx(5));
        }

        // add the radio group
        final View options = cache.getView(ResourceIds2.button);
        // Chevron is clickable only in truncated mode, letting the row open the full view.
        final View chevron = cache.getView(ResourceIds2.subtitleRowBackground);

        // check if show full text
        if (showFullText) {
            // check if can show chart
            boolean canShowChart = poll.isAnswersSent() || poll.isTimeClosed();

            // bind result chart
            if (canShowChart) {
                // Results show once answers are sent or the poll closed.
                bindResultChart(context, poll, cache);
            }
            // bind answer view
            else {
                // Otherwise voting controls are built.
                bindVoteOptions(context, poll, cache);
            }

            // set visibility
            ViewUtil.setVisibilityIfPresent(options, View.GONE);

            // non clickable
            if (null != chevron) {
                // In full mode the row itself is not clickable.
                chevron.setClickable(false);
            }
        } else {
            // show options
            ViewUtil.setVisibilityIfPresent(options, View.VISIBLE);

            // clickable
            if (null != chevron) {
                // Truncated rows hide every poll control below.
                chevron.setClickable(true);
            }

            // no-chart
            ViewUtil.setVisibilityIfPresent(cache.getView(ResourceIds2.questionChart), View.GONE);

            // no pvalue
            ViewUtil.setVisibilityIfPresent(cache.getView(ResourceIds2.pvalue), View.GONE);

            // no answers
            ViewUtil.setVisibilityIfPresent(cache.getView(ResourceIds2.questionsOptionsWrapper), View.GONE);

            // no submit
            ViewUtil.setVisibilityIfPresent(cache.getView(ResourceIds2.submitVoteButton), View.GONE);

            // no status
            ViewUtil.setVisibilityIfPresent(cache.getView(ResourceIds2.submitVoteStatus), View.GONE);
        }
    }

    /**
     * Binds the answer view
     */
    public void bindVoteOptions(Context context, LivePoll poll, final ViewCache cache) {
        // hide chart
        ViewUtil.setVisibilityIfPresent(cache.getView(ResourceIds2.questionChart), View.GONE);

        // hide pvalue
        ViewUtil.setVisibilityIfPresent(cache.getView(ResourceIds2.pvalue), View.GONE);

        // get the rgroup
        final RadioGroup group = (RadioGroup)cache.getView(ResourceIds2.questionsOptionsWrapper);

        // apply the layout
        if (null != group) {
            // Rows are recycled, so old options and checks are cleared first.
            group.setVisibility(View.VISIBLE);
            group.removeAllViews();
            group.clearCheck();
        }

        // get options
        final List<String> options = poll.getOptions();
        int optionCount = options.size();

        // add the options
        for(int i = 0; i < optionCount; i++) {
            // A null group would fail inside createOptionView.
            createOptionView(context, poll, group, options, i);
        }

        // submit
        final Button submit = (Button)cache.getView(ResourceIds2.submitVoteButton);
        final TextView submitted = (TextView)cache.getView(ResourceIds2.submitVoteStatus);

        // check for answers
        if (!poll.getAnswers().isEmpty()) {
            // A poll already answered shows the status instead of the button.
            ViewUtil.setVisibilityIfPresent(submit, View.GONE);
            ViewUtil.setVisibilityIfPresent(submitted, View.VISIBLE);
        }
        // apply
        else {
            ViewUtil.setVisibilityIfPresent(submitted, View.GONE);

            if (null != submit) {
                submit.setEnabled(true);
                submit.setVisibility(View.VISIBLE);
                // Submission reads the checked buttons from the group at click time.
                submit.setOnClickListener(view -> onSubmitVote(group, poll, submit, submitted, view));
            }
        }
    }

    /**
     * Rebuild
     */
    public void bindResultChart(Context context, LivePoll poll, final ViewCache cache) {
        // Results mode never shows submit controls.
        final View submitVote = cache.getView(ResourceIds2.submitVoteButton);
        if (null != submitVote) {
            submitVote.setVisibility(View.GONE);
        }

        final View statusVote = cache.getView(ResourceIds2.submitVoteStatus);
        if (null != statusVote) {
            statusVote.setVisibility(View.GONE);
        }

        // get the chart
        final BarChart chart = (BarChart)cache.getView(ResourceIds2.questionChart);
        // Without a chart view the options and p-value are not rebuilt.
        if (null == chart) {
            return;
        }

        // make visible
        chart.setVisibility(View.VISIBLE);

        // no description
        chart.setDescription(null);

        // get options
        final ArrayList<String> labels = new ArrayList<>();

        // get options
        final List<String> options = poll.getOptions();

        // set the options
        for(int i = 0, letter = 'A'; i < options.size(); i++, letter++) {
            // Labels are letters, e.g. three options give A, B, C.
            labels.add(Character.toString((char)letter));
        }

        // value formatter
        ValueFormatter valueFormatter = value -> formatPercent(value);

        // get the entities
        List<LivePoll> pairs = poll.getPollPair();
        // All pair polls are charted unless trimmed below.
        int pairCount = pairs.size();
        boolean hasPair = pairs.size() > 1;

        // get the current time
        final Date now = new Date();

        // check the position
        final Integer position = poll.getPairPosition();
        // For the first of a pair, until the second poll has opened only the first set is charted
        // and the legend hidden.
        if (null != position && position == 1 && hasPair) {
            // check next
            LivePoll pair = pairs.get(1);

            // clear flag
            if (!now.after(pair.getTimeOpen())) {
                hasPair = false;
                pairCount = 1;
            }
        }

        // hide legend if only one
        chart.getLegend().setEnabled(hasPair);

        // get the axi
        YAxis leftAxis = chart.getAxisLeft();
        AxisBase rightAxis = chart.getAxisRight();

        // format left axis
        leftAxis.setValueFormatter(valueFormatter);
        leftAxis.setDrawGridLines(false);
        // Percent axis fixed to 100.
        leftAxis.setAxisMaximum(100f);

        // no need for right axis
        rightAxis.setEnabled(false);

        // get the sets
        final ArrayList sets = new ArrayList<>();

        // show the data for each
        for(int dataIndex = 0; dataIndex < pairCount; dataIndex++) {
            // get the data
            final LivePoll p = pairs.get(dataIndex);
            // One entry per option, x being the option index.
            final ArrayList<BarEntry> numbers = new ArrayList<>();

            // get the data set for this index
            for(int i = 0; i < p.getOptions().size(); i++) {
                // calculate the % based on votes
                final int percent = Math.round(((float)p.getResults().get(i) / p.getNumUsers()) * 100f);

                // createthe entries
                numbers.add(new BarEntry(percent, i));
            }

            // create the set label
            final String setLabel = context.getString(StringIds.pairPositionLabel, String.valueOf(dataIndex + 1));

            // create the data set
            BarDataSet dataSet = new BarDataSet(numbers, setLabel);

            // attempt to get the pair color
            final int resId = ResourceUtils.getResourceId("color", "sessionlive_poll_color_code_" + (dataIndex + 1));
            // Pair colors come from numbered color resources; missing ones keep the chart default.
            if (resId != 0) {
                Integer colorValue = Theme.ColorLookup.of(context).withResId(resId).resolve();

                // apply color value
                if (null != colorValue) {
                    dataSet.setColor(colorValue);
                }
            }

            // add formatter
            dataSet.setValueFormatter(valueFormatter);

            // add the dataSet
            sets.add(dataSet);
        }

        // create the data
        BarData data = new BarData(labels, sets);

        // apply the chart
        chart.setData(data);

        // pvalue
        final TextView pvalueView = (TextView)cache.getView(ResourceIds2.pvalue);
        if (null != pvalueView) {
            pvalueView.setVisibility(View.GONE);

            // The p-value is shown only for a pair, from the first poll.
            if(AppConfig.isPollShowPvalue() && hasPair) {
                // get the pValue
                final String pValue = pairs.get(0).getPvalue();
                if (!TextUtils.isEmpty(pValue)) {
                    pvalueView.setVisibility(View.VISIBLE);
                    String text = this.context.getString(StringIds.pollPvalueFormat, pValue);
                    pvalueView.setText(text);
                } else {
                    pvalueView.setVisibility(View.GONE);
                }
            } else {
                pvalueView.setVisibility(View.GONE);
            }
        }

        // show the options
        final RadioGroup group = (RadioGroup)cache.getView(ResourceIds2.questionsOptionsWrapper);
        if (null != group) {
            group.setVisibility(View.VISIBLE);
            group.removeAllViews();
            group.clearCheck();
        }

        // add the options
        for(int i = 0, letter = 'A'; i < options.size(); i++, letter++) {
            // get the index
            CompoundButton optionView = createOptionView(context, poll, group, options, i);
            // Prefixes options with the chart letter, e.g. "B: Yes".
            optionView.setText(((char)letter) + ": " + optionView.getText());

            // check if contains
            if (poll.getAnswers().contains(i)) {
                // Previous answers are marked; all options are disabled.
                optionView.setChecked(true);
            }

            optionView.setEnabled(false);
        }

        // animate
        chart.animateY(600);
    }

    /**
     * Format value
     */
    private static String formatPercent(float value) {
        // Rounds to whole percent, e.g. 37.6 gives "38 %".
        return String.format(Locale.getDefault(), "%.0f %%", value);
    }

    /**
     * Format end date
     */
    public String formatEndDate(LivePoll poll) {
        // create formatter
        final RelativeTimeFormatter formatter = new RelativeTimeFormatter
            .Builder()
            .dateFormat(new SimpleDateFormat("MMMM dd 'at' h:mm a", Locale.US))
            .unit(RelativeTimeFormatter.TimeUnit2.DAYS)
            .time(poll.getTimeClose().getTime())
            .build();

        // create the text
        int resId = poll.isTimeClosed() ? StringIds.pollEndedAt : StringIds.pollEndsAt;

        // create the string
        String dateText = formatter.format(System.currentTimeMillis());

        // create the text
        return context.getString(resId, dateText);
    }


    /**
     * Returns the layout for the resource..
     */
    @Override
    protected int getLayoutId(Cursor cursor) {
        return ResourceIds.pollRowLayout;
    }

    /**
     * set whether the poll is in truncated mode
     */
    public void setShowFullText(boolean showFullText) {
        // Takes effect on the next bind.
        this.showFullText = showFullText;
    }

    /**
     * Create the adapter
     */
    public PollAdapter(Context context, boolean showFullText, OnVoteSubmitListener voteSubmitListener) {
        // No cursor or click listener at construction; the vote listener must be non-null before a
        // vote is submitted.
        super(context, null, null);

        // store the params
        this.voteListener = voteSubmitListener;
        this.showFullText = showFullText;
    }

    /**
     * On vote submit
     */
    public interface OnVoteSubmitListener {
        /**
         * Called when a vote is submitted
         */
        void onVoteSubmitted(int pollId, List<Integer> answerIndices);
    }
}
