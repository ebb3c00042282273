/*
 * Carries an ordered map of string keys to values across a Binder as a Parcelable. writeToParcel
 * writes the entry count, then for each entry the key, a ValueType code and the value in the form
 * that code selects. CREATOR reads the same sequence back in the same order, so both sides must
 * switch on the same ValueType cases.
 */
package cn.jiguang.android;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Settings values by key, as carried across a Binder: each value is written with its ValueType
 * code, then in that type's own form.
 */
public class ShareValues implements Parcelable {
    /**
     * Insertion order is kept, so entries reach the parcel in the order they were put.
     */
    private final LinkedHashMap<String, Serializable> values = new LinkedHashMap<>();

    public ShareValues() {
    }

    public ShareValues put(String key, Serializable value) {
        values.put(key, value);
        return this;
    }

    public ShareValues putString(String key, String value) {
        values.put(key, value);
        return this;
    }

    public Set<String> keys() {
        // This is a live view of the map, so keys put later also appear in it.
        return values.keySet();
    }

    public Serializable get(String key) {
        return values.get(key);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The count comes first so that createFromParcel knows how many entries follow.
        out.writeInt(values.size());
        for (Map.Entry<String, Serializable> entry : values.entrySet()) {
            Serializable value = entry.getValue();
            ValueType type = ValueType.fromValue(value);
            out.writeString(entry.getKey());
            // The code comes before the value so the reader can pick the matching read call; for
            // example, a Long is written as its code and then eight bytes.
            out.writeInt(type.code);
            if (type == ValueType.stringType) {
                out.writeString((String) value);
            } else if (type == ValueType.integerType) {
                out.writeInt((Integer) value);
            } else if (type == ValueType.booleanType) {
                // Booleans travel as 1 or 0, and the reader treats any nonzero int as true.
                out.writeInt((Boolean) value ? 1 : 0);
            } else if (type == ValueType.longType) {
                out.writeLong((Long) value);
            } else if (type == ValueType.floatType) {
                out.writeFloat((Float) value);
            } else if (type == ValueType.setType) {
                // Sets travel as string lists, and the reader rebuilds a HashSet, so element order
                // is not kept.
                out.writeStringList(new ArrayList<>((Set<String>) value));
            } else {
                out.writeSerializable(value);
            }
        }
    }

    public static final Parcelable.Creator<ShareValues> CREATOR = new Parcelable.Creator<ShareValues>() {
        @Override
        public ShareValues createFromParcel(Parcel in) {
            ShareValues result = new ShareValues();
            // A count of zero or less yields an empty result.
            for (int n = in.readInt(); n > 0; n--) {
                String key = in.readString();
                ValueType type = ValueType.fromCode(in.readInt());
                Serializable value;
                if (type == ValueType.stringType) {
                    value = in.readString();
                } else if (type == ValueType.integerType) {
                    value = in.readInt();
                } else if (type == ValueType.booleanType) {
                    value = in.readInt() != 0;
                } else if (type == ValueType.longType) {
                    value = in.readLong();
                } else if (type == ValueType.floatType) {
                    value = in.readFloat();
                } else if (type == ValueType.setType) {
                    ArrayList<String> list = new ArrayList<>();
                    in.readStringList(list);
                    value = new HashSet<>(list);
                } else {
                    value = in.readSerializable();
                }
                result.values.put(key, value);
            }
            return result;
        }

        @Override
        public ShareValues[] newArray(int size) {
            return new ShareValues[size];
        }
    };
}
