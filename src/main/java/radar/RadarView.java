package radar;

import views.ContentView;

/**
 * Interface to bind the radar View to the Presenter.
 */
public interface RadarView extends ContentView<RadarState> {
}
