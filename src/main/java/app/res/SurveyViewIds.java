/*
 * View ids that the surveys screen and the card look up, each copied from R.id.
 */
package app.res;

/**
 * Views the surveys screen and the survey card look up.
 */
public final class SurveyViewIds {
    public static final int recyclerView = R.id.rv_surveys;
    public static final int emptyView = R.id.empty_view;
    /**
     * icon, title and description are generic R.id names that other layouts may also use.
     */
    public static final int icon = R.id.icon;
    public static final int title = R.id.title;
    public static final int description = R.id.description;

    private SurveyViewIds() {
    }
}
