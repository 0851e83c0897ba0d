package session

import app.reactive.h_2
import app.reactive.z_2

/**
 * Defaults return empty streams and a false delete, for stores without persistence.
 */
interface RoleStore {


    fun getRoles():h_2<Role> = h_2.D()

    fun deleteAllRoles():z_2<Boolean> = z_2.h(false)

    fun saveRoles(roleList: List<Role>):h_2<Role> = h_2.D()
}
