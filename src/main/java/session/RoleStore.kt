package session

import io.reactivex.Flowable as h_2
import io.reactivex.Single as z_2

/**
 * Defaults return empty streams and a false delete, for stores without persistence.
 */
interface RoleStore {


    fun getRoles():h_2<Role> = h_2.empty()

    fun deleteAllRoles():z_2<Boolean> = z_2.just(false)

    fun saveRoles(roleList: List<Role>):h_2<Role> = h_2.empty()
}
