/*
 * Sends an HTTP/1.0 POST by hand over a plain socket to port 80 with a 10-second read timeout, and
 * returns only the first response line that starts with "<?". The status line and every line
 * before that match are read and discarded, and the status code is never checked. Connection or
 * I/O failures return null.
 */
package com.dm.NetWork.airdevice.WebSetting;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLEncoder;
import java.net.UnknownHostException;

public class SockethttpUrlConnection {
	private static final String  TAG  = "SockethttpUrlConnection" ;
	private static final int     DEFAULT_PORT = 80;            //设置默认的端口号是 80 
	private static final int     DEFAULT_TIMEOUT = 10000;                //设置默认的超时时间 
	
	public static String         post(String uriAPI, String xmlVal) {
	        
        System.out.println( uriAPI ) ;
        System.out.println( xmlVal ) ;
        
	    Socket socket = null;
	    String line = "null";
	    try {     
	    	String hostAndPath = uriAPI.substring(uriAPI.indexOf("//")+2);
	    	String host = hostAndPath.substring(0,hostAndPath.indexOf("/"));
	    	String path = hostAndPath.substring(hostAndPath.indexOf("/"));
	    	System.out.println(hostAndPath) ;
	    	System.out.println(host) ;
	    	System.out.println(path) ;
	    	
	        // The port is always 80; a port written in the URL stays part of host.
	        socket = new Socket(host, DEFAULT_PORT);
	        socket.setSoTimeout(DEFAULT_TIMEOUT);
	
	        OutputStream os = socket.getOutputStream();
	        InputStream ins = socket.getInputStream();
	
	        // The whole string, CRLF included, is URL-encoded, so "=" becomes %3D. The output is
	        // ASCII, so data.length() equals the byte count that Content-Length must give.
	        String data = URLEncoder.encode("data=" + xmlVal + "\r\n" );
	
	        Log.i( TAG, "data = "+ data );
	        StringBuffer sb = new StringBuffer();
	        //POST /path HTTP/1.0 
	        sb.append("POST " + path + " HTTP/1.0\r\n");
	        //Connection: close  
	        sb.append("Connection: " + "close\r\n");
	        //Content-Length: {1} 
	        sb.append("Content-Length: " + data.length() + "\r\n");
	        //\r\n
	        sb.append("\r\n");
	        //data
	        //\r\n
	        sb.append(data);

	        // This trailing CRLF is sent after the body but is not counted in Content-Length.
	        sb.append("\r\n");

	        os.write(sb.toString().getBytes());
	
	        os.flush();
	        
	        InputStreamReader ireader = new InputStreamReader(ins);
            BufferedReader reader = new BufferedReader(ireader);
            String statusLine = reader.readLine();
            Log.d("netdebug", "client.  response:" + statusLine);
            if (statusLine != null) {
            	// skip headers until the XML declaration line
            	while ((line = reader.readLine()) != null&&!line.startsWith("<?")) {
            		System.out.println(line);
            	}
            	System.out.println("temp end = " + line);
            } 
	        System.out.println( "socket.close()" ) ;
	        socket.close();
	        // If the server sends nothing, line keeps its initial text "null" and that four-letter
	        // string is returned; if no line starts with "<?", a null reference is returned.
	        return line ;
	    } catch (UnknownHostException e) {
	        e.printStackTrace();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    finally{
	    	if(socket!=null){
	    		try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
	    	}
	    }
	    return null;
	}
}
