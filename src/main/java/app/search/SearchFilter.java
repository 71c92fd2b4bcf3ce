package app.search;

import java.io.File;
import java.io.FilenameFilter;

import org.apache.commons.io.IOCase;

/**
 * In regex mode the query is the pattern. Otherwise a name passes when the query occurs anywhere
 * in it.
 */
public class SearchFilter implements FilenameFilter {
    private final String fileName;
    private final IOCase matcher;
    private final boolean regexMode;

    SearchFilter(String queryString, IOCase matcher, boolean regexMode) {
        this.fileName = queryString;
        this.matcher = matcher;
        this.regexMode = regexMode;
    }

    public boolean accept(File dir, String name) {
        if(this.regexMode) {
            return this.matcher.checkEquals(this.fileName, name);
        } else {
            return this.matcher.checkIndexOf(name, 0, this.fileName) != -1;
        }
    }
}
