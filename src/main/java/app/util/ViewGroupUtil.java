package app.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import app.content.ResourceUtils;
import app.content.Theme;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsOne;

public class ViewGroupUtil {

    /**
     * Find the sibling view to style.
     *
     * @param viewGroup The view group to process
     * @return The sibling
     */
    private static View findSiblingView(ViewGroup viewGroup) {
        if (viewGroup != null) {
            ViewGroup parent  = null;
            final ViewParent viewParent = viewGroup.getParent();
            // The sibling is searched for under the group's parent, so a group with no parent or
            // whose parent is not a ViewGroup has no sibling.
            if (viewParent instanceof ViewGroup) {
                parent = (ViewGroup) viewParent;
            }
            if (parent != null) {
                return parent.findViewById(ResourceIds2.groupSibling);
            }
        }
        return null;
    }

    /**
     * Styles the background of the view group and of its sibling view.
     *
     * @param viewGroup The view group
     */
    public static void styleGroup(ViewGroup viewGroup) {

        View sibling = findSiblingView(viewGroup);
        if (sibling != null) {
            // The sibling is styled only if it is found; the group itself always gets its
            // background.
            ResourceUtils.setBackground(sibling, Theme.DrawableLookup.ofResource(ResourceIdsOne.siblingBackground).build());
        }

        ResourceUtils.setBackground(viewGroup, Theme.DrawableLookup.ofResource(ResourceIdsOne.groupBackground).build());
    }
}
