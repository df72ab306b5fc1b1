/*
 * Empty class with no fields or methods.
 */
package draletra.editor.dialog;

public class Dialog_P2L {

}
