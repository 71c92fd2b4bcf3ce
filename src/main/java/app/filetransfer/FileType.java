/*
 * Kind of entry to create: FOLDER makes a directory, FILE an empty file.
 */
package app.filetransfer;

public enum FileType {
    FOLDER,
    FILE
}
