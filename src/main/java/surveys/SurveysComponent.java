/*
 * Adds the screen's text provider to SurveyFeature through a default method.
 */
package surveys;

import app.res.ids.SurveyFeature;

/**
 * The web surveys screen component (WebSurveysTabsFragment): the web surveys module
 * (app.res.ids.SurveyFeature: path, where its surveys come from) and what its screen shows.
 */
public interface SurveysComponent extends SurveyFeature {

    /**
     * Builds a new DefaultWebSurveysProvider on each call; a component overrides this to change
     * the screen's texts.
     */
    default WebSurveysProvider getSurveyProvider() {
        return new DefaultWebSurveysProvider();
    }
}
