/*
 * Stand-in for android.support.v4.widget.DrawerLayout (support library r13 and later), which the
 * served support-v4 r7 lacks. A FrameLayout: the content child fills it, and each drawer child
 * (android:layout_gravity left/start or right/end) sits at its own width on its side over the
 * content, hidden until openDrawer shows it. No sliding animation; a tap outside closes it.
 */
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A layout whose side drawers open over the content.
 */
public class DrawerLayout extends FrameLayout {

	/** Color drawn over the content while a drawer is open. */
	private static final int SCRIM_COLOR = 0x99000000;

	public DrawerLayout(Context context) {
		super(context);
	}

	public DrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DrawerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Opens the drawer on the given side (Gravity.LEFT, RIGHT, START or END).
	 *
	 * @throws IllegalArgumentException if no child has that layout_gravity.
	 */
	public void openDrawer(int gravity) {
		// The library's DrawerLayout also opens a drawer by swiping from the screen edge; this
		// stub opens one only through this call.
		View drawer = findDrawer(gravity);
		drawer.setClickable(true);
		drawer.setVisibility(View.VISIBLE);
		drawer.bringToFront();
		invalidate();
	}

	/**
	 * Closes the drawer on the given side.
	 *
	 * @throws IllegalArgumentException if no child has that layout_gravity.
	 */
	public void closeDrawer(int gravity) {
		findDrawer(gravity).setVisibility(View.GONE);
		invalidate();
	}

	/** Drawers start closed. */
	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		if (drawerSide(child) != 0) {
			child.setVisibility(View.GONE);
		}
	}

	/** A tap outside an open drawer closes it and goes no further. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			View drawer = openDrawerView();
			if (drawer != null) {
				int x = (int) ev.getX() + getScrollX();
				int y = (int) ev.getY() + getScrollY();
				if (x < drawer.getLeft() || x >= drawer.getRight() || y < drawer.getTop() || y >= drawer.getBottom()) {
					return true;
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		View drawer = openDrawerView();
		if (drawer != null) {
			if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
				drawer.setVisibility(View.GONE);
				invalidate();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/** Dims the content under an open drawer. */
	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		if (drawerSide(child) != 0 && child.getVisibility() == View.VISIBLE) {
			canvas.drawColor(SCRIM_COLOR);
		}
		return super.drawChild(canvas, child, drawingTime);
	}

	private View findDrawer(int gravity) {
		int side = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (side != 0 && drawerSide(child) == side) {
				return child;
			}
		}
		throw new IllegalArgumentException("No drawer view found with gravity " + (side == Gravity.LEFT ? "LEFT" : side == Gravity.RIGHT ? "RIGHT" : Integer.toHexString(gravity)));
	}

	private View openDrawerView() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (drawerSide(child) != 0 && child.getVisibility() == View.VISIBLE) {
				return child;
			}
		}
		return null;
	}

	/** Gravity.LEFT or RIGHT for a drawer child, 0 for content. */
	private int drawerSide(View child) {
		if (!(child.getLayoutParams() instanceof FrameLayout.LayoutParams)) {
			return 0;
		}
		int gravity = ((FrameLayout.LayoutParams) child.getLayoutParams()).gravity;
		if (gravity == -1) {
			return 0;
		}
		int side = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
		return side == Gravity.LEFT || side == Gravity.RIGHT ? side : 0;
	}

}
