/*
 * Runs a four-tab notebook screen with a notes list, a drafts list, a search tab and an add box.
 * onCreate starts myservice, attaches an ad banner, stores the screen metrics in fs.dm and then
 * calls viewby, which wires the buttons and tabs. Notes and drafts live in two private
 * SharedPreferences files named "note" and "draft"; each holds an int "count" and string entries
 * keyed "0" to "count-1", each shaped as a timestamp line, a newline, then the body. Text typed in
 * the add tab is stashed under "draft", and the last tab tag under "TabLoad", in the default
 * preferences. fs.curpage holds the current tab for showtabs and the edit dialog.
 */
package com.telsavia.supernote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.adsmogo.adview.AdsMogoLayout;

/**
 * Extends TabActivity, so getTabHost returns the TabHost declared in R.layout.main, and each tab's
 * content is one of the linear layouts in that layout.
 */
public class main extends TabActivity {
	TabHost tabHost;
	Button button1;// 保存
	Button button2;
	Button button3;// 清空
	Button  btsearch;
	EditText edittext1;
	EditText etsearch;
	TableLayout notetable;
	TableLayout drafttable;
	/**
	 * Shorthand for the row layout params: rows and separators fill the table's width and wrap
	 * their height.
	 */
	int WC= ViewGroup.LayoutParams.WRAP_CONTENT;
	int FP= ViewGroup.LayoutParams.FILL_PARENT;
	/**
	 * Kept as fields rather than locals, so the date banding carries over from the last row of the
	 * previous rebuild into the next one.
	 */
	String beforedate="";
	/**
	 * Toggles between LTGRAY and -1, which is the int value of Color.WHITE.
	 */
	int beforecolor=Color.LTGRAY;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Started on every create; a service that is already running is not created twice, it only
		// gets another start request.
		startService(new Intent(this, myservice.class));
		setContentView(R.layout.main);
		try{
			fs.context=this;
			// addAD uses addContentView, so it must follow setContentView; the empty catch stops
			// an ad failure from blocking startup.
			addAD(this);
		}catch(Exception e){}
		setTitle(R.string.app_name);
		// Must run before viewby, because shownote and showsearch size their text views from
		// fs.dm.widthPixels.
		getWindowManager().getDefaultDisplay().getMetrics(fs.dm);
		viewby();
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// The item ids 1 to 5 given here are the values matched by the switch in
		// onMenuItemSelected.
		menu.add(0, 1, 1, R.string.engineering).setIcon(
				getResources().getDrawable(android.R.drawable.ic_menu_manage));
		menu.add(0, 2, 2, R.string.backmanager).setIcon(
				getResources().getDrawable(android.R.drawable.ic_menu_save));
		menu.add(0, 3, 3, R.string.setting).setIcon(
				getResources().getDrawable(android.R.drawable.ic_menu_preferences));
		menu.add(0, 4, 4, R.string.about).setIcon(
				getResources().getDrawable(android.R.drawable.ic_menu_info_details));
		menu.add(0, 5, 5, R.string.exit).setIcon(
				getResources().getDrawable(android.R.drawable.ic_lock_power_off));

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			try{
				Intent it6 = new Intent();
				// Names the system testing-settings screen by explicit class; where a device lacks
				// it, starting it throws and the catch shows the not-supported toast.
				it6.setClassName("com.android.settings",
						"com.android.settings.TestingSettings");
				startActivityForResult(it6, 99);
			}catch(Exception e){
				ToastMsg(getString(R.string.notsupport));
			}
			break;
			
		case 2:
			try{
				 Intent it = new Intent();
	              it.setClass(this, back.class);
	              startActivityForResult( it, 101);
			}catch(Exception e){}
			break;
		case 3:
			try{
				 Intent it = new Intent();
	              it.setClass(this, Setting.class);
	              startActivityForResult( it, 100);
			}catch(Exception e){}
			
			break;
		case 4:
			AboutDialog2();
			break;

		case 5:
			AlertExit();
			break;

		}
		return super.onMenuItemSelected(featureId, item);
	}

	public void AlertExit() {
		// Captured because inside the anonymous listener below, this refers to the listener, while
		// stopService needs the activity as its context.
		final 	main main1 = this;
		new AlertDialog.Builder(this).setTitle(R.string.warning).setIcon(
				getResources().getDrawable(android.R.drawable.ic_dialog_alert))
				.setMessage(R.string.exitmessage).setPositiveButton(R.string.exithoutai,
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialoginterface, int i) {
								// Closes only this screen and leaves myservice running.
								finish();
							}
						}).setNegativeButton(R.string.exitwanquan,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								// Stops the service before finishing, so nothing of the app keeps
								// running.
								stopService(new Intent(main1, myservice.class));
								finish();

							}
						}).setOnCancelListener(
						new DialogInterface.OnCancelListener() {

							public void onCancel(DialogInterface dialog) {

							}
						}).show();

	}

	
	
	private void AboutDialog2() {

		LayoutInflater factory = LayoutInflater.from(this);
		// Reuses the help layout and puts the about text into its text field.
		final View mView01 = factory.inflate(R.layout.help, null);

		final EditText mText = (EditText) mView01.findViewById(R.id.helptext);
		String msg= getString(R.string.AboutMsg);
		mText.setText(msg);
		new AlertDialog.Builder(this).setView(mView01).setTitle(
				getString(R.string.about)).show();
	}

	// 显示界面
	public void viewby() {
		

		// These lookups need setContentView to have run already, or every field would be null.
		notetable = (TableLayout)findViewById(R.id.tableLayout1);
		drafttable= (TableLayout)findViewById(R.id.tableLayout2);
		
		etsearch = (EditText) findViewById(R.id.editText_search);
		edittext1 = (EditText) findViewById(R.id.editText_add);
		button1 = (Button) findViewById(R.id.button1);

		button3 = (Button) findViewById(R.id.button3);
		btsearch = (Button)findViewById(R.id.button_search);
		// 提交事件

		button1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String notestr = edittext1.getText().toString();
				// getText().toString() does not return null, so in practice this check only
				// rejects an empty box.
				if (notestr == null || notestr.equals("")) {
					return;
				}
				//保存文档
				note.save(main.this, true, notestr);
				// Clears both the box and the stashed draft, so the saved text does not come back
				// the next time Tab4 opens.
				edittext1.setText("");
				savepra("draft", "");
				ToastMsg(getString(R.string.savesuccess));
			}
		});
		
		button3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				edittext1.setText("");
				savepra("draft", "");
			}
		});
		//点击开始查找
		btsearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String note = etsearch.getText().toString();
				// An empty query is still searched; contains("") is true, so every entry with a
				// body is listed.
				if (note != null){
					showsearch(note);
				}
			}
		});
		// The tags "Tab1" to "Tab4" are the ids that showtabs matches and that are persisted under
		// "TabLoad".
		tabHost = getTabHost();
		
		tabHost
				.addTab(tabHost
						.newTabSpec("Tab1")
						.setIndicator(getString(R.string.note),
								getResources().getDrawable(R.drawable.note))
						.setContent(R.id.linearLayout1));
		tabHost
				.addTab(tabHost
						.newTabSpec("Tab2")
						.setIndicator(getString(R.string.draft),
								getResources().getDrawable(R.drawable.draft))
						.setContent(R.id.linearLayout2));
		tabHost
		.addTab(tabHost
				.newTabSpec("Tab3")
				.setIndicator(getString(R.string.search),
						getResources().getDrawable(R.drawable.serach))
				.setContent(R.id.linearLayout3));
		tabHost
		.addTab(tabHost
				.newTabSpec("Tab4")
				.setIndicator(getString(R.string.addone),
						getResources().getDrawable(R.drawable.addone))
				.setContent(R.id.linearLayout4));


		// Registered after the tabs are added, so adding them does not trigger showtabs or
		// overwrite "TabLoad".
		tabHost.setOnTabChangedListener(new OnTabChangeListener() {

			public void onTabChanged(String tabId) {
				savepra("TabLoad", tabId);
				showtabs(tabId);
			}

		});
		tabHost.setCurrentTabByTag(getspstring("TabLoad"));
		// Called directly because setCurrentTabByTag raises no change event when the saved tag is
		// already the current tab or matches no tab (the first launch, when "TabLoad" is empty).
		showtabs(getspstring("TabLoad"));
	}
	
	public void showtabs(String tabId){
		// fs.curpage still holds the tab being left, so this must run before it is overwritten.
		// Example: going from Tab4 to Tab1 first saves the add box under "draft", then rebuilds
		// the notes list.
		if(fs.curpage.equals("Tab4")){
			String note = edittext1.getText().toString();
			// Only non-empty text is stashed; an emptied box leaves any earlier draft value in
			// place.
			if (note != null && !note.equals("")){
				savepra("draft", note);
				
			}
		}
		fs.curpage = tabId;
		fs.log(fs.curpage);
		if (tabId.equals("Tab1")){
			shownote(true);
		}else if (tabId.equals("Tab2")){
			shownote(false);
		}else if (tabId.equals("Tab3")){
		}else if (tabId.equals("Tab4")){
			// Restores the stashed text when the add tab is opened again.
			edittext1.setText(getspstring("draft"));
		}
	}
	
	public void shownote(boolean isnote){
		try{
			
			int count =0;
			TableLayout table = null;
			if (isnote){
				count = getnotecount();
				table= (TableLayout)findViewById(R.id.tableLayout1);
			}else{
				count = getdraftcount();
				table= (TableLayout)findViewById(R.id.tableLayout2);
			}
			table.removeAllViews();
			// Walks keys from count-1 down to 0, so the highest key, the newest entry, is listed
			// first.
			for (int i=count-1 ;i>=0;i--){
				// Copied into a final local so the delete and long-press listeners keep this row's
				// storage key.
				final int index = i;
				TableRow tableRow=new TableRow(this);
				
				
				TextView tv1=new TextView(this);
				TextView tv2=new TextView(this);				
				
				Button del = new Button(this);
				del.setGravity(Gravity.CENTER);
				del.setBackgroundResource(R.drawable.del);
				tv1.setGravity(Gravity.RIGHT);
				tv2.setGravity(Gravity.CENTER_VERTICAL);
				tv2.setAutoLinkMask(Linkify.ALL);
				tv1.setTextColor(Color.DKGRAY);
				
				String content;
				if (isnote){
					content = getnote(i);
					tv2.setTextColor(Color.BLACK);
					
				}else{
					content = getdraft(i);
					tv2.setTextColor(Color.DKGRAY);
											
				}
				
				// A row is built only when the entry has a newline with text after it, so blanked
				// entries ("") and entries with no body are skipped. Example: "a b\nxy" gives
				// index 3, header "a b", date "a" and body "xy".
				int indexofn = content.indexOf("\n");
				
				if (content!=null && !content.equals("") && indexofn >=0 && indexofn+1<content.length()) {
					String strdatetime = content.substring(0,indexofn);
					// The first space-separated token of the header is treated as the date used
					// for banding.
					String thisdate = strdatetime.split( " ")[0];
					
					// alternate the row background whenever the date changes
					if (beforedate.equals(thisdate)){
						tableRow.setBackgroundColor(beforecolor);
					}else{
						if( beforecolor ==-1){
							beforecolor = Color.LTGRAY;
						}
						else{
							beforecolor=-1;
						}
						tableRow.setBackgroundColor(beforecolor);
					}
					beforedate= thisdate;
					
					final String strcontent =content.substring(indexofn+1);
					tv1.setText(strdatetime);
					tv2.setText(strcontent);
						
					tv1.setTextSize(15.0f);
					tv2.setTextSize(20.0f);
						
					if (isnote){
						tv1.setWidth(fs.dm.widthPixels);
						tv2.setWidth(fs.dm.widthPixels);
					}else{
						// Drafts leave a fifth of the width for the delete column. Example: a 480
						// px wide screen gives 384 px of text and a 96 px column.
						tv1.setWidth(fs.dm.widthPixels * 4 / 5);
						tv2.setWidth(fs.dm.widthPixels * 4 / 5);
					}
				
					LinearLayout ll = new LinearLayout(this);					
					ll.setOrientation(LinearLayout.VERTICAL);
					// The body is placed above its timestamp inside the row.
					ll.addView(tv2);
					ll.addView(tv1);
					
					LinearLayout l2 = new LinearLayout(this);
					l2.addView(ll);
					// Only draft rows get the delete button, which is why its handler calls
					// deldraft.
					if (!isnote){
						LinearLayout l3 = new LinearLayout(this);
						l3.setMinimumWidth(fs.dm.widthPixels / 5);
					
						l3.setGravity(Gravity.RIGHT);
						l3.addView(del);	
						l2.addView(l3);
					}
					l2.setGravity(Gravity.CENTER_VERTICAL);
					tableRow.addView(l2);
					
					// The tag lets the delete handler find this exact row in the table later.
					final String rowtag ="note" +i;
					tableRow.setTag(rowtag);
					final TableLayout layout = table;
					del.setOnClickListener(new View.OnClickListener(){
			            public void onClick(View arg0) {
			            	try{
			            		// Removes only the row, not the separator below it, and blanks the
			            		// draft key without rebuilding the list.
			            		layout.removeView((TableRow)layout.findViewWithTag(rowtag));
			                	deldraft(""+index);
			            	}catch(Exception e){}
			                
			            }
			        });
					
					// A tap copies just the body, without the timestamp line, to the clipboard.
					tableRow.setOnClickListener(new View.OnClickListener(){
			            public void onClick(View arg0) {
			            	copy(strcontent);
							ToastMsg(getString(R.string.hascopyed)+":\n"+
									"\""+strcontent+"\"");
			                
			            }
			        });
					tableRow.setOnLongClickListener(new View.OnLongClickListener(){
			            public boolean onLongClick(View v) {
			            	// Passes the list index, which is the same as the storage key, so edit
			            	// can reread the stored entry.
			            	edit(isnote, index,strcontent);
			            	return true;
			            }
			        });
					// A 2 px dark view that serves as the separator line between rows.
					TextView v=new TextView(this);
					v.setBackgroundColor(Color.DKGRAY);
					v.setHeight(2);
					 
					table.addView(tableRow,new TableLayout.LayoutParams(FP,WC));
					table.addView(v,new TableLayout.LayoutParams(FP,WC));
					fs.log(i+"");
					
				}
				
			}
		}catch(Exception e){
		}
	}
	public void edit( boolean isnote, int key, String content){
		
		LayoutInflater factory = LayoutInflater.from(this);
		final View mView01 = factory.inflate(R.layout.edit, null);
		
		String ss;
		
		if (isnote){
			// Reads the stored entry again only to get its timestamp header for the label; the
			// body comes from content.
			ss = getnote(key);
		}else{
			ss = getdraft(key);
		}
		
		// Callers only open this for rows whose entry contained a newline, so indexofn is at least
		// 0 here.
		int indexofn = ss.indexOf("\n");
		String strdatetime = ss.substring(0,indexofn);
		
		TextView laber = (TextView) mView01.findViewById(R.id.textnote_edit);
		laber.setText( getString(R.string.welcomedit)+" "+strdatetime);
		
		final EditText noaded = (EditText) mView01.findViewById(R.id.editnote_edit);
		noaded.setText(content);
		new AlertDialog.Builder(this).setView(mView01).setPositiveButton(
				R.string.save, new DialogInterface.OnClickListener() {
	
					public void onClick(DialogInterface dialog, int whichButton) {
	
						String text = noaded.getText().toString();
						// Rejects empty text with a toast; the dialog button still closes the
						// dialog, so the edit is dropped.
						if (text == null || text.equals("")){
							ToastMsg(getString(R.string.editempty));
							return;
						}
						if (isnote){
							// A note is rewritten in place under the same key with a fresh
							// timestamp.
							modifynote(main.this,""+key,text);
						}else{
							// A draft is saved as a note and its draft key is then blanked, which
							// moves it from drafts to notes.
							note.save(main.this, true, text);
							deldraft(""+key);
							ToastMsg(getString(R.string.drafttonote));
						}
						// The list is rebuilt so it shows the new text or the removed entry, and so
						// are the search results when the edit came from them.
						shownote(isnote);
						if (fs.curpage.equals("Tab3")) showsearch(etsearch.getText().toString());
					}
				}).setNegativeButton(R.string.delete,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								try {
									if (isnote){
										// Deleting blanks the key, so the count and the keys of
										// other entries stay unchanged.
										delnote(""+key);
									}else{
										deldraft(""+key);
										}
									shownote(isnote);
									if (fs.curpage.equals("Tab3")) showsearch(etsearch.getText().toString());
								} catch (Exception e) {
								}
							}
						}).setOnCancelListener(
						new DialogInterface.OnCancelListener() {

							public void onCancel(DialogInterface dialog) {

							}
						}).show();
	}
	public void showsearch(String msg){
		TableLayout table= (TableLayout)findViewById(R.id.tableLayout3);
		// Clears earlier results before listing the new ones.
		table.removeAllViews();
		
		int totalfound=0;
		// Notes are scanned newest first, then drafts. The case-sensitive match runs over the
		// whole entry, timestamp line included, so a query found only in the header still matches.
		for (int i=getnotecount()-1 ;i>=0;i--){
			String content = getnote(i);
			
			if (content.contains(msg)){
				// The match is counted before the format check, so an entry that matches but has
				// no body raises the total without adding a row.
				totalfound++;
				TableRow tableRow=new TableRow(this);
				TextView tv1=new TextView(this);
				TextView tv2=new TextView(this);
				
				tv1.setGravity(Gravity.CENTER_VERTICAL);
				tv2.setGravity(Gravity.CENTER_VERTICAL);
				tv1.setTextColor(Color.GRAY);
				tv2.setTextColor(Color.BLACK);
				
				
				
				int indexofn = content.indexOf("\n");
				if (content!=null && !content.equals("") && indexofn >=0 && indexofn+1<content.length()) {
					tv1.setText(content.substring(0,indexofn));
					final String strcontent =content.substring(indexofn+1);
					tv2.setText(strcontent);	
				
						
					tv1.setTextSize(10.0f);
					tv2.setTextSize(20.0f);
					// The timestamp takes a third of the screen width and the body two thirds.
					tv1.setWidth(fs.dm.widthPixels / 3);
					tv2.setWidth(fs.dm.widthPixels * 2/ 3);
				
				
					LinearLayout ll = new LinearLayout(this);
		
					ll.addView(tv1);
					ll.addView(tv2);
					ll.setGravity(Gravity.CENTER_VERTICAL);
					tableRow.addView(ll);
				
					tableRow.setTag("note"+i);
					tableRow.setOnClickListener(new View.OnClickListener(){
			            public void onClick(View arg0) {
			            	copy(strcontent);
							ToastMsg("\""+strcontent+"\"\n"+
									getString(R.string.hascopyed));
			            }
			        });
					final int indexnote=i;
					tableRow.setOnLongClickListener(new View.OnLongClickListener(){
			            public boolean onLongClick(View v) {
			            	try{
			            		edit(true, indexnote,strcontent);
			            	}catch(Exception e){
			            		// When opening the editor throws, the row is turned grey as a
			            		// visible marker instead.
			            		v.setBackgroundColor(Color.GRAY);
			            	}
			            	// Returning false leaves the long press unconsumed, so releasing the
			            	// finger also fires the tap handler and copies the text.
			            	return false;
			            }
			        });
					TextView v=new TextView(this);
					v.setBackgroundColor(Color.GRAY);
					v.setHeight(2);
					 
					table.addView(tableRow,new TableLayout.LayoutParams(FP,WC));
					table.addView(v,new TableLayout.LayoutParams(FP,WC));
				
				}				
			
			} 
			
		}
		for (int i=getdraftcount()-1 ;i>=0;i--){
			String content = getdraft(i);
			
			if (content.contains(msg)){
				totalfound++;
				TableRow tableRow=new TableRow(this);
				TextView tv1=new TextView(this);
				TextView tv2=new TextView(this);
				
				tv1.setGravity(Gravity.CENTER_VERTICAL);
				tv2.setGravity(Gravity.CENTER_VERTICAL);
				tv1.setTextColor(Color.GRAY);
				// Draft bodies are shown in light grey to set them apart from note results.
				tv2.setTextColor(Color.LTGRAY);
				
				
				
				int indexofn = content.indexOf("\n");
				if (content!=null && !content.equals("") && indexofn >=0 && indexofn+1<content.length()) {
					tv1.setText(content.substring(0,indexofn));
					final String strcontent =content.substring(indexofn+1);
					tv2.setText(strcontent);	
				
						
					tv1.setTextSize(10.0f);
					tv2.setTextSize(20.0f);
					tv1.setWidth(fs.dm.widthPixels / 3);
					tv2.setWidth(fs.dm.widthPixels * 2/ 3);
				
				
					LinearLayout ll = new LinearLayout(this);
		
					ll.addView(tv1);
					ll.addView(tv2);
					ll.setGravity(Gravity.CENTER_VERTICAL);
					tableRow.addView(ll);
				
					tableRow.setTag("note"+i);
					tableRow.setOnClickListener(new View.OnClickListener(){
			            public void onClick(View arg0) {
			            	copy(strcontent);
							ToastMsg(getString(R.string.hascopyed)+":\n"+
									"\""+strcontent+"\"");
			            }
			        });
					final int indexdraft=i;
					tableRow.setOnLongClickListener(new View.OnLongClickListener(){
			            public boolean onLongClick(View v) {
			            	try{
			            		edit(false, indexdraft,strcontent);
			            	}catch(Exception e){
			            		v.setBackgroundColor(Color.GRAY);
			            	}
			            	return false;
			            }
			        });
					TextView v=new TextView(this);
					v.setBackgroundColor(Color.GRAY);
					v.setHeight(2);
					 
					table.addView(tableRow,new TableLayout.LayoutParams(FP,WC));
					table.addView(v,new TableLayout.LayoutParams(FP,WC));
					fs.log(i+"");
				
				}				
			
			} 
			
		}
		// Reports how many entries matched in total, notes and drafts together.
		if (totalfound > 0)
			ToastMsg(getString(R.string.searchnum)+totalfound );
		else
			ToastMsg(getString(R.string.searchnone));
		
	}
	// 获取备忘录的某条备注
	public String getnote(int index) {
		SharedPreferences share = getSharedPreferences("note", MODE_PRIVATE);
		
		// Keys are the decimal string of the index; a missing key yields "", which the list
		// builders skip.
		return share.getString(index + "", "");
	}

	// 获取备忘录的最后一条备注
	public String getlastnote() {
		SharedPreferences share = getSharedPreferences("note", MODE_PRIVATE);
		// When count is 0 the key is "-1", which is never written, so "" is returned.
		int num = share.getInt("count", 0);

		return share.getString((num - 1) + "", "");
	}

	// 获取备忘录备注总数
	public int getnotecount() {
		SharedPreferences share = getSharedPreferences("note", MODE_PRIVATE);
		int num = share.getInt("count", 0);

		return num;
	}

	// 获取草稿箱的备注
	public String getdraft(int index) {
		SharedPreferences share = getSharedPreferences("draft", MODE_PRIVATE);
		return share.getString(index + "", "");
	}

	// 获取草稿的最后一条备注
	public String getlastdraft() {
		SharedPreferences share = getSharedPreferences("draft", MODE_PRIVATE);
		int num = share.getInt("count", 0);

		return share.getString((num - 1) + "", "");
	}

	// 获取草稿备注总数
	public int getdraftcount() {
		SharedPreferences share = getSharedPreferences("draft", MODE_PRIVATE);
		int num = share.getInt("count", 0);

		return num;
	}

	/**
	 * Default-preference helpers used for the "draft" and "TabLoad" keys; commit writes
	 * synchronously before returning.
	 */
	public void savepra(String key, int value) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor ed = sp.edit();
		
		ed.putInt(key, value);
		ed.commit();
	}

	public void savepra(String key, String value) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor ed = sp.edit();
		
		ed.putString(key, value);
		ed.commit();
	}
	
	public int getspint(String key){
		return PreferenceManager.getDefaultSharedPreferences(this).getInt(key, 0);
	}
	public String getspstring(String key){
		return PreferenceManager.getDefaultSharedPreferences(this).getString(key, "");
	}
	public void ToastMsg(String s){
		Toast toast = Toast.makeText(this, s, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	public void copy(String msg){
		// The service object returned for CLIPBOARD_SERVICE extends the older text
		// ClipboardManager, so this cast works on newer platform versions too.
		ClipboardManager clip = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE); 
	        clip.setText(msg);
	}
	public boolean modifydraft(String key, String value) {

		SharedPreferences share = getSharedPreferences("draft", MODE_PRIVATE);
		SharedPreferences.Editor ed = share.edit();

		// Prefixes the value with the current date-time and a newline, the same layout that
		// shownote and showsearch split apart.
		ed.putString(key, fs.getDateTimeString() +
				"\n"+ value);

		ed.commit();
		return true;
	}

	public boolean deldraft(String key) {
		SharedPreferences share = getSharedPreferences("draft", MODE_PRIVATE);
		SharedPreferences.Editor ed = share.edit();
		// Writes "" instead of removing the key, so count and the other indices stay valid and
		// readers skip the blank entry.
		ed.putString(key, "");

		ed.commit();
		return true;
	}
	
	/**
	 * Static and taking a Context, so it can be called from outside this activity; once the write
	 * is committed it calls myservice.pushStatus when fs.isnotice is set.
	 */
	public static boolean modifynote(Context context,String key, String value) {

		SharedPreferences share = context.getSharedPreferences("note", MODE_PRIVATE);
		SharedPreferences.Editor ed = share.edit();

		ed.putString(key, fs.getDateTimeString() +
				"\n"+ value);

		ed.commit();
		
		if (fs.isnotice)
			myservice.pushStatus(context);
		return true;
	}

	public boolean delnote(String key) {
		SharedPreferences share = getSharedPreferences("note", MODE_PRIVATE);
		SharedPreferences.Editor ed = share.edit();
		ed.putString(key, "");

		ed.commit();
		return true;
	}
	protected void onStart() {
		
		fs.log("onStart");
		super.onStart();
	}

	protected void onResume() {
		fs.log("onResume");
		super.onResume();
	}

	protected void onPause() {
		
		// Keeps unsaved add-box text when the screen is left; edittext1 is set in viewby, so this
		// relies on onCreate having finished.
		String note = edittext1.getText().toString();
		if (note != null && !note.equals("")){
			savepra("draft", note); 
		
		}
		
		fs.log("onPause");
		super.onPause();
	}

	protected void onStop() {
		fs.log("onStop");
		super.onStop();
	}

	protected void onDestroy() {
		fs.log("onDestroy");
		try{
			// Releases the ad layout; if addAD failed, adsMogoLayoutCode is null and the resulting
			// exception is swallowed here.
			AdsMogoLayout.clear();
			adsMogoLayoutCode.clearThread();
		}catch(Exception e){}
		super.onDestroy();
	}
	/**
	 * Static, so it holds the banner from the most recent addAD call, shared by all instances.
	 */
	static AdsMogoLayout adsMogoLayoutCode;
	
	public static  void addAD(Context context){
		try{
			// The context must be an Activity, both for this constructor and for addContentView
			// below.
			adsMogoLayoutCode = new AdsMogoLayout((Activity) context, "YOUR_ADSMOGO_APP_ID", true);
			// The banner spans the full width and sits at the bottom, layered over the main
			// content rather than inside it.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			params.bottomMargin = 0;
			params.gravity = Gravity.BOTTOM;
			((Activity) context).addContentView(adsMogoLayoutCode, params); 
		}catch(Exception e){}
	}
}
