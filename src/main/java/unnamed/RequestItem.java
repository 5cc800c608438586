package unnamed;

/**
 * Plain holder for one trip row of the trip list; every field is a string.
 */
public class RequestItem {

	public String id;
	public String path;
	public String plack;
	public String name;
	public String car;
	public String color;
	public String timeCreate;
	public String cost;
	public String pay;
	public String origin;
	public String destination;
	public String addresses;

}
