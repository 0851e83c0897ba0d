/*
 * Translates between the proxy's registration wire types and the app's Registration model.
 * Inbound, a proxy registration's object id is resolved to an event serial and its status text to
 * a RegistrationStatus. Outbound, each Registration's id is turned into a Long to build an Event.
 * That Event's serial, short type and display type fill the single or drop-swap request payloads,
 * with missing fields sent as empty strings.
 */
package registration

import app.content.Event
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import com.pritelor.proxy.registration.request.ProxyRegistrationDropSwapRequest
import com.pritelor.proxy.registration.request.ProxyRegistrationRequest
import com.pritelor.proxy.registration.response.ProxyRegistration
import registration2.Registration
import registration2.RegistrationStatus

open class RegistrationMapper {

    /**
     * Builds a session identifier from the serial found for the proxy object id and maps the
     * status text. Registered and Alternate both become Registered, Waitlisted becomes WaitListed,
     * Cancelled becomes NotRegistered, and any other text yields a null status.
     */
    open fun toRegistration(proxyRegistration: ProxyRegistration): Registration {
        val identifier = ObjectIdentifier(ObjectType("session"), "${Event.findSerialByName(proxyRegistration.objectId)}")
        val status = proxyRegistration.run {
            when (status) {
                "Registered", "Alternate" -> RegistrationStatus.Registered
                "Waitlisted" -> RegistrationStatus.WaitListed
                "Cancelled" -> RegistrationStatus.NotRegistered
                else -> null
            }
        }
        return Registration(identifier, status)
    }

    private fun toItems(registrations: List<Registration>): List<ProxyRegistrationDropSwapRequest.Item> {
        return registrations.map { item ->
            val event = Event(item.objectIdentifier.id.toLong())
            ProxyRegistrationDropSwapRequest.Item(
                event.originalSerial ?: "",
                event.typeShort ?: "",
                event.detailsDisplayType ?: ""
            )
        }
    }

    open fun toDropSwapData(add: List<Registration>, remove: List<Registration>): ProxyRegistrationDropSwapRequest.Data {
        return ProxyRegistrationDropSwapRequest.Data(
            toItems(add),
            toItems(remove)
        )
    }

    open fun toRequestData(registration: Registration): ProxyRegistrationRequest.Data {
        val event = Event(registration.objectIdentifier.id.toLong())
        return ProxyRegistrationRequest.Data(
            event.originalSerial ?: "",
            event.typeShort ?: "",
            event.detailsDisplayType ?: ""
        )
    }
}
