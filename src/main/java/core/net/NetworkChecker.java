/*
 * Reads the active network once, at construction, from the app-wide context's connectivity
 * service, and answers isConnected from that snapshot, so later network changes need a new
 * instance.
 */
package core.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import core.AppGlobals;

public class NetworkChecker 
{

	private NetworkInfo networkInfo;

	public NetworkChecker()
	{
		try 
		{
			setNetworkInfo(((ConnectivityManager)AppGlobals.appContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo());
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setNetworkInfo(NetworkInfo networkInfo)
	{
		this.networkInfo = networkInfo;		
	}

	private NetworkInfo getNetworkInfo()
	{
		return networkInfo;		
	}

	public boolean isConnected()
	{
		// A null snapshot, from no active network or a failed lookup, counts as disconnected.
		return (getNetworkInfo() != null && getNetworkInfo().isConnected());
	}

}
