/*
 * Orders SizedItem values by ascending index using comparisons instead of subtraction, which
 * avoids int overflow; e.g. index 2 sorts before 5.
 */
package app.ui;

import java.util.Comparator;

import app.model.SizedItem;

public class ValueComparator implements Comparator {

    public ValueComparator(PlayerFragment.PlaylistCallback callback) {
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        SizedItem mp1 = (SizedItem) obj1;
        SizedItem mp2 = (SizedItem) obj2;

        int p1 = mp1.index;
        int p2 = mp2.index;

        return p1 == p2 ? 0 : p1 < p2 ? -1 : 1;
    }
}
