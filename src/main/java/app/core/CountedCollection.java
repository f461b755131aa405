package app.core;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

// A collection that keeps duplicates, in the order they were added.
public final class CountedCollection extends AbstractCollection {
    /**
     * Every copy is kept, nulls included, so size counts duplicates.
     */
    public final ArrayList items = new ArrayList();

    @Override
    public boolean add(Object o) {
        return this.items.add(o);
    }

    @Override
    public Iterator iterator() {
        return this.items.iterator();
    }

    @Override
    public int size() {
        return this.items.size();
    }

    // The distinct elements, each once.
    public Set elements() {
        // A fresh copy in first-seen order: items a, b, a give {a, b}.
        return new LinkedHashSet(this.items);
    }
}
