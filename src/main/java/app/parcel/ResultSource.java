package app.parcel;

import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.Task;

/**
 * Supplies an AppSetIdInfo result through a Task rather than returning it directly.
 */
public interface ResultSource {
    Task<AppSetIdInfo> fetchResult();
}
