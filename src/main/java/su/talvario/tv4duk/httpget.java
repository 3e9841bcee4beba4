/*
 * Sends one GET request and ignores the response body. The target is either a given URL or an
 * authorization URL built from serial number, MAC, IP address, app version and the MUtils device
 * values.
 */
package su.talvario.tv4duk;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class httpget extends AsyncTask<String, String, String> {

	private URL url = null;
	private String sn;
	private String mac;
	private String ver;
	private String ip;
	
	
	public httpget(String str_url)
	{
		try {
			url = new URL(str_url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * If the URL is malformed, url stays null and doInBackground makes no request.
	 */
	public httpget(String _ip, String _sn, String _mac, String _ver)
	{
		try {
			url = new URL("http://media.provider.example/smarttube/master/spine/services/ncdxml/ServiceAccount/authorize?sn="+_sn+"&mac="+_mac+"&ipAddress="+_ip+"&appVersion="+_ver+"&stbType=androidtv&isHDMI=0&isRTBox=0&android_devname="+MUtils.getDeviceName()+"&android_model="+ MUtils.getDeviceModel());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	protected String doInBackground(String... params) {
		if (url!=null)
		{
            HttpURLConnection urlConnection=null;
			try {
				urlConnection = (HttpURLConnection) url.openConnection();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
            try {
            	InputStream in=null;
            	// getInputStream is what sends the request and waits for the reply; the
            	// available() result is dropped and the body is never read.
            	try {
					in = new BufferedInputStream(urlConnection.getInputStream());
				} catch (IOException e) {
					e.printStackTrace();
				}
            		if (in != null)
            		try {
						in.available();
					} catch (IOException e) {
						e.printStackTrace();
					}
          							    	
				
            }	finally {
            		// Disconnecting in finally releases the connection whether or not the stream
            		// opened.
            		urlConnection.disconnect();
              }
        }
		
		// Printed on every path, and null is always returned, so the task's result carries no
		// status.
		System.out.println("Send auth");
		
		return null;
	}

}
