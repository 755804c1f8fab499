/*
 * An activity without a title bar whose whole screen is a dialog for writing a note. Save stores
 * the text as a note, the neutral button stores it as a draft and opens main, cancel discards it,
 * and dismissing the dialog otherwise keeps it as a draft. Each path finishes the activity. save
 * appends "<date time>\n<text>" entries to the "note" or "draft" preferences under consecutive
 * index keys and, for notes, refreshes the status notification built from the newest note.
 */
package com.telsavia.supernote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class note extends Activity {
	/** Called when the activity is first created. */
	@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// No content view is set; the dialog is the only UI.
			notedialog();
		}
		
		public void ToastMsg(String s)
		{
			Toast toast; toast = Toast.makeText(this, s, Toast.LENGTH_SHORT); toast.setGravity(Gravity.CENTER, 0, 0); toast.show();
		}
		 	private void notedialog()
	    	{

	    		try
	    		{
	    			View mView01 = LayoutInflater.from(this).inflate(
	    	    			R.layout.note, null); //导入xml布局
	    			TextView laber= (TextView)mView01.findViewById(R.id.textnote);
	    			final EditText notetext = (EditText)mView01.findViewById(R.id.editnote);
	    			
	    	    			
	    			laber.setText(fs.gettalsshow());
	    	    	new AlertDialog.Builder(this).setView(mView01).setPositiveButton(R.string.save, new DialogInterface.OnClickListener()
	    			{
	    				@Override
	    					public void onClick(
	    						DialogInterface dialog,
	    						int whichButton)
	    					{
	    						String note=notetext.getText().toString();
	    					// Empty text saves nothing, but the activity still finishes.
	    					if(note!=null&&!note.equals(""))
	    					{
	    						save(note.this,true,note);
	    						ToastMsg(getString(R.string.notesavesuccess));
	    			}
			    				finish();
	    					}
	    			}
	    			).setNeutralButton(R.string.mainactivity, new DialogInterface.OnClickListener()
	    					{

	    						@Override
	    						public void onClick(DialogInterface dialog, int which) {
	    							try
	    							{
	    								String note=notetext.getText().toString();
	    					    		if(note!=null&&!note.equals(""))
	    					    		{
	    					    			save(note.this,false,note);
	    					    			ToastMsg(getString(R.string.draftsavesuccess));
	    					    	}
	    					    		// main opens even when nothing was saved. Exceptions are
	    					    		// swallowed so finish still runs.
	    					    		Intent it=new Intent();
	        			    			it.setClass(note.this,main.class);
	        			    			startActivity(it);
	    							}
	    			    			catch(Exception e)
	    			    			{
	    			    			}
	    			    			finish();
	    						}
	    					}
	    	    	).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
	    			{
	    				@Override
	    					public void onClick(
	    						DialogInterface dialog,
	    						int whichButton)
	    					{
	    				// Discards the text. Button clicks dismiss rather than cancel the dialog,
	    				// so the draft-saving cancel listener does not run here.
	    				finish();
	    					
	    					
	    					}
	    			}
	    			).setOnCancelListener(new DialogInterface.OnCancelListener()
	    			{
	
						@Override
						public void onCancel(DialogInterface arg0) {
							// keep unsaved text as a draft when the dialog is dismissed
							String note=notetext.getText().toString();
		    		    		if(note!=null&&!note.equals(""))
		    		    		{
		    		    			save(note.this,false,note);
		    		    			ToastMsg(getString(R.string.draftsavesuccess));
		    		    	}
		    		    		finish();
		    				
						}
	    				
	    	    	}).show();
	    		}
	    		catch(Exception e)
	    		{
	    			fs.log(e.getMessage());
	    		}
	    	}
		 	/**
		 	 * Example: with count 2 the entry goes under key "2" and count becomes 3. Both writes
		 	 * share one editor and are committed together.
		 	 */
		 	public static void save(Context context,boolean isnote,String msg)
		 	{
		 		SharedPreferences share;
		 		if(isnote)
		 			share = context.getSharedPreferences("note",MODE_PRIVATE);
		 		else 
		 			share = context.getSharedPreferences("draft",MODE_PRIVATE);
		 		SharedPreferences.Editor ed = share.edit();
		 		int num = share.getInt("count", 0);
		 		ed.putString(num+"", fs.getDateTimeString()+"\n"+msg);
		 		ed.putInt("count", num+1);
		 		ed.commit();
		 		// Drafts never touch the notification, and notes do so only when the notice
		 		// setting is on.
		 		if(isnote&&fs.isnotice)
		 			myservice.pushStatus(context);
		 	}
		 	@Override  
		    protected void onStart() {  
		    	// These lifecycle overrides only log before calling through.
		    	fs.log("onStart");
		        super.onStart();  
		    }  
		  
		    @Override  
		    protected void onResume() {  
		    	fs.log("onResume"); 
		        super.onResume();  
		    }  
		  
		    @Override  
		    protected void onPause() {  
		    	fs.log("onPause");
		        super.onPause();  
		    }  
		  
		    @Override  
		    protected void onStop() {  
		    	fs.log("onStop");
		        super.onStop();  
		    }  
		  
		    @Override  
		    protected void onDestroy() {  
		    	fs.log("onDestroy");
		        super.onDestroy(); 
		    }  
	}
