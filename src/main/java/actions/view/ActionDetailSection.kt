/*
 * Shows one action in a details card and runs it when the card is tapped. When the content view is
 * built, the handler registered for the action type is looked up. If one exists, an action is
 * created synchronously for the displayed object and handed to the main thread, where it is queued
 * with the registry and drawn into an ActionView. Tapping the view runs the action through the
 * component's executor, and the action that comes back is shown the same way, replacing the
 * previous one. All subscriptions share one composite disposable, which is released in onDestroy.
 */
package actions.view

import android.database.Cursor
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import app.action.Action
import app.action.ActionType
import app.action.IconSize
import app.actions.ActionComponent
import app.action.ActionRegistries
import app.adapter.Attachable
import app.adapter.CardHost
import app.content.DataObject
import app.content.InterestKeys
import app.fragments.DetailsSection
import app.util.AppUtils
import app.util.Logger
import app.extensions.getAppComponent
import io.reactivex.Maybe
import io.reactivex.MaybeEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import com.pritelor.core.model.ProductCore

open class ActionDetailSection (actionType: ActionType,sectionInfo: Cursor,view: CardHost,dataObject: DataObject): DetailsSection(sectionInfo, view, dataObject), Attachable {


    private val logTag = "ActionDetailSection::${actionType.name}";

    private val appComponent = ProductCore.getInstance().getAppComponent(ActionComponent::class.java);

    private val factory = appComponent.actionRegistry;

    /**
     * Null when the registry has no handler for this type; createContentView then returns a blank
     * view and no action is ever loaded.
     */
    private val actionHandler = factory.find(actionType);

    private val disposables = CompositeDisposable();





    override fun isEnabled(): Boolean {
        return false;
    }

    protected open fun performAction(action: Action) {
        // Errors are only logged; on success the returned action goes through dispatchAction,
        // which redraws the card with it.
        disposables.add(appComponent.executor.execute(action).hide().observeOn(AndroidSchedulers.mainThread()).subscribe({
            onActionSuccess(this, it);
        },{
            onActionError(this, it);
        }));
    }

    protected open fun loadAction() {
        // No subscribe scheduler is set, so emitAction, and the synchronous createSync inside it,
        // runs on the calling thread, here the one building the view.
        disposables.add(Maybe.create<Action> {
            emitAction(this, it);
        }.observeOn(AndroidSchedulers.mainThread()).subscribe({
            onLoadSuccess(this, it);
        },{
            onLoadError(this, it);
        }));
    }


    override fun createContentView(parent: ViewGroup): View {
        if(actionHandler == null) return View(parent.context);
        loadAction();
        val view = ActionView(parent.context);
        view.setActionOnClickListener (this::performAction);
        return view;
    }

    protected open fun dispatchAction(action: Action) {
        AppUtils.runOnMainThread { showAction (this, action) };
    }

    override fun onCreate(savedInstanceState: Bundle?) {
    }

    override fun onStart() {
    }

    override fun onResume() {
    }

    override fun onPause() {
    }

    override fun onStop() {
    }

    override fun onDetach() {
    }

    override fun onDestroy() {
        // Once disposed, the composite disposes anything added later at once, so a tap after this
        // never reports back.
        disposables.dispose();
    }



    override fun onSaveState(outState: Bundle?) {

    }






    private companion object {

        private fun createIdentifier(dataObject: DataObject): ObjectIdentifier {
            val id = dataObject.serial;
            val type = ObjectType(InterestKeys.forObject(dataObject), dataObject.detailsDisplayType);
            // The serial is turned into a string, so serial 42 becomes the id "42".
            return ObjectIdentifier(type, id.toString());
        }

        private fun onActionSuccess (receiver: ActionDetailSection, action: Action) {
            receiver.dispatchAction(action);
        }


        private fun onActionError (receiver: ActionDetailSection, error: Throwable) {
            Logger.debug(receiver.logTag, error.message);
        }


        // Emits the action if one can be built, then completes.
        private fun emitAction (receiver: ActionDetailSection, emitter: MaybeEmitter<Action>) {
            val handler = receiver.actionHandler;
            val factory = handler?.getFactory();
            if(factory != null) {
                val dObject = receiver.item;
                val identifier = createIdentifier(dObject);
                val action = factory.createSync(identifier);
                if(action != null) emitter.onSuccess(action);
            }
            emitter.onComplete();
        }


        private fun onLoadSuccess (receiver: ActionDetailSection, action: Action) {
            receiver.dispatchAction(action);
        }


        private fun onLoadError (receiver: ActionDetailSection, error: Throwable) {
            Logger.debug(receiver.logTag, error.message);
        }


        private fun showAction (receiver: ActionDetailSection, action: Action) {
            val activity = receiver.activity;
            // Queueing needs a host activity and is skipped without one; the view is still updated
            // below.
            if(activity != null) ActionRegistries.queue(receiver.factory, activity, action, receiver::performAction);
            // Returns here when the section view is not an ActionView, such as the blank view made
            // when no handler exists.
            val view = receiver.sectionView as? ActionView ?: return;
            view.setViewDefinition(ActionRegistries.viewDefinition(receiver.factory, IconSize.Large, action));
        }


    }


}
