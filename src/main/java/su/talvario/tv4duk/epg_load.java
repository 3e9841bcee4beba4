/*
 * Downloads a day of program-guide XML for each channel and answers "on now" and "on next" queries
 * by channel id. The constructor walks the channel list, runs a load_epg download for each bcid
 * with today's date, parses the text into a chan_epg and keeps it only if parsing succeeds.
 * getChanCur and getChanNext find the channel with findChan and hand off to its program list.
 * Every download runs inside the constructor on the calling thread, so construction blocks until
 * each channel has been fetched.
 */
package su.talvario.tv4duk;

import android.os.AsyncTask;

import com.androidquery.util.XmlDom;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xml.sax.SAXException;

public class epg_load {
	
public	class load_epg extends AsyncTask {
		
		private String id_chan;
		private String date_l;
		private String str_epg;
		/**
		 * Set at the end of doInBackground on every path that returns, including failed
		 * connections, so it marks completion, not success.
		 */
		private boolean l_load;

		public boolean is_loaded()
		{
			   return l_load;
		}
		
		public load_epg(String _id_chan, String _date_l)
		{
			id_chan = _id_chan;
			date_l = _date_l;
		}

		@Override
		protected Object doInBackground(Object[] params) {
			
			String s_url = "http://media.provider.example/CacheClient/ncdxml/EPG/get_by_Chnnl?channelId="+id_chan+"&day="+date_l+"&locationId=100001&from=0&to=99999";
			URL  url =null;
			
			System.out.println(s_url);
			
			try {
				url = new URL(s_url);
			} catch (MalformedURLException e2) {
				e2.printStackTrace();
			}
		        

			System.out.println("Start load EPG "+id_chan+" "+ date_l);
			
			if (url != null) {
					HttpURLConnection urlConnection = null;
				try {
						urlConnection = (HttpURLConnection) url.openConnection();
						urlConnection.setRequestMethod("GET");
						urlConnection.connect();
				} catch (IOException e1) {
						e1.printStackTrace();
				}
				InputStream in = null;
				str_epg="";
				
		        try {
					in = urlConnection.getInputStream();
				} catch (IOException e) {
					e.printStackTrace();					
				}
		        			        
		        BufferedInputStream bis = new BufferedInputStream(in,128000);
		        		        
				try {
					int resp_lenght;
										
					// available() is only the count readable without blocking right now; it is
					// logged and does not size the buffers.
					resp_lenght = bis.available();
					System.out.print("Get bytes:");
					System.out.println(resp_lenght);
					
					int bi=0;
					int bi_s=1;
					
					byte[] bytes = new byte[128000];
					// Raw bytes collect here from 1,024,000 bytes upward; with bi = 1,000,000 and
					// a 50,000-byte read it grows to max(2,048,000, 1,050,000) = 2,048,000.
					byte[] big_mem = new byte[128000*8];
									
					while(bi_s!=0)
					{
												
						// At end of stream read returns -1, which takes the else branch and sets
						// bi_s to 0 to stop the loop.
						bi_s=bis.read(bytes);
						if (bi_s>0)
						 {
							System.out.print("Get bytes ");
							System.out.println(bi_s);
							 
							String cur_str = new String(bytes, 0, bi_s);
							str_epg = str_epg + cur_str;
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
						// Decoding the whole buffer replaces the per-chunk text built above, so a
						// multi-byte character split across two reads still decodes correctly.
						if (bi>0)
						{
							// decode everything received so far as UTF-8
							str_epg = new String(big_mem, 0, bi, "UTF-8");
						}
					}
					System.out.println("Get done");
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			urlConnection.disconnect();
			}
		    
			l_load=true;
			return null;
		}

		
		
	}	

	public	class chan_epg
	{
		private String id_chan;

		public String getChanId()
		{
			return id_chan;
		}

		public String getProgCurr()
		{
		   // Times are compared in whole seconds since the epoch, with both bounds inclusive, and
		   // the first match in list order wins: with A=[100,200] and B=[200,300], ts=200 returns
		   // A.
		   long ts = System.currentTimeMillis()/1000;
		   String rs="Нет программы текущей";
		   
		   for (XmlDom e : list_prog) 
		   {
			   Long l_s = new Long(e.text("sdate"));
			   Long l_f = new Long(e.text("fdate"));
			   if ((l_s<=ts) && (ts<=l_f))
			   {
				      rs=e.text("name")+" "+e.text("desc");
				      break;
			   }
		   }
		   return rs;
		}

		/**
		 * Returns the entry right after the first current one in list order, not the next by start
		 * time. With A=[100,200], B=[200,300] and ts=150, A sets after_curr and B is returned on
		 * the next pass. If the current entry is last or none is current, the fallback text comes
		 * back.
		 */
		public String getProgNext()
		{
		   long ts = System.currentTimeMillis()/1000;
		   String rs="Нет программы следующей";
		   boolean after_curr = false;

		   for (XmlDom e : list_prog)
		   {
			   if (after_curr)
			   {
				      rs=e.text("name")+" "+e.text("desc");
				      break;
			   }
			   Long l_s = new Long(e.text("sdate"));
			   Long l_f = new Long(e.text("fdate"));
			   if ((l_s<=ts) && (ts<=l_f))
				      after_curr = true;
		   }
		   return rs;
		}

		private List<XmlDom> list_prog;
		
		
		public chan_epg(String _id)
		{
			id_chan  = _id;
		}
		
		/**
		 * Returns false only on SAXException; list_prog then stays unset and the constructor drops
		 * this channel.
		 */
		public boolean parse(String xml_epg)
		{
			
			try {
				XmlDom xd = new XmlDom(xml_epg);
	            XmlDom result = xd.child("programs");
				list_prog = result.children("program");
				return true;
			} catch (SAXException e) {
				e.printStackTrace();
			}			
			
			return false;
			
		}
		
		

	}
	

	private List<chan_epg> list_epg = new ArrayList<>();
	private List<XmlDom> current_prog;
	
	public epg_load(List<XmlDom> list_channels)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
		
		System.out.println("epg_load stated");
		// No channel list parsed: the guide stays empty.
		if (list_channels == null)
			return;
		
		for (XmlDom e : list_channels) 
		{
		     load_epg epg_dl = new load_epg(e.text("bcid"), sdf.format(new Date()));
		     // the download runs synchronously on this thread
		     epg_dl.doInBackground(null);
		     while (epg_dl.is_loaded()==false);
		     chan_epg epg_c = new chan_epg(e.text("bcid"));
		     if (epg_c.parse(epg_dl.str_epg)==true)
		           this.list_epg.add(epg_c);
		}
		
	}

	/**
	 * Entities are replaced in array order, so because &amp; comes after &lt;, "&amp;lt;" becomes
	 * "&lt;" and goes no further.
	 */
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
		
		
	/** The guide of the channel with that bcid, or null when it has none. */
	private chan_epg findChan(String t_id)
	{
		if (t_id==null)
			return null;
		// Both ids are compared as longs, so "007" matches "7". A non-numeric id throws
		// NumberFormatException, and for duplicate ids the channel added first wins.
		long chan_id=new Long(t_id);
		
		for (chan_epg epg_c : list_epg) 
		{
		     if (epg_c!=null)
		     if (chan_id==new Long(epg_c.getChanId()))
		           return epg_c;
		}

		return null;
	}

	/**
	 * This fallback differs from chan_epg's texts, so a caller can tell a channel with no guide
	 * from one with nothing on now.
	 */
	public String getChanCur(String t_id)
	{
		chan_epg epg_c = findChan(t_id);
		if (epg_c!=null)
		      return epg_c.getProgCurr();

		return "Нет программы на канале";
	}


	public String getChanNext(String t_id)
	{
		chan_epg epg_c = findChan(t_id);
		if (epg_c!=null)
		      return epg_c.getProgNext();

		return "Нет программы на канале";
	}

}
