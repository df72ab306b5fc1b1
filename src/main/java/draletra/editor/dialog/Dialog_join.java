/*
 * Declares an empty public class with no members.
 */
package draletra.editor.dialog;

public class Dialog_join {
}
