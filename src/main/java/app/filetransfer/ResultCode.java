/*
 * Outcomes a path check can report; PathChecker only returns the first two.
 */
package app.filetransfer;

public enum ResultCode {
    RESULT_OK,
    FILESYSTEM_NOT_WRITEABLE,
    FILE_ALREADY_EIXT,
    REQUIRE_ROOT_ACCESS,
}
