/*
 * Declares an empty public class with no members.
 */
package draletra.editor.module;

public class ServerUtil_PointNAccount {

}
