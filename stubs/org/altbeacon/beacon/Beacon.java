// Stand-in for org.altbeacon.beacon.Beacon and its Builder (AltBeacon Android Beacon Library, not
// served by Maven Central): a beacon's three identifiers and the advertising fields set on it.
package org.altbeacon.beacon;

import java.util.List;

/**
 * A beacon built through Builder, whose setters write into one Beacon instance that build()
 * returns; each identifier is parsed from text with Identifier.parse.
 */
public class Beacon {
    private Identifier id1;
    private Identifier id2;
    private Identifier id3;
    private int manufacturer;
    private int txPower;
    private List<Long> dataFields;
    private String bluetoothName;

    public Identifier getId1() {
        return id1;
    }

    public Identifier getId2() {
        return id2;
    }

    public Identifier getId3() {
        return id3;
    }

    public static class Builder {
        private final Beacon beacon = new Beacon();

        public Builder setId1(String id1) {
            beacon.id1 = Identifier.parse(id1);
            return this;
        }

        public Builder setId2(String id2) {
            beacon.id2 = Identifier.parse(id2);
            return this;
        }

        public Builder setId3(String id3) {
            beacon.id3 = Identifier.parse(id3);
            return this;
        }

        public Builder setManufacturer(int manufacturer) {
            beacon.manufacturer = manufacturer;
            return this;
        }

        public Builder setTxPower(int txPower) {
            beacon.txPower = txPower;
            return this;
        }

        public Builder setDataFields(List<Long> dataFields) {
            beacon.dataFields = dataFields;
            return this;
        }

        public Builder setBluetoothName(String name) {
            beacon.bluetoothName = name;
            return this;
        }

        public Beacon build() {
            return beacon;
        }
    }
}
