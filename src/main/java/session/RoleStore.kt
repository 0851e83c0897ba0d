/*
 * Role storage contract whose defaults hold nothing: empty streams and false from delete.
 */
package session

import io.reactivex.Flowable
import io.reactivex.Single

interface RoleStore {


    fun getRoles():Flowable<Role> = Flowable.empty()

    fun deleteAllRoles():Single<Boolean> = Single.just(false)

    fun saveRoles(roleList: List<Role>):Flowable<Role> = Flowable.empty()
}
