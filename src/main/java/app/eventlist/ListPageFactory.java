/*
 * Chooses the list presenter from the "list_type" argument, using "list_all" when the bundle or
 * the key is missing.
 */
package app.eventlist;

import android.os.Bundle;

import androidx.annotation.Nullable;

import app.listitem.PresenterFactory;
import app.multievent.di.MultiEventComponent;

public class ListPageFactory implements PresenterFactory {
    private final MultiEventComponent presenterFactory;

    public ListPageFactory(MultiEventComponent presenterFactory) {
        this.presenterFactory = presenterFactory;
    }

    @Override
    public BaseListPresenter createPresenter(@Nullable Bundle args) {
        String listType = args == null ? "list_all" : args.getString("list_type", "list_all");
        // Example: "list_recent" yields AllEventsPresenter, while "list_all", a missing value or
        // any other string yields RecentEventsPresenter.
        switch (listType) {
            case "list_recent":
                return new AllEventsPresenter(presenterFactory);
            case "list_all":
            default:
                return new RecentEventsPresenter(presenterFactory);
        }
    }
}
