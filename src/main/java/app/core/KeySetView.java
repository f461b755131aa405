package app.core;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;

// A Set view of a map's keys; size, contains, iteration and removal all go to the map.
public final class KeySetView extends AbstractSet {
    /**
     * Not copied, so changes to map show through this view at once.
     */
    public final Map map;

    public KeySetView(Map map) {
        this.map = map;
    }

    @Override
    public int size() {
        return this.map.size();
    }

    @Override
    public boolean contains(Object o) {
        return this.map.containsKey(o);
    }

    // Iterator.remove drops the entry from the map.
    @Override
    public Iterator iterator() {
        return this.map.keySet().iterator();
    }

    @Override
    public boolean remove(Object o) {
        // map.remove alone returns null both for an absent key and for a key mapped to null;
        // containsKey tells them apart.
        if (!this.map.containsKey(o)) {
            return false;
        }
        this.map.remove(o);
        return true;
    }
}
