/*
 * Pairs a fixed key with a mutable value that the one-argument constructor leaves null.
 */
package app.events;

public class KeyValue {
    public final String key;
    public Object value;

    public KeyValue(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public KeyValue(String key) {
        this.key = key;
    }
}
