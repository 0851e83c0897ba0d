package app.content;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.resources.Settings;

/**
 * Helper class to get message templates.
 */
public class MessageTemplates {
    private final String entityKey;
    private final Context context;
    private final DataObject entity;

    public MessageTemplates(@NonNull Context context, @NonNull DataObject entity) {
        this.context = context;
        this.entity = entity;

        // Remap the event type name to index.
        if (entity.getTypeName().equals("event_type")) {
            entityKey = "index";
        } else {
            entityKey = entity.getTypeName().toLowerCase();
        }
    }

    /**
     * Loads a template by name.
     *
     * @param settingsKey Settings key.
     * @return Return the template or empty string if not found.
     */
    private String resolveTemplate(String settingsKey) {
        String textToShare = Settings.getString4(settingsKey, null);
        if (textToShare == null) {
            return "";
        }

        String expandedTemplate = entity.expandTemplate(context, textToShare, null, false);
        expandedTemplate = expandPlaceholders(expandedTemplate);
        // Links whose placeholders are still unresolved are removed from the greedy "http" match
        // through the last such placeholder.
        Matcher m = Pattern.compile("http.*\\{:(\\w+\\.?\\w*):\\}").matcher(expandedTemplate);
        while(m.find()) {
            expandedTemplate = expandedTemplate.replace(m.group(), "");
        }

        return expandedTemplate;

    }

    /**
     * Expands the text and replaces any placeholders {:key:} with
     * their corresponding setting value.
     *
     * @param text Text.
     * @return Return the text with placeholders expanded.
     */
    public static String expandPlaceholders(String text) {
        if (text != null) {
            String ret = text;
            Matcher m = Pattern.compile("\\{:([\\w]+):\\}").matcher(text);
            while (m.find()) {
                String key = m.group();
                // Placeholders whose setting is empty or missing are left unchanged in the text.
                String overwrite = Settings.getStringNoDefault(key.replace("{:", "")
                        .replace(":}", ""));
                if (!TextUtils.isEmpty(overwrite)) {
                    ret = ret.replace(key, overwrite);
                }
            }
            return ret;
        }

        // A null text gives an empty string.
        return "";
    }

    public String getEmailBody() {
        return resolveTemplate("SEMANTICS_detail_" + entityKey + "_email_msg_body");
    }

    public String getEmailSubject() {
        return resolveTemplate("SEMANTICS_detail_" + entityKey + "_email_msg_subject");
    }

    public String getSmsBody() {
        return resolveTemplate("SEMANTICS_detail_" + entityKey + "_sms_msg_body");
    }
}
