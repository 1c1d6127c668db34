/*
 * Immutable two-value holder whose equality and hashing cover both values and allow nulls.
 */
package app.util4;

public class Pair<F, S> {
    public final F first;
    public final S second;

    public Pair(F obj, S obj2) {
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Pair)) {
            return false;
        }
        Pair pair = (Pair) obj;
        if (!ObjectUtils.areEqual(pair.first, this.first) || !ObjectUtils.areEqual(pair.second, this.second)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        F f = this.first;
        int i = 0;
        // Null components hash as 0 and the two hashes are XORed, so Pair(a, b) and Pair(b, a)
        // share a hash and Pair(x, x) hashes to 0.
        int hashCode = f == null ? 0 : f.hashCode();
        S s = this.second;
        if (s != null) {
            i = s.hashCode();
        }
        return hashCode ^ i;
    }

    @Override
    public String toString() {
        // E.g. Pair(1, null) prints Pair{1 null}.
        StringBuilder sb = new StringBuilder("Pair{");
        sb.append(this.first);
        sb.append(" ");
        sb.append(this.second);
        sb.append("}");
        return sb.toString();
    }
}
