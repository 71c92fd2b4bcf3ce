/*
 * Holds three constant view id values and no logic.
 */
package app.resources;

// Generated view ids.
public final class ViewIds {
    public static final int firstId  = 2131296432;
    public static final int secondId = 2131296527;
    public static final int thirdId  = 2131296575;
}
