/*
 * Plain holder of two String fields and two boxed Double fields, which start out null.
 */
package unnamed;

public class PlaceLocation {

	public String title;
	public String code;
    public Double latitude;
    public Double longitude;

}
