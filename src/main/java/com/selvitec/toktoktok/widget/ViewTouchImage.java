package com.selvitec.toktoktok.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * Full-page image that zooms with two fingers and drags with one. It fits and centres the image
 * whenever the image or the view size changes. A touch that neither drags nor zooms is still a
 * click.
 */
public class ViewTouchImage extends ImageView {
	private static final float MAX_SCALE = 4f;

	private final Matrix matrix = new Matrix();
	private final float touchSlop;
	private float fitScale = 1f;
	private float lastX, lastY, lastSpacing;
	private boolean moved;

	public ViewTouchImage(Context context) {
		super(context);
		// setImageMatrix only takes effect with the MATRIX scale type.
		setScaleType(ScaleType.MATRIX);
		setClickable(true);
		// A one-finger move must pass this many pixels on an axis before it counts as a drag
		// rather than a click.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Each new image is fitted again. fit returns early until the view has a size, and
		// onSizeChanged fits it then.
		fit();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fit();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	/** Scales the image to fit the view and centres it. */
	private void fit() {
		Drawable d = getDrawable();
		// Before layout the size is 0, and a drawable with no intrinsic size reports -1, so there
		// is nothing to fit and the matrix stays as it was.
		if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		RectF dst = new RectF(0, 0, getWidth(), getHeight());
		matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		// The fitted scale is the zoom floor. MSCALE_X is the whole scale because CENTER scales
		// both axes alike.
		fitScale = getScale();
		setImageMatrix(matrix);
	}

	private float getScale() {
		float[] values = new float[9];
		matrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/**
	 * Needs at least two pointers in the event.
	 */
	private static float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			moved = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Starting from the current spacing makes the first pinch ratio 1. Marking the touch
			// as moved keeps the lift from clicking.
			lastSpacing = spacing(event);
			moved = true;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Dragging goes on with the finger that stays, from where it is now.
			int stay = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(stay);
			lastY = event.getY(stay);
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() > 1) {
				float spacing = spacing(event);
				float scale = spacing / lastSpacing;
				// The zoom is clamped to fitScale..4 * fitScale. For example, with fit 0.5,
				// current 1.8 and ratio 1.25, the wanted 2.25 is capped at 2.0, so the applied
				// factor is 2.0 / 1.8, about 1.11.
				float next = Math.max(fitScale, Math.min(fitScale * MAX_SCALE, getScale() * scale));
				scale = next / getScale();
				matrix.postScale(scale, scale, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				lastSpacing = spacing;
			} else {
				float dx = event.getX() - lastX;
				float dy = event.getY() - lastY;
				// lastX and lastY stay put under the slop, so small moves add up until they pass
				// it.
				if (!moved && Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
					break;
				}
				moved = true;
				matrix.postTranslate(dx, dy);
				lastX = event.getX();
				lastY = event.getY();
			}
			// Bounds are corrected before the matrix is shown, so no frame shows the image out of
			// place.
			keepInView();
			setImageMatrix(matrix);
			// While zoomed in, the pager must not take the drag as a page swipe.
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(getScale() > fitScale);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!moved) {
				performClick();
			}
			break;
		}
		// Consuming ACTION_DOWN is what delivers the rest of the gesture to this view.
		return true;
	}

	/** Centres an image smaller than the view and keeps a larger one covering it. */
	private void keepInView() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(rect);
		float dx = 0, dy = 0;
		// On an axis where the image is smaller than the view, it is centred. Otherwise the edge
		// that leaves a gap is pulled back. For example, with a 1000 px view and a 600 px image at
		// left 100, dx = 200 - 100 = 100.
		if (rect.width() <= getWidth()) {
			dx = (getWidth() - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < getWidth()) {
			dx = getWidth() - rect.right;
		}
		if (rect.height() <= getHeight()) {
			dy = (getHeight() - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < getHeight()) {
			dy = getHeight() - rect.bottom;
		}
		matrix.postTranslate(dx, dy);
	}
}
