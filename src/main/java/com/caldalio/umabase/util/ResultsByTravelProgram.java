/*
 * Indexes items by their getIdKey value and records, for each, the tp ids under which it was
 * supplied, so one item can belong to several ids but is stored once. update replaces what is
 * known for one tp id: _removeTp strips that id from every entry and drops entries left with none,
 * then _add attaches the new items. Public methods synchronize on this instance, so updates and
 * queries never interleave.
 */
package com.caldalio.umabase.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class ResultsByTravelProgram<T extends ResultsByTravelProgram.ObjectWithKey>
{
    public interface ObjectWithKey
    {
        public String getIdKey();
    }

    /**
     * Keyed by getIdKey; each value holds the first item object stored for that key plus its tp
     * ids.
     */
    private HashMap <String, ObjectWithTravelPrograms<T>> map;

    public ResultsByTravelProgram(int initCapacity)
    {
        map = new HashMap <String, ObjectWithTravelPrograms<T>>(initCapacity);
    }

    /**
     * A null or empty array still clears tpid, leaving only items that other ids also hold.
     */
    public synchronized void update(long tpid, T[] items)
    {
        _removeTp(tpid);

        if (items != null && items.length > 0)
        {
            for (T r : items)
                _add(tpid, r);
        }
    }

    public synchronized void update(long tpid, ArrayList<T> items)
    {
        _removeTp(tpid);

        if (items != null && items.size() > 0)
        {
            for (T r : items)
                _add(tpid, r);
        }
    }

    /**
     * One entry per distinct key, in HashMap iteration order, which is unspecified.
     */
    public synchronized ArrayList<T> getAllUniqueItems()
    {
        ArrayList<T> items = new ArrayList<T>(map.size());

        for (ObjectWithTravelPrograms<T> m : map.values())
            items.add(m.getItem());

        return items;
    }

    /**
     * Scans every entry, so cost grows with the total number of distinct items, not with the items
     * of tpid.
     */
    public synchronized ArrayList<T> getItemsForTP(long tpid)
    {
        ArrayList<T> items = new ArrayList<T>(map.size());

        for (ObjectWithTravelPrograms<T> m : map.values())
            if (m.hasTP(tpid))
                items.add(m.getItem());

        return items;
    }

    private void _removeTp(long tpid)
    {
        Iterator<Map.Entry<String, ObjectWithTravelPrograms<T>>> it = map.entrySet().iterator();

        Map.Entry<String, ObjectWithTravelPrograms<T>> e;

        while (it.hasNext())
        {
            e = it.next();

            // removeTP returns true once the set is empty; removing through the iterator avoids
            // ConcurrentModificationException.
            if (e.getValue().removeTP(tpid))
                it.remove();
        }
    }

    private void _add(long tpid, T item)
    {
        if (item != null)
        {
            ObjectWithTravelPrograms<T> m = map.get(item.getIdKey());

            // An existing entry keeps its original item object, and a later item with the same key
            // only adds tpid; repeating an id changes nothing because the set ignores duplicates.
            if (m == null)
                map.put(item.getIdKey(), new ObjectWithTravelPrograms<T>(item, tpid));
            else
                m.addTP(tpid);
        }
    }

    /**
     * Returns null, not an empty list, when the key is unknown or has no ids; otherwise a new list
     * copied from the stored set.
     */
    public synchronized ArrayList<Long> getItemTPs(String key)
    {
        ArrayList<Long> items = null;
        ObjectWithTravelPrograms<T> item = map.get(key);

        if (item != null)
        {
            HashSet<Long> set = item.getTPs();

            if (set != null && set.size() > 0)
            {
                items = new ArrayList<Long>(set);
            }
        }

        return items;
    }

    private class ObjectWithTravelPrograms<E>
    {
        private E item;
        private HashSet<Long> tps;

        public ObjectWithTravelPrograms(E item, long tpid)
        {
            this.item = item;
            tps = new HashSet<Long>(2);
            tps.add(tpid);
        }

        public synchronized boolean removeTP(long tptId)
        {
            tps.remove(tptId);
            return tps.size() == 0;
        }

        public synchronized boolean hasTP(long tptId)
        {
            return tps.contains(tptId);
        }

        public synchronized void addTP(long tpid)
        {
            tps.add(tpid);
        }

        public E getItem()
        {
            return item;
        }

        public HashSet<Long> getTPs()
        {
            return tps;
        }
    }
}
