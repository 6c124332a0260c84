/*
 * Bottom sheet of live map settings for the LiveActivity stored in liveActivity, which must be
 * assigned before the view is created. A switch turns location display on or off, and a
 * SegmentedController picks the map type by calling back into segmentSelected. onDestroy clears
 * the activity's reference to this sheet.
 */
package gartetec;

import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import gartetec.model.SegmentedController;

import com.gartetec.R;

import java.util.ArrayList;
import java.util.Arrays;

public class LiveSettings extends BottomSheetDialogFragment implements SegmentedController.SegmentedCallback{
    public Switch locationToggle;
    public LiveActivity liveActivity;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        liveActivity.liveSettings = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout liveSettings = (LinearLayout) inflater.inflate(R.layout.live_settings,container);
        locationToggle = (Switch) liveSettings.findViewById(R.id.location_toggle);
        // Starts checked only when both the saved showLocation preference and the current rally
        // allow it.
        locationToggle.setChecked(liveActivity.sharedPref.getBoolean("showLocation", false) && liveActivity.liveRally.showLocation);
        locationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When the rally disallows location, unchecking the switch fires this listener
                // again with false, which calls disableLocation.
                if(isChecked){
                    if(liveActivity.liveRally.showLocation) liveActivity.enableLocation(true);
                    else buttonView.setChecked(false);
                } else {
                    liveActivity.disableLocation();
                }
            }
        });
        ArrayList<String> labels = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.map_types)));
        // Labels from R.array.map_types must line up by index with App.mapTypeValues, which also
        // gives the starting index of the current map type.
        new SegmentedController(labels, (LinearLayout)liveSettings.findViewById(R.id.map_type_segment_view), this, App.mapTypeValues.indexOf(liveActivity.map.getMapType()));
        return liveSettings;
    }

    @Override
    public void segmentSelected(Integer index) {
        liveActivity.setMapType(App.mapTypeValues.get(index));
    }
}
