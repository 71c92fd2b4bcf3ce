/*
 * Writes fields into an Android Parcel in a tagged layout: each field begins with an int whose low
 * 16 bits are the field id and whose high 16 bits are a size. Fixed-size values such as boolean,
 * int, float and long go through writeHeader with their byte size. Variable-size values use a
 * 0xffff size marker followed by a length int, which finishObjectHeader fills in after the payload
 * is written. A whole object is framed the same way by calling beginHeader, writing its fields,
 * then finishHeader; a null value is skipped, or written as a zero-size header when writeNull is
 * true.
 */
package app.parcel2;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ParcelWriter {

    /**
     * Both id and size must stay below 65536 or they overlap in the packed int; for example, id 3
     * with size 4 packs to 0x00040003.
     */
    private static void writeHeader(Parcel parcel, int id, int size) {
        parcel.writeInt(id | (size << 16));
    }

    // Writes the id with a 0xffff size marker and a length placeholder; returns the payload start.
    private static int writeObjectHeader(Parcel parcel, int id) {
        parcel.writeInt(id | 0xffff0000);
        parcel.writeInt(0);
        // The returned position sits just past the zero placeholder, which is what
        // finishObjectHeader needs.
        return parcel.dataPosition();
    }

    // Fills in the payload length just before the given payload start.
    private static void finishObjectHeader(Parcel parcel, int payloadStart) {
        int dataPosition = parcel.dataPosition();
        // payloadStart - 4 is the placeholder int; the length counts only the payload. For example,
        // a payload starting at 108 and ending at 128 writes 20 at 104.
        parcel.setDataPosition(payloadStart - 4);
        parcel.writeInt(dataPosition - payloadStart);
        parcel.setDataPosition(dataPosition);
    }

    // Writes a presence flag followed by the payload length and the payload itself.
    private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T parcelable, int flags) {
        int dataPosition = parcel.dataPosition();
        // The 1 only reserves space: it is overwritten below with the payload length, so each
        // element ends up as one length int followed by its payload. For example, a payload from
        // 40 to 64 writes 24 at 36.
        parcel.writeInt(1);
        int payloadStart = parcel.dataPosition();
        parcelable.writeToParcel(parcel, flags);
        int payloadEnd = parcel.dataPosition();
        parcel.setDataPosition(dataPosition);
        parcel.writeInt(payloadEnd - payloadStart);
        parcel.setDataPosition(payloadEnd);
    }

    /**
     * Opens the outer object frame with the fixed id 20293 and returns the payload start to pass
     * to finishHeader.
     */
    public static int beginHeader(Parcel parcel) {
        return writeObjectHeader(parcel, 20293);
    }

    /**
     * payloadStart must be the value returned by beginHeader.
     */
    public static void finishHeader(Parcel parcel, int payloadStart) {
        finishObjectHeader(parcel, payloadStart);
    }

    /**
     * A boolean takes a 4-byte int slot, holding 1 for true and 0 for false.
     */
    public static void writeBoolean(Parcel parcel, int i, boolean value) {
        writeHeader(parcel, i, 4);
        parcel.writeInt(value ? 1 : 0);
    }

    public static void writeBundle(Parcel parcel, int i, Bundle bundle, boolean writeNull) {
        if (bundle == null) {
            if (writeNull) {
                writeHeader(parcel, i, 0);
            }
            return;
        }
        // From here on, i holds the payload start returned by writeObjectHeader, not the field id.
        i = writeObjectHeader(parcel, i);
        parcel.writeBundle(bundle);
        finishObjectHeader(parcel, i);
    }

    public static void writeByteArray(Parcel parcel, int i, byte[] bytes, boolean writeNull) {
        if (bytes == null) {
            if (writeNull) {
                writeHeader(parcel, i, 0);
            }
            return;
        }
        i = writeObjectHeader(parcel, i);
        parcel.writeByteArray(bytes);
        finishObjectHeader(parcel, i);
    }

    /**
     * A float field uses a 4-byte size header.
     */
    public static void writeFloat(Parcel parcel, int i, float f) {
        writeHeader(parcel, i, 4);
        parcel.writeFloat(f);
    }

    /**
     * The binder is written with writeStrongBinder inside a length-framed record.
     */
    public static void writeBinder(Parcel parcel, int i, IBinder binder, boolean writeNull) {
        if (binder == null) {
            if (writeNull) {
                writeHeader(parcel, i, 0);
            }
            return;
        }
        i = writeObjectHeader(parcel, i);
        parcel.writeStrongBinder(binder);
        finishObjectHeader(parcel, i);
    }

    public static void writeInt(Parcel parcel, int i, int value) {
        writeHeader(parcel, i, 4);
        parcel.writeInt(value);
    }

    public static void writeIntArray(Parcel parcel, int i, int[] values, boolean writeNull) {
        if (values == null) {
            if (writeNull) {
                writeHeader(parcel, i, 0);
            }
            return;
        }
        i = writeObjectHeader(parcel, i);
        parcel.writeIntArray(values);
        finishObjectHeader(parcel, i);
    }

    /**
     * Writes the count and then each value; a null element throws NullPointerException when it is
     * unboxed.
     */
    public static void writeIntList(Parcel parcel, int i, List<Integer> list, boolean writeNull) {
        if (list == null) {
            if (writeNull) {
                writeHeader(parcel, i, 0);
            }
            return;
        }
        i = writeObjectHeader(parcel, i);
        int size = list.size();
        parcel.writeInt(size);
        for (int index = 0; index < size; index++) {
            parcel.writeInt(list.get(index).intValue());
        }
        finishObjectHeader(parcel, i);
    }

    /**
     * A long field uses an 8-byte size header.
     */
    public static void writeLong(Parcel parcel, int i, long value) {
        writeHeader(parcel, i, 8);
        parcel.writeLong(value);
    }

    /**
     * Only the object's own writeToParcel output is framed; no class name is written.
     */
    public static void writeParcelable(Parcel parcel, int i, Parcelable parcelable, int flags, boolean writeNull) {
        if (parcelable == null) {
            if (writeNull) {
                writeHeader(parcel, i, 0);
            }
            return;
        }
        i = writeObjectHeader(parcel, i);
        parcelable.writeToParcel(parcel, flags);
        finishObjectHeader(parcel, i);
    }

    /**
     * The string goes through Parcel.writeString inside a length-framed record.
     */
    public static void writeString(Parcel parcel, int i, String str, boolean writeNull) {
        if (str == null) {
            if (writeNull) {
                writeHeader(parcel, i, 0);
            }
            return;
        }
        i = writeObjectHeader(parcel, i);
        parcel.writeString(str);
        finishObjectHeader(parcel, i);
    }

    public static void writeStringArray(Parcel parcel, int i, String[] values, boolean writeNull) {
        if (values == null) {
            if (writeNull) {
                writeHeader(parcel, i, 0);
            }
            return;
        }
        i = writeObjectHeader(parcel, i);
        parcel.writeStringArray(values);
        finishObjectHeader(parcel, i);
    }

    public static void writeStringList(Parcel parcel, int i, List<String> list, boolean writeNull) {
        if (list == null) {
            if (writeNull) {
                writeHeader(parcel, i, 0);
            }
            return;
        }
        i = writeObjectHeader(parcel, i);
        parcel.writeStringList(list);
        finishObjectHeader(parcel, i);
    }

    /**
     * Writes the element count and then, for each slot, 0 for a null element or a length-prefixed
     * payload written with the given flags.
     */
    public static <T extends Parcelable> void writeTypedArray(Parcel parcel, int i, T[] parcelables, int flags, boolean writeNull) {
        if (parcelables == null) {
            if (writeNull) {
                writeHeader(parcel, i, 0);
            }
            return;
        }
        i = writeObjectHeader(parcel, i);
        int length = parcelables.length;
        parcel.writeInt(length);
        for (int index = 0; index < length; index++) {
            Parcelable parcelable = parcelables[index];
            if (parcelable == null) {
                parcel.writeInt(0);
            } else {
                writeTypedObject(parcel, parcelable, flags);
            }
        }
        finishObjectHeader(parcel, i);
    }

    /**
     * Same layout as writeTypedArray, but every element is written with flags 0.
     */
    public static <T extends Parcelable> void writeTypedList(Parcel parcel, int i, List<T> list, boolean writeNull) {
        if (list == null) {
            if (writeNull) {
                writeHeader(parcel, i, 0);
            }
            return;
        }
        i = writeObjectHeader(parcel, i);
        int size = list.size();
        parcel.writeInt(size);
        for (int index = 0; index < size; index++) {
            Parcelable parcelable = list.get(index);
            if (parcelable == null) {
                parcel.writeInt(0);
            } else {
                writeTypedObject(parcel, parcelable, 0);
            }
        }
        finishObjectHeader(parcel, i);
    }
}
