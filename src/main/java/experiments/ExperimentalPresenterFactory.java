package experiments;

import app.listing.DefaultPresenterFactory;

/**
 * The list item presenters of the experiments that app.util.Flags turns on; none differs from the
 * default ones yet.
 */
public class ExperimentalPresenterFactory extends DefaultPresenterFactory {
}
