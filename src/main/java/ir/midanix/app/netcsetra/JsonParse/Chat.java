package ir.midanix.app.netcsetra.JsonParse;

/**
 * "chat.send": one chat message of a trip; type 1 is a message from the driver.
 */
public class Chat {
    private int type;
    private String travel_id;
    private String msg;

    public int getType() {
        return type;
    }

    public String getTravel_id() {
        return travel_id;
    }

    public String getMsg() {
        return msg;
    }
}
