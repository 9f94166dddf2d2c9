/*
 * Talks over HTTP to a UseThemAll application on localhost:8080. It asks for a free port when
 * HomePlayer cannot start on its own port, and releases that port at shutdown. useThemAllActivated
 * is set by HomePlayer.startTomcat after a start on the returned port succeeds, and it gates
 * releasePort.
 */
package org.galbetec;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.galbetec.util.IOUtil;
import org.galbetec.util.StreamUtils;
import org.galbetec.util.WebUtil;

/**
 * UseThemAll Integration
 *
 */
public class UseThemAllTool {

	private static boolean useThemAllActivated = false;
	
	public static boolean isUseThemAllActivated() {
		return useThemAllActivated;
	}

	public static void setUseThemAllActivated(boolean useThemAllActivated) {
		UseThemAllTool.useThemAllActivated = useThemAllActivated;
	}
	
	/**
	 * Every failure returns -1, which startTomcat treats as no port: a 404, a body that is not an
	 * integer, a malformed URL or an I/O error. The whole body is parsed, so "8081" gives 8081 and
	 * a body with surrounding whitespace gives -1.
	 */
	public static int getFreePort() {
        URL utafp = null;
		try {
			String url = "http://localhost:8080/UseThemAll/getFreePort";
			url += "?name="+WebUtil.urlEncode("HomePlayer "+HomePlayer.VERSIONSTR);
			url += "&logoUrl="+WebUtil.urlEncode("/images/duke.gif");
			    utafp = new URL(url);
			    HttpURLConnection conn;
				conn = (HttpURLConnection)utafp.openConnection();
				// Only the read is limited, to 4 seconds; no connect timeout is set.
				conn.setReadTimeout(4000);
				conn.connect();
				if(conn.getResponseCode()==404){
					System.out.println("The application on the port 8080 seams to not be UseThemAll : the url "+utafp+" returned a 404");
					return -1;
				}
			    String portStr = StreamUtils.toString(conn.getInputStream());
		        try{
		        	return Integer.parseInt(portStr);
			    }catch (NumberFormatException e) {
				    System.out.println("Bad response from UseTehmAll (??) : "+utafp+" returned "+portStr);
				    return -1;
				}
			}catch (MalformedURLException e) {
				e.printStackTrace();
				return -1;
			}catch (IOException e) {
				System.out.println("Error reading the url "+utafp);
				e.printStackTrace();
				return -1;
			}      

	}
	
	public static void releasePort(int httpPort) {
		if(isUseThemAllActivated()){
			String s = IOUtil.loadURLPage("http://localhost:8080/UseThemAll/releasePort?port="+httpPort);
			// A null page counts as a failed release; it is logged and not retried.
			if(s==null){
				System.out.println("Problème lors de la libération du port pour UseThemAll");
			}
			else{
				System.out.println("Port realesed for UseThemAll. Response : "+s);
			}
		}
		
	}

}
