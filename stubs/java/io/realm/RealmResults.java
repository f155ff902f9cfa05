/*
 * Stand-in of Realm's RealmResults (Realm's native core cannot run on the JVM): a plain list of
 * the query's results, with only what RealmListAdapter and its callers use.
 */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> {
    private final List<E> results;

    public RealmResults(List<E> results) {
        this.results = new ArrayList<>(results);
    }

    @Override
    public E get(int index) {
        return results.get(index);
    }

    @Override
    public int size() {
        return results.size();
    }
}
