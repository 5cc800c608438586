/*
 * Mutable record for one stored place: an int id, three String values and an int counter. It is
 * built either empty and filled through setters, or in one step by the five-argument constructor,
 * which copies its arguments unchecked.
 */
package unnamed;

public class Favorite {

	private int id;
	/**
	 * FavoriteDbHelper parses name and lat as the two coordinates, and keeps the place's name text
	 * in lng.
	 */
	private String name;
	private String lat;
	private String lng;
	private int counter;

	public Favorite() {

	}

	public Favorite(int id,String name,String lat,String lng,int counter) {

		this.id=id;
		this.name=name;
		this.lat=lat;
		this.lng=lng;
		this.counter=counter;
	}

	/**
	 * @return the counter
	 */
	public int getCounter() {
		return counter;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}
	 public int getId() {
		return id;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public void setCounter(int counter) {
		this.counter = counter;
	}

	public String getName() {
		return name;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getLat() {
		return lat;
	}
	
	public String getLng() {
		return lng;
	}
	

}
