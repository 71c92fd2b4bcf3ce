/*
 * Answers the document queries and the delete call that DocumentFile issues, from a plain folder
 * set in root. query maps a document Uri to a file through its id and returns one row for the
 * document, or one row per child for a children Uri. call handles only the deleteDocument method
 * and throws on any other method or on a failed delete. The other writes are unsupported. root is
 * static and must be set before any Uri reaches the provider.
 */
package my.mobi.android.apps4u.btfiletransfer;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.io.File;

/**
 * The system's external-storage documents provider, over one folder of the test that plays an SD card:
 * the document queries and the delete call that DocumentFile makes through the ContentResolver.
 */
public class CardDocumentsProvider extends ContentProvider {

    /**
     * The system provider's authority, so tree Uris built for that authority resolve to this
     * class; CARD is the volume id each document id begins with.
     */
    static final String AUTHORITY = "com.android.externalstorage.documents";
    static final String CARD = "ABCD-1234";
    private static final String[] COLUMNS = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_MIME_TYPE, Document.COLUMN_FLAGS};

    /** The card's folder; a document id is the card's id, ':' and the path below it. */
    static File root;

    /**
     * Drops the volume id and ':' (10 characters). For example, "ABCD-1234:DCIM/a.jpg" maps to
     * root/DCIM/a.jpg.
     */
    private static File fileOf(Uri uri) {
        return new File(root, DocumentsContract.getDocumentId(uri).substring(CARD.length() + 1));
    }

    private static void addRow(MatrixCursor cursor, File file) {
        // Makes the path relative and drops its leading '/'. For the root itself the path is
        // empty, giving the id "ABCD-1234:".
        String path = file.getAbsolutePath().substring(root.getAbsolutePath().length()).replaceFirst("^/", "");
        cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, CARD + ":" + path)
                .add(Document.COLUMN_DISPLAY_NAME, file.getName())
                .add(Document.COLUMN_MIME_TYPE, file.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream")
                .add(Document.COLUMN_FLAGS, Document.FLAG_SUPPORTS_DELETE);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Rows are built with the caller's projection; MatrixCursor ignores values added for
        // columns outside it.
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : COLUMNS);
        File file = fileOf(uri);
        // A children Uri lists the folder's entries. Any other Uri gives the document's own row,
        // or an empty cursor when the file is missing.
        if ("children".equals(uri.getLastPathSegment())) {
            for (File child : file.listFiles()) {
                addRow(cursor, child);
            }
        } else if (file.exists()) {
            addRow(cursor, file);
        }
        return cursor;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // The document's Uri comes in the uri extra. Success returns null, and a failed file
        // delete surfaces as an exception.
        if (!"android:deleteDocument".equals(method) || !fileOf(extras.getParcelable("uri", Uri.class)).delete()) {
            throw new IllegalStateException(method + " failed");
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only the deleteDocument call may change files; the other write paths throw.
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
