/*
 * Provides the contact component's services from shared singletons: the attendee sync manager, and
 * an app factory built on the product core.
 */
package contact

import android.content.Context
import app.contactme3.ContactMeProvider
import app.di.AppFactory
import app.di.DefaultAppFactory
import app.sync.AttendeeSyncManager
import app.sync.LoginController
import app.auth.Authenticator
import com.pritelor.core.model.ProductCore

/**
 * The contact (attendee login by email and beacons) component: the attendee sync service and the
 * factory of the login-by-email and beacon helpers.
 */
class ContactModule(private val context: Context) : ContactMeProvider {

    override fun getContactService(): AttendeeSyncManager = AttendeeSyncManager.getInstance()

    /**
     * The sync manager serves as the authenticator when it implements Authenticator; otherwise a
     * new LoginController takes its place on each call.
     */
    override fun getNavigator(): AppFactory =
        DefaultAppFactory(ProductCore.getInstance(), AttendeeSyncManager.getInstance() as? Authenticator ?: LoginController())
}
