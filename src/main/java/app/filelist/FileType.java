/*
 * Six broad categories of file content, from text to installable packages.
 */
package app.filelist;

public enum FileType {
    TEXT, PDF, IMAGE, AUDIO, VIDEO, PACKAGE
}
