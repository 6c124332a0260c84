/*
 * Turns the feed screen into a floating popup: after the inherited onCreate has set the layout and
 * started the feed request, the window is shrunk to most of the screen and, when asked, a row of
 * segment buttons is built whose taps reload the list with another request. Leaving by an outside
 * tap or the back key sets result code 0 with a result extra of 0 and skips the exit animation.
 * segmentButtons holds the built buttons so a tap can dim all of them before highlighting its own.
 */
package gartetec;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.gartetec.R;

import java.util.ArrayList;

public class LivePopup extends FeedListActivity {
    private ArrayList<Button> segmentButtons = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run first: the inherited loadList sets the content view and swipeContainer, which
        // createSegment and the segment taps rely on.
        super.onCreate(savedInstanceState);
        presentingClass = this.getClass();
        setWindowSize();
        // segmentLabels and segmentRequests are paired by index; requests needs at least as many
        // entries as labels, or requests.get throws.
        if(getIntent().hasExtra("showSegment")) {
            createSegment(getIntent().getStringArrayListExtra("segmentLabels"), getIntent().getStringArrayListExtra("segmentRequests"));
        }
    }

    void setWindowSize() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        // modify window size
        WindowManager.LayoutParams params = getWindow().getAttributes();

        // get the height and width of screen
        WindowManager w = (WindowManager) App.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display d = w.getDefaultDisplay();
        Point size = new Point();
        d.getSize(size);
        int height = size.y;
        int width = size.x;

        // set height and width percentage
        params.gravity = Gravity.CENTER_HORIZONTAL;
        // Multiplication comes before division in integer math, so a 1080 x 1920 screen gives
        // width 1080*19/20 = 1026 and height 1920*9/10 = 1728.
        params.height = height * 9 / 10;
        params.width = width * 19 / 20;

        getWindow().setAttributes(params);
    }


    public boolean onTouchEvent(MotionEvent event){
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            Rect dialogBounds = new Rect();
            getWindow().getDecorView().getHitRect(dialogBounds);
            // The hit rect is that of the whole decor view, so only a press outside the popup's
            // own bounds closes it; returning false leaves the event unconsumed.
            if (!dialogBounds.contains((int) event.getX(), (int) event.getY())){
                Intent returnIntent = new Intent();
                returnIntent.putExtra("result",0);
                setResult(0,returnIntent);
                finish();
                overridePendingTransition(0, 0);
                return false;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so it is in place
        // when the caller receives it.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("result",0);
        setResult(0,returnIntent);
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    public void createSegment(ArrayList<String> labels, ArrayList<String> requests) {
        LinearLayout segmentLayout = (LinearLayout) findViewById(R.id.segment_view);
        segmentLayout.setPadding(10, 2, 10, 2);
        // One shared LayoutParams with width 0 and weight 1 makes every button take an equal share
        // of the row.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        layoutParams.setMargins(3, 2, 3, 2);
        for(int i = 0; i < labels.size(); i++) {
            final Button newButton = new Button(this);
            final String request = requests.get(i);
            newButton.setText(labels.get(i));
            newButton.setLayoutParams(layoutParams);
            // Only the first button starts highlighted; the rest start at background alpha 128 of
            // 255 with dark gray text, the same dim look resetSegments applies.
            if(i == 0){
                newButton.setPressed(true);
                newButton.setTypeface(null, Typeface.BOLD);
            }else {
                newButton.getBackground().setAlpha(128);
                newButton.setTextColor(Color.DKGRAY);
            }

            newButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returns true, so the touch is consumed and the click listener below never
                    // fires for touch input. The dim-then-highlight step happens only here, once
                    // a tap, on its release.
                    if (event.getAction() != MotionEvent.ACTION_UP) return true;
                    // currentRequest is updated so a later swipe refresh repeats this segment, and
                    // the spinner is started here because loadData is what stops it.
                    newButton.setPressed(true);
                    currentRequest = request;
                    swipeContainer.setRefreshing(true);
                    // A new task per tap, since an AsyncTask instance runs only once;
                    // resetSegments dims this button too, so the highlight must come after it.
                    GetData asyncTask = new GetData(activityContext);
                    //-- dim all buttons
                    resetSegments();
                    //-- highlight current segment
                    newButton.getBackground().setAlpha(255);
                    newButton.setTypeface(null, Typeface.BOLD);
                    newButton.setTextColor(Color.BLACK);
                    newButton.setPressed(true);
                    asyncTask.execute(currentRequest);
                    return true;
                }
            });

            // Reached only by clicks that do not come from touch, since the touch listener
            // consumes taps; it reloads the segment but leaves the button styles as they were.
            newButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    currentRequest = request;
                    swipeContainer.setRefreshing(true);
                    GetData asyncTask = new GetData(activityContext);
                    newButton.setPressed(true);
                    asyncTask.execute(currentRequest);
                }
            });
            segmentButtons.add(newButton);
            segmentLayout.addView(newButton);
        }
        segmentLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Restores the dim style to every button in segmentButtons; the caller re-highlights the
     * chosen one afterward.
     */
    private void resetSegments() {
        for(int s = 0; s < segmentButtons.size(); s++) {
            Button button = segmentButtons.get(s);
            button.getBackground().setAlpha(128);
            button.setTextColor(Color.DKGRAY);
            button.setTypeface(null, Typeface.NORMAL);
            button.setPressed(false);
        }
    }
}
