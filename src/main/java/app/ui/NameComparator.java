/*
 * Orders SizedItem values by name with String.compareTo, which is case-sensitive, so "B" sorts
 * before "a".
 */
package app.ui;

import java.util.Comparator;

import app.model.SizedItem;

public class NameComparator implements Comparator {

    public NameComparator(PlayerFragment.PlaylistCallback callback) {
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        SizedItem mp1 = (SizedItem) obj1;
        SizedItem mp2 = (SizedItem) obj2;

        return mp1.name.compareTo(mp2.name);
    }
}
