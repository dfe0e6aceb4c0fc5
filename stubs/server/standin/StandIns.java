package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

/*
 * Starts the stand-in servers that the app talks to (see each server's own file) on one HttpServer on
 * 127.0.0.1, once per class loader, and points the account SDK at them through the system property mhss.url.
 * Plain http on loopback: the property is what points the app here.
 */
public class StandIns {
    private static StandIns instance;

    /** http://127.0.0.1:port, no trailing slash. */
    public final String base;
    public final MhssServer mhss;
    public final McaServer mca;

    private StandIns() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        mhss = new MhssServer(server, base);
        mca = new McaServer(server, mhss);
        server.start();
    }

    public static synchronized StandIns start() {
        if (instance == null) {
            try {
                instance = new StandIns();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        // set on each call: another class loader's servers may have set it meanwhile
        System.setProperty("mhss.url", instance.base + "/mhss/");
        return instance;
    }
}
