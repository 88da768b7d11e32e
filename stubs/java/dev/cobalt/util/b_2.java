// Stand-in for the Cobalt engine's value holder dev.cobalt.util.b_2 (its shrunk build's name):
// holds one value, a() gets it, b() sets it. The bridge holds the started activity in it.
package dev.cobalt.util;

public class b_2<T> {
    private volatile T value;

    public T a() {
        return value;
    }

    public void b(T value) {
        this.value = value;
    }
}
