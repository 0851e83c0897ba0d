/*
 * Search input that debounces typing and posts the text as a BaseSearchFragment.SearchQuery on the
 * EventBus. Its arguments supply the hint and say whether typing triggers a search; if it doesn't,
 * only the keyboard search action does. scheduleSearch replaces any pending message 0 on
 * searchHandler with a new one sent after the configured delay. The handler drops the message if
 * the activity is gone or finishing, and onPause removes pending ones. onActivityCreated restores
 * the query from the last typed text or from the navigation's search query.
 */
package app.ui2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.config2.AppConfig;
import analytics.Nav;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.util.AppUtils;

import app.bus.EventBus;

public class SearchBarFragment extends Fragment
{
    public static String EXTRA_SEARCH_HINT = "com.selbero.azimov.fragments.Search_Bar_F.EXTRA_SEARCH_HINT";

    public EditText searchEditText;

    /**
     * Sizes in sp: the small size is used while the field is empty, the large one once it has
     * text.
     */
    private final int smallTextSize = 15;

    private final int largeTextSize = 18;

    private String hint = "";

    private boolean focusRequested;
    /**
     * Stays true unless the arguments contain the search-on-text-change flag.
     */
    private boolean searchOnTextChange = true;

    private Nav navigation;

    /**
     * The configured delay is in seconds and is converted to milliseconds, so 0.5 becomes 500 ms.
     */
    private final long debounceDelayMs = (long) (AppConfig.getSearchAutomaticExecutionDelay() * 1000);

    /**
     * Message 0 carries the query string in msg.obj. A message arriving after the activity has
     * gone or started finishing posts nothing.
     */
    @SuppressLint("HandlerLeak")
    private final Handler searchHandler = new Handler(Looper.myLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            Activity a = getActivity();

            if (a == null || a.isFinishing())
            {
                return;
            }

            if (msg.what == 0)
            {
                final String query = (String) msg.obj;
                    EventBus.post(new BaseSearchFragment.SearchQuery(query));
            }
        }
    };

    /**
     * The last non-empty query, restored when the view is set up again.
     */
    private String currentQuery = "";

    public static SearchBarFragment newInstance(@NonNull final String hintStr)
    {
        final SearchBarFragment f = new SearchBarFragment();

        final Bundle args = new Bundle();
        args.putString(EXTRA_SEARCH_HINT, hintStr);

        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        return inflater.inflate(ResourceIds.searchBarLayout, container, false);
    }

    /**
     * The search action is always consumed. When typing already schedules searches, it only hides
     * the keyboard.
     */
    private boolean onEditorAction(@NonNull final TextView view, final int actionId, final KeyEvent event)
    {
        if (actionId == EditorInfo.IME_ACTION_SEARCH)
        {
            AppUtils.hideKeyboardFromView(getActivity(), getView());
            if (!searchOnTextChange)
            {
                scheduleSearch();
            }
            return true;
        }

        return false;
    }

    /**
     * If the field is already empty, the search screen is left by popping the back stack.
     * Otherwise the text is cleared, and with typing-triggered search that change schedules a
     * search for an empty query.
     */
    private void onClearClicked(@NonNull final View v)
    {
        if (searchEditText != null && searchEditText.getText().toString().equals(""))
        {
            // Nothing to clear: leave the search.
            getParentFragmentManager().popBackStack();
        }
        else
        {
            searchEditText.setText("");
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // searchEditText is assigned only here, so onResume and scheduleSearch rely on this having
        // run first.
        searchEditText = (EditText) getView().findViewById(ResourceIds2.searchEditText);

        searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, smallTextSize);

        searchEditText.setHint(hint);

        searchEditText.requestFocus();

        if (searchOnTextChange)
        {
            searchEditText.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after)
                {
                    return;
                }

                @Override
                public void onTextChanged(@NonNull final CharSequence s, final int start, final int before, final int count)
                {
                    // currentQuery is updated only for non-empty text. For example, typing "ab"
                    // and then clearing the field leaves currentQuery as "ab".
                    if (s.length() == 0)
                    {
                        searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, smallTextSize);
                    }
                    else
                    {
                        searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, largeTextSize);
                        currentQuery = s.toString();
                    }
                    scheduleSearch();
                }

                @Override
                public void afterTextChanged(final Editable s)
                {
                    return;
                }
            });
        }

        searchEditText.setOnEditorActionListener((view, actionId, event) -> onEditorAction(view, actionId, event));

        final ImageButton clearButton = (ImageButton) getView().findViewById(ResourceIds2.searchClearButton);

        clearButton.setOnClickListener(v -> onClearClicked(v));

        // restore query
        restoreQuery();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();

        if (args != null && args.containsKey("com.selbero.azimov.fragments.Search_Bar_F.EXTRA_SEARCH_ON_TEXT_CHANGE"))
        {
            searchOnTextChange = args.getBoolean("com.selbero.azimov.fragments.Search_Bar_F.EXTRA_SEARCH_ON_TEXT_CHANGE");
        }

        if (args != null && args.containsKey(EXTRA_SEARCH_HINT))
        {
            hint = args.getString(EXTRA_SEARCH_HINT);
        }
    }

    @Override
    public void onPause()
    {
        AppUtils.hideKeyboardFromView(getActivity(), getView());

        // Removes any pending search so that nothing is posted while the fragment is paused.
        searchHandler.removeMessages(0);

        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Just once.
        if (!focusRequested)
        {
            focusRequested = true;

            // Request focus.
            searchEditText.requestFocus();

            // Show soft keyboard.
            AppUtils.showKeyboard(getActivity(), searchEditText);
        }
    }

    /**
     * setText may trigger the watcher's own scheduleSearch, but the call below removes that
     * message first, so one search is pending. This also happens when typing does not trigger
     * searches.
     */
    private void restoreQuery()
    {
        final Nav nav = getNavigationArgs();

        if (TextUtils.isEmpty(currentQuery) && nav != null)
        {
            currentQuery = nav.getSearchQuery();
        }

        searchEditText.setText(currentQuery);

        scheduleSearch();
    }

    /**
     * Only one search is pending at a time. If three characters are typed within the delay, only
     * the final text is posted.
     */
    private void scheduleSearch()
    {
        String query = searchEditText.getText().toString();

        searchHandler.removeMessages(0);

        final Message msg = Message.obtain(searchHandler, 0, query);

        searchHandler.sendMessageDelayed(msg, debounceDelayMs);
    }

    protected Nav getNavigationArgs()
    {
        if (navigation == null)
        {
            final Bundle args = getArguments();

            if (args != null)
            {
                final Uri url = args.getParcelable("navigation");

                if (url != null)
                {
                    navigation = new Nav(url);
                }
            }
        }

        return navigation;
    }
}
