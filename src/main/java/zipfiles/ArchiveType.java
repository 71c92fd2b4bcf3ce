/*
 * Lists the three supported archive formats; fromName matches a name ignoring case and returns zip
 * for any name it does not recognise.
 */
package zipfiles;

public enum ArchiveType {
    zip,
    tar,
    jar;

    public static ArchiveType fromName(String name) {
        ArchiveType type=ArchiveType.zip;
        if(name.equalsIgnoreCase(zip.toString())) {
            type=zip;
        }else if(name.equalsIgnoreCase(tar.toString())) {
            type=tar;
        }else if(name.equalsIgnoreCase(jar.toString())) {
            type=jar;
        }
        return type;
    }
}
