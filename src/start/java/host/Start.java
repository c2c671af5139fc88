/*
 * The start: the app under Robolectric (its host here) in one process, with the server stand-in
 * on the port of the app's server address setting, also answering the map geocoder as the JVM's
 * HTTP proxy. Reads commands from standard input, one a line, and prints after each what the
 * screen shows:
 *   show | launch | tap ID | type ID TEXT | row ID N | drag ID DY | back | wait MS | link URI
 *   location LAT LNG | camera FILE | deny PERMISSION | grant PERMISSION | shot FILE
 *   server off | server on | server forget | quit
 */
package host;

import backend.StandInServer;

import com.ralnetro.gateway.install.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        PrintStream out = new PrintStream(System.out, true, "UTF-8");
        int port = URI.create(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort();
        StandInServer server = new StandInServer(port);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        Host host = new Host();
        host.launch();
        out.print(host.show());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            if (line.trim().isEmpty()) {
                continue;
            }
            out.println("> " + line.trim());
            try {
                if (line.trim().equals("server off")) {
                    server.stop();
                } else if (line.trim().equals("server on")) {
                    server.start();
                } else if (line.trim().equals("server forget")) {
                    server.forgetSessions();
                } else {
                    String said = host.command(line);
                    if (!said.isEmpty()) {
                        out.println(said);
                    }
                }
            } catch (Exception e) {
                out.println("error: " + e);
            }
            out.print(host.show());
        }
        server.stop();
    }
}
