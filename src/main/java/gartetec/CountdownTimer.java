/*
 * Shows a live countdown to a fixed epoch-second end time in four text views, and swaps to a "live
 * now" view when the time passes. A java.util.Timer thread recomputes the remaining seconds every
 * 1000 ms and posts a message. The Handler then updates the views on the thread it was created on.
 * timeLeft is the state shared between the two threads.
 */
package gartetec;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class CountdownTimer {

	private static final Integer COUNTDOWNTICK = 1;
	private TextView days;
	private TextView hours;
	private TextView mins;
	private TextView secs;
	private View countdown;
	private View liveNow;
	private Timer timer;
	private Integer timeLeft = 0;

	/**
	 * The no-argument Handler binds to the looper of the constructing thread, so the object must
	 * be built on the UI thread for the view updates to be allowed.
	 */
	protected Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			if (msg.what == CountdownTimer.COUNTDOWNTICK) {

				if (timeLeft >= 0) {

					countdown.setVisibility(View.VISIBLE);
					liveNow.setVisibility(View.GONE);

					// Splits the seconds into fields. For example, 90061 gives days 01, hours 01,
					// mins 01 and secs 01.
					days.setText(String.format("%02d", timeLeft/86400));
					hours.setText(String.format("%02d", timeLeft%86400/3600));
					mins.setText(String.format("%02d", timeLeft%3600/60));
					secs.setText(String.format("%02d", timeLeft%60));

				} else {

					countdown.setVisibility(View.GONE);
					liveNow.setVisibility(View.VISIBLE);

				}

			}

		}

	};

	public CountdownTimer (final int endTime, TextView days, TextView hours, TextView mins, TextView secs, View countdown, View liveNow) {

		this.days = days;
		this.hours = hours;
		this.mins = mins;
		this.secs = secs;
		this.countdown = countdown;
		this.liveNow = liveNow;

		timer = new Timer();
		// The countdown stops once its views leave the window, as when the screen is closed.
		countdown.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			public void onViewAttachedToWindow(View v) {}
			public void onViewDetachedFromWindow(View v) { timer.cancel(); }
		});
		timer.scheduleAtFixedRate(
			new TimerTask() {
				public void run() {

					// The first run is immediate because the delay is 0, so the views fill at
					// once.
					timeLeft = endTime - (int)TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
					if (timeLeft >= 0) {

						mHandler
							.obtainMessage(CountdownTimer.COUNTDOWNTICK)
							.sendToTarget();

					} else {

						// The timer stops on the first negative value. One last message still goes
						// out so the handler can hide the countdown and show liveNow.
						timer.cancel();
						mHandler
							.obtainMessage(CountdownTimer.COUNTDOWNTICK)
							.sendToTarget();

					}
				}
			},
			0,
			1000
		);

	}

}
