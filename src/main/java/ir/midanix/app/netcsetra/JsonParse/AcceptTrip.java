package ir.midanix.app.netcsetra.JsonParse;

/**
 * "travel.accept": the accepted trip and its driver.
 */
public class AcceptTrip {
    private Travel travel;
    private Driver driver;

    public Travel getTravel() {
        return travel;
    }

    public Driver getDriver() {
        return driver;
    }
}
