/*
 * Declares an empty class with no fields or methods.
 */
package draletra.editor.module;

public class FontAPKInstaller {
}
