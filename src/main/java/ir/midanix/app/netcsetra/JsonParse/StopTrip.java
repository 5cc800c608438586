/*
 * Read-only holder for a finished trip. Numbers default to 0 and the address strings to null when
 * a key is missing. Nothing here checks or converts them.
 */
package ir.midanix.app.netcsetra.JsonParse;

/**
 * "travel.stop": the finished trip.
 */
public class StopTrip {
    private int id;
    private int status;
    private int pay;
    private int price_all;
    private String origin_addresses;
    private String destination_addresses;

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public int getPay() {
        return pay;
    }

    public int getPrice_all() {
        return price_all;
    }

    public String getOrigin_addresses() {
        return origin_addresses;
    }

    public String getDestination_addresses() {
        return destination_addresses;
    }
}
