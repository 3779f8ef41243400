/*
 * Holds three consecutive integer constants as public static fields.
 */
package resources;

public final class ResourceIds {

    public static final int idFirst = 2131296697;
    public static final int idSecond = 2131296698;
    public static final int idThird = 2131296699;
}
