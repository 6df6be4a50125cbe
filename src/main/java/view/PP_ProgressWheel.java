/*
 * Draws a grey ring and, while spinning, a green 90-degree arc that moves 10 degrees each frame.
 * Each spinning onDraw schedules the next redraw 16 ms later, which drives the animation.
 * stopSpinning redraws once without scheduling another, so the arc stops.
 */
package view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 进度圈：灰色底圈，转动时画一段绿色圆弧
 */
public class PP_ProgressWheel extends View {
	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private boolean spinning = false;
	private int angle = 0;

	public PP_ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStrokeWidth(6);
		rimPaint.setColor(0xFFCCCCCC);
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeWidth(6);
		barPaint.setColor(0xFF2E7D32);
	}

	public void spin() {
		spinning = true;
		invalidate();
	}

	public void stopSpinning() {
		spinning = false;
		invalidate();
	}

	public boolean isSpinning() {
		return spinning;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Inset by 3 px, half of the 6 px stroke, so the edge of the stroke is not clipped by the
		// view bounds.
		bounds.set(3, 3, getWidth() - 3, getHeight() - 3);
		canvas.drawArc(bounds, 0, 360, false, rimPaint);
		if (spinning) {
			canvas.drawArc(bounds, angle, 90, false, barPaint);
			// Wraps at 360, e.g. 350 becomes 0. angle is never reset, so a new spin resumes where
			// the last one stopped.
			angle = (angle + 10) % 360;
			postInvalidateDelayed(16);
		}
	}
}
