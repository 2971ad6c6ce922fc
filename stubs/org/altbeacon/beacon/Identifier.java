// Stand-in for org.altbeacon.beacon.Identifier (AltBeacon Android Beacon Library, not served by
// Maven Central): one beacon identifier part, kept as its normalised text.
package org.altbeacon.beacon;

public class Identifier {
    private final String value;

    private Identifier(String value) {
        this.value = value;
    }

    /** A UUID or hex id keeps its lowercase text; a decimal number loses its leading zeros. */
    public static Identifier parse(String stringValue) {
        if (stringValue.matches("[0-9]+")) {
            return new Identifier(String.valueOf(Integer.parseInt(stringValue)));
        }
        return new Identifier(stringValue.toLowerCase());
    }

    @Override
    public boolean equals(Object that) {
        return that instanceof Identifier && ((Identifier) that).value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }
}
