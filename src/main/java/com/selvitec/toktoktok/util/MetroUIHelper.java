package com.selvitec.toktoktok.util;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * 해상도별 UI 값을 Mertro 단위로 자동전환하는 헬퍼 
 *
 */
public class MetroUIHelper {
	
	/** 저화소 (QVGA) */
	public static final int LDPI = DisplayMetrics.DENSITY_LOW; 
	/** 표준 (HVGA)*/
	public static final int MDPI = DisplayMetrics.DENSITY_MEDIUM;
	/** 고화소 (WVGA)*/
	public static final int HDPI = DisplayMetrics.DENSITY_HIGH;
	/** 초고화질 (WXGA, 16:10)*/
	public static final int XHDPI = DisplayMetrics.DENSITY_XHIGH;
	public static final int XXHDPI = DisplayMetrics.DENSITY_XXHIGH;
	
	/**
	 * Screen (or parent view) size in pixels.
	 */
	private Point size;
	
	/**
	 * Factor applied to design-unit sizes in setReSize().
	 */
	private float rate;
	private float dip;
	
	/**
	 * @param context 상위 context
	 * @param defaultWidth 기획 단위로 정한 디자인 너비 값 
	 * @param defaultHeight 기획 단위로 정한 디자인 높이 값
	 * @param defaultDip 기획단위로 정한 해상도값, 중,고,국화질화질은 160으로 나누어주세요
	 */
	@Deprecated
	public MetroUIHelper(Context context, float defaultWidth, float defaultHeight, float defaultDip){
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		
		// densityDpi is, for example, 320 on an xhdpi device.
		dip = displayMetrics.densityDpi;
		// Converts design density to device density. For example, defaultDip 320 on a 480 dpi
		// screen gives 0.667.
		float rateDip = defaultDip / dip;
		
		size = new Point();
		
		// Display.getSize exists only from HONEYCOMB_MR2. Older devices fall back to
		// getWidth/getHeight.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) { 
			display.getSize(size); 
		} else { 
			size.x = display.getWidth();
	        size.y = display.getHeight();
		}
		
		float rateWidth = size.x / defaultWidth;
		float rateHeight = size.y / defaultHeight;
		
		// The smaller ratio is used so the scaled design fits both dimensions. A 720x1280 design
		// on 1080x1800 gives 1.5 and 1.406, so 1.406 is used.
		if(rateWidth > rateHeight){
			rate = rateDip * rateHeight;
		} else {
			rate = rateDip * rateWidth;
		}
		
		Log.i("1414","1414 : " + size.x + " / " + size.y);
		Log.i("1414","1414 : " + rate + " / " + rateWidth + " / " + rateHeight);
	}

	/**
	 * @param context 상위 context
	 * @param parentView 크기의 기준이 되는 부모 뷰
	 * @param defaultWidth 기획 단위로 정한 디자인 너비 값 
	 * @param defaultHeight 기획 단위로 정한 디자인 높이 값
	 * @param defaultDip 기획단위로 정한 해상도값, 중,고,국화질화질은 160으로 나누어주세요
	 */
	public MetroUIHelper(Context context, View parentView, float defaultWidth, float defaultHeight, float defaultDip){
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		
		dip = displayMetrics.densityDpi;
		float rateDip = defaultDip / dip;
		
		size = new Point();
		
		// parentView must already be laid out. Before layout its width and height are 0, and rate
		// becomes 0.
		size.x = parentView.getWidth();
		size.y = parentView.getHeight();
		
		float rateWidth = size.x / defaultWidth;
		float rateHeight = size.y / defaultHeight;
		
		if(rateWidth > rateHeight){
			rate = rateDip * rateHeight;
		} else {
			rate = rateDip * rateWidth;
		}
	}
	
	/**
	 * 배경 이미지 크기에 비율을 적용해 뷰 크기를 바꾸고 리턴 
	 */
	public View setReSize(View view){
		Drawable d = view.getBackground();
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// The view needs a background drawable and layout params. Its new size is the drawable's
		// intrinsic size times rate.
		params.width = (int)(d.getIntrinsicWidth() * rate);
		params.height = (int)(d.getIntrinsicHeight() * rate);
		
		view.setLayoutParams(params);
	    return view;
	}
}
