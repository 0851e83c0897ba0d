/*
 * Relies entirely on RegistrationMessages' default members, adding nothing.
 */
package app.registration

import app.registration3.RegistrationMessages

class DefaultRegistrationInfo : RegistrationMessages
