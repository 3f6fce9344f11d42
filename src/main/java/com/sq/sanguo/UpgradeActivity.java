/*
 * Downloads the APK named by the "url" extra into a cache directory on external storage and then
 * opens the system installer for it. The download is written to a file named without the ".apk"
 * suffix and resumes from that file's current length. Porter does the transfer and reports through
 * the LoadListener callbacks (loading, error, start, done, exit). Each callback only posts a
 * message to NotifyHandler on the main looper, which updates the bar and text, retries broken
 * transfers, and renames and installs the file when it is done. If the renamed APK already exists,
 * the download is skipped.
 */
package com.sq.sanguo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.RandomAccessFile;

import sq.config.sanguoConfig;

public class UpgradeActivity extends Activity implements LoadListener
{
	private ProgressBar progress;
	private TextView tip;
	private Porter porter;
	private String strUrl;
	private String strDir;
	private String strName;
	/**
	 * The bar runs from 0 to 1000 so the text can show tenths of a percent.
	 */
	private static final int PROGRESS_MAX = 1000;
	private NotifyHandler handler;
	/**
	 * Time of the last progress message; loading uses it to post at most one message per 500 ms.
	 */
	private long time = 0;
	/**
	 * Counts automatic restarts after BROKEN errors; the Retry button resets it to 0.
	 */
	private int retry = 0;
	
	private final int load_msg = 1;
	private final int start_msg = 2;
	private final int done_msg = 3;
	private final int error_msg = 4;
	private final int exit_msg = 5;
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upgrade);
        
        strUrl = getIntent().getStringExtra("url");
        
        handler = new NotifyHandler( getMainLooper() );
        
        progress = (ProgressBar)findViewById(R.id.up_progress);
        tip = (TextView)findViewById(R.id.up_tip);
        tip.setText("0.0%");
        progress.setProgress(0);
        
        if( Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED) )
        {
        	String path = Environment.getExternalStorageDirectory().getPath();
        	strDir = path + "/" + sanguoConfig.SDCardName + "/cache/";
        	File f = new File(strDir);
        	if( !f.isDirectory() ) f.mkdirs();
        	
        	// The name after the last slash must contain ".apk", because substring(0, -1) would
        	// throw. Example: ".../sg_12.apk" gives strName "sg_12".
        	int index = strUrl.lastIndexOf('/');
    		String name = strUrl.substring(index+1);
    		int pos = name.lastIndexOf(".apk");
    		strName = name.substring(0, pos);
    		// A finished download is stored as strName + ".apk", so finding it means the download
    		// is complete and only installation remains.
    		if( checkApkExist() )
    		{
    			progress.setVisibility(View.INVISIBLE);
    	        tip.setVisibility(View.INVISIBLE);
    	        installApk();
    		}
    		else
    		{
    			progress.setVisibility( View.VISIBLE );
    			tip.setVisibility(View.VISIBLE);
    			// Deletes every plain file in the cache except the partial file strName, so an
    			// interrupted download of the same package survives for resuming.
    			delFileExcept( strDir, strName );
    			startUpgrade();
    		}
    	}
    	else{
    		Toast.makeText( this, R.string.upgrade_nocard, Toast.LENGTH_SHORT ).show();
    		finish();
    	}
	}
	
	protected boolean checkApkExist()
	{
		String name = strDir + strName + ".apk";
		File f = new File(name);
		if( f.exists() && !f.isDirectory() ) return true;
		return false;
	}
	
	protected void startUpgrade()
	{	
		String name = strDir + strName;
		try
		{
			// Mode "rwd" creates the file if needed. Its length becomes the resume offset; for
			// example, 300000 bytes already present means startPos 300000. An endPos of -1 is
			// passed through to Porter.
			RandomAccessFile rf = new RandomAccessFile(name,"rwd");
			long pos = rf.length();
			LoadInfo info = new LoadInfo();
			info.startPos = pos;
			info.endPos = -1;
			info.filePath = name;
			info.url = strUrl;
			info.file = rf;
			porter = new Porter();
			porter.start(info, this);
		}
		catch( Exception e )
		{
			// Any failure opening the file or starting Porter shows the no-card message and closes
			// the screen.
			e.printStackTrace();
			Toast.makeText( this, R.string.upgrade_nocard, Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode,KeyEvent event)
	{
		// Back always asks for confirmation. OK ends a Porter that has not exited, and its exit
		// callback then finishes via exit_msg; otherwise OK finishes directly.
		if( event.getKeyCode()==KeyEvent.KEYCODE_BACK ) 
		{
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setTitle(R.string.Exit_tip_title);
			builder.setMessage(R.string.upgrade_cancel_tip);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which ) 
					{
						if( porter != null )
						{
							if( !porter.isExit() ) porter.end();
							else finish();
						}
						else finish();
					}
				});
			builder.setNegativeButton(R.string.cancel,null);
			AlertDialog dialog=builder.create();
			dialog.show();
			return true;
		}
		return super.onKeyUp(keyCode,event);
	}
	
	private void ShowTipAndRetry( int wTip )
	{
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle(R.string.Exit_tip_title);
		builder.setMessage(wTip);
		builder.setPositiveButton(R.string.upgrade_retry, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// A manual retry resets the counter and resumes from whatever length the
					// partial file now has.
					retry = 0;
					startUpgrade();
				}
			});
		builder.setNegativeButton(R.string.upgrade_exit, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which )
				{
					finish();
				}
			});
		AlertDialog dialog=builder.create();
		dialog.show();
	}
	
	private void delFileExcept( String dir, String name )
	{
		File f = new File( dir );
		if( f.exists() && f.isDirectory() )
		{
			File[] files = f.listFiles();
			for( int i=0; i<files.length; i++ )
			{
				File item = files[i];
				String fname = item.getName();
				if( item.isDirectory() ) continue;
				if( fname.equals(".") || fname.equals("..") ) continue;
				// Compares the bare file name with strName, so strName.apk or any other name is
				// deleted.
				if( !fname.equals(name) ) item.delete();
			}
		}
	}
	
	private void renameToApk()
	{
		String oldname = strDir + strName;
		File oldf = new File(oldname);
		String newname = oldname + ".apk";
		File newf = new File(newname);
		// Adding the suffix marks the file complete, so checkApkExist finds it on the next launch
		// and skips the download.
		oldf.renameTo(newf);
	}
	
	private void installApk()
	{
		String name = strDir + strName + ".apk";
		File f = new File(name);
		if( f.exists() )
		{
			Intent intent = new Intent();
			// Opening the file with ACTION_VIEW and the package-archive MIME type launches the
			// system installer; NEW_TASK starts it in its own task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(f),
					"application/vnd.android.package-archive");
			startActivity(intent);
		}
	}
	
	@Override
	public void loading( long pos, long size )
	{
		long newtime = System.currentTimeMillis();
		// time starts at 0, so the first callback always posts. After that, calls less than 500 ms
		// apart are dropped, which leaves the bar slightly behind the true position until
		// done_msg.
		if( (newtime - time) > 500 )
		{
			time = newtime;
			LoadingMsg msg = new LoadingMsg();
			msg.pos = pos;
			msg.size = size;
			
			Message omsg = new Message();
			omsg.what = load_msg;
			omsg.obj = msg;
			handler.sendMessage(omsg);
		}
	}
	
	@Override
	public void error(int code)
	{
		LoadingError msg = new LoadingError();
		msg.code = code;
		
		Message omsg = new Message();
		omsg.what = error_msg;
		omsg.obj = msg;
		handler.sendMessage(omsg);
	}

	@Override
	public void start()
	{
		Message omsg = new Message();
		omsg.what = start_msg;
		handler.sendMessage(omsg);
	}
	
	@Override
	public void done()
	{
		Message omsg = new Message();
		omsg.what = done_msg;
		handler.sendMessage(omsg);
	}
	
	@Override 
	public void exit()
	{
		Message omsg = new Message();
		omsg.what = exit_msg;
		handler.sendMessage(omsg);
	}
	
	@SuppressLint("HandlerLeak")
	class NotifyHandler extends Handler
	{
		NotifyHandler( Looper l )
		{
			super( l );
		}
		
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			switch( msg.what )
			{
				case load_msg:
					{
						LoadingMsg load = (LoadingMsg)msg.obj;
						// Float division avoids integer truncation of pos/size. Example: pos
						// 250000 and size 1000000 give 0.25 * 1000 = 250, shown as "25.0%".
						int per = (int)((float)load.pos/load.size*PROGRESS_MAX);
						progress.setProgress(per);
						tip.setText((per/10)+"."+(per%10)+"%");
					}
					break;
				case start_msg:
					break;
				case done_msg:
					progress.setProgress(PROGRESS_MAX);
					// Shows "100.0%" before the rename and install.
					tip.setText(((PROGRESS_MAX/10)+"."+(PROGRESS_MAX%10))+"%");
					renameToApk();
					installApk();
					break;
				case error_msg:
					{
						LoadingError err = (LoadingError)msg.obj;
						switch( err.code )
						{
							case Porter.NET_ERROR:
								ShowTipAndRetry( R.string.upgrade_neterror );
								break;
							case Porter.NOT_FOUND:
								ShowTipAndRetry( R.string.upgrade_resnotfound );
								break;
							case Porter.FILE_ERROR:
								ShowTipAndRetry( R.string.upgrade_fileerror );
								break;
							case Porter.STORAGE_ERROR:
								ShowTipAndRetry( R.string.upgrade_storageerror );
								break;
							case Porter.BROKEN: // retry a few times
								// A broken transfer restarts automatically while retry is 0, 1 or
								// 2, which allows three restarts. The fourth BROKEN in a row shows
								// the network-error dialog.
								if( retry <=2 )
								{
									startUpgrade();
									retry++;
								}
								else ShowTipAndRetry( R.string.upgrade_neterror );
								break;
						}
					}
					break;
				case exit_msg:
					finish();
					break;
			}
		}
	}
	
	class LoadingMsg
	{
		long pos;
		long size;
	}
	
	class LoadingError
	{
		int code;
	}
}
