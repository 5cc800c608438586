package ir.midanix.app.netcsetra.JsonParse;

/**
 * "my.travel": the account state at start (blocked, app version, update link), the current trip
 * if any, and the festival banner ("jashnvare").
 */
public class TripSplash {
    private boolean block;
    private String update;
    private String link;
    private Travel travel;
    private Festival jashnvare;

    public boolean isBlock() {
        return block;
    }

    public String getUpdate() {
        return update;
    }

    public String getLink() {
        return link;
    }

    public Travel getTravel() {
        return travel;
    }

    public Festival getFestival() {
        return jashnvare;
    }

    /** The festival banner: its text, its end time in seconds and "1" when active. */
    public static class Festival {
        private String text;
        private long date;
        private String active;

        public String getText() {
            return text;
        }

        public long getDate() {
            return date;
        }

        public String getActive() {
            return active;
        }
    }
}
