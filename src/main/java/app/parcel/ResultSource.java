package app.parcel;

import tasks.Deferred;

/**
 * Supplies an IdInfo result through a Deferred rather than returning it directly.
 */
public interface ResultSource {
    Deferred<IdInfo> fetchResult();
}
