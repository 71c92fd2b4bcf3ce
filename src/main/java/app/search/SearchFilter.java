package app.search;

import java.io.File;
import java.io.FilenameFilter;

import app.files.StringMatcher;

/**
 * In regex mode the query is the pattern. Otherwise a name passes when the query occurs anywhere
 * in it.
 */
public class SearchFilter implements FilenameFilter {
    private final String fileName;
    private final StringMatcher matcher;
    private final boolean regexMode;

    SearchFilter(String queryString, StringMatcher matcher, boolean regexMode) {
        this.fileName = queryString;
        this.matcher = matcher;
        this.regexMode = regexMode;
    }

    public boolean accept(File dir, String name) {
        if(this.regexMode) {
            return this.matcher.matches(this.fileName, name);
        } else {
            return this.matcher.indexOf(name, 0, this.fileName) != -1;
        }
    }
}
