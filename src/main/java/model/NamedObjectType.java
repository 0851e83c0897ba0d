/*
 * An o_2 bound to Object that also keeps a name, visible to subclasses.
 */
package model;

import ml.o_2;

public class NamedObjectType extends o_2<Object> {
    protected final String name;

    public NamedObjectType(String name) {
        super(Object.class);
        this.name = name;
    }
}
