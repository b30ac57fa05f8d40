/*
 * A custom view that draws a filled circle, a full rim and a progress arc that starts at the top,
 * with lines of text centred inside. The constructor reads the layout attributes over the field
 * defaults and copies colours, widths and text size into four paints once, while onDraw recomputes
 * the circle's bounds from the view size on every pass. setProgress, incrementProgress and setText
 * only change state and call postInvalidate, which may be called from any thread.
 */
package com.telvanix.android.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.telvanix.android.R;

/**
 * A circular progress view: a rim, an arc of progress degrees (0 to 360) over it, and lines of
 * text in the middle. Its attributes are the ProgressWheel styleable (res/values/attrs.xml).
 */
public class ProgressWheel extends View {
	// Read and advanced by ProgressWheelHandler while spinning.
	int progress = 0;
	boolean isSpinning = false;
	int spinSpeed = 2;
	int delayMillis = 0;
	Handler spinHandler = new ProgressWheelHandler(this);

	/**
	 * ARGB values; circleColor is fully transparent, so the inner fill shows nothing unless the
	 * circleColor attribute sets it.
	 */
	private int barColor = 0xAA000000;
	private int rimColor = 0xAADDDDDD;
	private int circleColor = 0x00000000;
	private int textColor = 0xFF000000;
	/**
	 * Pixels; getDimension returns attribute values already converted to pixels.
	 */
	private float barWidth = 20;
	private float rimWidth = 20;
	private float textSize = 20;
	private String[] lines = new String[0];

	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF circleBounds = new RectF();

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ProgressWheel);
		barColor = attributes.getColor(R.styleable.ProgressWheel_barColor, barColor);
		rimColor = attributes.getColor(R.styleable.ProgressWheel_rimColor, rimColor);
		circleColor = attributes.getColor(R.styleable.ProgressWheel_circleColor, circleColor);
		textColor = attributes.getColor(R.styleable.ProgressWheel_textColor, textColor);
		barWidth = attributes.getDimension(R.styleable.ProgressWheel_barWidth, barWidth);
		rimWidth = attributes.getDimension(R.styleable.ProgressWheel_rimWidth, rimWidth);
		textSize = attributes.getDimension(R.styleable.ProgressWheel_textSize, textSize);
		spinSpeed = attributes.getInt(R.styleable.ProgressWheel_spinSpeed, spinSpeed);
		delayMillis = attributes.getInt(R.styleable.ProgressWheel_delayMillis, delayMillis);
		// Without a text attribute the lines stay empty.
		if (attributes.hasValue(R.styleable.ProgressWheel_text)) {
			setText(attributes.getString(R.styleable.ProgressWheel_text));
		}
		// Recycled only after every attribute has been read.
		attributes.recycle();

		// The paints take these values only here, so a later change to the fields would not reach
		// them.
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeWidth(barWidth);
		barPaint.setColor(barColor);
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStrokeWidth(rimWidth);
		rimPaint.setColor(rimColor);
		circlePaint.setColor(circleColor);
		textPaint.setColor(textColor);
		textPaint.setTextSize(textSize);
	}

	/**
	 * The text is drawn centred, one line per "\n".
	 */
	public void setText(String text) {
		// split drops trailing empty pieces, so "Sent\n" gives one line, while "" gives a single
		// empty line.
		lines = text == null ? new String[0] : text.split("\n");
		postInvalidate();
	}

	public String getText() {
		return android.text.TextUtils.join("\n", lines);
	}

	public void setProgress(int degrees) {
		progress = degrees;
		postInvalidate();
	}

	public int getProgress() {
		return progress;
	}

	/**
	 * One degree more; safe to call off the UI thread.
	 */
	public void incrementProgress() {
		progress++;
		// Keeps progress within 0 to 360: the call after 360 gives 0.
		if (progress > 360) {
			progress = 0;
		}
		postInvalidate();
	}

	public void stopSpinning() {
		isSpinning = false;
		progress = 0;
		// Drops pending messages with what 0 from spinHandler.
		spinHandler.removeMessages(0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Half the wider stroke: with both widths at 20, the circle sits 10 px inside the padding,
		// so no stroke is cut at the view's edge.
		float inset = Math.max(barWidth, rimWidth) / 2;
		circleBounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
				getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
		// A start of 360 and a sweep of 360 draw a whole circle; the fill, then the rim, then the
		// bar are drawn, so the bar lies on top.
		canvas.drawArc(circleBounds, 360, 360, false, circlePaint);
		canvas.drawArc(circleBounds, 360, 360, false, rimPaint);
		// -90 is the top, and the sweep runs clockwise by progress degrees, so 180 fills the right
		// half.
		canvas.drawArc(circleBounds, -90, progress, false, barPaint);
		float lineHeight = textPaint.descent() - textPaint.ascent();
		// Centres the block of lines: with height 200, two lines, lineHeight 20, ascent -15 and
		// descent 5, the first baseline is 100 - 10 + 5 = 95 and the second is 115.
		float y = getHeight() / 2f - lineHeight * (lines.length - 1) / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
		for (String line : lines) {
			// Each line is centred on its own measured width.
			canvas.drawText(line, getWidth() / 2f - textPaint.measureText(line) / 2f, y, textPaint);
			y += lineHeight;
		}
	}
}
