/*
 * A c_2 that holds a z_2.a_2 payload and exposes it read-only through getPayload.
 */
package payload;

import dm.c_2;
import yz.z_2;

public class PayloadHolder implements c_2 {
    private z_2.a_2 payload;

    public z_2.a_2 getPayload() {
        return this.payload;
    }
}
