/*
 * Backs up and restores the app's note.xml and draft.xml preference files and lists the saved
 * backups in a table. A backup click copies both files into filehelper.BackFolder under names
 * carrying one shared timestamp, and showback rebuilds the table from the note files found there.
 * Tapping a row asks to restore that pair over the live preference files, and each row's button
 * deletes its pair. Every change to the folder ends with another showback call.
 */
package com.telsavia.supernote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

public class back extends Activity{
	Button backButton,reback;
	TableLayout table;
	/**
	 * Supplies BackFolder, the folder that every backup, listing, restore and delete works in; it
	 * is replaced on each backup click and after the folder is cleared.
	 */
	FileHelper filehelper;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.back);
		// Must exist before showback runs below, because showback reads BackFolder.
		filehelper=new FileHelper(this);
		backButton=(Button)findViewById(R.id.button_back);
		reback=(Button)findViewById(R.id.button_reback);	
		table=(TableLayout)findViewById(R.id.tableLayout_back);
		
		this.backButton.setOnClickListener(Back_Click);
		this.reback.setOnClickListener(reBack_Click);


		this.showback();
		main.addAD(this);
	}
	OnClickListener Back_Click=new OnClickListener(){

		public void onClick(View v) {
			// Backups are refused unless external storage is mounted.
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				ToastMsg(getString(R.string.sorryneedsd));
			} else {					
									
				filehelper = new FileHelper(back.this);
				// shared_prefs sits next to the files directory in the app's data folder, and the
				// live note.xml and draft.xml are kept there.
				String setdir = getFilesDir().getParentFile().getAbsolutePath() + File.separator + "shared_prefs";
				// One datetime serves both copies, so the pair shares a suffix that restore and
				// delete depend on when they turn a note name into a draft name.
				String datetime=fs.getDateTimeforsave();
				File filesrc1 = new File(setdir + File.separator + "note.xml");
				File filesrc2 = new File(setdir + File.separator + "draft.xml");
				File filedes1 = new File(filehelper.BackFolder + File.separator + "note" + datetime + ".xml");
				File filedes2 = new File(filehelper.BackFolder + File.separator + "draft" + datetime + ".xml");
				try {
						// With no note.xml there is nothing to back up; a draft is never copied on
						// its own.
						if (!filesrc1.exists()) {
							ToastMsg(getString(R.string.backnoneed));
						} else {
							filehelper.copyFileTo(filesrc1, filedes1);
							// The draft is optional, and its failure is ignored, so a backup
							// holding only the note still reports success.
							try { 
									filehelper.copyFileTo(filesrc2, filedes2);
							} catch (IOException e) { }
							showback();
							ToastMsg(getString(R.string.backupsuccess)+"\n"+filehelper.BackFolder);
						}
				} catch (IOException e) {
						e.printStackTrace();
						ToastMsg(getString(R.string.backupfailure)+"\n"+e.getMessage());
				}
			}	
		}		
	};
	OnClickListener reBack_Click=new OnClickListener(){
		public void onClick(View v) {
			new AlertDialog.Builder(back.this)
			.setTitle(R.string.warning)
			.setMessage(R.string.cleardataalert)
			.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try{
						File dir=new File(filehelper.BackFolder);
						// Deletes the whole backup folder, notes and drafts alike; any error is
						// swallowed with no toast.
						filehelper.delDir(dir);
						// Rebuilt before showback reads BackFolder again.
						filehelper=new FileHelper(back.this);
						showback();
						ToastMsg(getString(R.string.cleardone));
					}catch(Exception e){

					}		
				}
			})
			.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.setOnCancelListener(new OnCancelListener(){
				public void onCancel(DialogInterface dialog){	
				}
			}).show();
		}
	};
	public void ToastMsg(String s){
		Toast toast =Toast.makeText(this, s, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	/**
	 * tag names the row that was grayed by its click; cancel, the negative button and a failed
	 * restore set it back to white, while a successful restore leaves it gray.
	 */
	public void reback(final String tag,final String path){
		AlertDialog.Builder da1=new AlertDialog.Builder(back.this)
		.setTitle(R.string.recoverwarn)
		.setMessage(getString(R.string.recoverwarnmsg))
		.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {	
				try{
					File file1=new File(path);
					// Derives the draft backup name from the note backup name, matching the pair
					// written by Back_Click.
					File file2=new File(path.replace("note", "draft"));
					String setdir=getFilesDir().getParentFile().getAbsolutePath() + File.separator + "shared_prefs";
					File filesrc1=new File(setdir + File.separator + "note.xml");
					File filesrc2=new File(setdir + File.separator + "draft.xml");
					// The note copy must succeed. A failure here jumps to the outer catch, which
					// resets the row color and says the restore failed.
					filehelper.copyFileTo(file1, filesrc1);
					try{
							filehelper.copyFileTo(file2, filesrc2);	
					}catch (Exception e) { }
					ToastMsg(getString(R.string.recoversuccess));
				}catch (Exception e) {
					((TableRow)table.findViewWithTag(tag)).setBackgroundColor(Color.WHITE);
					ToastMsg(getString(R.string.recoverfailure)+"\n"+e.getMessage());
				}		
			}
		}).setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				((TableRow)table.findViewWithTag(tag)).setBackgroundColor(Color.WHITE);
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				((TableRow)table.findViewWithTag(tag)).setBackgroundColor(Color.WHITE);
			}
		});
		da1.show();
	}
	/**
	 * Rebuilds the table and returns the number of backups listed, or 0 when there are none or the
	 * folder cannot be listed.
	 */
	public int showback() {	
		TextView backcount=(TextView)findViewById(R.id.textView_back);
		int WC=ViewGroup.LayoutParams.WRAP_CONTENT;
		int FP=ViewGroup.LayoutParams.FILL_PARENT;
		long time=0L;
		File dir=new File(filehelper.BackFolder);
		FilenameNote filter=new FilenameNote(); 
		// list gives null when the folder is missing or unreadable; an empty array gives count 0,
		// an emptied table and the folder path in the label.
		String[] arrayOfNote=dir.list(filter);
		if(arrayOfNote!=null){
			int count=arrayOfNote.length;
			int i=0;
			// sort backups by the timestamp in their names, oldest first
			while(i<count){
				// Backup names are "note" plus a 14-digit timestamp plus ".xml", so characters 4
				// to 18 hold the digits; the filter lets no other name through.
				time=Long.parseLong(arrayOfNote[i].substring(4,18));
				// time always holds the smallest timestamp seen from i on, and each smaller one is
				// swapped into slot i; e.g. [30,10,20]: i=0 swaps to [10,30,20], and i=1 swaps to
				// [10,20,30].
				for(int j=i;j<count;j++){
					long time2=Long.parseLong(arrayOfNote[j].substring(4,18));
					if(time>time2){
						String temp=arrayOfNote[i];
						arrayOfNote[i]=arrayOfNote[j];
						arrayOfNote[j]=temp;			
						time=time2;
					}
				}
				i++;
			}	
			backcount.setText(filehelper.BackFolder);
			table=(TableLayout)findViewById(R.id.tableLayout_back);
			table.removeAllViews();
			// Walking backwards puts the newest backup first, and numbering with i+1 gives it the
			// highest number; three backups are shown as 3, 2, 1.
			for(i=count-1;i>=0;i--){
				TableRow tableRow = new TableRow(this);
				TextView tv1=new TextView(this);
				TextView tv2=new TextView(this);
				Button del=new Button(this);
				tv1.setGravity(Gravity.CENTER_VERTICAL);
				tv2.setGravity(Gravity.CENTER_VERTICAL);
				del.setGravity(Gravity.CENTER);
				tv1.setText((i+1)+"");
				// Captured per row for the delete and restore listeners.
				final String path=filehelper.BackFolder+File.separator+arrayOfNote[i];
				long size=new File(path).length();
				tv2.setText((arrayOfNote[i]+"\n"+getString(R.string.size)+size+"B").toUpperCase());						
				del.setBackgroundResource(R.drawable.del);
				tv1.setTextColor(Color.DKGRAY);
				tv2.setTextColor(Color.BLACK);
				tv1.setTextSize(20);
				tv2.setTextSize(15);
				LinearLayout dell=new LinearLayout(this);
				// The number takes 1/6 of the screen width, the name 4/6, and the delete area at
				// least 1/6.
				tv1.setWidth(fs.dm.widthPixels*1/6);
				tv2.setWidth(fs.dm.widthPixels*4/6);							
				dell.setMinimumWidth(fs.dm.widthPixels/6);
				dell.setGravity(Gravity.RIGHT);
				dell.addView(del);
				LinearLayout ll=new LinearLayout(this);
				ll.addView(tv1);
				ll.addView(tv2);
				ll.addView(dell);
				ll.setGravity(Gravity.CENTER_VERTICAL);
				tableRow.addView(ll);
				tableRow.setBackgroundColor(Color.WHITE);
				del.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						try{
							File file1=new File(path);
							File file2=new File(path.replace("note", "draft"));
							// Removes the note and its draft; File.delete returns false instead of
							// throwing when a file is absent, so a backup that holds only the note
							// is still removed.
							file1.delete();
							file2.delete();
							showback();
							ToastMsg(getString(R.string.deleteok));
						}catch (Exception e) {

						}
					}
				});
				// The tag uses the sorted index so reback can find this row through
				// findViewWithTag; tags are rebuilt on each call.
				final String rowtag="note"+i;
				tableRow.setTag(rowtag);
				tableRow.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						((TableRow)v).setBackgroundColor(Color.LTGRAY);
						reback(rowtag,path);
					}
				});
				// A 2-pixel dark divider follows each row.
				TextView v=new TextView(this);
				v.setBackgroundColor(Color.DKGRAY);
				v.setHeight(2);
				table.addView(tableRow,new TableLayout.LayoutParams(FP, WC));
				table.addView(v,new TableLayout.LayoutParams(FP, WC));
				fs.log(i+"");
			}
			return count;
		}else{
			backcount.setText(R.string.nobackup);
		}
		return 0;
	}
	// accepts "note" + 14-digit timestamp + ".xml"
	class FilenameNote implements FilenameFilter{
		public boolean accept(File dir, String name) {
			// 22 is 4 + 14 + 4 characters, a cheap reject before the regex runs.
			if(name.length()!=22) return false;
			else if(name.matches("note\\d{14}\\.xml")) return true;
			else  return false;		
		}	
	}	
	/**
	 * The lifecycle callbacks only log through fs.log before calling super.
	 */
	@Override
	protected void onStart() {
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
