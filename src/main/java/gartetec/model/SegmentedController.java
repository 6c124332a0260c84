/*
 * Turns a list of labels into equal-width buttons inside a LinearLayout and makes them act as a
 * single-choice segmented control. Each button's tag holds its index. On release, a button first
 * highlights itself through selectIndex and then reports its index to the SegmentedCallback. The
 * default selection is highlighted once at construction and does not fire the callback.
 */
package gartetec.model;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import gartetec.App;

import java.util.ArrayList;

public class SegmentedController {

    /**
     * Holds the buttons in creation order, so a button's position here equals its tag and its
     * label index.
     */
    ArrayList<Button> buttons = new ArrayList<>();
    private SegmentedCallback callback;

    public SegmentedController(ArrayList<String> defaultStates, LinearLayout container, SegmentedCallback cb, Integer defaultSelection) {
        callback = cb;

        container.setPadding(5,2,5,2);

        // A width of 0 with weight 1 splits the row equally, and all buttons share this one params
        // object.
        LinearLayout.LayoutParams layParams =
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

        layParams.setMargins(1,2,1,2);

        for (Integer i=0; i<defaultStates.size(); i++) {
            //Add buttons to container
            Button button = new Button(App.getContext());
            button.setText(defaultStates.get(i));
            button.setLayoutParams(layParams);
            button.setTextSize(13);
            button.getBackground().setAlpha(0x80);
            button.setTextColor(Color.argb(0x80,0x0,0x0,0x0));
            // The touch handler reads this index back from the tag instead of capturing the loop
            // variable.
            button.setTag(i);
            // A tap selects and fires the callback once, on its release. Returning true consumes
            // the event, so no click listener runs.
            button.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() != MotionEvent.ACTION_UP) return true;
                    selectIndex((Integer) button.getTag());
                    // Clears the pressed look, because the consumed touch stream bypasses the
                    // normal click handling.
                    button.setPressed(false);
                    callback.segmentSelected((Integer) button.getTag());
                    return true;
                }
            });
            container.addView(button);
            //add to our list if ever need to deselect
            buttons.add(button);
       }

        //set default state
        selectIndex(defaultSelection);

    }

    /**
     * First resets every button to half-opaque background and text (alpha 0x80) in normal type,
     * then makes the chosen one opaque and bold. Calling it does not notify the callback. The
     * index must be between 0 and size-1, or the get throws IndexOutOfBoundsException. That
     * includes the default selection, so an empty label list throws at construction.
     */
    public void selectIndex (Integer index) {
        //deselect all others
        for (Integer x=0; x<buttons.size(); x++) {
            buttons.get(x).setPressed(false);
            buttons.get(x).setTypeface(null, Typeface.NORMAL);
            buttons.get(x).getBackground().setAlpha(0x80);
            buttons.get(x).setTextColor(Color.argb(0x80,0x0,0x0,0x0));
        }

        //Then select this one
        buttons.get(index).setTypeface(null,Typeface.BOLD);
        buttons.get(index).getBackground().setAlpha(0xFF);
        buttons.get(index).setTextColor(Color.argb(0xFF,0x0,0x0,0x0));

    }

    public interface SegmentedCallback {
        void segmentSelected (Integer segIndex);
    }
}
