/*
 * Paints a text view's string with a dark blurred halo under the normal text. onDraw measures the
 * text, then draws it eight times with a black shadow layer offset sideways, vertically and
 * diagonally, and finally lets TextView draw the text on top. The shadow paint copies size, flags
 * and typeface from the view once, when the view is built.
 */
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class ShadowTextView extends TextView {

	private final Paint mStrokePaint = new Paint();
	private final Rect mTextBounds = new Rect();

	public ShadowTextView(Context context) {

		super(context);
		setupPaint();

	}

	public ShadowTextView(Context context, AttributeSet attrs) {

		super(context, attrs);
		setupPaint();

	}

	public ShadowTextView(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
		setupPaint();

	}

	@Override
	protected void onDraw(Canvas canvas) {

		String textToDraw = super.getText().toString();
		super.getPaint().getTextBounds(textToDraw, 0, textToDraw.length(), mTextBounds);

		// Side and vertical passes use offset 3. Each diagonal pass uses about 4.24 on both axes.
		float x = (float)Math.hypot(3, 3);
		drawShadow(canvas, textToDraw, 0, 3);
		drawShadow(canvas, textToDraw, 0, -3);
		drawShadow(canvas, textToDraw, 3, 0);
		drawShadow(canvas, textToDraw, -3, 0);
		drawShadow(canvas, textToDraw, x, x);
		drawShadow(canvas, textToDraw, -x, x);
		drawShadow(canvas, textToDraw, x, -x);
		drawShadow(canvas, textToDraw, -x, -x);

		super.onDraw(canvas);

	}

	private void drawShadow(Canvas canvas, String textToDraw, float range, float direction) {

		// The second and third arguments are used as the x and y offsets of a shadow with blur
		// radius 3.
		mStrokePaint.setShadowLayer(3, range, direction, 0xFF000000);
		mStrokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
		// The baseline is half of view height plus text height. For example, a height of 100 and
		// bounds height of 30 give y = 65, which keeps the text near the vertical centre.
		canvas.drawText(
			textToDraw,
			0 + getPaddingLeft() * 1.0f,
			(super.getHeight() + mTextBounds.height()) * 0.5f,
			mStrokePaint
		);

	}

	private final void setupPaint() {

		mStrokePaint.setAntiAlias(true);
		mStrokePaint.setStyle(Paint.Style.FILL);
		mStrokePaint.setColor(0x75000000);
		mStrokePaint.setStrokeWidth(5);
		mStrokePaint.setTextSize(super.getTextSize());
		mStrokePaint.setFlags(super.getPaintFlags());
		mStrokePaint.setTypeface(super.getTypeface());
		mStrokePaint.setStrokeCap(Paint.Cap.ROUND);
		mStrokePaint.setStrokeJoin(Paint.Join.ROUND);

	}

}
