/*
 * Lists live stages or live cars for a picker, with one extra first row reading All for stages or
 * None for cars, so row n shows item n-1. The data type is decided by the class of the first
 * element. Cars without a current position or marked DNF have their details replaced and are shown
 * at half alpha and made unfocusable, and the row at selectedPos gets a check mark.
 */
package gartetec;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import gartetec.model.LiveCar;
import gartetec.model.LiveStage;
import gartetec.model.liveSelectHolder;

import com.gartetec.R;

import java.util.ArrayList;

public class LiveSelectListAdapter extends CustomListAdapter {
    private int selectedPos;
    private ArrayList<?> listData;
    public LiveSelectListAdapter(Context ctx, ArrayList<?> data, int selectedItem){
        listData = data;
        this.layoutInflater = LayoutInflater.from(ctx);
        this.mContext = ctx;
        this.selectedPos = selectedItem;
    }

    @Override
    public int getCount() {
        // One extra row only when there is data: 5 stages give 6 rows and an empty list gives 0,
        // so getView never reads listData.get(0) on an empty list.
        return listData.size() + ((listData.size() > 0) ? 1 : 0);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = layoutInflater.inflate(R.layout.live_select_cell, null);
        if(position == 0) { //-- add all cell for first item
            convertView.setTag(new liveSelectHolder(convertView, (listData.get(0).getClass() == LiveCar.class) ? "None" : "All", " "));
        } else if(listData.get(0).getClass() == LiveStage.class) { //-- if list data stages
            LiveStage stageItem = (LiveStage)listData.get(position - 1);
            convertView.setTag(new liveSelectHolder(convertView, stageItem.name, stageItem.getStageDetails()));
        } else if(listData.get(0).getClass() == LiveCar.class) { //-- if list data cars
            LiveCar carItem = (LiveCar)listData.get(position - 1);
            if(!carItem.isTracking || carItem.isDNF) {
                carItem.details = "NO CURRENT POSITION" + ((carItem.isDNF) ? " - DNF" : "");
                convertView.setAlpha(0.5f);
                convertView.setFocusable(false); //-- disable click actions
            }
            convertView.setTag(new liveSelectHolder(convertView, carItem.label, carItem.details));
        }
        if(position == selectedPos) {
            convertView.findViewById(R.id.selected_check).setVisibility(View.VISIBLE);
        }

        return convertView;
    }
}
