/*
 * Decides whether the role names of the current session satisfy an access restriction text. The
 * text is tried first as a JSON array, then as a JSON object, then as a comma list. The role list
 * is set from the session at construction and replaced on the attendee login and logout events
 * that arrive through the event bus.
 */
package app.validation;

import android.text.TextUtils;

import com.pritelor.core.model.ProductCore;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import session.Role;
import session.User;
import session.UserManager;

import analytics.EventAccessEntry;

import app.sync.AttendeeSyncManager;

import app.util.AppUtils;
import app.util.Logger;

import app.bus.EventBus;

import app.components.AccessValidator;

public class UserRoleValidator extends AccessValidator {
  @Deprecated
  private final List<String> legacyRoles = new ArrayList<>();
  /**
   * roles is set in the constructor and by both event handlers. It is an empty list when there is
   * no session.
   */
  private List<String> roles;

  @Deprecated
  public UserRoleValidator() {
    this(ProductCore.getInstance().getComponent(UserManager.class));
  }

  public UserRoleValidator(final UserManager userManager) {
    // Bus registration is posted to the main thread, while roles are set right away from the
    // current session.
    AppUtils.runOnMainThread(this::registerBus);

    this.setRoles(userManager.getSession());
  }

  private boolean matchesObject(JSONObject parsed) {
    if (parsed.length() == 0) {
      return true;
    }

    Iterator<String> keys = parsed.keys();

    while (keys.hasNext()) {
      String key = keys.next();

      if (parsed.optInt(key) != 1)
        continue;

      if (this.roles.contains(key))
        return true;
    }

    return false;
  }

  private void setRoles(User user) {
    if (user == null) {
      this.roles = Collections.emptyList();
    } else {
      this.roles = user.getRoles().stream()
          .map(Role::getName)
          .collect(Collectors.toList());
    }
  }

  @Override
  public boolean isAllowed(EventAccessEntry restriction) {
    // A null restriction and an empty restriction text both allow access.
    if (restriction != null) {
      String bindText = restriction.getAccessRestriction();

      if (TextUtils.isEmpty(bindText)) {
        return true;
      }

      try {
        JSONArray parsed = new JSONArray(bindText);
        int length = parsed.length();

        // An empty array allows access. Otherwise one case-sensitive role match is enough, so
        // roles [admin] with ["staff","admin"] gives true.
        if (length == 0) {
          return true;
        }

        for (int i = 0; i < length; i++) {
          String value = parsed.getString(i);

          if (this.roles.contains(value))
            return true;
        }

        return false;
      } catch (JSONException err) {
        Logger.debug("UserRoleValidator", err.toString());

        try {
          // In the object form, only keys set to 1 count, as in {"admin":1}, and they are matched
          // case-sensitively.
          return this.matchesObject(new JSONObject(bindText));
        } catch (JSONException err1) {
          Logger.debug("UserRoleValidator", err1.toString());

          String[] values = bindText.split(",");

          // The comma list is the last form tried. It is matched ignoring case and spaces, so the
          // role "Admin" accepts "staff, admin".
          for (String value : values) for (String role : this.roles)
            if (role.equalsIgnoreCase(value.trim()))
              return true;

          return false;
        }
      }
    }

    return true;
  }

  private void registerBus() {
    EventBus.register(this);
  }

  @Subscribe
  public void onAttendeeLogin(AttendeeSyncManager.UserLoggedInEvent event) {
    // The session is read again from the user manager, so roles follow whoever is now logged in.
    this.setRoles(ProductCore.getInstance().getComponent(UserManager.class).getSession());
  }

  @Subscribe
  public void onAttendeeLogout(AttendeeSyncManager.LogoutCompletedEvent event) {
    this.setRoles(null);
  }
}
