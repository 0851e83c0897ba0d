package resources;

/**
 * Holds a resource identifier.
 */
public final class ResourceIds {   public static final int resIdV = 0x7f090494; }
