/*
 * Roles tile whose title lists the session user's role names, read once at construction, or a
 * fixed accessibility title when there are none. A click routes to the roles path when roles exist
 * and otherwise requests a login. The tile shows only while a sync token exists.
 */
package app.menu;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.Controller;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import session.Role;
import session.User;
import session.UserManager;

import app.resources.ResourceIdsOne;
import app.resources.ResourceIdsTwo;

import analytics.Nav;

import app.login.LoginListener;

import app.config2.AccessibilityStrings;

import app.sync.AttendeeSyncManager;

import app.util.ActionRouter;

public class RolesMenuItem extends BaseMenuItem {
	private final List<String> roleNames;

	public RolesMenuItem(String menuTitle) {
		super(menuTitle);
		// Replaces the theme color that the base constructor just set.
		this.color = Controller.getInstance().getColor(ResourceIdsOne.C0);

		// Roles are captured only here, so later session changes do not update the title or the
		// click behavior.
		UserManager manager = ProductCore.getInstance().getComponent(UserManager.class);
		User user = manager.getSession();
		if (user != null) {
			this.roleNames =
					user.getRoles().stream().map(Role::getName).collect(Collectors.toList());
		} else {
			this.roleNames = Collections.emptyList();
		}
		this.title = buildRoleSummary();
	}

	private String buildRoleSummary() {
		// Joins names with a comma and a space, e.g. [Speaker, Staff] gives "Speaker, Staff"; an
		// empty list falls back to the fixed title.
		if (roleNames != null && roleNames.size() > 0) {
			StringBuilder builder = new StringBuilder();
			builder.append(roleNames.get(0));
			for (int i = 1; i < roleNames.size(); i++) {
				builder.append(", ");
				builder.append(roleNames.get(i));
			}
			return builder.toString();
		}
		return AccessibilityStrings.myProfileRolesTileTitle();
	}

	private void onRolesClick(final FragmentActivity activity, View view) {
		// An empty list, for example when no session user existed at construction, leads to a
		// login request instead of navigation.
		if (roleNames.size() > 0) {
			ActionRouter.routeDefault(getNav());
		} else {
			AttendeeSyncManager.getInstance().requestLogin(activity, new LoginListener());
		}
	}

	@Override
	public int getDrawableResId() {
		int drawableResId = super.getDrawableResId();
		// Uses the base result when a drawable name was set, otherwise a fixed fallback resource.
		return drawableResId == 0 ? ResourceIdsTwo.X : drawableResId;
	}

	@Override
	public boolean isVisible(Context context) {
		return AttendeeSyncManager.getInstance().hasSyncToken();
	}

	@Override
	public View.OnClickListener createClickListener(final FragmentActivity activity) {
		return new View.OnClickListener() {
			public void onClick(View view) {
				onRolesClick(activity, view);
			}
		};
	}

	@Override
	public Nav getNav() {
		return Nav.forPath("/roles");
	}
}
