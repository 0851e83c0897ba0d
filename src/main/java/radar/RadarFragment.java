/*
 * Shows a placeholder with a beacon icon and a title until the presenter supplies a state, then
 * hosts a LocationPermissionFragment in the container. Once the activity exists, the presenter is
 * asked to refresh: showLoading comes first, then showContent followed by updateVisibility.
 * showContent only builds the child fragment and its arguments. updateVisibility decides between
 * the placeholder and the child, so contentFragment is the state that links those two calls.
 */
package radar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.view.emptyview.EmptyView;

import mvp.MvpFragment;

import res.LayoutIds;
import app.resources.ResourceIdsTwo;
import app.resources.Settings;
import app.resources.StringIds;
import res.ViewIds;

import app.ui2.LocationPermissionFragment;

import app.util.NavigationArgs;

/**
 * Container fragment that shows the location permission fragment, or an empty view while it is not available.
 *
 */
public class RadarFragment extends MvpFragment<RadarView, RadarPresenter> implements RadarView {
  private FrameLayout fragmentContainer;
  private EmptyView emptyView;

  private Fragment contentFragment;

  @Override
  public void showContent(RadarState state) {
    // Bundle the arguments we got
    Bundle bundle = new Bundle();
    // Copies the navigation arguments this fragment received into the child's bundle, so the child
    // sees the same navigation context; the radar id from the state is added next.
    NavigationArgs.toBundle(NavigationArgs.fromBundle(getArguments()), bundle);
    bundle.putString(LocationPermissionFragment.RADAR_ID, state.getRadarId());

    // Created here but not attached; updateVisibility commits it into the container.
    contentFragment = new LocationPermissionFragment();
    contentFragment.setArguments(bundle);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Passing true makes the presenter show loading and push the state even when its source has
    // not changed.
    getPresenter().refresh(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(LayoutIds.fragmentRadar, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstance) {
    super.onViewCreated(view, savedInstance);
    fragmentContainer = view.findViewById(ViewIds.fragmentContainer);
    emptyView = view.findViewById(ViewIds.emptyView);
    // State 0 is the same state updateVisibility restores when there is no content; showLoading
    // switches to state 1.
    emptyView.setState(0);

    ImageView radarIcon = view.findViewById(ViewIds.emptyViewImage);
    radarIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), ResourceIdsTwo.beaconIcon));
    radarIcon.setVisibility(View.VISIBLE);

    TextView radarTitle = view.findViewById(ViewIds.emptyViewTitle);
    // Title text comes from Settings by key, with beaconInRangeTitle passed as the default
    // resource.
    radarTitle.setText(Settings.getStringResDefault("SEMANTICS_beacon_in_range_title", StringIds.beaconInRangeTitle));
    radarTitle.setVisibility(View.VISIBLE);

    // Message and action button are hidden so the placeholder shows only the icon and title.
    view.findViewById(ViewIds.emptyViewMessage).setVisibility(View.GONE);
    view.findViewById(ViewIds.actionButton).setVisibility(View.GONE);
  }

  @Override
  public void updateVisibility() {
    final FragmentActivity activity = getActivity();
    // A detached fragment (no activity) or no prepared child falls back to the placeholder.
    if (activity == null || contentFragment == null) {
      fragmentContainer.setVisibility(View.GONE);
      emptyView.setVisibility(View.VISIBLE);
      emptyView.setState(0);
    } else {
      emptyView.setVisibility(View.GONE);
      fragmentContainer.setVisibility(View.VISIBLE);
      // replace rather than add, so repeated updates swap the child instead of stacking copies in
      // the container.
      getChildFragmentManager().beginTransaction()
          .replace(ViewIds.fragmentContainer, contentFragment)
          .commit();
    }
  }

  @Override
  protected RadarPresenter createPresenter() {
    return new RadarPresenter();
  }

  @Override
  protected RadarView getMvpView() {
    return this;
  }

  @Override
  public void showLoading() {
    emptyView.setState(1);
  }
}
