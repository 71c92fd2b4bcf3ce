/*
 * Inverts another comparator by calling it with the two entries swapped, so a delegate that orders
 * by name ascending yields descending order here.
 */
package app.filebrowser;

import java.util.Comparator;

import app.model.TransferEntry;

class ReverseComparator implements Comparator<TransferEntry> {
    private final Comparator<? super TransferEntry> delegate;

    public ReverseComparator(Comparator<? super TransferEntry> chained) {
        this.delegate = chained;
    }

    @Override
    public int compare(TransferEntry lhs, TransferEntry rhs) {
        return this.delegate.compare(rhs, lhs);
    }
}
