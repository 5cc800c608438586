/*
 * Holds the trip-list reply as plain fields named after the reply's keys. Nothing here sets them;
 * they are only read through getters.
 */
package ir.midanix.app.netcsetra.JsonParse;

import java.util.List;

/**
 * The reply of app/user/list/travel: the user's trips.
 */
public class ListTrip {
    private boolean error;
    /**
     * Stays null unless filled, while error defaults to false, so an empty object reads as a
     * successful reply with no list.
     */
    private List<Item> travel;

    public boolean isError() {
        return error;
    }

    public List<Item> getTravel() {
        return travel;
    }

    /** One trip of the list, with its driver's photo path, plate, name, car and color. */
    public static class Item {
        /**
         * The numeric fields default to 0 and the strings to null when absent, so a 0 can mean
         * either a real value or a missing key.
         */
        private int id;
        private int type;
        private int cost;
        private int pay;
        private String path;
        private String plack;
        private String name;
        private String car;
        private String color;
        private String time_create;
        private String origin;
        private String destination;
        private TravelDetails travel_details;

        public int getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public int getCost() {
            return cost;
        }

        public int getPay() {
            return pay;
        }

        public String getPath() {
            return path;
        }

        public String getPlack() {
            return plack;
        }

        public String getName() {
            return name;
        }

        public String getCar() {
            return car;
        }

        public String getColor() {
            return color;
        }

        public String getTime_create() {
            return time_create;
        }

        public String getOrigin() {
            return origin;
        }

        public String getDestination() {
            return destination;
        }

        public TravelDetails getTravel_details() {
            return travel_details;
        }
    }
}
