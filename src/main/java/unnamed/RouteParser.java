/*
 * Turns a directions JSON reply into one flat list of single-entry maps per route. For each leg
 * the list gets a distance map and a duration map holding their text values. Then it gets one
 * lat/lng map for each point decoded from each step's encoded polyline. Any exception stops
 * parsing, and only routes already completed are returned.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteParser {

	/**
	 * Decodes the encoded polyline format: each coordinate is a signed delta from the previous
	 * one, stored in 5-bit chunks.
	 */
	private List<LatLng> decodePolyline(String encoded) {
		final List<LatLng> poly = new ArrayList<LatLng>();
		int index = 0;
		int len = encoded.length();
		int lat = 0;
		int lng = 0;

		// Each pass reads one latitude delta, then one longitude delta, so a string that ends
		// between them throws when charAt runs past the end.
		while (index < len) {
			int b;
			int shift = 0;
			int result = 0;
			do {
				// Subtracting 63 gives a chunk whose low 5 bits are data and whose 0x20 bit says
				// more chunks follow. The character 'A' (65) gives 2, a single chunk.
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			// The lowest bit marks a negative value. A result of 2 decodes to +1, and a result of
			// 1 decodes to ~0, which is -1.
			final int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
			lat += dlat;

			shift = 0;
			result = 0;
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			final int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
			lng += dlng;

			// Values are stored in units of 1e-5 degrees, so a running total of 1 becomes 0.00001.
			final LatLng p = new LatLng((((double) lat / 1E5)),
					(((double) lng / 1E5)));
			poly.add(p);
		}

		return poly;
	}

	public List<List<HashMap<String, String>>> parseDirections(JSONObject jsonObject) {

		final List<List<HashMap<String, String>>> routes = new ArrayList<List<HashMap<String, String>>>();
		JSONArray jRoutes = null;
		JSONArray jLegs = null;
		JSONArray jSteps = null;

		try {

			jRoutes = jsonObject.getJSONArray("routes");

			/** Traversing all routes */
			for (int i = 0; i < jRoutes.length(); i++) {
				jLegs = ((JSONObject) jRoutes.get(i)).getJSONArray("legs");
				final List<HashMap<String, String>> path = new ArrayList<HashMap<String, String>>();

				/** Traversing all legs */
				for (int j = 0; j < jLegs.length(); j++) {
					// Distance of legs
					final JSONObject jDistance = ((JSONObject) jLegs.get(j)).getJSONObject("distance");
					final HashMap<String, String> distanceMap = new HashMap<String, String>();
					distanceMap.put("distance", jDistance.getString("text"));

					JSONObject jDuration = ((JSONObject) jLegs.get(j)).getJSONObject("duration");

					final HashMap<String, String> durationMap = new HashMap<String, String>();
					durationMap.put("duration", jDuration.getString("text"));

					// The distance and duration maps sit in the same list as the points that
					// follow, so readers tell them apart by key.
					path.add(distanceMap);
					path.add(durationMap);

					jSteps = ((JSONObject) jLegs.get(j)).getJSONArray("steps");

					/** Traversing all steps */
					for (int k = 0; k < jSteps.length(); k++) {
						// Each step's points come from its polyline object's points string.
						final String polyLine = (String) ((JSONObject) ((JSONObject) jSteps.get(k)).get("polyline")).get("points");
						final List<LatLng> list = decodePolyline(polyLine);

						/** Traversing all points */
						for (int l = 0; l < list.size(); l++) {
							final HashMap<String, String> hm = new HashMap<String, String>();
							hm.put("lat", Double.toString(list.get(l).latitude));
							hm.put("lng", Double.toString(list.get(l).longitude));
							path.add(hm);
						}
					}
				}
				routes.add(path);
			}
		} catch (JSONException e) {
			// A missing key or wrong type ends the whole parse; the route being built at that
			// moment is dropped.
			e.printStackTrace();
		} catch (Exception e) {

		}
		// This list is empty when the reply has no routes or the first route fails.
		return routes;
	}
}
