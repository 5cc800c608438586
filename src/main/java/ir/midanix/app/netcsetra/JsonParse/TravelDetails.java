package ir.midanix.app.netcsetra.JsonParse;

/**
 * The extras of a trip with a second destination: its point and the addresses text.
 */
public class TravelDetails {
    private double lat3;
    private double lng3;
    private String addresses;

    public double getLat3() {
        return lat3;
    }

    public double getLng3() {
        return lng3;
    }

    public String getAddresses() {
        return addresses;
    }
}
