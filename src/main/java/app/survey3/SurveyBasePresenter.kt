/*
 * Abstract base for survey presenters, binding WeakViewHolder to the SurveysView type.
 */
package app.survey3

import app.cache.WeakViewHolder

abstract class SurveyBasePresenter : WeakViewHolder<SurveysView>()
