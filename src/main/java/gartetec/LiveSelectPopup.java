/*
 * Shows a pick list of rally stages or cars inside the popup window and returns the choice to the
 * caller instead of loading a feed. onCreate gathers the data before calling super.onCreate,
 * because the inherited onCreate calls the loadList override here, which binds whichever list is
 * ready. Stages come from the static tempStages and take priority over cars. A tapped row is
 * reported with setResult and the popup finishes; row 0 stands for all stages or no car.
 */
package gartetec;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import gartetec.model.LiveCar;
import gartetec.model.LiveStage;

import com.gartetec.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class LiveSelectPopup extends LivePopup {
    public ArrayList<LiveStage> stages;
    private int currentSelectPos = 0;
    /**
     * Stages are handed over through this static field; the liveStages extra only signals that it
     * should be read, and an empty list is ignored.
     */
    public static ArrayList<LiveStage> tempStages;
    private ArrayList<LiveCar> cars = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if(getIntent().hasExtra("liveStages")) {
            if (tempStages != null) {
                if (tempStages.size() > 0) stages = tempStages;
                if(getIntent().hasExtra("selectedPos")){
                    currentSelectPos =  getIntent().getExtras().getInt("selectedPos");
                }
            }
        }
        if(getIntent().hasExtra("liveCars")) {
            // Keys are parsed with Integer.valueOf and looked up again by their text, so they must
            // be strings of digits; sorting as integers orders 12, 3, 7 as 3, 7, 12.
            HashMap cars = (HashMap) getIntent().getExtras().getSerializable("liveCars");
            Object[] carKeys = cars.keySet().toArray();
            List sortedCars = new ArrayList<Integer>();
            for(Object key: carKeys) {
                if(!((LiveCar)cars.get(key)).isCourseCar)
                sortedCars.add(Integer.valueOf(key.toString()));
            }
            if(!sortedCars.isEmpty()) {
                Collections.sort(sortedCars);
                for (Integer key : (List<Integer>) sortedCars) {
                    this.cars.add((LiveCar) cars.get(key.toString()));
                    if (getIntent().hasExtra("selectedCar") && key.toString().equals(getIntent().getExtras().getString("selectedCar"))) {
                        // Set to the list size just after adding, which is the car's index plus
                        // one and so matches its row below the None row; e.g. the second car kept
                        // gets position 2.
                        currentSelectPos = this.cars.size();
                    }
                }
            }
        }
        setWindowSize();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void loadList() {
        // Replaces the inherited loadList, so no GetData request is sent and swipe refresh is
        // switched off.
        setContentView(R.layout.activity_posts_list);
        feedListView = (ListView) findViewById(R.id.custom_list);
        feedListView.setVisibility(View.VISIBLE);
        //-- set title
        TextView header = (TextView) findViewById(R.id.header);
        header.setText(getIntent().getExtras().getString("header"));
        //-- disable stages swiper
        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        swipeContainer.setEnabled(false);

        //-- hide progress bar
        progressbar = (ProgressBar) findViewById(R.id.progressBar);
        progressbar.setVisibility(View.GONE);
        // cars is always initialised, so whenever stages is null the car list is shown, even when
        // it is empty.
        if(stages != null) {
            feedListView.setAdapter(new LiveSelectListAdapter(this, this.stages, this.currentSelectPos));
            //-- on list item click return the selected stage
            feedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    view.findViewById(R.id.selected_check).setVisibility(View.VISIBLE);
                    Intent returnIntent = new Intent();
                    // position counts the All row, so the caller gets 0 for all stages and
                    // stages.get(position - 1) otherwise.
                    returnIntent.putExtra("selectedPos", position);
                    if(stages != null) {  //-- return selected stage object
                        if(position == 0) returnIntent.putExtra("allStages", 0);
                        else returnIntent.putExtra("selectedStage", stages.get(position - 1));
                        setResult(R.integer.STAGE_SELECTED,returnIntent);
                    }

                    finish();
                }
            });
        } else if(cars != null) {
            feedListView.setAdapter(new LiveSelectListAdapter(this, this.cars, this.currentSelectPos));
            //-- on list item click return the car to follow
            feedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only rows at full alpha respond: the None row and cars that are tracking and
                    // not DNF; an empty followCar string means follow none.
                    if(view.getAlpha() == 1.0f){
                       view.findViewById(R.id.selected_check).setVisibility(View.VISIBLE);
                        Intent returnIntent = new Intent();
                        if(position == 0){ returnIntent.putExtra("followCar", ""); }
                        else {
                            returnIntent.putExtra("followCar", cars.get(position - 1).carNum);
                        }
                        setResult(R.integer.FOLLOW_CAR_SELECTED,returnIntent);
                        finish();
                    }
                }
            });
        }
    }

    public void setStages(ArrayList<LiveStage> stages) {
        this.stages = stages;
    }

}
