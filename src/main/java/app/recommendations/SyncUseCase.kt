/*
 * Contract for a suspending sync that consults the given AttendeeStatusProvider.
 */
package app.recommendations

interface SyncUseCase {
    suspend fun sync(provider: AttendeeStatusProvider)
}
