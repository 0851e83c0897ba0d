/*
 * Fills a card's extra phrase label from a data map, preferring a "recommendation" entry over a
 * "featured" session. bindView must run before bindData, because bindData uses the lateinit views.
 * Each bindData call first hides the label and, when useBackground is set, resets the plain card
 * background, so a reused view drops its previous state. The chosen branch then swaps in a
 * gradient drawable tinted from the theme and shows the label with its text. With neither entry,
 * the label stays hidden.
 */
package app.cards2

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.schedule.ColorResources
import app.schedule.DrawableResources
import app.schedule.IdResources
import app.semantics.ScheduleSemantics
import com.selbero.azimov.Controller
import app.session3.Session
import schedule.ScheduleRecommendation
import veltaria.ScheduleStyle
import viewutil.hide
import viewutil.show

open class ExtraPhraseCard(protected open val theme: ScheduleStyle, protected open val semantics: ScheduleSemantics,
                           protected open val useBackground: Boolean = true) : CardBinder {

    protected lateinit var itemView: View
    protected lateinit var extraPhraseLabel: TextView

    override fun bindView(view: View) {
        itemView = view
        extraPhraseLabel = itemView.findViewById(IdResources.tv_extra_phrase_label)
    }

    override fun bindData(data: Map<String, Any?>?) {
        val recommendation: ScheduleRecommendation? = data?.get("recommendation") as? ScheduleRecommendation
        // The featured entry is read only when there is no recommendation, so a map holding both
        // binds just the recommendation.
        val featuredSession: Session? = if (recommendation == null) data?.get("featured") as? Session else null
        extraPhraseLabel.hide()
        if (useBackground) {
            itemView.setBackgroundColor(ContextCompat.getColor(Controller.getAppContext(), ColorResources.card_background))
        }

        when {
            recommendation != null -> bindRecommendation(recommendation)
            featuredSession != null -> bindFeaturedSession(featuredSession)
        }
    }

    protected open fun bindFeaturedSession(featuredSession: Session) {
        if (useBackground) {
            // The cast to GradientDrawable means recoloring is skipped when the resource is not a
            // gradient.
            itemView.setBackgroundResource(DrawableResources.featured_background)

            (itemView.background as? GradientDrawable)?.let { backgroundDrawable ->
                backgroundDrawable.setColors(theme.selectedGradientColors)
            }
        }

        // A featured session with a null title leaves the label hidden, though the featured
        // background is still applied.
        featuredSession.title?.let {
            extraPhraseLabel.text = it
            extraPhraseLabel.contentDescription = it
            extraPhraseLabel.show()
        }
    }

    protected open fun bindRecommendation(recommendation: ScheduleRecommendation) {
        if (useBackground) {
            itemView.setBackgroundResource(DrawableResources.recommendation_background)

            (itemView.background as? GradientDrawable)?.let { backgroundDrawable ->
                backgroundDrawable.setColors(theme.dayGradientColors)
            }
        }

        // A missing recommendationPhrase falls back to the generic reason from semantics, so this
        // branch always shows the label.
        extraPhraseLabel.text = recommendation.recommendationPhrase ?: semantics.sessionRecommendationReason
        extraPhraseLabel.contentDescription = recommendation.recommendationPhrase ?: semantics.sessionRecommendationReason
        extraPhraseLabel.show()
    }
}
