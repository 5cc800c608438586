/*
 * Offers place suggestions to an autocomplete field. Filtering hands the typed text to
 * fetchPredictions. That method starts an Ion request to the Places endpoint limited to country
 * gr. It returns at once with whatever an earlier reply left in the static lastResults, and the
 * reply's callback later replaces that list. Row count and items are read from G.placeResults, not
 * from the filter results, so what the list shows depends on how that shared list is filled.
 */
package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import ir.midanix.app.netcsetra.G;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlaceAutocompleteAdapter extends ArrayAdapter implements Filterable {
    private static final String TAG = "Google Places Autocomplete";
  private static final String BASE_URL = "https://maps.googleapis.com/maps/api/place";
  private static final String GEOCODE_PATH = "/geocode";
  private static final String JSON_SUFFIX  = "/json";

  private static final String API_KEY = "YOUR_API_KEY";

   /**
    * Volatile because the request callback writes this list while the filter's worker thread reads
    * it.
    */
   static volatile ArrayList lastResults=null;

  private ArrayList filteredResults;

  public PlaceAutocompleteAdapter(Context context, int resource) {
    super(context, resource);
  }

  // Starts an asynchronous lookup and returns the predictions stored by the last finished one
  public static ArrayList fetchPredictions(String input) {
    StringBuilder jsonResults = new StringBuilder();

      try {
        // Build the json url for place prediction
          String NMAAPIKEY="YOUR_API_KEY";
          String components="&components=country:gr";
          String googleAPi="https://maps.googleapis.com/maps/api/place/geocode/json?key="+NMAAPIKEY+components;
          // The text is URL-encoded as UTF-8 and appended as the input parameter, so "new york"
          // becomes "&input=new+york".
          input="&input="+URLEncoder.encode(input,"utf8");


          // The request runs asynchronously; this call returns before any reply arrives.
          Ion.with(G.context).load(googleAPi+input).asString(Charset.forName("UTF8")).setCallback(new FutureCallback<String>() {
          @Override
          public void onCompleted(Exception e, String result) {
              JSONArray responseObject = null;
              try {
                  // lastResults is swapped for a new list of "description" strings once it is
                  // filled. A failure before the assignment keeps the previous list.
                  responseObject = new JSONObject(result).getJSONArray("predictions");
                  // Sized to the number of predictions; each entry is the prediction's description
                  // string.
                  ArrayList results =new ArrayList(responseObject.length());
                  for ( int i = 0; i < responseObject.length(); i++ ) {

                      // Each description is also printed to standard output, followed by a
                      // separator line.
                      System.out.println(responseObject.getJSONObject(i).getString("description"));
                      System.out.println("============================================================");
                      results.add(responseObject.getJSONObject(i).getString("description"));

                  }
                  lastResults = results;

              } catch (Exception ex) {
                  ex.printStackTrace();
              }
          }
      });

        // The returned list belongs to an earlier completed request, or is null if none has
        // finished.
        return  lastResults;
      } catch (IOException e) {
      }

    // Reached only when URLEncoder rejects the charset name, since its
    // UnsupportedEncodingException is an IOException.
    return lastResults;
  }

  /**
   * Reads G.placeResults, not lastResults, so index must be below that list's size.
   */
  public String predictionAt(int index) {
        return G.placeResults.get(index).toString();
  }

    @Override
    public int getCount() {
            int count = G.placeResults.size();
            return count;
    }

  @Override
  public Filter getFilter() {
      final Filter filter = new Filter() {
      @Override
      protected FilterResults performFiltering(CharSequence constraint) {

        FilterResults filterResults = new FilterResults();
        if (constraint != null) {
            // Runs on the filter's worker thread and does not wait for the request it starts.
            filteredResults = fetchPredictions(constraint.toString());
          filterResults.values = filteredResults;
          filterResults.count = filteredResults == null ? 0 : filteredResults.size(); // null before the first reply
        }
        return filterResults;
      }

      @Override
      protected void publishResults(CharSequence constraint, FilterResults results) {

          // A null or empty result invalidates the data set. Otherwise observers redraw, reading
          // the rows through getCount and getItem.
          if (results != null && results.count > 0) {
              notifyDataSetChanged();
          }
          else {
              notifyDataSetInvalidated();
          }

      }

    };

    return filter;
  }

    @Override
    public Object getItem(int position) {
        return predictionAt(position);
    }

}
