package ir.midanix.app.netcsetra.JsonParse;

/**
 * The driver of a trip, as the server sends it inside "travel.accept" and "my.travel".
 */
public class Driver {
    private String name;
    private String photo;
    private String plack;
    private String car;
    private String color;
    private String mobile;

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public String getPlack() {
        return plack;
    }

    public String getCar() {
        return car;
    }

    public String getColor() {
        return color;
    }

    public String getMobile() {
        return mobile;
    }
}
