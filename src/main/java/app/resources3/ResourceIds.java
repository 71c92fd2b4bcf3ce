package app.resources3;

// Resource ids of the generated resource table.
public final class ResourceIds {
    /**
     * These values must match the ids in the generated resource table.
     */
    public static final int resourceIdFirst = 2130968620;
    public static final int resourceIdSecond = 2130968741;
    public static final int resourceIdThird = 2130968770;
}
