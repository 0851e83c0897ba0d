/*
 * Describes the surveys screen. It answers at /surveys, builds a new SurveyFragment on each call,
 * and supplies a menu view holder factory and the survey strings.
 */
package app.res

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.menudrawer.MenuItemViewHolder
import app.menudrawer.ViewHolderFactory
import app.resources.R
import app.survey3.SurveyFragment
import app.survey3.SurveysMenuItemViewHolder
import com.pritelor.core.model.ProductCore
import com.selbero.azimov.Controller

open class DefaultSurveysFeature(private val product: ProductCore) : SurveysFeatureApi {

  override fun initialize() {}

  override val path: String = "/surveys"

  override fun createFragment(): Fragment = SurveyFragment()

  /**
   * Each access returns a new factory. Its view holders inflate surveys_menu_item against parent
   * without attaching it, and each one receives the product.
   */
  override val viewHolderFactory: ViewHolderFactory
    get() = object : ViewHolderFactory {
      override fun create(inflater: LayoutInflater, parent: ViewGroup?): MenuItemViewHolder {
        return SurveysMenuItemViewHolder(inflater.inflate(R.layout.surveys_menu_item, parent, false), product)
      }
    }

  /**
   * Reads the context from Controller rather than from the constructor.
   */
  override fun surveysStrings(): SurveysStrings = DefaultSurveysStrings(Controller.getContext())

  companion object
}
