/*
 * Shows a draggable overlay window holding a CPU bar and a RAM bar, each with a label drawn over
 * it. createView builds the whole view tree into static fields and adds it through WindowManager
 * at the position saved in the default shared preferences; it first calls removeView, so calling
 * it again replaces the window. UpdateFloat then fills the bars from an int array. A long click
 * arms dragging, and the release saves the new position, while a plain tap calls fs.OpenToNote.
 * fs.isfloatviewon tracks whether the window is attached, and UpdateFloat checks it.
 */
package com.telsavia.supernote;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class floatview {
	/**
	 * These stay null until createView runs and are shared with UpdateFloat.
	 */
	public static ProgressBar Bar_CPU,Bar_RAM;
	public static TextView TXT_CPU,TXT_RAM;
	public static LinearLayout FloatLineayLayout;
	/**
	 * Kept so that dragging and removeView can reach the same window and its parameters.
	 */
	static WindowManager wm = null;
	static WindowManager.LayoutParams wmParams = null;
	public static FrameLayout f1,f2;
	private static int pix=0;
	private static int piy=0;
	/**
	 * x and y hold the latest raw touch point, with y shifted; mTouchStartX and mTouchStartY hold
	 * the touch offset inside the view at ACTION_DOWN.
	 */
	private static float x;
	private static float y;
	private static float mTouchStartX;
	private static float mTouchStartY;
	/**
	 * Set by the long click; it gates both dragging and saving, and it is cleared on release.
	 */
	private static boolean islongclick=false;
	public static void removeView() {
		try {
			// The flag is cleared before removal, so it reads false even when removal throws, as
			// on a first call while wm is still null; the exception is only logged.
			fs.isfloatviewon = false;
			wm.removeView(FloatLineayLayout);
		} catch (Exception e) {
			fs.log("removeview:"+e.getMessage());
		}
	}
	private static void updateViewPosition(View v) {
		// Subtracting the grab offset keeps the touched point under the finger; e.g. raw x 300
		// with a start offset of 20 puts the window at x 280.
		wmParams.x = (int) (x - mTouchStartX);
		wmParams.y = (int) (y - mTouchStartY);
		wm.updateViewLayout(v, wmParams);
	}
	
	public static void createView(final Context context) {
		try {
			fs.log("flash floatview");
			removeView();	
			// The default of 0 places the window at the top-left the first time.
			pix = Get_Int(context, "windowsx");
			piy = Get_Int(context, "windowsy");		
			wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			wmParams = new WindowManager.LayoutParams();
			// A system-alert window sits above other apps; being not focusable and not touch-modal
			// lets keys and touches outside it reach the windows underneath.
			wmParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
			wmParams.format = PixelFormat.RGBA_8888;
			wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE|LayoutParams.FLAG_NOT_TOUCH_MODAL;
			wmParams.x = pix;
			wmParams.y = piy;
			wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;			


			// 60×14 px with 5 px above and below; the same object is used by both bars and later
			// by TXT_RAM.
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(60, 14);
			params.setMargins(0, 5, 0, 5);
			Bar_CPU=new ProgressBar(context,null,android.R.attr.progressBarStyleHorizontal);
			Bar_CPU.setLayoutParams(params);
			Bar_CPU.setMax(100);
			Bar_CPU.setProgress(0);
			Bar_CPU.setSecondaryProgress(0);
			
			// replace the progress layer with a gradient clip drawable
			LayerDrawable progressDrawable=(LayerDrawable)Bar_CPU.getProgressDrawable();
			// The array has one slot per layer; the background and secondary layers are kept, and
			// only the progress layer is replaced.
			Drawable[] outDrawables = new Drawable[progressDrawable.getNumberOfLayers()];
		    for (int i = 0; i < progressDrawable.getNumberOfLayers(); i++) {
		        switch (progressDrawable.getId(i)) {
		            case android.R.id.background:
		                outDrawables[i] = progressDrawable.getDrawable(i);
		                break;
		            case android.R.id.progress: 
		                // A dark-gray-to-black left-to-right fill; the eight radii are the x and y
		                // radius of each of the four corners, 5 each.
		                GradientDrawable mDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.DKGRAY, Color.BLACK});         
		                mDrawable.setGradientCenter(0.0f,0.75f);
		                mDrawable.setGradientRadius((float)(60 * Math.sqrt(3)));	                
		                mDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		                mDrawable.setCornerRadii(new float[]{5,5,5,5,5,5,5,5});
		                 
		                ClipDrawable oidDrawable = (ClipDrawable)progressDrawable.getDrawable(i);
		                // A ClipDrawable shows the left part in proportion to its level (0 to
		                // 10000); copying the old level keeps the current fill, and later
		                // setProgress calls move the level.
		                ClipDrawable proDrawable = new ClipDrawable(mDrawable, android.view.Gravity.LEFT, ClipDrawable.HORIZONTAL);  
		                proDrawable.setLevel(oidDrawable.getLevel()); 
		                outDrawables[i] = proDrawable;
		                break;
		            case android.R.id.secondaryProgress:
		                outDrawables[i] = progressDrawable.getDrawable(i);
		                break;
		        }                   
		    }
		    LayerDrawable progressDrawable1 = new LayerDrawable(outDrawables);
		    Bar_CPU.setProgressDrawable(progressDrawable1);


			// The RAM bar is styled the same way as the CPU bar.
			Bar_RAM=new ProgressBar(context,null,android.R.attr.progressBarStyleHorizontal);
			Bar_RAM.setLayoutParams(params);
			Bar_RAM.setMax(100);
			Bar_RAM.setProgress(0);
			Bar_RAM.setSecondaryProgress(0);
			
			progressDrawable=(LayerDrawable)Bar_RAM.getProgressDrawable();
			outDrawables = new Drawable[progressDrawable.getNumberOfLayers()];
		    for (int i = 0; i < progressDrawable.getNumberOfLayers(); i++) {
		        switch (progressDrawable.getId(i)) {
		            case android.R.id.background:
		                outDrawables[i] = progressDrawable.getDrawable(i);
		                break;
		            case android.R.id.progress: 
		                GradientDrawable mDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.DKGRAY, Color.BLACK});         
		                mDrawable.setGradientCenter(0.0f,0.75f);
		                mDrawable.setGradientRadius((float)(60 * Math.sqrt(3)));	                
		                mDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		                mDrawable.setCornerRadii(new float[]{5,5,5,5,5,5,5,5});
		                 
		                ClipDrawable oidDrawable = (ClipDrawable)progressDrawable.getDrawable(i);
		                ClipDrawable proDrawable = new ClipDrawable(mDrawable, android.view.Gravity.LEFT, ClipDrawable.HORIZONTAL);  
		                proDrawable.setLevel(oidDrawable.getLevel()); 
		                outDrawables[i] = proDrawable;
		                break;
		            case android.R.id.secondaryProgress:
		                outDrawables[i] = progressDrawable.getDrawable(i);
		                break;
		        }                   
		    }
			LayerDrawable progressDrawable2 = new LayerDrawable(outDrawables);
			Bar_RAM.setProgressDrawable(progressDrawable2);

			
			int textcolor=Color.WHITE;
			int bgcolor=Color.TRANSPARENT;

			TXT_CPU = new TextView(context);
			TXT_CPU.setTextSize(8.5f);		
			TXT_CPU.setSingleLine(true);	
			TXT_CPU.setGravity(Gravity.CENTER);
			TXT_CPU.setTextColor(textcolor);
			TXT_CPU.setBackgroundColor(bgcolor);
			TXT_CPU.setLayoutParams(new android.view.WindowManager.LayoutParams(
					android.view.WindowManager.LayoutParams.FILL_PARENT, 
					android.view.WindowManager.LayoutParams.FILL_PARENT));

			TXT_RAM = new TextView(context);
			TXT_RAM.setTextSize(8.5f);		
			TXT_RAM.setSingleLine(true);	
			TXT_RAM.setGravity(Gravity.CENTER);
			TXT_RAM.setTextColor(textcolor);
			TXT_RAM.setBackgroundColor(bgcolor);
			TXT_RAM.setLayoutParams(new android.view.WindowManager.LayoutParams(
					android.view.WindowManager.LayoutParams.FILL_PARENT, 
					android.view.WindowManager.LayoutParams.FILL_PARENT));
			// This replaces the fill-parent params, so TXT_RAM takes the bar's 60×14 size, while
			// TXT_CPU keeps fill-parent.
			TXT_RAM.setLayoutParams(params);
				
			// Each FrameLayout stacks its label over its bar, and the vertical layout puts CPU
			// above RAM.
			FloatLineayLayout = new LinearLayout(context);						
			f1=new FrameLayout(context);
			f2=new FrameLayout(context);
			f1.addView(Bar_CPU);
			f1.addView(TXT_CPU);
			f2.addView(Bar_RAM);
			f2.addView(TXT_RAM);
			FloatLineayLayout.setOrientation(LinearLayout.VERTICAL);
			FloatLineayLayout.addView(f1);
			FloatLineayLayout.addView(f2);
			FloatLineayLayout.setBackgroundResource(R.drawable.bg);
			FloatLineayLayout.setGravity(Gravity.CENTER);
            FloatLineayLayout.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View arg0) {             
					fs.OpenToNote(context);
				}
			});
			FloatLineayLayout.setOnLongClickListener(new OnLongClickListener(){

				public boolean onLongClick(View v) {
					islongclick=true;
					// Returning true consumes the long click, so no click follows it.
					return true;
				}			
			});
			// a long click enables dragging; the position is saved on release
			FloatLineayLayout.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					x = event.getRawX();
					// 25 is taken off the raw Y for both the drag and the saved position.
					y = event.getRawY() - 25;
					switch (event.getAction()) {
					    case MotionEvent.ACTION_DOWN:
					        mTouchStartX = event.getX();
					        mTouchStartY = event.getY();
					        break;
					    case MotionEvent.ACTION_MOVE:
					    	if (islongclick) updateViewPosition(v);
					        break;
					    case MotionEvent.ACTION_UP:
					    	// fs.x and fs.y are updated on every release, but they are written to
					    	// preferences only after a long click.
					    	fs.x = (int) (x - mTouchStartX);
							fs.y = (int) (y - mTouchStartY);
					    	if (islongclick) Save_Position(context);
					    	islongclick=false;
					        break;
					}
					// Returning false leaves the event to the view's own handling, so its click
					// and long-click listeners still fire.
					return false;
				}
			});
			// Top-left gravity makes x and y offsets from the top-left corner of the screen.
			wmParams.gravity = Gravity.LEFT | Gravity.TOP;
			wm.addView(FloatLineayLayout, wmParams);
			fs.isfloatviewon = true;
			// Fills the bars at once from the last stored result.
			UpdateFloat(fs.cpuramresult);
		} catch (Exception e) {
			fs.log("creatview:"+e.getMessage());
			// Any failure, such as addView being refused, leaves the flag false, so UpdateFloat
			// does nothing.
			fs.isfloatviewon = false;
		}
	}
	
	
	public static void Save_Position(Context staContext) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(staContext);
		Editor ed=sp.edit();
		ed.putInt("windowsx", fs.x);
		ed.putInt("windowsy", fs.y);
		// commit writes synchronously, so the position is stored before this returns.
		ed.commit();		
		fs.log("save postion");
	}

	public static int Get_Int(Context staContext,String key) {
		SharedPreferences sp =PreferenceManager.getDefaultSharedPreferences(staContext);
		int p=sp.getInt(key,0);
		return p;
	}	
	
	/**
	 * text[0] is shown as MHz and text[1] is the CPU bar value out of 100; text[2] is shown as MB
	 * and text[3] is the RAM value; e.g. {1200,45,512,60} gives "1200MHz" at 45 and "512MB" at 60.
	 */
	public static void UpdateFloat(int[] text){
    	try{
        	// With both meters off, the two frames are taken out of the layout while the window
        	// itself stays attached.
        	if(fs.iscpu||fs.isram){
        		if (fs.isfloatviewon&&text!=null){
        			if(fs.iscpu){
        				Bar_CPU.setProgress(text[1]);
            			TXT_CPU.setText(text[0]+"MHz");
        			}else{
        				Bar_CPU.setProgress(0);
        				TXT_CPU.setText(R.string.LongClickToMoved);
        			}
        			if(fs.isram){
        				Bar_RAM.setProgress(text[3]);
            			TXT_RAM.setText(text[2]+"MB");
        			}else{
        				Bar_RAM.setProgress(0);
            			TXT_RAM.setText(R.string.ClickToAdd);
        			}        			
        		}else if(fs.isfloatviewon&&text==null){
        			Bar_CPU.setProgress(0);
        			TXT_CPU.setText(R.string.LongClickToMoved);
        			Bar_RAM.setProgress(0);
        			TXT_RAM.setText(R.string.ClickToAdd);
        		}
        	}else{
    			FloatLineayLayout.removeView(f1);
    			FloatLineayLayout.removeView(f2);
        	}
		}catch(Exception e){
			// Errors are only logged, such as when the bars are still null because createView
			// never succeeded.
			fs.log(e.toString());
		}
	}
}
