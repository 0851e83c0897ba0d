/*
 * Loads and saves one sponsorship record as a JSON string under a single fixed key in the
 * secondary store, and both operations run on the IO dispatcher. Reading and writing use the same
 * Gson instance, so a record written by saveSponsorship reads back with matching field names. Any
 * problem while reading gives an empty SponsorshipData instead of throwing.
 */
package sponsorship4

import app.util.Logger
import com.pritelor.core.model.ServiceLocator
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import sponsorship5.SponsorshipData

open class PrefsLocalSponsorshipSource(
    protected open val preferenceHelper: ServiceLocator = ServiceLocator(),
) : SponsorshipSource {

    /**
     * Field names become underscore JSON keys, so a field fooBar is stored as foo_bar. Changing
     * this policy would stop records that are already stored from matching on read.
     */
    protected val gson: Gson =
        GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()

    override suspend fun getSponsorship(): SponsorshipData = withContext(Dispatchers.IO) {
        val data = try {
            preferenceHelper.getSecondaryStore().getString(
                "com.pritelor.library.feature.sponsorship.data.local.SponsorshipData", null)
        } catch (cce: ClassCastException) {
            Logger.logError("PrefsLocalSponsorshipSource",
                "Could not retrieve com.pritelor.library.feature.sponsorship.data.local.SponsorshipData from preferences. Returning empty data.",
                cce)
            null
        }
        if (data == null) {
            return@withContext SponsorshipData()
        }

        val sponsorship = try {
            gson.fromJson(data, SponsorshipData::class.java)
        } catch (e: JsonSyntaxException) {
            Logger.logError("PrefsLocalSponsorshipSource",
                "Could not deserialize value of $data after retrieving com.pritelor.library.feature.sponsorship.data.local.SponsorshipData from preferences. Returning empty data",
                e)
            null
        }
        // This covers both a parse failure and a null result from Gson.
        sponsorship ?: SponsorshipData()
    }

    override suspend fun saveSponsorship(sponsorship: SponsorshipData): Unit = withContext(Dispatchers.IO) {
        val data = gson.toJson(sponsorship)
        preferenceHelper.getSecondaryStore().putString(
            "com.pritelor.library.feature.sponsorship.data.local.SponsorshipData", data)
    }

    companion object
}
