package app.parcel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Binder;
import android.os.Bundle;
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

    private static int field(Parcel parcel, int id) {
        int header = SafeParcelReader.readHeader(parcel);
        assertEquals(id, SafeParcelReader.getFieldId(header));
        return header;
    }

    @Test
    public void parcelWriterFieldsReadBackWithTheServedReader() {
        Parcel parcel = Parcel.obtain();
        Bundle bundle = new Bundle();
        bundle.putString("k", "v");
        Binder binder = new Binder();
        Feature feature = new Feature("f", 3L);
        int start = ParcelWriter.beginHeader(parcel);
        ParcelWriter.writeBoolean(parcel, 1, true);
        ParcelWriter.writeBundle(parcel, 2, bundle, false);
        ParcelWriter.writeByteArray(parcel, 3, new byte[]{1, 2}, false);
        ParcelWriter.writeFloat(parcel, 4, 1.5f);
        ParcelWriter.writeBinder(parcel, 5, binder, false);
        ParcelWriter.writeIntArray(parcel, 6, new int[]{3, 4}, false);
        ParcelWriter.writeIntList(parcel, 7, List.of(5, 6), false);
        ParcelWriter.writeParcelable(parcel, 8, feature, 0, false);
        ParcelWriter.writeStringArray(parcel, 9, new String[]{"a"}, false);
        ParcelWriter.writeTypedArray(parcel, 10, new Feature[]{feature, null}, 0, false);
        ParcelWriter.writeTypedList(parcel, 11, Arrays.asList(null, feature), false);
        ParcelWriter.writeString(parcel, 12, null, true);
        ParcelWriter.writeStringList(parcel, 13, null, false);
        ParcelWriter.finishHeader(parcel, start);
        parcel.setDataPosition(0);
        int end = SafeParcelReader.validateObjectHeader(parcel);
        assertTrue(SafeParcelReader.readBoolean(parcel, field(parcel, 1)));
        assertEquals("v", SafeParcelReader.createBundle(parcel, field(parcel, 2)).getString("k"));
        assertArrayEquals(new byte[]{1, 2}, SafeParcelReader.createByteArray(parcel, field(parcel, 3)));
        assertEquals(1.5f, SafeParcelReader.readFloat(parcel, field(parcel, 4)), 0);
        assertSame(binder, SafeParcelReader.readIBinder(parcel, field(parcel, 5)));
        assertArrayEquals(new int[]{3, 4}, SafeParcelReader.createIntArray(parcel, field(parcel, 6)));
        assertEquals(List.of(5, 6), SafeParcelReader.createIntegerList(parcel, field(parcel, 7)));
        assertEquals(feature, SafeParcelReader.createParcelable(parcel, field(parcel, 8), Feature.CREATOR));
        assertArrayEquals(new String[]{"a"}, SafeParcelReader.createStringArray(parcel, field(parcel, 9)));
        assertArrayEquals(new Feature[]{feature, null}, SafeParcelReader.createTypedArray(parcel, field(parcel, 10), Feature.CREATOR));
        assertEquals(Arrays.asList(null, feature), SafeParcelReader.createTypedList(parcel, field(parcel, 11), Feature.CREATOR));
        assertNull(SafeParcelReader.createString(parcel, field(parcel, 12)));
        assertEquals(end, parcel.dataPosition());
        parcel.recycle();
    }

    @Test
    public void appSetCreatorsReadWhatTheWriterWroteAndSkipUnknownFields() {
        Parcel parcel = Parcel.obtain();
        int start = ParcelWriter.beginHeader(parcel);
        ParcelWriter.writeInt(parcel, 2, 7);
        ParcelWriter.writeStringList(parcel, 5, List.of("skipped"), false);
        ParcelWriter.writeString(parcel, 1, "id", false);
        ParcelWriter.finishHeader(parcel, start);
        parcel.setDataPosition(0);
        zzc id = (zzc) new AppSetIdCreator().createFromParcel(parcel);
        assertEquals("id", id.zzb());
        assertEquals(7, id.zza());

        Parcel expected = Parcel.obtain();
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
        assertArrayEquals(expected.marshall(), written.marshall());
    }

    @Test
    public void appSetCreatorsRefuseAPayloadThatOverrunsItsHeader() {
        for (Parcelable.Creator<?> creator : new Parcelable.Creator<?>[]{new AppSetIdCreator(), new AppSetInfoCreator()}) {
            Parcel parcel = Parcel.obtain();
            int start = ParcelWriter.beginHeader(parcel);
            ParcelWriter.writeString(parcel, 1, "id", false);
            ParcelWriter.finishHeader(parcel, start);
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
