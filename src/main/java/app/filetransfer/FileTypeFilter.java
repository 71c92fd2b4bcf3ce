/*
 * Filename filter that accepts names whose extension appears in a fixed list, with one shared
 * instance per media kind. accept takes the text after the last dot and compares it with each
 * listed extension under the match mode; all six instances use the exact-equality mode. The image
 * filter also rejects names inside a folder whose name contains ".thumbnails".
 */
package app.filetransfer;

import java.io.File;
import java.io.FilenameFilter;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOCase;

public class FileTypeFilter implements FilenameFilter {

    /**
     * Matching is case-sensitive, so each spelling a list accepts is written out. For example,
     * "JPG" matches but "Jpg" doesn't, and the audio list takes "MP3" but not "WAV".
     */
    private static final String[] IMAGE_EXTENSIONS = { "jpg", "JPG", "jpeg",
            "JPEG", "GIF", "gif", "BMP", "bmp", "png", "PNG" };

    private static final String[] APK_EXTENSIONS = { "apk",  "APK" };

    private static final String[] AUDIO_EXTENSIONS = { "mp3", "MP3", "wav",
            "ogg", "wma", "ra","m4a" };

    private static final String[] VIDEO_EXTENSIONS = { "mp4", "mov", "flv", "avi",
            "3gp", "gp", "mpeg", "mpg", "vob" };
    
    private static final String[] DOCUMENT_EXTENSIONS = { "doc", "pdf", "docx",
            "odt", "rtf","ppt","pptx","odp","xls","xlsx" };
    
    private static final String[] ARCHIVE_EXTENSIONS = { "zip", "tar","jar"  };

    /**
     * The only instance built with an excluded folder name; all other instances leave excludedName
     * null.
     */
    public static final FilenameFilter IMAGE_FILTER = new FileTypeFilter(IMAGE_EXTENSIONS, IOCase.SENSITIVE, true,".thumbnails");
    public static final FilenameFilter APK_FILTER = new FileTypeFilter(APK_EXTENSIONS, IOCase.SENSITIVE , true);
    public static final FilenameFilter AUDIO_FILTER = new FileTypeFilter(AUDIO_EXTENSIONS,IOCase.SENSITIVE, true);
    public static final FilenameFilter VIDEO_FILTER = new FileTypeFilter(VIDEO_EXTENSIONS,IOCase.SENSITIVE , true);
    public static final FilenameFilter DOCUMENT_FILTER = new FileTypeFilter(DOCUMENT_EXTENSIONS, IOCase.SENSITIVE,true);
    public static final FilenameFilter ARCHIVE_FILTER = new FileTypeFilter(ARCHIVE_EXTENSIONS, IOCase.SENSITIVE,true);

    private final String[] extensions;
    private final IOCase matchMode;
    private final boolean byExtension;
    private String excludedName;

    private FileTypeFilter(String[] extensions, IOCase matchMode,
            boolean byExtension) {
        this.extensions = extensions;
        this.matchMode = matchMode;
        this.byExtension = byExtension;
    }

    public boolean accept(File dir, String name) {
        // getExtension returns the text after the last dot, or an empty string without one. For
        // example, "a.tar.gz" gives "gz", which no list contains.
        String extension = FilenameUtils.getExtension(name);
        // In exact mode the first equal extension decides. In the other mode an entry matches when
        // the extension begins with it, so "mpeg2" would match "mpeg".
        for (String allowed : extensions) {
            if (byExtension)
            {
                if(matchMode.checkEquals(allowed, extension))
                {
                    // The folder check runs only after an extension has matched. For example,
                    // "x.jpg" in a folder named ".thumbnails" is rejected.
                    if(excludedName!=null)
                        return !dir.getName().contains(excludedName);
                    else
                        return true;
                }
            }
            else if (matchMode.checkRegionMatches(extension, 0, allowed))
                return true;
        }
        // Reached when no entry matches, which includes names without an extension.
        return false;
    }

    /**
     * Same as the three-argument constructor, plus a folder name that disqualifies matches.
     */
    private FileTypeFilter(String[] extensions, IOCase matchMode, boolean byExtension, String excludeName) {
        this.extensions = extensions;
        this.matchMode = matchMode;
        this.byExtension = byExtension;
        this.excludedName = excludeName;
    }
}
