package ir.midanix.app.netcsetra.JsonParse;

/**
 * "user.news": a news item; a non-empty path is posted under its own notification tag.
 */
public class Notifiction {
    private String title;
    private String text;
    private String path;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getPath() {
        return path;
    }
}
