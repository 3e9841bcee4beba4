/*
 * Downloads the channel list XML as one UTF-8 string that get_result returns. doInBackground sends
 * a GET with the mac value in a request header and reads the body into a growing byte buffer. It
 * clears is_loaded when done, so a thread can poll that flag and then fetch the result.
 */
package su.talvario.tv4duk;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

public class get_channels extends AsyncTask {
	private String mac;
	private String channels;
	/**
	 * Starts true and is cleared on every path out of doInBackground, success or failure, so false
	 * means finished, not succeeded. Being volatile makes the change visible to a polling thread.
	 */
	public volatile boolean is_loaded = true;

	public get_channels(String _mac) {
		mac = _mac;
		is_loaded=true;
	}
	
	public String get_result() {
		return channels;
	}
	
	
	public String handleEscapeCharacter(String str)
	{
		String[] escapeStrings = { "&gt;", 
		        "&lt;", 
		        "&amp;", 
		        "&quot;", 
		        "&apos;" };
		String[] replacements = { ">",
		        "<",
		        "&",
		        "\"\"",
		        "'" };

		for (int i = 0; i < escapeStrings.length; i++){
            str = str.replace(escapeStrings[i], replacements[i]);
        }

        return str;
	}


	@Override
	protected Object doInBackground(Object[] arg0) {
		
		String s_url = "http://media.provider.example/CacheClient/ncdxml/ChannelPackage/list_channels?channelPackageId=5&locationId=100001";
		URL  url =null;
		
		try {
			url = new URL(s_url);
		} catch (MalformedURLException e2) {
			e2.printStackTrace();
		}
	        

		System.out.println("Start load channels");
		
		if (url != null) {
				HttpURLConnection urlConnection = null;
			try {
					urlConnection = (HttpURLConnection) url.openConnection();
			} catch (IOException e1) {
					e1.printStackTrace();
			}
			
			// Request headers must be set before getInputStream below, because that call opens the
			// connection.
			urlConnection.addRequestProperty("x-smartlabs-mac-address", mac);
			urlConnection.addRequestProperty("Accept-Language", "");
			
			InputStream in = null;
			channels="";
			
	        try {
				in = new BufferedInputStream(urlConnection.getInputStream());
			} catch (IOException e) {
				e.printStackTrace();					
			}
	        
	        
	        
			if (in != null)
			try {
				int resp_lenght;
				
				resp_lenght = in.available();
				System.out.print("Get bytes:");
				System.out.println(resp_lenght);
								
				byte[] bytes;
				bytes = new byte[2048];
				
				// Reads of up to 2048 bytes collect here, and the 4,096,000-byte buffer doubles
				// when a read would overflow it.
				byte[] big_mem = new byte[4096000];
				
				int bi=0;
				int bi_s=1;
				
				while(bi_s!=0)
				{
					bi_s=in.read(bytes);
					if (bi_s>0)
					 {
						channels =channels + new String(bytes,0,bi_s,"UTF-8") ;
						if (bi + bi_s > big_mem.length)
						 {
							big_mem = Arrays.copyOf(big_mem, Math.max(big_mem.length * 2, bi + bi_s));
						 }
						for (int i=0; i<bi_s; i++)
						 {
							big_mem[bi+i]=bytes[i];
						 }
						bi+=bi_s;
					 }
					else
							bi_s=0;
					// Re-decoding the whole buffer each pass replaces the per-chunk text, keeping
					// characters split between reads intact.
					if (bi>0)
						channels = new String(big_mem, 0, bi, "UTF-8");
					
				}
					 
					 is_loaded=false;
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		urlConnection.disconnect();
		}
		is_loaded=false;
		return null;
	}																																																												
	
}
