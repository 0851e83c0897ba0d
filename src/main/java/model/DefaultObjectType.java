/*
 * Binds the generic o_2 base to Object by passing Object.class to its constructor.
 */
package model;

import ml.o_2;

public class DefaultObjectType extends o_2<Object> {
    public DefaultObjectType() {
        super(Object.class);
    }
}
