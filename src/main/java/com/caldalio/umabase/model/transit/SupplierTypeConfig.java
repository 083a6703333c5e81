/*
 * Keeps supplier types in a map keyed by type code, rebuilt from an array by setTypes and read
 * through get and getAll. All three are synchronized on the instance, so a read never runs while a
 * rebuild fills the map. get and getAll expect setTypes to have run first, because types starts
 * out null.
 */
package com.caldalio.umabase.model.transit;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class SupplierTypeConfig {

    private HashMap<Integer, SupplierType> types;

    /**
     * A null array leaves an empty map, and null entries are skipped. A later entry with the same
     * type replaces an earlier one.
     */
    public synchronized void setTypes(SupplierType[] types) {
        this.types = new HashMap<>();
        if (types != null) {
            for (SupplierType i : types) {
                if (i != null) {
                    this.types.put(i.getType(), i);
                }
            }
        }
    }

    public synchronized SupplierType get(int valueType) {
        return types.get(valueType);
    }

    /**
     * JsonIgnore keeps Jackson from treating getAll as a property. The result is a fresh list in
     * HashMap iteration order, which is unspecified.
     */
    @JsonIgnore
    public synchronized ArrayList<SupplierType> getAll() {
        return new ArrayList<SupplierType>(types.values());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SupplierTypeConfig that = (SupplierTypeConfig) o;
        return  _equalsTypes(types, that.types);
    }

    /**
     * True when both maps are null or empty. Otherwise the sizes must match and each value in
     * types1 must equal the entry of the same type in types2. SupplierType.equals returns false
     * for null, so a missing key gives false.
     */
    private boolean _equalsTypes(HashMap<Integer, SupplierType> types1, HashMap<Integer, SupplierType> types2)
    {
        boolean ret = false;
        int sz1 = types1 == null ? 0 : types1.size();
        int sz2 = types2 == null ? 0 : types2.size();

        if (sz1 == sz2) {
            if (sz1 == 0) {
                ret = true;
            } else {
                Iterator<SupplierType> itType1 = types1.values().iterator();
                SupplierType t1 = null;
                SupplierType t2 = null;

                ret = true;
                while (ret && itType1.hasNext()) {
                    t1 = itType1.next();
                    t2 = types2.get(t1.getType());
                    ret = t1.equals(t2);
                }
            }
        }

        return ret;
    }


}
