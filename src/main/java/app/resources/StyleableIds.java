/*
 * Holds constant int arrays of attribute ids and int indices into such arrays, with no logic.
 */
package app.resources;

// Generated styleable attribute arrays and the indices into them.
public final class StyleableIds {
    /**
     * index0 to index2 count 0 to 2, and index3 and index4 restart at 0 and 1, so they are
     * positions in separate arrays rather than one running sequence.
     */
    public static final int   index0      = 0;
    public static final int   index1      = 1;
    public static final int   index2      = 2;
    /**
     * An index used with an array must be below that array's length; attrsOne has two entries, so
     * only 0 and 1 are valid with it.
     */
    public static final int[] attrsOne    = new int[] {16842755, 16842961};
    public static final int   index3      = 0;
    public static final int   index4      = 1;
    public static final int[] attrsTwo    = new int[] {16843173, 16843551, 16844359, 2130968620, 2130968741};
    public static final int[] attrsThree  = new int[] {2130968713, 2130968714, 2130968715, 2130968716, 2130968717,
            2130968718, 2130968719};
    public static final int[] attrsFour   = new int[] {16844082, 16844083, 16844095, 16844143, 16844144, 2130968711,
            2130968720, 2130968721, 2130968722, 2130968866};
    public static final int[] attrsFive   = new int[] {16842755, 16842960, 16842961};
    public static final int[] attrsSix    = new int[] {16843165, 16843166, 16843169, 16843170, 16843171, 16843172,
            16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] attrsSeven  = new int[] {16843173, 16844052};
}
