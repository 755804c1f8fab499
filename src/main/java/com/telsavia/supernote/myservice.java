/*
 * A background service that every two seconds decides whether the floating view should be created
 * or removed and, when CPU or RAM readings are enabled, samples them on a worker thread. The
 * worker posts four numbers back to the handler, which stores them and updates the floating view.
 * Settings from the default shared preferences, read in onCreate, decide whether the status
 * notification and floating view start and which readings are taken. Screen-off broadcasts stop
 * the polling loop and screen-on restarts it. Static helpers build the ongoing notification from
 * the newest non-empty entry in the "note" preferences file.
 */
package com.telsavia.supernote;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.widget.PopupWindow;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;

public class myservice extends Service {
	static final String Tag_CPU="TAG of CPU";
	static final String Tag_RAM="TAG of RAM";
	
	ScreenOFF screenoff=new  ScreenOFF();
	ScreenON screenon=new  ScreenON();
	static PopupWindow popup=null;
	static final int STATUS_NOTIFICATION_ID = 454646830;
	static int totalram=-1;
	static boolean isshowpopup=false;
	/**
	 * Built when the service is constructed, so messages run on the main thread. What 0 opens the
	 * note screen, and what 1 carries the int[4] sample. Any exception is logged so one bad
	 * message does not stop the service.
	 */
	public Handler handler = new Handler(){

			@Override
			public void handleMessage(Message msg)
			{
				try{
					switch(msg.what){
					case 0:
						fs.OpenToNote(myservice.this);
						break;
					case 1:
            			// obj must be the int[4] built by the sampling thread; anything else fails
            			// the cast and lands in the catch.
            			int[] s=(int[]) msg.obj;
            			fs.cpuramresult=s;
            			floatview.UpdateFloat(s);
            			break;
	            		default:
						break;
					}           	
            	}
            	catch(Exception e)
            	{
            		fs.log("handler:"+e.getMessage());
            	}
			}
		};
		/**
		 * Written by the sampling thread and read by mTasks, so a new sampling thread is not
		 * started while the previous one is still running.
		 */
		boolean isbusy = false;
		/**
		 * Removing and reposting itself before doing any work keeps a single pending instance and
		 * schedules the next tick even if this tick returns early.
		 */
		private Runnable mTasks = new Runnable() {
		    public void run() {
		        handler.removeCallbacks(mTasks);
		        handler.postDelayed(mTasks, 2000);
            	// The first two branches bring the floating view in line with the float setting;
            	// only an already-shown view gets new readings.
            	if(fs.isfloat&&!fs.isfloatviewon){
            		floatview.createView(myservice.this);
            	}
            	else if(!fs.isfloat&&fs.isfloatviewon){
            		floatview.removeView();
            	}
            	else if(fs.isfloatviewon)
            	{
		        	// With both readings off, idle is set once so this branch and its log do not
		        	// repeat on every tick.
		        	if(!fs.iscpu&&!fs.isram&&!fs.isidle&&!isbusy)
		        	{
		        		fs.isidle=true;
	            		fs.log("sendmsg(1, finaltext)");
		        	}
		        	else if(fs.iscpu||fs.isram)
		        	{
		        		fs.isidle=false;
		        		if(!isbusy){
		        		fs.log("Thread start");
		        		// Sampling runs off the main thread because getcpu and getcpumhz start
		        		// processes and block on their output.
		        		new Thread() {
			                public void run() {
			                	isbusy=true;
			            		try{
			            		// [0] cpu MHz, [1] cpu %, [2] free RAM MB, [3] used RAM %
			            		int[] text=new int[4];
			                	
			                	if(fs.iscpu){
			                		text[0]=getcpumhz();
			                		text[1]=getcpu();
			                	}
			                	else
			                	{
			                		text[0]=0;
			                		text[1]=0;
			                	}
		                	
			                	if(fs.isram){
			                		int s=getram();
			                		int total=getTotalMemory();
			                		text[2]=s;
			                		// Example: total 2000 MB and 500 MB free gives (1500*100)/2000
			                		// = 75 percent used. The guard avoids dividing by zero.
			                		if(total>0)
			                			text[3]=((total-s)*100/getTotalMemory());
			                		else
			                			text[3]=0;
			                	}
			                	else{
			                		text[2]=0;
			                		text[3]=0;
			                	}
			            		sendmsg(1, text);
			                	}
			                	catch(Exception e){
			                		e.printStackTrace();
			                	}
			                	isbusy=false;
			                	fs.log("Thread end");
			                }
			        }.start();
		        		}
		        	}
            	}
		    }
		};
		public void sendmsg(int what,Object obj)
		{
			Message msg = new Message();
			msg.obj = obj;
			msg.what = what;
			handler.sendMessage(msg);
		}
		@Override
		public IBinder onBind(Intent arg0) {
			return null;
		}
		
		/**
		 * The first tick comes after one second and later ticks every two seconds.
		 */
		@Override
		public void onCreate() {
			fsInit();
				handler.removeCallbacks(mTasks);
        		handler.postDelayed(mTasks, 1000);
			super.onCreate();
		}
	
		/**
		 * Defaults are notification and float on, CPU and RAM off. The receivers registered here
		 * are unregistered in onDestroy.
		 */
		public void fsInit()
	  	{
	  		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
  			fs.isnotice=sp.getBoolean("notice", true);
  			if(fs.isnotice)
  				pushStatus(myservice.this);
  			fs.isfloat=sp.getBoolean("float", true);
  			if(fs.isfloat)
  			{
  				floatview.createView(this);
  			}
  			fs.iscpu=sp.getBoolean("cpu", false);
  			fs.isram=sp.getBoolean("ram", false);
			registerReceiver(screenoff, new IntentFilter(Intent.ACTION_SCREEN_OFF));
			registerReceiver(screenon, new IntentFilter(Intent.ACTION_SCREEN_ON));
	  	}
	  	 public int getdate()
	     {
	     	    Calendar c = Calendar.getInstance();
	     	    // Packs the date as a YYYYMMDD integer; Calendar months start at 0, hence the +1.
	     	    int mdate = c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
	     	    return mdate;
	     }
	  	/**
	  	 * Seconds since midnight. Example: 1:02:03 PM gives HOUR 1 + 12 = 13, so (13*60+2)*60+3 =
	  	 * 46923.
	  	 */
	  	public int getTime()
		{
		    Calendar c = Calendar.getInstance();
		    int Hour=0;
		    long time = System.currentTimeMillis();
		    c.setTimeInMillis(time);
	   	    if(c.get(Calendar.AM_PM) == Calendar.PM)
	   	    	Hour = c.get(Calendar.HOUR)+12;
	   	    else
	   	    	Hour = c.get(Calendar.HOUR);
	   	    int Minuts = c.get(Calendar.MINUTE);
	   	    int Second = c.get(Calendar.SECOND);
	   	 return ((Hour*60+Minuts)*60)+Second;
		}
	  	@Override  
	  	public void onDestroy() {  

	  		// Flags are cleared so a tick still in flight does not recreate the view. Everything
	  		// is in a try so super.onDestroy still runs if a step fails.
	  		try{
		  		handler.removeCallbacks(mTasks);
	  			unregisterReceiver(screenoff);
	  			unregisterReceiver(screenon);
		  		fs.isfloat=false;
		  		fs.isnotice=false;
		  		fs.iscpu=false;
		  		fs.isram=false;
		  		floatview.removeView();
		  		CloseStatus(myservice.this);
		  		fs.log("onDestroy()");
	  		}
	  		catch(Exception e)
	  		{
	  			fs.log("onDestroy() is error:"+e.getMessage());
	  		}
	  		super.onDestroy();
	  		
	  	} 
	  	
	  	@Override  
	  	public void onStart(Intent intent, int startId) 
	  	{  
	  		super.onStart(intent, startId);
	  	}
	 
	 
	  	/**
	  	 * Stores the floating window position; commit writes synchronously.
	  	 */
	  	public void saveposition()
		{  
	
	  			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
				SharedPreferences.Editor ed=sp.edit();
				ed.putInt("windowsx", fs.x);
				ed.putInt("windowsy", fs.y);
	
				ed.commit();
	  		}
	
	 public void ToastMsg(String s)
	 {
	 	Toast toast; toast = Toast.makeText(this, s, Toast.LENGTH_SHORT); toast.setGravity(Gravity.CENTER, 0, 0); toast.show();
	 }
	 /**
	  * Returns user plus system percent, or 0 on any failure or when top prints nothing.
	  */
	 public int getcpu()
	 {
		 int ret=0;
		 Process p=null;
	    	try{
	    	p = Runtime.getRuntime().exec("top -n 1");
	    	BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
	    	String Result;
	    	String[] CPUusr;
	    	
	    	// first non-empty line of top holds the user and system percentages
	    	while ((Result = br.readLine()) != null) 
	    	{
	    		if (Result.trim().length() < 1){
	    			continue;
	    		} else {
	    			CPUusr = Result.split("%");
	    			// This assumes top's first line reads like "User N%, System M%, ...".
	    			// Splitting on "%" leaves the user number as the second space-separated token
	    			// of part 0 and the system number as the third token of part 1. Any other
	    			// layout throws, and the catch leaves the result at 0.
	    			int user = Integer.parseInt(CPUusr[0].split(" ")[1]);
	    			int system = Integer.parseInt(CPUusr[1].split(" ")[2]);
	    			ret=user + system;
	    			break;
	    			}
	    		}
	    	}
	    	catch (Exception e) 
	    	{
	    		e.printStackTrace();
	    	}
	    	finally
	    	{
	    		// top may still be running after its first line; destroy ends it and closes its streams.
	    		if(p!=null) p.destroy();
	    	}
	    	return ret;
	    }
	 /**
	  * Returns the last space-separated token of the first line starting with "BogoMIPS",
	  * truncated to an int, or 0 if no such line exists. Only IOException is caught here, so a
	  * number that does not parse reaches the sampling thread's catch.
	  */
	 public int getcpumhz()
	 {
		 int ret = 0;
		 Process p=null;
	    	try{
	    	p = Runtime.getRuntime().exec("cat /proc/cpuinfo");
	    	BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
	    	String Result;
	    	String[] CPUusr;
	    	
	    	while ((Result = br.readLine()) != null) 
	    	{
	    		if (!Result.startsWith("BogoMIPS")){
	    			continue;
	    		} else {
	    			CPUusr = Result.split(" ");
	    			ret = ((int)(Float.parseFloat(CPUusr[CPUusr.length-1]))); 
	    			break;
	    		}
	    	}
	    	}
	    	catch (IOException e) 
	    	{
	    		e.printStackTrace();
	    	}
	    	finally
	    	{
	    		if(p!=null) p.destroy();
	    	}
	    	return ret;
	    }
	 public int getram(){
		 ActivityManager _ActivityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		 ActivityManager.MemoryInfo minfo = new ActivityManager.MemoryInfo();
	     _ActivityManager.getMemoryInfo(minfo);
	     if(totalram==-1)
	    	totalram=getTotalMemory();
		// availMem is in bytes; 1048576 = 1024*1024 converts it to MB.
		return (int)(minfo.availMem/1048576);
	 }
	  /**
	   * Reads the first line of /proc/meminfo, takes its second whitespace-separated token in kB
	   * and divides by 1024. Example: "MemTotal: 2048000 kB" gives 2000 MB. An IOException leaves
	   * the result at 999.
	   */
	  private int getTotalMemory()
	  {
	  	int totalmb = 999;
	  	try
	    {
	      BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"), 8192);
	      long initial_memory = Integer.valueOf(reader.readLine().split("\\s+")[1]).intValue();
	        reader.close();
	      totalmb= (int)(initial_memory / 1024);
	    }
	    catch (IOException e)
	    {
	    }
	  	
	    return totalmb;
	  }
	class ScreenOFF extends BroadcastReceiver
	    {

			@Override
			public void onReceive(Context arg0, Intent arg1) {
				// Only pending ticks are removed; a sampling thread already running still finishes
				// and posts its result.
				handler.removeCallbacks(mTasks);
				
			}
	    	
	    }
	  
	    class ScreenON extends BroadcastReceiver
	    {

			@Override
			public void onReceive(Context arg0, Intent arg1) {
				// Restarts the loop one second after the screen turns on.
				handler.removeCallbacks(mTasks);
        		handler.postDelayed(mTasks, 1000);
			}
	    	
	    }
	    public String getinfo(long value)
	    {
	    	// Picks a unit by magnitude. Example: 2097152 is above 500*1024 but not 500*1024*1024,
	    	// giving (2097152/1024)/1024f = 2.0, so "2.0M". The G and M branches divide as longs
	    	// first, so any remainder is dropped before formatting.
	    	return value>500*1024*1024||value<-500*1024*1024?String.format("%1.1f", (value/1024/1024)/1024f)+"G":
      				value>500*1024||value<-500*1024?String.format("%1.1f", (value/1024)/1024f)+"M":
      					value>103||value<-103?String.format("%1.1f", ((float)value)/1024)+"K":value+"B";
	    }
	    /**
		 * 取消状态栏
		 */
		public static void CloseStatus(Context context) {
			// Static, so it works from any Context; it cancels by the fixed ID used in pushStatus.
			try
			{
				fs.isnoticeon=false;
				fs.log("CloseStatus");
				NotificationManager	mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				mNM.cancel(STATUS_NOTIFICATION_ID);
				
			}
			catch(Exception e)
			{
				fs.log("closestatus:"+e.getMessage());
			}
		}
		
	    /**
	     * Posts an ongoing notification that opens the note activity when tapped; reposting with
	     * the same ID replaces the earlier one.
	     */
	    public static void pushStatus(Context context) {
			try{
				fs.log("pushStatus");
			NotificationManager	mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);  
			Notification ai = new Notification(R.drawable.icon,  context.getString(R.string.app_name),  
	                System.currentTimeMillis());  
			ai.flags |= Notification.FLAG_ONGOING_EVENT;	  
			Intent notificationIntent = new Intent(context, note.class); 
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
			ai.contentIntent=contentIntent;
			// stored notes are "<date time>\n<text>"
			String title=getlastnote(context);
			String content="";
			// Example: "D T\nhello" gives title "hello" and content "D T " followed by the
			// ClickToAdd text. Text without a newline, such as the no-note string, falls back to
			// the app name.
			int indexofn=title.indexOf("\n");
			if(indexofn!=-1)
			{
				content=title.substring(0,indexofn)+" "+context.getString(R.string.ClickToAdd);
				title=title.substring(indexofn+1);
				
			}
			else
			{
				title = context.getString(R.string.app_name);
				content=context.getString(R.string.notice_nonote);
			}
			ai.setLatestEventInfo(context.getApplicationContext(), title, content, contentIntent); 

			mNM.notify(STATUS_NOTIFICATION_ID, ai);
			fs.isnoticeon=true;
			}
			catch(Exception e){
				fs.log("PushStatus"+e.getMessage());
				fs.isnoticeon=false;
			}
		}
	    public static int getnotecount(Context con)
	    {
	    	SharedPreferences share = con.getSharedPreferences("note",MODE_PRIVATE);
	    	int num = share.getInt("count", 0);
	    	return num;
	    }
	    /**
	     * Keys are decimal indexes "0", "1", and so on; a missing key returns "".
	     */
	    public static String getnote(Context con,int index)
		{
	    	SharedPreferences share = con.getSharedPreferences("note",MODE_PRIVATE);
	 		String str=share.getString(index+"", "");
	 		return str;
		}
	    public static String getlastnote(Context con)
		{
	    	String str="";
	    	// Scans from the highest index down and stops at the first non-empty entry; if none is
	    	// found, the no-note string is returned.
	    	for(int i=getnotecount(con)-1;i>=0;i--)
	    	{
	    		str=getnote(con,i);
	    		if(str!=null&&!str.equals(""))
	    			break;
	    	}
	    	if(str==null||str.equals(""))
	    		str=con.getString(R.string.notice_nonote);
	 		return str;
		}
}
