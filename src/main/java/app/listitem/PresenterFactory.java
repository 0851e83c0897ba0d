/*
 * Declares how a list presenter is created from optional arguments, which may be null.
 */
package app.listitem;

import android.os.Bundle;

import androidx.annotation.Nullable;

import app.eventlist.BaseListPresenter;

/**
 * Makes the presenter of an event list page from the page's arguments (MultiEventComponent.createNavigation()).
 */
public interface PresenterFactory {
    BaseListPresenter createPresenter(@Nullable Bundle args);
}
