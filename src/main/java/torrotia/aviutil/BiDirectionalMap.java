/*
 * Holds a one-to-one pairing of A and B values in two HashMaps that every mutator updates
 * together, so each side can be looked up from the other.
 */
package torrotia.aviutil;

import java.util.HashMap;
import java.util.Map;

public class BiDirectionalMap<A, B> {
    private final Map<A, B> atb = new HashMap<>();
    private final Map<B, A> bta = new HashMap<>();

    public BiDirectionalMap() {

    }

    public void addAllA(Map<A, B> map) {
        map.forEach(this::put);
    }

    public void addAllB(Map<B, A> map) {
        map.forEach((b, a) -> put(a, b));
    }

    /**
     * Evicts older pairs on both sides: after put(1,"x"), a call to put(2,"x") finds old A 1 under
     * "x" and removes key 1 from atb, so only 2↔"x" remains.
     */
    public void put(A a, B b) {
        B oldB = atb.put(a, b);
        if (oldB != null) bta.remove(oldB);

        A oldA = bta.put(b, a);
        if (oldA != null) atb.remove(oldA);
    }

    public B removeB(A a) {
        B b = atb.remove(a);
        if (b == null) return null;
        bta.remove(b);
        return b;
    }

    public A removeA(B b) {
        A a = bta.remove(b);
        if (a == null) return null;
        atb.remove(a);
        return a;
    }

    public A getA(B b) {
        return bta.get(b);
    }

    public B getB(A a) {
        return atb.get(a);
    }

    public boolean containsA(A a) {
        return atb.containsKey(a);
    }

    public boolean containsB(B b) {
        return bta.containsKey(b);
    }

    /**
     * Returns the live inner map; writing to it directly skips put and can break the pairing.
     */
    public Map<A, B> getA() {
        return atb;
    }

    public Map<B, A> getB() {
        return bta;
    }
}
