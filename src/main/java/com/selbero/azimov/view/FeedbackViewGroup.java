/*
 * Builds a feedback form for one item from its FeedbackSet. Loading creates a view for each
 * question type, links child questions to their parents, and then adds an optional legend for
 * required fields and the submit controls. Submitting checks validity, network and login, may ask
 * for confirmation, then stores the answers in the FeedbackSync and syncs them. The result is
 * handled on the main thread, where the form is either rebuilt in its locked state or its buttons
 * are restored. Answer changes can prompt a login and resync pending feedback.
 */
package com.selbero.azimov.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.adapter.BooleanCallback;
import app.adapter.FeedbackItemView;

import com.pritelor.core.model.ProductCore;

import app.config2.AccessibilityStrings;
import app.config2.AppConfig;

import app.content.DataObject;
import app.content.Event;
import app.content.FeedbackQuestion;
import app.content.FeedbackSet;

import app.bus.EventBus;

import app.favorites.AnswerBase;
import app.favorites.FeedbackAnswer;

import app.game.GameApi;
import app.game.TrackingEvent;

import ui.feedback.FeedbackFactory;
import ui.feedback.MessageBuilder;

import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsOne;
import app.resources.ResourceIdsTwo;
import app.resources.StringIds;

import app.sync.AttendeeSyncManager;
import app.sync.FeedbackSync;

import app.ui.ViewRegistry;

import app.util.ApiRequestSigner;
import app.util.AppUtils;
import app.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a feedback form
 */
public class FeedbackViewGroup extends LinearLayout implements FeedbackItemView.FeedbackChangeListener {

    /**
     * Supplies the answers gathered in multi-set mode and receives this group in publishAnswers.
     */
    private final ViewRegistry answerStore;
    private FragmentActivity activity;
    private FeedbackSet feedbackSet;
    private LinearLayout answersContainer;
    /**
     * Keyed by question serial. Only questions whose type produced a view appear here, and only
     * these are validated.
     */
    private Map<Long, FeedbackItemView> answerViews = new HashMap<>();
    /**
     * FeedbackAnswer records in question order, handed to the sync on submit unless multi-set mode
     * replaces them with answerStore's list.
     */
    private ArrayList<FeedbackAnswer> answers = new ArrayList<>();
    private String itemId;
    private String itemName;
    /**
     * JSON array text compared literally: ["0"] enables the skip button and a positive record on
     * submit, and ["-1"] is set by the skip button.
     */
    private String answerState;
    private int sessionIndex;
    private Button submitButton;
    private AzimovButton skipButton;
    private LinearLayout buttonContainer;
    /**
     * Set during buildQuestionViews when a stored answer is already synchronised; read by the
     * legend check and by isAnswered.
     */
    private boolean answered;
    /**
     * Set before the login prompt in onFeedbackChanged, so later changes return early instead of
     * opening another prompt.
     */
    private boolean loginPending;
    private JSONObject config;
    private DataObject feedbackTarget;
    /**
     * Makes loadFeedback run once; it is cleared only when a successful submit rebuilds the locked
     * form.
     */
    private boolean loaded;

    /**
     * Constructor
     */
    public FeedbackViewGroup(
            FragmentActivity activity, ViewRegistry answerStore, JSONObject config) {
        super(activity);
        this.activity = activity;
        this.config = config;
        this.answerStore = answerStore;
        setOrientation(LinearLayout.VERTICAL);
        // Creates only the empty containers; questions are added when bindFeedback or loadFeedback
        // runs.
        resetLayout();
    }

    /**
     * Add a slider
     */
    private FeedbackItemView addSlider(FeedbackAnswer answer, FeedbackQuestion question, JSONArray jSONArray) {
        SliderView view = new SliderView(this.activity);

        // check event
        if(feedbackTarget instanceof Event) {
            view.setEvent((Event)feedbackTarget);
        }
        view.bindQuestion(question, answer, jSONArray);
        view.setFeedbackChangeListener(this);
        answersContainer.addView(view, getChildLayoutParams());

        return view;
    }

    /**
     * Add a dropdown
     */
    private FeedbackItemView addDropdown(FeedbackAnswer answer, FeedbackQuestion question, JSONArray jSONArray) {
        SpinnerView view = new SpinnerView(getContext());

        view.bindQuestion(question, answer, jSONArray);
        view.setFeedbackChangeListener(this);
        answersContainer.addView(view, getChildLayoutParams());

        return view;
    }

    /**
     * Add the submit button
     */
    private void addSubmitButton() {
        // A set with no questions gets no buttons at all.
        if(feedbackSet.getQuestions().size() <= 0) {return;}

        submitButton = new AzimovButton(this.activity, Typeface.DEFAULT_BOLD);
        submitButton.setBackgroundResource(ResourceIdsTwo.buttonBackground);

        // set color and text
        submitButton.setTextColor(ContextCompat.getColor(getContext(), ResourceIdsOne.buttonText));
        submitButton.setTextSize(16);
        // Only sets the label; the styling and the listener are applied here.
        setSubmitButton(submitButton);

        // set layout params
        LayoutParams params = getChildLayoutParams();
        // getChildLayoutParams returns a new object on every call, so setting gravity here affects
        // no other view.
        params.gravity = Gravity.CENTER_HORIZONTAL;

        // add on click listener
        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears focus from the view with the answerInput id found in the answers
                // container before the keyboard is hidden.
                for (int i = 0; i < answersContainer.getChildCount(); i++) {
                    View otherView = answersContainer.findViewById(ResourceIds2.answerInput);

                    // clear focus
                    if(otherView != null) {
                        otherView.clearFocus();
                    }
                }

                // hide keyboard
                AppUtils.hideKeyboard(activity, view.getWindowToken());

                // proxy event
                if(AppConfig.isFeedbackMultiSetValidationEnabled()) {
                    // In multi-set mode the group only publishes itself to answerStore; validate
                    // and submitFeedback are not called from this button.
                    publishAnswers();
                } else {
                    submitFeedback(validate());
                }
            }
        });

        // check if we have skip button
        if(answerState != null && answerState.equals("[\"0\"]") && AppConfig.isFeedbackEnableDidNotAttendButton()) {
            // The skip button is offered only when the stored state is ["0"] and the config
            // enables it.
            LinearLayout wrapper = new LinearLayout(this.activity);
            wrapper.setOrientation(HORIZONTAL);

            // layout params of the buttons
            LayoutParams buttonParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);

            // create the skip button
            skipButton = new AzimovButton(this.activity, Typeface.DEFAULT_BOLD);
            skipButton.setText(StringIds.didNotAttend);
            skipButton.setBackgroundResource(ResourceIdsTwo.buttonBackground);
            skipButton.setTextColor(ContextCompat.getColor(getContext(), ResourceIdsOne.buttonText));
            skipButton.setTextSize(16);

            // set the on click
            skipButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The skip record uses sessionIndex and question serial -1, unlike the
                    // positive record in submitAnswers, which uses -1 for both.
                    FeedbackAnswer feedbackAnswer = new FeedbackAnswer(itemId,
                            itemName,
                            sessionIndex,
                            (long)-1);

                    // set answer state
                    answerState = "[\"-1\"]";
                    // answerState was switched to ["-1"] just above, so submitAnswers skips its
                    // positive record and disables the skip button instead of submit.
                    feedbackAnswer.setAnswerNegative();
                    feedbackAnswer.save();

                    // finally submit
                    submitAnswers();

                    // fire the submit answer
                    EventBus.post(new AnswerBase.SubmitEvent());
                }
            });

            // add views
            wrapper.addView(skipButton, buttonParams);
            // Both buttons share buttonParams with width 0 and weight 1, so each takes half of the
            // row.
            wrapper.addView(submitButton, buttonParams);

            // finally
            buttonContainer.addView(wrapper, params);
        } else {
            buttonContainer.addView(submitButton, params);
        }

        // check if answered
        if(isAnswered() && !ProductCore.getInstance().createPermissions().canSync()) {
            // A form that is already synchronised and can't sync again keeps its button, but
            // hidden.
            submitButton.setVisibility(GONE);
        }
    }

    /**
     * Add a description
     */
    private FeedbackItemView addDescription(FeedbackAnswer answer, FeedbackQuestion question, JSONArray jSONArray) {
        TextFilterView view = new TextFilterView(this.activity);

        // The listener is set before binding here, the reverse of the order used by the other
        // adders.
        view.setFeedbackChangeListener(this);
        view.bindQuestion(question, answer, jSONArray);
        // Added without getChildLayoutParams, so this view has no 8dp side margins.
        answersContainer.addView(view);

        return view;
    }

    /**
     * Add the yes no view
     */
    private FeedbackItemView addYesNo(FeedbackAnswer answer, FeedbackQuestion question, JSONArray jSONArray) {
        YesNoQuestionView view = new YesNoQuestionView(this.activity);

        view.bindQuestion(question, answer, jSONArray);
        view.setFeedbackChangeListener(this);
        answersContainer.addView(view, getChildLayoutParams());

        return view;
    }

    /**
     * Resume the pending submit
     */
    private void resumePendingSubmit() {
        // Does nothing unless syncing is allowed and a sync token exists; syncFeedback(null) sends
        // the pending feedback with no result callback.
        if(!ProductCore.getInstance().createPermissions().isSyncAllowed()) {return;}
        if(AttendeeSyncManager.getInstance().hasSyncToken()) {
            ProductCore.getInstance().createPermissions().syncFeedback(null);
            EventBus.post(new AnswerBase.ClearEvent());
        }
    }

    /**
     * Validates the answers
     */
    private boolean validateAnswers(Map<Long, FeedbackItemView> answersToCheck) {
        boolean valid = true;

        // Every view is checked with no early exit, so all missing required answers show their
        // errors at once.
        for (FeedbackItemView feedbackItemView : answersToCheck.values()) {
            if (feedbackItemView.isRequired() && !feedbackItemView.hasAnswer()) {
                valid = false;
                feedbackItemView.showError(true);
            }
        }

        return valid;
    }

    /**
     * Override to do something once a question has beed added to the layout.
     *
     * @param container
     */
    protected void onQuestionAdded(ViewGroup container) {

    }

    /**
     * Reset the existing layout
     */
    private void resetLayout() {
        // Also called after a locking submit, so the old question and button views must be dropped
        // first.
        removeAllViews();

        // add questions
        LinearLayout containerLayout = new LinearLayout(getContext());
        // This container is added but not kept in a field; the questions go into answersContainer
        // inside buttonContainer.
        containerLayout.setId(ResourceIds2.questionContainer);
        addView(containerLayout);

        // add the button container
        buttonContainer = new LinearLayout(getContext());

        // add
        buttonContainer.setId(ResourceIds2.buttonContainer);
        // Vertical, so the answers container and then the buttons stack inside it.
        buttonContainer.setOrientation(LinearLayout.VERTICAL);
        addView(buttonContainer);
    }

    /**
     * Submit the answers
     */
    private void submitAnswers() {
        // With no state or ["0"], an extra positive record with set and question serial -1 is
        // saved; after the skip button the state is ["-1"] and this step is skipped.
        if (answerState == null || answerState.equals("[\"0\"]")) {
            FeedbackAnswer feedbackAnswer = new FeedbackAnswer(itemId,
                                                               itemName,
                                                               -1,
                                                               (long)-1);

            // set answer state
            feedbackAnswer.setAnswerPositive();
            feedbackAnswer.save();

            // trigger event
            EventBus.post(new AnswerBase.SubmitEvent());
        }

        // check skip
        Button validButton = (answerState != null && answerState.equals("[\"-1\"]") ? skipButton : submitButton);

        // change text and disable
        validButton.setEnabled(false);
        // The button that started the submit shows progress and stays disabled until the callback
        // restores it or the form is rebuilt.
        validButton.setText(StringIds.submitting);

        // add action
        if (AppConfig.isActionsFeedbackActionEnabled()) {
            // add feedback
            GameApi.getInstance().trackSerialEvent(TrackingEvent.ADD_FEEDBACK, feedbackTarget);
        }

        // sync the stuff
        final FeedbackSync sync = ProductCore.getInstance().createPermissions();

        // Multi-set mode submits the answers gathered by answerStore instead of this group's own
        // list.
        if(AppConfig.isFeedbackMultiSetValidationEnabled()) {
            answers = answerStore.collectAnswers();
        }

        // store the submission
        sync.setSyncKey(itemId);
        // sessionIndex is stored as the last sync time.
        sync.setLastSyncTime(sessionIndex);
        sync.setQuestions(answers);
        sync.setPending(false);

        // sync and handle the result
        sync.syncFeedback(new BooleanCallback() {
            @Override
            public void onResult(Boolean result) {
                // The callback may arrive off the main thread, so both branches post their view
                // work to it.
                if (result) {
                    AppUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            String message = null;

                            if (config != null) {
                                // optString returns an empty string for a missing key, which the
                                // check below treats the same as null.
                                message = config.optString("submitted_confirmation_text");
                            }

                            if (TextUtils.isEmpty(message)) {
                                message = AccessibilityStrings.feedbackSubmitSuccessBody();
                            }

                            // Falls back to the default controller when no builder can be found
                            // from this view.
                            MessageBuilder messageBuilder = FeedbackFactory.fromView(FeedbackViewGroup.this);

                            if (messageBuilder == null) {
                                messageBuilder = FeedbackFactory.fromDefaultController();
                            }

                            messageBuilder.setText(message).setDuration(MessageBuilder.Duration.SHORT).show();

                            // View changes are skipped once the activity is finishing.
                            if (activity != null && !activity.isFinishing()) {
                                // if it cannot sync again, lock the group
                                if (!sync.canSync()) {
                                    // When no further sync is allowed, the form is rebuilt from
                                    // scratch: loaded is cleared so that loadFeedback runs again
                                    // and shows the submitted state. This needs the feedbackTarget
                                    // set by bindFeedback.
                                    submitButton.setVisibility(GONE);
                                    answersContainer.setVisibility(GONE);
                                    resetLayout();
                                    loaded = false;
                                    loadFeedback(Long.toString(feedbackTarget.getSerial()), feedbackTarget.getUrlPrefix(), sessionIndex);
                                } else {
                                    submitButton.setEnabled(true);
                                    submitButton.setText(StringIds.submit);
                                }

                                // always hide
                                if (skipButton != null) {
                                    // The skip button is removed after any successful submit.
                                    skipButton.setVisibility(GONE);
                                }
                            }

                            // trigger event
                            EventBus.post(new FeedbackSync.SyncTrigger());
                        }
                    });
                } else {
                    AppUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // show the error unless a sync is pending
                            if(!ProductCore.getInstance().createPermissions().hasPendingSync()) {
                                // No error message is shown while a sync is still pending.
                                String message = AccessibilityStrings.feedbackFavsSyncErrorMessage();

                                // show
                                MessageBuilder messageBuilder = FeedbackFactory.fromView(FeedbackViewGroup.this);

                                if(messageBuilder == null) {
                                    messageBuilder = FeedbackFactory.fromDefaultController();
                                }

                                // update message
                                messageBuilder.setText(message).setDuration(MessageBuilder.Duration.SHORT).show();
                            }

                            // be safe
                            if (activity != null && !activity.isFinishing()) {
                                // Picks the button that started the submit and restores its own
                                // label.
                                Button validButton = answerState != null && answerState.equals("[\"-1\"]") ? skipButton : submitButton;

                                // restore the button text
                                if (answerState != null && answerState.equals("[\"-1\"]")) {
                                    validButton.setText(StringIds.didNotAttend);
                                } else {
                                    validButton.setText(StringIds.submit);
                                }

                                // enable
                                validButton.setEnabled(true);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Show confirmation warning
     */
    private void confirmSubmit() {
        // When shouldRetry is true the user confirms in a dialog first; cancel leaves the form
        // unchanged and enabled.
        if(ProductCore.getInstance().createPermissions().shouldRetry()){
            showSubmitWarning();
        } else {
            submitAnswers();
        }
    }

    /**
     * Show the warning
     */
    private void showSubmitWarning() {
        new AlertDialog.Builder(activity)
            .setTitle(StringIds.submitWarningTitle)
            .setMessage(StringIds.submitWarningMessage)
            .setNegativeButton(StringIds.cancel, null)
            .setPositiveButton(StringIds.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    submitAnswers();
                }
            })
            .create()
        .show();
    }

    /**
     * Add a button
     */
    private FeedbackItemView addButton(FeedbackAnswer answer, FeedbackQuestion question, JSONArray jSONArray) {
        SubmittedFeedbackView view = new SubmittedFeedbackView(this.activity);

        view.bindQuestion(question, answer, jSONArray);
        view.setFeedbackChangeListener(this);
        // Added full width with no side margins.
        answersContainer.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        return view;
    }

    /**
     * Add an event link
     */
    private FeedbackItemView addEventLink(FeedbackAnswer answer, FeedbackQuestion question, JSONArray jSONArray) {
        // Only Event targets have types; for any other target this question gets no view.
        Cursor eventTypes = null;

        if(feedbackTarget instanceof Event) {
            eventTypes = ((Event)feedbackTarget).queryTypes(getContext()).loadInBackground();
        }

        // A missing or empty cursor is closed and null is returned, so the question stays out of
        // answerViews and validation.
        if(eventTypes == null || eventTypes.getCount() == 0) {
            if(eventTypes != null) {
                eventTypes.close();
            }

            return null;
        }

        // create the view
        RatingFeedbackView view = new RatingFeedbackView(this.activity);

        // bind the cursor
        view.setCursor(eventTypes);
        // The open cursor is handed to the view before binding.
        view.bindQuestion(question, answer, jSONArray);
        view.setFeedbackChangeListener(this);
        answersContainer.addView(view, getChildLayoutParams());

        return view;
    }

    /**
     * Add a multiple choice question
     */
    private FeedbackItemView addMulti(FeedbackAnswer answer, FeedbackQuestion question, JSONArray jSONArray) {
        MultiChoiceView view = new MultiChoiceView(this.activity);

        view.bindQuestion(question, answer, jSONArray);
        view.setFeedbackChangeListener(this);
        answersContainer.addView(view, getChildLayoutParams());

        return view;
    }

    /**
     * Add text input view
     */
    private FeedbackItemView addTextInput(FeedbackAnswer answer, FeedbackQuestion question, JSONArray jSONArray) {
        RatingBarFeedbackView view = new RatingBarFeedbackView(this.activity);

        view.bindQuestion(question, answer, jSONArray);
        view.setFeedbackChangeListener(this);
        answersContainer.addView(view, getChildLayoutParams());

        return view;
    }

    /**
     * Adds indication as to required questions
     */
    private void addNoticeLabel() {
        // Added to this group after buttonContainer, not inside the answers container.
        if(AppConfig.isFeedbackShowRequiredLegend()) {
            TextView view = new AzimovTextView(this.activity);

            view.setText(AccessibilityStrings.feedbackRequiredLegend());
            view.setPadding(AppUtils.dpToPx(5), 0, 0, 0);

            addView(view, getChildLayoutParams());
        }
    }

    /**
     * Add numeric input
     */
    private FeedbackItemView addNumericInput(FeedbackAnswer answer, FeedbackQuestion question, JSONArray jSONArray) {
        ScaleRatingFeedbackView view = new ScaleRatingFeedbackView(this.activity);

        view.bindQuestion(question, answer, jSONArray);
        view.setFeedbackChangeListener(this);

        // add
        answersContainer.addView(view, getChildLayoutParams());

        return view;

    }

    /**
     * Add single choice question
     */
    private FeedbackItemView addSingleChoice(FeedbackAnswer answer, FeedbackQuestion question, JSONArray jSONArray) {
        SingleChoiceFeedbackView view = new SingleChoiceFeedbackView(this.activity);

        view.bindQuestion(question, answer, jSONArray);
        view.setFeedbackChangeListener(this);
        answersContainer.addView(view, getChildLayoutParams());

        return view;
    }

    /**
     * Bind to the target
     */
    public void bindFeedback(DataObject target, int sessionIndex) {
        // Stored first because loadFeedback and the rebuild after a locking submit both read it.
        feedbackTarget = target;

        // load
        loadFeedback(Long.toString(target.getSerial()), feedbackTarget.getUrlPrefix(), sessionIndex);
    }

    /**
     * Load the feedback questions for the item, once
     */
    public void loadFeedback(String itemId, String itemName, int sessionIndex) {
        // Repeat calls are ignored until a successful submit clears loaded.
        if(loaded) {return;}

        this.itemId = itemId;
        this.itemName = itemName;

        // set state
        answerState = AnswerBase.getAnswerState(itemId, itemName);
        this.sessionIndex = sessionIndex;
        // The questions come from a new FeedbackSet for this session index.
        feedbackSet = new FeedbackSet(sessionIndex);
        // Must run before the legend check, which reads the answered flag this step sets.
        buildQuestionViews();

        // check if notice
        outer: if(!answered || !ProductCore.getInstance().createPermissions().requiresAuth()) {
            // The labelled break adds the legend at most once, at the first required question.
            for (FeedbackQuestion feedbackQuestion : feedbackSet.getQuestions()) {
                if (feedbackQuestion.isRequired()) {
                    addNoticeLabel();
                    break outer;
                }
            }
        }

        if(shouldShowSubmit()) {
            addSubmitButton();
        }

        loaded = true;
    }

    /**
     * Checks if should show submit
     */
    protected boolean shouldShowSubmit() {
        // With sync allowed, no description question and the config flag off, the result is false.
        // Any one of those three conditions leads to the hide_submit_btn check, where a nonzero
        // value hides the button.
        boolean syncAllowed = ProductCore.getInstance().createPermissions().isSyncAllowed();

        if(!syncAllowed || feedbackSet.hasDescriptionQuestion() || AppConfig.isFeedbackShowSubmitButton()) {
            // show unless the config hides it
            return !(config != null && config.optInt("hide_submit_btn", 0) != 0);
        }

        return false;
    }

    /**
     * Submit the feedback if the answers are valid
     */
    public void submitFeedback(boolean valid) {
        if (valid) {
            // Checks run in order: validity, then network, then login token, then confirmSubmit.
            if (!ApiRequestSigner.isNetworkAvailable()) {
                FeedbackFactory.fromView(this)
                               .setTextResource(StringIds.noNetwork)
                               .setDuration(MessageBuilder.Duration.SHORT)
                               .show();
            } else {
                if (!AttendeeSyncManager.getInstance().hasSyncToken()) {
                    // A declined or failed login does nothing; only an accepted login continues,
                    // and it is posted to the main thread.
                    AttendeeSyncManager.getInstance().startLogin(activity, new AttendeeSyncManager.SyncResultCallback() {
                        @Override
                        public void onDeclined() {

                        }

                        @Override
                        public void onFailure() {

                        }

                        @Override
                        public void onAccepted(boolean silent) {
                            AppUtils.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    confirmSubmit();
                                }
                            });
                        }
                    });
                } else {
                    // Already logged in, so this goes straight to the confirmation check.
                    confirmSubmit();
                }
            }
        } else {
            // When called from the submit button, validateAnswers has already marked the failing
            // views before this message appears.
            FeedbackFactory.fromView(this)
                           .setText(AccessibilityStrings.feedbackRequiredAlertMessage())
                           .setDuration(MessageBuilder.Duration.SHORT)
                           .show();
        }
    }

    /**
     * Resume a pending submit once an answer changed
     *
     * @param hasChanged
     */
    @Override
    public void onFeedbackChanged(boolean hasChanged, JSONArray jSONArray) {
        // Notifications with hasChanged false do nothing here.
        if (hasChanged) {
            // With a token, pending feedback is synced at once; without one, the user is asked to
            // log in and the sync follows an accepted login.
            if (AttendeeSyncManager.getInstance().hasSyncToken()) {
                resumePendingSubmit();
            } else {
                // do not ask twice
                if(loginPending) {return;}

                // set login pending
                loginPending = true;

                // no token, ask to log in
                AttendeeSyncManager.getInstance().startLogin(activity, new AttendeeSyncManager.SyncResultCallback() {
                    @Override
                    public void onDeclined() {

                    }

                    @Override
                    public void onFailure() {

                    }

                    @Override
                    public void onAccepted(boolean silent) {
                        resumePendingSubmit();
                    }
                });
            }
        }
    }

    /**
     * Get the child view layout params
     */
    protected LayoutParams getChildLayoutParams() {
        // A new object on every call, with 8dp added to the left and right margins and the others
        // left at 0, so the margins are 8dp, 0, 8dp, 0.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int gap = AppUtils.dpToPx(8);

        params.setMargins(params.leftMargin + gap,
                          params.topMargin,
                          params.rightMargin + gap,
                          params.bottomMargin);

        return params;
    }

    /**
     * Build question views
     */
    protected void buildQuestionViews() {
        // A new container on every build; it is added to buttonContainer at the end, ahead of the
        // submit controls.
        answersContainer = new LinearLayout(this.activity);
        answersContainer.setOrientation(VERTICAL);

        // get answers
        Map<Long, JSONArray> answerMap = new HashMap<>();

        // obtain questions
        for(FeedbackQuestion question : feedbackSet.getQuestions()) {
            // Each answer is keyed by item id, item name, set id and question serial.
            FeedbackAnswer answer = new FeedbackAnswer(itemId,
                    itemName,
                    feedbackSet.getSetId(),
                    question.getSerial());

            // A synchronised answer under required auth ends the loop: a submitted notice replaces
            // the remaining questions, while questions already built stay.
            if(answer.isSynchronised() && ProductCore.getInstance().createPermissions().requiresAuth()) {
                // add a view to show the results
                View wrapper = inflate(this.activity, ResourceIds.feedbackSubmitted, null);

                // set text
                ((TextView)wrapper.findViewById(ResourceIds2.submittedText)).setText(StringIds.feedbackSubmitted);
                answersContainer.addView(wrapper, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

                answered = true;
                break;
            }

            // add
            answers.add(answer);

            FeedbackItemView view = null;
            JSONArray jSONArray = new JSONArray();
            // The saved answer text; when it is empty, nothing is restored and the view binds an
            // empty array.
            String serialized = answer.loadAnswer();

            if(!TextUtils.isEmpty(serialized)) {
                try {
                    jSONArray = new JSONArray(serialized);
                    answerMap.put(question.getSerial(), jSONArray);
                } catch (JSONException e) {
                    // Unparseable text is logged; the view gets an empty array and the question
                    // has no entry in answerMap.
                    Logger.debug("FeedbackViewGroup", e.getMessage());
                }

                // remember if an answer was already synchronised
                answered |= answer.isSynchronised();
            }

            // A null type, or any type not handled below, adds no view and leaves the question out
            // of answerViews.
            if(question.getType() != null) {
                switch(question.getType()) {
                    case DESCRIPTION:
                        view = addDescription(answer, question, jSONArray);
                        break;
                    case EVENT_TYPE_LINK:
                        view = addEventLink(answer, question, jSONArray);
                        break;
                    case NUMBER:
                        // NUMBER questions use the scale view when the config enables it.
                        if(AppConfig.isFeedbackUseScaleRating()) {
                            view = addNumericInput(answer, question, jSONArray);
                        } else {
                            view = addTextInput(answer, question, jSONArray);
                        }
                        break;
                    case SINGLE:
                        view = addSingleChoice(answer, question, jSONArray);
                        break;
                    case MULTI:
                        view = addMulti(answer, question, jSONArray);
                        break;
                    case BUTTON:
                        view = addButton(answer, question, jSONArray);
                        break;
                    case YESNO:
                        view = addYesNo(answer, question, jSONArray);
                        break;
                    case SLIDER:
                        view = addSlider(answer, question, jSONArray);
                        break;
                    case DROPDOWN:
                        view = addDropdown(answer, question, jSONArray);
                        break;
                }
            }

            if(view != null) {
                answerViews.put(question.getSerial(), view);
            }

            // fire event
            onQuestionAdded(answersContainer);
        }

        // link child questions to their parents
        for(FeedbackQuestion question : feedbackSet.getQuestions()) {
            // A second pass, run after every view exists, so a parent listed after its child is
            // still found.
            if(question != null && question.getParent() > 0) {
                // The cast boxes the key as a Long, so it can equal the map's Long keys.
                FeedbackItemView parentView = answerViews.get((long)question.getParent());

                if(parentView != null) {
                    // A child whose type added no view has no entry in the map and is skipped.
                    FeedbackItemView childView = answerViews.get(question.getSerial());

                    if(childView == null) {continue;}

                    // The parent's change listener becomes whatever the child view reports as its
                    // own, so later parent changes are routed there.
                    parentView.setFeedbackChangeListener(childView.getFeedbackChangeListener());

                    // trigger
                    JSONArray jsonArray = answerMap.get((long)question.getParent());

                    // Seeds the child with the parent's saved answer and hasChanged false; the
                    // array is null when the parent had no stored answer or it failed to parse.
                    childView.getFeedbackChangeListener().onFeedbackChanged(false, jsonArray);
                }
            }
        }

        // add when done
        buttonContainer.addView(answersContainer, getChildLayoutParams());
    }

    /**
     * Checks if has answer
     */
    protected boolean isAnswered() {
        return answered;
    }

    /**
     * Calls validate on all questions
     */
    public boolean validate() {
        // Checks only questions that produced a view.
        return validateAnswers(answerViews);
    }

    /**
     * Publishes Feedback Answers
     */
    public void publishAnswers() {
        // Hands this group to answerStore; the submit button uses this instead of validation in
        // multi-set mode.
        answerStore.publishState(this);
    }

    /**
     * Get the answers
     */
    public ArrayList<FeedbackAnswer> getAnswers() {
        // Returns the live list, not a copy.
        return answers;
    }

    /**
     * Set the submit button
     *
     * @param submitButton
     */
    protected void setSubmitButton(Button submitButton) {
        // Only sets the label from StringIds.submit.
        submitButton.setText(getResources().getString(StringIds.submit));
    }
}
