/*
 * Checks the forgot-password flow against a GreenMail SMTP server on a dynamic port: a registered
 * player with a linked email rejoins, clicks slot 6, and gets the PIN by mail with an inline logo,
 * while a player with no email, or a server with no reachable SMTP, leads to a kick.
 */
package ly.minh.acc;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import java.net.ServerSocket;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ForgotPasswordTest {

    @RegisterExtension
    static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP.dynamicPort())
            .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());

    /**
     * Returns with Steve rejoined and the PIN screen printed, its chest following a pane named 3,
     * ready for the click on slot 6.
     */
    static Console console(int smtpPort) throws Exception {
        Console console = new Console("forgot_password:\n  state: true\n  mail_service: acc@localhost\n  password: secret\n"
                + "  server_name: Test\n  send_acc_logo: true\n  smtp_host: localhost\n  smtp_port: " + smtpPort + "\n");
        AccTest.register(console, "Steve");
        console.send("cmd Steve acc link steve@example.org", "quit Steve", "join Steve");
        console.await("YELLOW_STAINED_GLASS_PANE(3) CHEST(Forgot password?)");
        return console;
    }

    @Test
    void theChestMailsThePinToTheLinkedEmailAndKicksWithoutOne() throws Exception {
        Console console = console(greenMail.getSmtp().getPort());
        console.send("click Steve 6");
        // Waits up to 10000 ms for one message.
        assertTrue(greenMail.waitForIncomingEmail(10000, 1));
        MimeMessage mail = greenMail.getReceivedMessages()[0];
        assertEquals("steve@example.org", mail.getAllRecipients()[0].toString());
        assertEquals("[ACC] Password retrieve", mail.getSubject());
        MimeMultipart parts = (MimeMultipart) mail.getContent();
        assertTrue(((String) parts.getBodyPart(0).getContent()).contains("Your PIN is 123456"));
        // send_acc_logo is true, so the second part is the logo, referenced by the Content-ID
        // <plugin-logo>.
        assertArrayEquals(new String[]{"<plugin-logo>"}, parts.getBodyPart(1).getHeader("Content-ID"));
        console.send("join Alex", "click Alex 6");
        console.await("Alex: kicked [Acc] Your account has not been linked to any email yet");
        console.stop();
    }

    @Test
    void withNoMailServerThePlayerIsKicked() throws Exception {
        // Binds a free port and closes it at once, so nothing listens there and the SMTP
        // connection fails.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Console console = console(closedPort);
        console.send("click Steve 6");
        console.await("Steve: kicked [Acc] Failed to send email");
        console.stop();
    }
}
