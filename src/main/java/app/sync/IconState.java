/*
 * Mutable holder of an icon's label, optional count, icon, badge and registration status.
 */
package app.sync;

import android.graphics.drawable.Drawable;

public class IconState
{
    public String label = null;
    public Integer count = null;
    public Drawable icon = null;
    public Drawable badge = null;
    public RegistrationStatus status = RegistrationStatus.NONE;
}
