/*
 * Holds the address reply as one nested Address under list, read only through getters. Each object
 * or string stays null when its key is absent.
 */
package ir.midanix.app.netcsetra.JsonParse;

/**
 * "travel.location": the address at the map's center, under "list".
 */
public class LocationAddress {
    private Address list;

    public Address getList() {
        return list;
    }

    public static class Address {
        private String streetName;
        private String formattedAddress;

        public String getStreetName() {
            return streetName;
        }

        public String getFormattedAddress() {
            return formattedAddress;
        }
    }
}
