/*
 * Row holder that shows a Role's name in the profile_name TextView of the text item layout.
 */
package ui.profile;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import resources.R;
import session.Role;

public class ProfileTextViewHolder extends RecyclerView.ViewHolder  {
    // resource id used in the default layout
    public static final int TEXT_LAYOUT = R.layout.loy_item_profile_text;

    private final TextView textView;

    public ProfileTextViewHolder(View view) {
        super(view);

        this.textView = view.findViewById(R.id.profile_name);
    }

    public void bind(Role f) {
     this.textView.setText(f.getName());
    }
}
