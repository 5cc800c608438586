/*
 * Shows the user's trip list from the server in a RecyclerView and switches between loading, error
 * and empty panels around the request. The views and adapter are static so that the static
 * loadTrips can reach them, which means onCreate has to bind them before the first call. The
 * adapter is built over the shared list G.trips, and each reply refills that list and then
 * notifies the adapter. A tap on the error panel brings back the loading panel and repeats the
 * request.
 */
package ir.midanix.app.netcsetra;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import ir.midanix.app.netcsetra.JsonParse.ListTrip;

import java.nio.charset.Charset;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import unnamed.RequestAdapter;
import unnamed.RequestItem;

public class LoadList extends BaseActivity {
    /**
     * Set in onCreate and written by the loadTrips callback, so loadTrips needs onCreate to have
     * run first.
     */
    public static LinearLayout loadingLayout,errorLayout,emptyLayout;
    static
    TextView titleText,fromText,toText,timeText,statusText;
    static
    ImageView logoImage;
    static
    RequestAdapter tripAdapter;
    private RecyclerView tripList;
    /**
     * Holds the instance from the most recent onCreate.
     */
    public static Activity activity;
    public static String pendingMessage="";
    /**
     * Created when the class is initialized, so it posts to the looper of whichever thread first
     * loads this class.
     */
    public static Handler mainHandler = new Handler();
    /**
     * Requests the trip list using the stored "api" preference, which defaults to "0", and decodes
     * the body as UTF-8. Each outcome hides the loading view. A non-empty list refills G.trips. An
     * empty list empties G.trips and shows emptyLayout. An error flag, a parse exception or an
     * unusable body shows errorLayout.
     */
    public static void loadTrips()
    {
        // The callback tests result rather than e, so a failed request reaches the error panel
        // through a null result.
        Ion.with(G.context).load(G.baseUrl + "app/user/list/travel").setBodyParameter("api", G.preferences.getString("api", "0")).asString(Charset.forName("UTF8")).setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                System.out.println(result);
                // Hiding the loading panel before any branch keeps it hidden whatever happens
                // next. The later GONE calls only repeat this.
                loadingLayout.setVisibility(View.GONE);
                // The trimmed text must open with a brace. A null reply, an empty one or an HTML
                // page goes to the last else.
                if(result!=null&&result.trim().startsWith("{"))
                {
                    try {
                        // Gson maps the whole reply onto ListTrip. Malformed JSON, or any
                        // exception while reading fields below, lands in the catch.
                        ListTrip obj=new Gson().fromJson(result,ListTrip.class);
                        if(!obj.isError())
                        {
                            // G.trips is cleared for any list reply, so an empty one leaves it empty.
                            G.trips.clear();
                            if(obj.getTravel().size()>0)
                            {
                                // Copies each travel entry into a RequestItem one field at a time.
                                // Id, cost and pay become strings by concatenation, so a cost of
                                // 15000 is stored as "15000".
                                for(int i=0;i<obj.getTravel().size();i++){
                                    RequestItem item=new RequestItem();
                                    item.path=obj.getTravel().get(i).getPath();
                                    item.plack=obj.getTravel().get(i).getPlack();
                                    item.name=obj.getTravel().get(i).getName();
                                    item.car=obj.getTravel().get(i).getCar();
                                    item.id=obj.getTravel().get(i).getId()+"";
                                    item.color=obj.getTravel().get(i).getColor();
                                    item.timeCreate=obj.getTravel().get(i).getTime_create();
                                    item.cost=obj.getTravel().get(i).getCost()+"";
                                    item.pay=obj.getTravel().get(i).getPay()+"";
                                    item.origin=obj.getTravel().get(i).getOrigin();
                                    item.destination=obj.getTravel().get(i).getDestination();
                                    // types 0 and 1 carry no address details
                                    if(obj.getTravel().get(i).getType()!=0&&obj.getTravel().get(i).getType()!=1){
                                        item.addresses=obj.getTravel().get(i).getTravel_details().getAddresses();
                                    }
                                    G.trips.add(item);
                                }

                            }
                            else {
                                loadingLayout.setVisibility(View.GONE);
                                // Zero trips shows the empty panel. errorLayout is not changed
                                // here.
                                emptyLayout.setVisibility(View.VISIBLE);
                                System.out.println("1111");
                            }
                            // Runs after both the filled case and the empty case, so rows from an
                            // earlier load disappear when the new list is empty.
                            tripAdapter.notifyDataSetChanged();
                        }
                        else {
                            // A reply with the error flag set leaves G.trips as it was and shows
                            // the error panel.
                            loadingLayout.setVisibility(View.GONE);
                            errorLayout.setVisibility(View.VISIBLE);
                            System.out.println("222222");
                        }
                    }
                    catch (Exception ex)
                    {
                        System.out.println("444444444");
                        // Any exception inside the try ends here, even one thrown partway through
                        // copying, and the adapter is not notified.
                        ex.printStackTrace();
                        loadingLayout.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    loadingLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    System.out.println("333333");
                }
            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_list);
        activity=this;
        errorLayout=(LinearLayout)findViewById(R.id.errorLayout);
        loadingLayout=(LinearLayout) findViewById(R.id.loadingLayout);
        titleText=(TextView) findViewById(R.id.titleText);
        fromText=(TextView) findViewById(R.id.fromText);
        toText=(TextView) findViewById(R.id.toText);
        timeText=(TextView) findViewById(R.id.time);

        emptyLayout=(LinearLayout) findViewById(R.id.emptyLayout);
        statusText=(TextView)findViewById(R.id.statusText);
        tripList=(RecyclerView)findViewById(R.id.tripList);
        tripList.setLayoutManager(new LinearLayoutManager(this));
        LinearLayout backButton=(LinearLayout)findViewById(R.id.bckbtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tripAdapter =new RequestAdapter(G.trips);
        tripList.setAdapter(tripAdapter);
        loadTrips();
        // Set after the first load. A tap hides the error panel, shows the loading one and
        // requests again. A GONE panel gets no taps, so it cannot start another request until the
        // next failure shows it.
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingLayout.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);

                loadTrips();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_get_code, menu);
        // Returning true lets the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed and does nothing else.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onResume() {
        // G.loadListActive is set on every resume and is never cleared in this class.
        G.loadListActive=true;
        super.onResume();

    }
}
