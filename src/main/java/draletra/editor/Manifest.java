/*
 * Holds the permission name strings for this package.
 */
package draletra.editor;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="draletra.editor.permission.C2D_MESSAGE";
        public static final String INBILLING="com.tmoney.vending.INBILLING";
    }
}
