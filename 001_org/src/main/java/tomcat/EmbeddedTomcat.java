/*
 * Starts an embedded Tomcat server rooted at a configured directory. It builds one engine with a
 * "localhost" host serving that directory's webapps folder, a root context from webapps/ROOT with
 * an access log valve, and one HTTP connector on the given port. Call setPath before startTomcat,
 * because catalina.home, the host base and the context document base all come from it. The stopped
 * flag is what isStarted reports. main runs the server from the working directory on port 8080.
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

    /**
     * Public, static and mutable; it is read only when the connector is built, so a change takes
     * effect only for later startTomcat calls.
     */
    public static String TOMCAT_URI_ENCODING = "UTF-8";
    private String path = null;
    private Embedded embedded = null;
    private Host host = null;
    /**
     * Starts true and turns false only after embedded.start() succeeds, so a failed start leaves
     * isStarted() false.
     */
    private boolean stopped = true;
    private String accessLogDir = null;
    private String workDir = null;

    public void setPath(String path) {
        this.path = path;
    }

    public void setAccessLogDir(String accessLogDir) {
        this.accessLogDir = accessLogDir;
    }

    public void setWorkDir(String workDir) {
        this.workDir = workDir;
    }

    /**
     * Falls back to the server path; for example, path /srv/app with no log directory set gives
     * /srv/app/webserver_access.log.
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

        // Set as a JVM-wide property before the Embedded instance is created.
        System.setProperty("catalina.home", getPath());

        embedded = new Embedded();

        engine = embedded.createEngine();
        engine.setDefaultHost("localhost");

        host = embedded.createHost("localhost",
                getPath() + "/webapps");
        engine.addChild(host);

        // The empty context name makes this the root context, so requests to / are served from
        // webapps/ROOT.
        StandardContext context = (StandardContext) embedded.createContext("",
                getPath() + "/webapps/ROOT");
        // With no work directory set, the context keeps Tomcat's own default.
        if (workDir != null) {
            context.setWorkDir(workDir);
        }
        host.addChild(context);

        // Start each run with a fresh, non-rotating access log
        (new File(getAccessLogDir(), "webserver_access.log")).delete();
        AccessLogValve alValve = new AccessLogValve();
        alValve.setDirectory(getAccessLogDir());
        // Prefix plus suffix give webserver_access.log, the same file deleted above; with rotation
        // off, no date is added to the name.
        alValve.setPrefix("webserver_access");
        alValve.setSuffix(".log");
        alValve.setRotatable(false);

        context.addValve(alValve);

        embedded.addEngine(engine);

        // A null address and secure=false give a plain, non-SSL connector that is not tied to one
        // local address.
        Connector connector = embedded.createConnector((String) null, port, false);
        connector.setURIEncoding(TOMCAT_URI_ENCODING);
        embedded.addConnector(connector);

        try {
            embedded.start();
            stopped = false;
        } catch (LifecycleException e) {
            // Every LifecycleException is wrapped, and the message names a busy port as the likely
            // cause.
            throw new StartException("Tomcat launch failed (port "+port+" used ?)", e);
        }
    }

    public void stopTomcat() throws Exception {
        System.out.println("Stopping Tomcat ...");
        try {
            embedded.stop();
        } catch (Exception e) {
        }
        stopped = true;
        System.out.println("Tomcat stopped");
    }

    public boolean isStarted() {
        return !stopped;
    }

    public static void main(String[] args) throws Exception {
        // Set before any socket is opened, so it applies to the connector.
        System.setProperty("java.net.preferIPv6Addresses", "true");
        EmbeddedTomcat tomcat = new EmbeddedTomcat();
        tomcat.setPath(System.getProperty("user.dir"));
        tomcat.startTomcat(8080);
        while (! Thread.interrupted()) Thread.sleep(1000000);
        tomcat.stopTomcat();
        System.exit(0);
    }
}
