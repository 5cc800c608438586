/*
 * Read-only holder of one trip's fields, shared by several replies, with getters and nothing
 * computed. Coordinates default to 0 when absent, so a 0,0 point cannot be told from a missing
 * one. driver and travel_details stay null unless the reply carries them.
 */
package ir.midanix.app.netcsetra.JsonParse;

/**
 * One trip, as the server sends it under "travel" (accepted trip, current trip, request reply).
 */
public class Travel {
    private int id;
    private int status;
    private int type;
    private int pay;
    private int price_all;
    /**
     * price_discount is kept apart from price_all; nothing here subtracts one from the other.
     */
    private int discount_id;
    private int price_discount;
    /**
     * Two separate points. A third point, when present, lives in travel_details as lat3/lng3.
     */
    private double lat, lng, lat2, lng2;
    private String origin;
    private String destination;
    private String origin_addresses;
    private String destination_addresses;
    private Driver driver;
    private TravelDetails travel_details;

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public int getPay() {
        return pay;
    }

    public int getPrice_all() {
        return price_all;
    }

    public int getDiscount_id() {
        return discount_id;
    }

    public int getPrice_discount() {
        return price_discount;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public double getLat2() {
        return lat2;
    }

    public double getLng2() {
        return lng2;
    }

    public String getOrigin() {
        return origin;
    }

    public String getDestination() {
        return destination;
    }

    public String getOrigin_addresses() {
        return origin_addresses;
    }

    public String getDestination_addresses() {
        return destination_addresses;
    }

    public Driver getDriver() {
        return driver;
    }

    public TravelDetails getTravel_details() {
        return travel_details;
    }
}
