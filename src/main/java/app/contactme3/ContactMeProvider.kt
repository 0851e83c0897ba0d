/*
 * Declares an app component that hands out an AttendeeSyncManager and an AppFactory.
 */
package app.contactme3

import app.component.AppComponent
import app.di.AppFactory
import app.sync.AttendeeSyncManager

interface ContactMeProvider: AppComponent {
    fun getContactService(): AttendeeSyncManager
    fun getNavigator(): AppFactory
}
