/*
 * Sends the text of the public Message field as one UDP datagram from a background task, to port
 * 5041 for send_log_test and 5042 for send_err_test. Each call builds a new AsyncTask, binds a
 * local socket to the port it sends to, and closes the socket in finally. Message is read when the
 * task runs, not when the method is called, so set it first and leave it until the send.
 */
package su.talvario.tv4duk;

import android.os.AsyncTask;
import android.os.Build;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class log_test {
	private AsyncTask <Void, Void, Void> async_cient;
	private InetAddress IPAddress = null;
	private String message = "Hello Android!";
	public String Message;
	public void send_log_test(){    
	async_cient = new AsyncTask<Void, Void, Void>() {

		           @Override
		           protected Void doInBackground(Void... params) {
		              DatagramSocket sock=null;
		              try {
		            	  InetAddress address = InetAddress.getByName("log.example");
	      	              // If the local port is still bound, for example by an earlier send, this
	      	              // throws, the exception is printed and nothing is sent.
	      	              sock = new DatagramSocket(5041);
		            	  // getBytes encodes with the platform default charset.
		            	  sock.send(new DatagramPacket(Message.getBytes(), Message.getBytes().length, address, 5041));
		              } catch (Exception e) {
		                   e.printStackTrace();
		              } finally {
		                  if (sock != null) {
		                      sock.close();
		                  }
		              }

		              return null;
		           }

		           @Override
		           protected void onPostExecute(Void result) {
		              super.onPostExecute(result);
		           }
		       };
    		  // From Honeycomb on, the thread-pool executor runs this task alongside other
    		  // AsyncTasks instead of queueing it on the serial default; older versions use
    		  // execute.
    		  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
    			    async_cient.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    			else
    			    async_cient.execute();
		
		}

	public void send_err_test(){    
		async_cient = new AsyncTask<Void, Void, Void>() {

			           @Override
			           protected Void doInBackground(Void... params) {
			              DatagramSocket sock=null;
			              try {
			            	  InetAddress address = InetAddress.getByName("log.example");
		      	              sock = new DatagramSocket(5042);
			            	  sock.send(new DatagramPacket(Message.getBytes(), Message.getBytes().length, address, 5042));
			              } catch (Exception e) {
			                   e.printStackTrace();
			              } finally {
			                  if (sock != null) {
			                      sock.close();
			                  }
			              }

			              return null;
			           }

			           @Override
			           protected void onPostExecute(Void result) {
			              super.onPostExecute(result);
			           }
			       };
	    		
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	    			    async_cient.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	    			else
	    			    async_cient.execute();
			
			}

	
	}
