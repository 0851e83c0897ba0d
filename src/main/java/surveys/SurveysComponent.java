package surveys;

import feature.Screen;
import survey5.WebSurveySource;

/**
 * The web surveys screen component (WebSurveysTabsFragment): where its surveys come from and what
 * it shows.
 */
public interface SurveysComponent extends Screen {

    WebSurveysProvider getSurveyProvider();

    WebSurveySource getSurveyRepository();
}
