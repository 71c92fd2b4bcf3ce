/*
 * Accepts a file name by the query under the given case rule. When regexMode is true the name must
 * equal the query, and otherwise it must contain it. The directory argument is not consulted.
 */
package app.search;

import java.io.File;
import java.io.FilenameFilter;

import org.apache.commons.io.IOCase;

public class SearchFilter implements FilenameFilter {
    private final String query;
    private final IOCase matcher;
    private final boolean regexMode;

    SearchFilter(String queryString, IOCase matcher, boolean regexMode) {
        this.query = queryString;
        this.matcher = matcher;
        this.regexMode = regexMode;
    }

    public boolean accept(File dir, String name) {
        if(this.regexMode) {
            return this.matcher.checkEquals(this.query, name);
        } else {
            // checkIndexOf returns -1 when the query is absent. With SENSITIVE, img matches
            // img_01.png but not IMG_01.png.
            return this.matcher.checkIndexOf(name, 0, this.query) != -1;
        }
    }
}
