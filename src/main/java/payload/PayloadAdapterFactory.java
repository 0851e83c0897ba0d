/*
 * Implements the d_2 factory method: a PayloadHolder source gets a PayloadWrapper, and any other
 * c_2 gets null.
 */
package payload;

import dm.b_2;
import dm.c_2;
import dm.d_2;

public class PayloadAdapterFactory implements d_2 {
    @Override
    public b_2 a(c_2 source) {
        if (source instanceof PayloadHolder) {
            return new PayloadWrapper((PayloadHolder) source);
        }

        return null;
    }
}
