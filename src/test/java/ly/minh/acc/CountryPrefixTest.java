package ly.minh.acc;

import org.junit.jupiter.api.Test;
import standin.IpApiServer;

import java.net.InetAddress;
import java.net.ServerSocket;

import static org.junit.jupiter.api.Assertions.assertEquals;

class CountryPrefixTest {

    @Test
    void aPlayerChatsWithTheCountryOfTheAddressTheyJoinFrom() throws Exception {
        ServerSocket api = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread apiThread = new Thread(() -> {
            try {
                IpApiServer.serve(api);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // Daemon, so the API thread cannot keep the test JVM running after the socket is closed.
        apiThread.setDaemon(true);
        apiThread.start();
        Console console = new Console("chat:\n  country_prefix: true\n  world_prefix: true\n"
                + "  country_api_host: localhost\n  country_api_port: " + api.getLocalPort() + "\n");
        console.send("join Steve 81.2.69.142");
        // Polls the database for up to about ten seconds, since no printed line is awaited for the
        // lookup.
        for (int tries = 0; tries < 200 && main.database.get("Steve.country") == null; tries++) {
            Thread.sleep(50);
        }
        assertEquals("United Kingdom", main.database.get("Steve.country"));
        console.typePin("Steve", AccTest.PIN_123456);
        console.send("chat Steve hi");
        console.await("[United Kingdom][world] Steve: hi");
        console.stop();
        api.close();
    }
}
