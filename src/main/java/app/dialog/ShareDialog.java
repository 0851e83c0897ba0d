/*
 * Lists the apps that accept plain-text SEND intents and shares a configured message with the one
 * the user taps. onCreate queries the package manager and sorts the matches by display name.
 * onViewCreated binds them to the list through ResolveInfoAdapter. onItemClick builds an intent
 * for the chosen app, starts it and dismisses the dialog. Texts come from InfoConfig templates
 * with their placeholders resolved, and an empty text falls back to a default that names the app
 * and its package.
 */
package app.dialog;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.provider.Telephony;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import java.util.Collections;
import java.util.List;

import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.Settings;
import app.resources.ResourceIds2;

import app.adapter2.ResolveInfoAdapter;

import app.config2.InfoConfig;

@Deprecated
public class ShareDialog extends DialogFragment implements AdapterView.OnItemClickListener {
    /**
     * Filled in onCreate, which runs before onViewCreated hands this list to the adapter.
     */
    private List<ResolveInfo> shareTargets;

    /**
     * A non-empty template is returned unchanged. A null or empty one is replaced by the
     * shareDefaultText format, filled in order with the app label and the package name.
     */
    private String getShareText(String template) {
        String text = template;
        if (TextUtils.isEmpty(text)) {
            String appName = getString(getActivity().getApplicationInfo().labelRes);
            String link = getActivity().getPackageName();
            text = String.format(getString(StringIds.shareDefaultText), appName, link);
        }

        return text;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent shareIntent = new Intent();
        shareIntent.setAction("android.intent.action.SEND");
        shareIntent.setType("text/plain");

        PackageManager pm = getActivity().getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only activities that accept the default category, the ones an
        // implicit intent could reach.
        shareTargets = pm.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
        Collections.sort(shareTargets, new ResolveInfo.DisplayNameComparator(pm));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ResolveInfo resolveInfo = (ResolveInfo) parent.getItemAtPosition(position);
        String packageName = resolveInfo.activityInfo.packageName;
        // The component ties the intent to the exact activity the user picked.
        ComponentName resolveName = new ComponentName(packageName, resolveInfo.activityInfo.name);

        // Starts the chosen app's SEND handler, with the text attached as an extra.
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.setFlags(0x10200000);
        intent.setComponent(resolveName);

        // The package is compared ignoring case. This target gets its own text template and no
        // subject.
        if ("com.twitter.android".equalsIgnoreCase(packageName)) {
            intent.putExtra("android.intent.extra.TEXT", getShareText(Settings.resolvePlaceholders(InfoConfig.getTellAFriendTwitter())));
            startActivity(intent);
        } else if (packageName.contains("com.android.mms")) {
            String tell_a_friend_body = Settings.resolvePlaceholders(InfoConfig.getTellAFriendBody());
            String mmsPacakage = Telephony.Sms.getDefaultSmsPackage(getActivity());

            Intent smsApp = new Intent("android.intent.action.SEND");
            smsApp.setType("text/plain");
            smsApp.putExtra("android.intent.extra.TEXT", getShareText(tell_a_friend_body));

            if (mmsPacakage != null) {
                smsApp.setPackage(mmsPacakage);
            }

            startActivity(smsApp);
        }
        else {
            String tell_a_friend_subject = Settings.resolvePlaceholders(InfoConfig.getTellAFriendSubject());
            String tell_a_friend_body = Settings.resolvePlaceholders(InfoConfig.getTellAFriendBody());
            intent.putExtra("android.intent.extra.TEXT", getShareText(tell_a_friend_body));
            intent.putExtra("android.intent.extra.SUBJECT", tell_a_friend_subject);

            startActivity(intent);
        }

        // The dialog closes after whichever branch ran.
        dismiss();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView list = view.findViewById(ResourceIds2.shareTargetList);
        list.setOnItemClickListener(this);

        PackageManager pm = getActivity().getPackageManager();
        list.setAdapter(new ResolveInfoAdapter(shareTargets, pm));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dlg = super.onCreateDialog(savedInstanceState);
        // The title is set on the Dialog the base class creates, not on the inflated view.
        dlg.setTitle(StringIds.shareTitle);
        return dlg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceIds.dialogShare, container);
    }
}
