// Stand-in for ip-api.com, which no machine here reaches: answers GET /json/ADDRESS?fields=country with
// {"country":"NAME"}, NAME looked up in the small table below; an address that it lacks gets an empty country.
// Start: java -cp target/classes standin.IpApiServer PORT
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class IpApiServer {

    private static final String[][] COUNTRIES = {
            {"14.160.0.0", "14.191.255.255", "Vietnam"},
            {"81.2.69.0", "81.2.69.255", "United Kingdom"},
            {"89.160.20.0", "89.160.20.255", "Sweden"},
            {"175.16.199.0", "175.16.199.255", "China"},
            {"216.160.83.0", "216.160.83.255", "United States"},
    };

    public static void main(String[] args) throws IOException {
        serve(new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress()));
    }

    public static void serve(ServerSocket server) throws IOException {
        while (true) {
            Socket client = server.accept();
            try (client) {
                answer(client);
            } catch (IOException | RuntimeException e) {
                System.err.println("ip-api stand-in: " + e);
            }
        }
    }

    // Reads lines ended by a bare newline as well as by CRLF, as a lenient server does.
    private static void answer(Socket client) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
        String target = in.readLine().split(" ")[1];
        for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
        }
        // The query string is dropped, so the fields parameter is ignored and only country is ever
        // sent back.
        String address = target.substring("/json/".length()).split("\\?")[0];
        byte[] body = ("{\"country\":\"" + country(address) + "\"}").getBytes(StandardCharsets.UTF_8);
        OutputStream out = client.getOutputStream();
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.flush();
    }

    private static String country(String address) {
        // Hostnames and IPv6 addresses also get an empty country here, though ip-api.com looks
        // those up.
        if (address.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
            for (String[] range : COUNTRIES) {
                if (number(range[0]) <= number(address) && number(address) <= number(range[1])) {
                    return range[2];
                }
            }
        }
        return "";
    }

    private static long number(String address) {
        long number = 0;
        for (String part : address.split("\\.")) {
            number = number * 256 + Integer.parseInt(part);
        }
        return number;
    }
}
