package ir.midanix.app.netcsetra.JsonParse;

/**
 * "travel.send": the reply to a ride request; on success "tr" holds the new trip.
 */
public class RequestTrip {
    private boolean error;
    private Tr tr;

    public boolean isError() {
        return error;
    }

    public Tr getTr() {
        return tr;
    }

    public static class Tr {
        private Travel travel;

        public Travel getTravel() {
            return travel;
        }
    }
}
