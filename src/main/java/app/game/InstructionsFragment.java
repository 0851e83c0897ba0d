/*
 * Builds the game's introduction screen from a JSON description. Each entry of its "instructions"
 * array becomes a row with an optional icon and a text, stacked in a vertical list. A login button
 * then starts the attendee login flow. The JSON object is fetched once in onViewCreated and read
 * for both the rows and the button label. onCreateView supplies the layout whose list and button
 * ids onViewCreated then looks up.
 */
package app.game;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import app.resources.R;

import app.config2.AccessibilityStrings;
import app.content.Theme;
import app.sync.AttendeeSyncManager;
import app.ui2.BaseScreenFragment;
import app.util.AppUtils;
import app.util.ImageUtil;
import app.util.ViewUtil;

public class InstructionsFragment extends BaseScreenFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // All row content and the button label come from this one object. Its keys are read with
        // opt methods, so missing entries give empty text or defaults instead of exceptions.
        final JSONObject gameInstructionsData = AccessibilityStrings.gameIntroInstructions();

        final LinearLayout instructionsList = (LinearLayout) view.findViewById(R.id.instructionsList);
        final JSONArray instructions = gameInstructionsData.optJSONArray("instructions");
        // With no "instructions" array the list stays empty and the background tint below is never
        // applied, but the login button is still set up.
        if (instructions != null) {
            for (int i = 0; i < instructions.length(); ++i) {
                final JSONObject instruction = instructions.optJSONObject(i);
                // Entries that are not objects are skipped, yet i still counts them, so the extra
                // top margin goes only to index 0, and only when that entry is an object.
                if (instruction != null) {
                    // Inflated with the list as parent but not attached, so the row's layout
                    // attributes resolve; it is added below with explicit params.
                    final View instructionView = LayoutInflater.from(getActivity())
                            .inflate(R.layout.instruction_item, instructionsList, false);

                    final ImageView ivInstructionIcon = (ImageView) instructionView.findViewById(R.id.instructionIcon);
                    final String iconUrl = instruction.optString("icon_url");
                    // Rows without an icon URL hide the image view so no empty image slot is left.
                    if (!TextUtils.isEmpty(iconUrl)) {
                        ImageUtil.ImageViewRequest.forUrl(ivInstructionIcon, iconUrl)
                                .setPlaceholderStyle(ViewUtil.PlaceholderType.GENERIC)
                                .load();
                    } else {
                        ivInstructionIcon.setVisibility(View.GONE);
                    }

                    final TextView tvInstructionText = (TextView) instructionView.findViewById(R.id.instructionText);
                    tvInstructionText.setText(instruction.optString("text"));

                    final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Margins are in pixels. Row 0 gets a 150 top margin when
                    // AppUtils.needsExtraTopMargin() is true; every other row gets 50 top and 50
                    // bottom. For example, rows 0 and 1 get top margins 150 and 50.
                    layoutParams.setMargins(0, i == 0 && AppUtils.needsExtraTopMargin() ? 150 : 50, 0, 50);

                    instructionsList.addView(instructionView, layoutParams);
                    // Runs once per added row with the same color, so the tint appears only when
                    // at least one row was built.
                    view.setBackgroundColor(Theme.getColor(getContext(), R.color.transparent75Black));
                }
            }
        }

        final Button btnLogin = (Button) view.findViewById(R.id.btnLogin);
        // Falls back to the login subtitle string when the JSON has no "login_button" key.
        btnLogin.setText(gameInstructionsData.optString("login_button", getString(R.string.login_page_subtitle)));
        btnLogin.setOnClickListener(this::onLoginClick);
    }

    private void onLoginClick(View view) {
        AttendeeSyncManager.getInstance().startLogin(getActivity(), null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to container here; the fragment manager attaches the returned view.
        return inflater.inflate(R.layout.fragment_game_instructions, container, false);
    }

}
