/*
 * Declares the object type used to identify sponsorship cards.
 */
package sponsorship6

import com.pritelor.core.model.ObjectType

val sponsorship = ObjectType("sponsorship")
