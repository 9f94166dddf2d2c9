/*
 * Runs an embedded Tomcat server rooted at a configurable directory. startTomcat builds one
 * "localhost" host that serves webapps/ROOT at the root context path, attaches an access-log valve
 * and a connector on the given port, then starts everything. setPath must be called before
 * startTomcat, because catalina.home, the webapp paths and the default log directory all come from
 * it. The stopped flag tracks state for isStarted, and main runs a server from the working
 * directory on port 8080.
 */
package tomcat;

import java.io.File;

import org.apache.catalina.Engine;
import org.apache.catalina.Host;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.core.StandardContext;
import org.apache.catalina.startup.Embedded;
import org.apache.catalina.valves.AccessLogValve;

public class EmbeddedTomcat {
	
	/**
	 * Read only when the connector is created, so changing it affects later starts only.
	 */
	public static String TOMCAT_URI_ENCODING = "UTF-8";
	private String path = null;
	private Embedded embedded = null;
	private Host host = null;
	private boolean stopped = true;
	private String accessLogDir = null;
	
	public void setPath(String path) {
		this.path = path;
	}
	
	public void setAccessLogDir(String accessLogDir) {
		this.accessLogDir = accessLogDir;
	}
	
	/**
	 * Falls back to the server path when no log directory was set.
	 */
	public String getAccessLogDir() {
		if (accessLogDir == null) {
			return getPath();
		}
		return accessLogDir;
	}
	
	public String getPath() {
		return path;
	}
	
    public void startTomcat(int port) throws StartException {
        Engine engine = null;
        // Set before the Embedded instance is built, so Tomcat takes its home from the server
        // path.
        System.setProperty("catalina.home", getPath());
        embedded = new Embedded();
        engine = embedded.createEngine();
        engine.setDefaultHost("localhost");

        // now follows host
        host = embedded.createHost("localhost", getPath() + "/webapps");
        engine.addChild(host);
        // now a web-application = context
        StandardContext context = (StandardContext) embedded.createContext("", getPath() + "/webapps/ROOT");
        host.addChild(context);
        // log access to server
        new File(getAccessLogDir(), "webserver_access.log").delete(); // reset access log
        AccessLogValve alValve = new AccessLogValve();
        alValve.setDirectory(getAccessLogDir()); // take the path as path for log file
        alValve.setPrefix("webserver_access"); // start of log file name
        alValve.setSuffix(".log");
        alValve.setRotatable(false); // a single log file, no rotation
        context.addValve(alValve);
        // attach everything to server
        embedded.addEngine(engine);
        // add some port to it
        Connector connector = embedded.createConnector(null, port, false); // any address
        connector.setURIEncoding(TOMCAT_URI_ENCODING); // URI encoding settings
        embedded.addConnector(connector);
        try {
			embedded.start();
		} catch (LifecycleException e) {
			throw new StartException("Tomcat launch failed (port " +  port + " used ?)", e);
		}
        // Cleared only after a successful start, so a failed launch leaves isStarted false.
        stopped = false;
    }

    public void stopTomcat() throws Exception {
    	System.out.println("Stopping Tomcat ...");
    	try {
	        embedded.stop();
    	} catch (Exception e) {
    	}
    	// Stop errors are swallowed above, so the server is reported stopped either way.
    	stopped = true;
    	System.out.println("Tomcat stopped");
    }
    
    public boolean isStarted() {
    	return !stopped;
    }
    
    public static class StartException extends Exception {
		private static final long serialVersionUID = 1L;
		public StartException(String message, Throwable cause) {
			super(message, cause);
		}
		public StartException(String message) {
			super(message);
		}
		public StartException(Throwable cause) {
			super(cause);
		}
    }
    
    public static void main(String args[]) throws Exception {
    	System.setProperty("java.net.preferIPv6Addresses", "true");
    	EmbeddedTomcat tomcat = new EmbeddedTomcat();
    	tomcat.setPath(System.getProperty("user.dir"));
    	tomcat.startTomcat(8080);
    	// Keeps the main thread alive in long sleeps while the server handles requests.
    	while(!Thread.interrupted()) {
    		Thread.sleep(1000000);
    	}
    	tomcat.stopTomcat();
    	System.exit(0);
    }
}
