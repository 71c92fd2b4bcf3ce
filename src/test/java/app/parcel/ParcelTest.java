/*
 * Writes safe-parcel objects with ParcelWriter and reads them back through SafeParcelReader and
 * the app's AppSet creators. Each test opens an object with beginHeader, writes numbered fields,
 * closes it with finishHeader and rewinds to 0. Reads must follow the written field order, because
 * each reader call consumes one field.
 */
package app.parcel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.appset.zza;
import com.google.android.gms.appset.zzc;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.parcel2.ParcelWriter;

@RunWith(RobolectricTestRunner.class)
public class ParcelTest {

    /**
     * Reads the next field header, fails the test unless its id is the expected one, and returns
     * the header for the matching create call.
     */
    private static int field(Parcel parcel, int id) {
        int header = SafeParcelReader.readHeader(parcel);
        assertEquals(id, SafeParcelReader.getFieldId(header));
        return header;
    }

    @Test
    public void parcelWriterListsAndNullsReadBackWithTheServedReader() {
        Parcel parcel = Parcel.obtain();
        Feature feature = new Feature("f", 3L);
        int start = ParcelWriter.beginHeader(parcel);
        ParcelWriter.writeIntList(parcel, 1, List.of(5, 6), false);
        ParcelWriter.writeTypedArray(parcel, 2, new Feature[]{feature, null}, 0, false);
        ParcelWriter.writeTypedList(parcel, 3, Arrays.asList(null, feature), false);
        // With the last flag true, a null string still writes field 4, which reads back as null.
        // With false, as for field 5, nothing is written.
        ParcelWriter.writeString(parcel, 4, null, true);
        ParcelWriter.writeStringList(parcel, 5, null, false);
        ParcelWriter.finishHeader(parcel, start);
        parcel.setDataPosition(0);
        int end = SafeParcelReader.validateObjectHeader(parcel);
        assertEquals(List.of(5, 6), SafeParcelReader.createIntegerList(parcel, field(parcel, 1)));
        assertArrayEquals(new Feature[]{feature, null}, SafeParcelReader.createTypedArray(parcel, field(parcel, 2), Feature.CREATOR));
        assertEquals(Arrays.asList(null, feature), SafeParcelReader.createTypedList(parcel, field(parcel, 3), Feature.CREATOR));
        assertNull(SafeParcelReader.createString(parcel, field(parcel, 4)));
        // Being at the object's end right after field 4 proves that field 5 took no bytes.
        assertEquals(end, parcel.dataPosition());
        parcel.recycle();
    }

    @Test
    public void appSetCreatorsReadWhatTheWriterWroteAndSkipUnknownFields() {
        Parcel parcel = Parcel.obtain();
        int start = ParcelWriter.beginHeader(parcel);
        ParcelWriter.writeInt(parcel, 2, 7);
        // Field 5 is unknown to AppSetIdCreator and field 2 comes before field 1, so the creator
        // must go by field id, not by order.
        ParcelWriter.writeStringList(parcel, 5, List.of("skipped"), false);
        ParcelWriter.writeString(parcel, 1, "id", false);
        ParcelWriter.finishHeader(parcel, start);
        parcel.setDataPosition(0);
        zzc id = (zzc) new AppSetIdCreator().createFromParcel(parcel);
        assertEquals("id", id.zzb());
        assertEquals(7, id.zza());

        Parcel expected = Parcel.obtain();
        // Empties the parcel so that the loop rewrites it from the start; only this copy gets the
        // extra long field 3.
        parcel.setDataSize(0);
        for (Parcel out : new Parcel[]{parcel, expected}) {
            start = ParcelWriter.beginHeader(out);
            ParcelWriter.writeString(out, 1, "first", false);
            if (out == parcel) {
                ParcelWriter.writeLong(out, 3, 9L);
            }
            ParcelWriter.writeString(out, 2, "second", false);
            ParcelWriter.finishHeader(out, start);
        }
        parcel.setDataPosition(0);
        zza info = (zza) new AppSetInfoCreator().createFromParcel(parcel);
        Parcel written = Parcel.obtain();
        info.writeToParcel(written, 0);
        // Equal bytes show that field 3 was dropped and that writeToParcel emits fields 1 and 2 in
        // that order.
        assertArrayEquals(expected.marshall(), written.marshall());
    }

    @Test
    public void appSetCreatorsRefuseAPayloadThatOverrunsItsHeader() {
        for (Parcelable.Creator<?> creator : new Parcelable.Creator<?>[]{new AppSetIdCreator(), new AppSetInfoCreator()}) {
            Parcel parcel = Parcel.obtain();
            int start = ParcelWriter.beginHeader(parcel);
            ParcelWriter.writeString(parcel, 1, "id", false);
            ParcelWriter.finishHeader(parcel, start);
            // Overwrites the int just before the payload with 4, shrinking the declared object
            // size so the field-1 string runs past the end; both creators must throw
            // ParseException.
            parcel.setDataPosition(start - 4);
            parcel.writeInt(4);
            parcel.setDataPosition(0);
            try {
                creator.createFromParcel(parcel);
                fail();
            } catch (SafeParcelReader.ParseException expected) {
            }
        }
    }
}
