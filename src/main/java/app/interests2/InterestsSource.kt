/*
 * Contract for local interest storage: name lookup by id, writes that report success, single
 * fetches, and a flow watching several identifiers.
 */
package app.interests2

import com.pritelor.core.model.ObjectIdentifier
import kotlinx.coroutines.flow.Flow

interface InterestsSource {

  suspend fun getObjectName(id: Long): String?
  suspend fun setInterest(interest: Interest): Boolean
  suspend fun fetchInterest(identifier: ObjectIdentifier): Interest?
  fun observeInterests(objectIdentifiers: List<ObjectIdentifier>): Flow<Interest?>
}
