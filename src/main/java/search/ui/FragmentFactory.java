/*
 * Turns a navigation screen into a search fragment. The router resolves a SearchView, and when
 * that view is a Fragment its arguments receive the screen, so the fragment's loaders can read the
 * subtype back. Any other result yields null.
 */
package search.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.pritelor.core.model.ProductCore;

import analytics.Nav;

import app.util.NavigationArgs;

/**
 * Creates the search fragment for a navigation screen.
 */
public class FragmentFactory implements Nav.FragmentFactory {
  @Override
  public Fragment create(Nav screen) {
    SearchView searchView = ProductCore.getInstance().createRouter().resolve(screen);

    if (searchView instanceof Fragment) {
      Fragment fragment = (Fragment) searchView;
      Bundle arguments = new Bundle();
      NavigationArgs.toBundle(screen, arguments);
      fragment.setArguments(arguments);
      return fragment;
    }

    return null;
  }
}
