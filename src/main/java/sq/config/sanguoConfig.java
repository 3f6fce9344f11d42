/*
 * Holds app-wide constants and a login flag, converts account lists to and from a
 * newline-separated text form, reads the channel name from a bundled asset, and passes the device
 * proxy settings to native code.
 */
package sq.config;

import android.app.Activity;
import android.content.res.AssetManager;

import com.NetUtils.NetUtils;
import com.sq.jni.jni;
import com.sq.sanguo.AccountInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class sanguoConfig {
	public static final boolean IsVersionForZQ = false;
	public static final boolean IsVersionForPad = false;
	public static final String SDCardName = "yymingjianggfan_low";
	public static final String SHAREDFILE = "sanguoStore";
	public static final String CHANNEL = "channel";
	
	public static boolean m_bLogin = true;


	/**
	 * Reads alternating name and password lines, each ended by '\n'; for "a\nb\nc\n" it yields one
	 * account a/b and drops the unpaired "c".
	 */
	public static ArrayList<AccountInfo> Split(String szBody)
	{
		 ArrayList<AccountInfo> namelist = new ArrayList<AccountInfo>();
		 
		 int nStart = 0;
		 int nSize = szBody.length();
		 int iPos = 0;
		 while(nStart < nSize && iPos != -1)
		 {
			 AccountInfo info = new AccountInfo();
			 
			 iPos = szBody.indexOf('\n',nStart);
			 if(iPos == -1)
				 break;
			 
			 info.name = szBody.substring(nStart, iPos);
			 
			 nStart = iPos+1;
			 
			 if(nStart >= nSize)
			 {
				 break;
			 }
			 iPos = szBody.indexOf('\n',nStart);
			 if(iPos == -1)
				 break;
			 
			 info.pass = szBody.substring(nStart, iPos);
			 nStart = iPos+1;
			 
			 namelist.add(info);
		 }
		 return namelist;
	}
	
	/**
	 * Writes each name and password followed by '\n', the layout Split parses, so the round trip
	 * holds only if no value contains a newline.
	 */
	public static String MakeUpString(ArrayList<AccountInfo> namelist)
	{
		String szBody = "";
		for(int i=0;i<namelist.size();i++)
		{
			szBody+=namelist.get(i).name;
			char cMark = '\n';
	        szBody+=cMark;
	        szBody+=namelist.get(i).pass;
	        szBody+=cMark;
		}
		return szBody;
	}
	
	public static String getChannel(Activity pActivity){
		String channel = "";
		
		AssetManager assetManager = pActivity.getAssets();
		
		try{
			InputStream channelfile = assetManager.open(CHANNEL);
			BufferedReader reader = new BufferedReader(new InputStreamReader(channelfile));
			// Takes only the first line; an empty asset gives null, a missing one gives the empty
			// string.
			channel = reader.readLine();
			reader.close();
		} catch (IOException e){
			channel = "";
		}
		return channel;
	}
	//设置代理
	public static void setProxy(Activity pActivity)
	{
		// Host and port come from NetUtils for this activity.
		jni.nativeSetProxy(NetUtils.getProxyHost(pActivity), NetUtils.getProxyPort(pActivity));
	}
}
