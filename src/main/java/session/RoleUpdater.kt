/*
 * Replaces the stored roles with a new list. The stored roles are deleted first, and only when the
 * delete reports true is the new list saved. The saved roles are gathered, their names are sent as
 * the "role" tag group when a push tag service is present, and each role is then emitted one by
 * one. When the delete reports false, nothing is saved and the stream completes empty.
 */
package session

import app.pushtags2.PushTagService
import io.reactivex.SingleSource
import io.reactivex.Flowable

open class RoleUpdater(private val roleStore: RoleStore, private val analytics: PushTagService?) {

    // Emits the given roles only once the stored roles were deleted successfully
    private fun deleteRoles(list: List<Role>): Flowable<List<Role>> =
        roleStore.deleteAllRoles().filter(::isSuccess).map { keepRoles(list, it) }.toFlowable()

    fun updateRoles(userId: Long, roles: List<Role>): Flowable<Role> =
        deleteRoles(roles)
            .flatMapSingle { saveRolesCompletable(roleStore, it) }
            .doOnNext(::trackSavedRoles)
            .flatMapIterable(::flattenRoles)

    private fun flattenRoles(savedRoles: List<Role>) = savedRoles

    private fun trackSavedRoles(savedRoles: List<Role>) {
        analytics?.setTagGroup("role", savedRoles.map{it.name}.toSet())
    }

    private companion object {
        /**
         * toList waits for the store to complete, so tracking sees the whole saved list at once.
         */
        private fun saveRolesCompletable(store: RoleStore, rolesList: List<Role>): SingleSource<List<Role>> = store.saveRoles(rolesList).toList()

        private fun isSuccess(success: Boolean) = success

        private fun keepRoles(roles: List<Role>, success: Boolean) = roles

    }
}
