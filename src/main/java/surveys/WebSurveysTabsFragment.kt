/*
 * Acts as the WebSurveysView for the presenter, showing each survey result as a tab page in a
 * ViewPager with a tab strip, or an empty view for the loading, default and no-connection states.
 * Every onResume triggers presenter.refresh, and the empty view's button either retries that
 * refresh or starts the attendee login. The pager adapter makes a fresh list fragment for each
 * result and passes the result through its arguments. The strip is hidden when there is only one
 * page.
 */
package surveys

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import app.emptyview.EmptyViewHelper
import app.util.TabStripStyler
import app.sync.AttendeeSyncManager
import com.pritelor.core.model.ProductCore
import com.selbero.azimov.view.PagerSlidingTabStrip
import com.selbero.azimov.view.emptyview.EmptyView
import mvp.MvpFragment
import websurveys.R
import app.extensions.getScreenComponent

open class WebSurveysTabsFragment : MvpFragment<WebSurveysView, WebSurveysPresenter>(), WebSurveysView {

  private lateinit var emptyView: EmptyView
  private lateinit var contentView: View
  private lateinit var viewPager: ViewPager
  private lateinit var tabStrip: PagerSlidingTabStrip
  private lateinit var pagerAdapter: WebSurveysPagerAdapter

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    emptyView = view.findViewById(R.id.empty_view)
    contentView = view.findViewById(R.id.rl_content)
    viewPager = view.findViewById(R.id.view_pager)
    tabStrip = view.findViewById(R.id.tab_strip)

    EmptyView.Builder
      .forView(emptyView)
      .build()

    pagerAdapter = WebSurveysPagerAdapter(childFragmentManager)
    viewPager.adapter = pagerAdapter

    // Set custom style
    TabStripStyler.applyDefaultTabStyle(tabStrip)
  }


  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_web_surveys_tabs, container, false)
  }

  override fun showViewModels(viewModels: List<ResultKt>) {
    pagerAdapter.setViewModels(viewModels)
    // One result would give a strip with a single tab, so it is hidden; with several, the strip is
    // bound to the pager on each update.
    if (viewModels.size == 1) {
      tabStrip.visibility = View.GONE
    } else {
      tabStrip.visibility = View.VISIBLE
      tabStrip.setViewPager(viewPager)
    }
  }

  override fun getMvpView(): WebSurveysView {
    return this
  }

  override fun showLoading() {
    // INVISIBLE keeps the content's layout space while the empty view is shown over it.
    contentView.visibility = View.INVISIBLE
    showEmptyView()
  }

  override fun showNoConnection(
    icon: Drawable?,
    title: String?,
    subtitle: String?,
    action: String?
  ) {
    // Binds the retry listener, so the action button runs refresh again.
    EmptyViewHelper.bindEmptyView(
      emptyView,
      icon,
      title,
      subtitle,
      action,
      retryClickListener
    )
  }

  override fun showDefault(
    icon: Drawable?,
    title: String?,
    subtitle: String?,
    action: String?
  ) {
    // Binds the login listener, so the action button starts the attendee login.
    EmptyViewHelper.bindEmptyView(
      emptyView,
      icon,
      title,
      subtitle,
      action,
      actionClickListener
    )
  }

  override fun showContent() {
    hideEmptyView()
    contentView.visibility = View.VISIBLE
  }

  /**
   * These fields are initialised at construction, before any show method can hand them to the
   * empty view.
   */
  private val retryClickListener = View.OnClickListener { v: View -> onRetryClicked(v) }
  private val actionClickListener = View.OnClickListener { v: View -> onSurveyActionClicked(v) }

  override fun onResume() {
    super.onResume()
    // Reloads on every resume, including returning from the login screen.
    presenter.refresh()
  }

  /**
   * Built from the surveys screen component and the singleton sync manager.
   */
  override fun createPresenter(): WebSurveysPresenter {
    return WebSurveysPresenter(
      ProductCore.getInstance().getScreenComponent(SurveysComponent::class.java),
      AttendeeSyncManager.getInstance()
    )
  }

  private fun hideEmptyView() {
    emptyView.visibility = View.GONE
  }

  private fun showEmptyView() {
    emptyView.state = 1
    emptyView.visibility = View.VISIBLE
  }

  private fun onSurveyActionClicked(view: View) {
    AttendeeSyncManager.getInstance().startLogin(requireActivity(), null)
  }

  private fun onRetryClicked(view: View) {
    presenter.refresh()
  }

  class WebSurveysPagerAdapter(fragmentManager: FragmentManager) :
    FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private var viewModels: List<ResultKt> = emptyList()

    fun setViewModels(viewModels: List<ResultKt>) {
      this.viewModels = viewModels
      notifyDataSetChanged()
    }

    override fun getCount(): Int {
      return viewModels.size
    }

    override fun getItemPosition(obj: Any): Int {
      // POSITION_NONE makes the pager drop and recreate every page after notifyDataSetChanged, so
      // no page keeps showing an old result.
      return POSITION_NONE
    }

    override fun getItem(i: Int): Fragment {
      // A fresh fragment per position; the result travels as a serialized argument, which the
      // fragment manager restores if the fragment is recreated.
      var fragment = WebSurveysListFragment()

      val args = Bundle()
      args.putSerializable(WebSurveysListFragment.KEY_VIEW_MODEL, viewModels[i])
      fragment.arguments = args
      return fragment
    }

    override fun getPageTitle(i: Int): CharSequence {
      // Tab labels come from each result's title, which buildSurveyFlowable sets to the default or
      // category title.
      return viewModels[i].title
    }
  }
}
