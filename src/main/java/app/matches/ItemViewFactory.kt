/*
 * Builds the header that sits above a matches list and attaches it to the given parent. createView
 * looks up a banner model from the subtype of the first object type. When a model is found,
 * createItemView shows a banner with a title and a remotely loaded image. Otherwise
 * createEmptyView shows a clickable instructions header, or nothing. All three methods are open,
 * so subclasses can replace either path.
 */
package app.matches

import analytics.Nav
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.content.Theme
import app.item.BannerHeaderViewModel
import app.recommendations.ObjectTypeDTO as ObjectTypeDto
import app.sync.AttendeeSyncManager
import app.util.ActionRouter
import app.util.ImageUtil
import recommendation.HeaderProvider
import recommendations2.Colors
import recommendations2.Drawables
import recommendations2.Ids
import recommendations2.Layouts

open class ItemViewFactory(private val config: HeaderProvider) {

    open fun createView(label: String?, objectTypeDTO: List<ObjectTypeDto>, parent: ViewGroup): View? {

        // An empty list, or a subtype with no header, gives null here and falls through to the
        // instructions view.
        val viewModel = objectTypeDTO.firstOrNull()?.let { config.getHeaderFor(it.subtype) }

        return if (viewModel != null) {
            createItemView(
                label,
                objectTypeDTO,
                parent,
                viewModel
            )
        } else {
            createEmptyView(
                label,
                objectTypeDTO,
                parent
            )
        }
    }

    protected open fun createItemView(
        label: String?,
        objectTypeDTO: List<ObjectTypeDto>,
        parent: ViewGroup,
        viewModel: BannerHeaderViewModel
    ): View? {

        // A hidden banner adds nothing and returns null. It does not fall back to the instructions
        // view.
        if (viewModel.isHidden) {
            return null
        }

        // The layout is attached to parent, so inflate returns parent itself. The background and
        // the findViewById lookups that follow therefore act on parent.
        val view = LayoutInflater.from(parent.context).inflate(Layouts.header_banner, parent, true) ?: return null
        view.background = Theme.DrawableLookup.ofResource(Drawables.header_background).build()

        val tvTitle = view.findViewById<TextView>(Ids.title)
        tvTitle.text = viewModel.title

        val requestListener = ImageUtil.ImageViewRequest.forUrl(
            view.findViewById(Ids.image),
            viewModel.imageUrl
        )

        // The view is hidden if the image fails to load. The finish callback runs after loading
        // ends.
        requestListener
            .setHideOnFailure(true)
            .setFinishListener { applyCenteredTitle(tvTitle, it) }
            .load()
        return view
    }

    protected open fun createEmptyView(
        label: String?,
        objectTypeDTO: List<ObjectTypeDto>,
        parent: ViewGroup
    ): View? {

        val instructionsTitle = config.getInstructionsTitle()
        // An empty instructions title means no view is inflated and null is returned.
        if (instructionsTitle.isNotEmpty()) {
            val view = LayoutInflater.from(parent.context).inflate(Layouts.header_instructions, parent, true) ?: return null
            view.setBackgroundColor(Theme.getColor(parent.context, Colors.instructions_background))
            val tvTitle: TextView = view.findViewById(Ids.instructions_title)
            tvTitle.text = instructionsTitle
            tvTitle.contentDescription = instructionsTitle
            view.setOnClickListener { onProfileClicked(it) }
            return view
        }
        return null
    }

    companion object {

        private fun applyCenteredTitle(tvTitle: TextView, b: Boolean?) {
            // Only an explicit false sets the title gravity to center. A null or true value leaves
            // the gravity as it was.
            if (b == false) {
                tvTitle.gravity = Gravity.CENTER
            }
        }

        private fun onProfileClicked(@Suppress("UNUSED_PARAMETER") view: View) {
            // The attendee state is read at click time, not when the view is built.
            val attendeeApi = AttendeeSyncManager.getInstance()
            val cachedAttendee = attendeeApi.cachedAttendee
            // Both a sync token and a cached attendee are needed to open tag selection with the
            // attendee serial. If either is missing, the click routes to the profile screen.
            val nav = if (attendeeApi.hasSyncToken() && cachedAttendee != null) {
                Nav("/tags_selection").also {
                    it.setSerial(cachedAttendee.serial.toString())
                }
            } else {
                Nav("/my_profile")
            }
            ActionRouter.routeDefault(nav)
        }
    }
}
