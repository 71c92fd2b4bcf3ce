/*
 * Holds one int constant, styleId, that other code can reference.
 */
package app.verify;

public final class ErrorDialogConfig {
    public static final int styleId = 2131755048;
}
