/*
 * Checks that the results mail and its attachments are sent through whichever agent the sender
 * service is set to, and that an unknown agent sends nothing. One GreenMail SMTP server per agent
 * is started on a dynamic port inside the property hook, before the context exists. Each port is
 * registered under mail.<agent>.port, and all servers are stopped after the class. Each test
 * switches the agent by writing the mailSenderAgent field directly. Mailboxes are purged after
 * each test so message counts start at zero.
 */
package za.co.calratro.cmdq_automation_testing_core.service.email;

import static org.assertj.core.api.Assertions.assertThat;

import java.nio.file.Files;
import java.nio.file.Path;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.Message;
import jakarta.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.util.ReflectionTestUtils;

import za.co.calratro.cmdq_automation_testing_core.LibraryTestApplication;

/**
 * The results mail reaches an SMTP server (GreenMail) through each agent's sender.
 */
@SpringBootTest(classes = LibraryTestApplication.class, properties = {
        "mail.message.from=automation@example.com", "mail.message.to=qa@example.com,lead@example.com",
        "mail.message.subject=Regression results", "mail.message.text=All 12 scenarios passed."})
class EmailSenderServiceTest {

    // Index i in AGENTS matches server i in SERVERS, and the parameterized test's index relies on
    // that pairing.
    static final String[] AGENTS = {"outlook", "gmail", "aws"};
    static final GreenMail[] SERVERS = new GreenMail[AGENTS.length];

    @Autowired
    private EmailSenderService emailSenderService;

    @TempDir
    static Path attachments;

    @DynamicPropertySource
    static void smtpServers(DynamicPropertyRegistry registry) {
        for (int i = 0; i < AGENTS.length; i++) {
            SERVERS[i] = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
            SERVERS[i].start();
            // The port is copied to a local so the supplier lambda captures a fixed value rather
            // than the changing loop index.
            int port = SERVERS[i].getSmtp().getPort();
            registry.add("mail." + AGENTS[i] + ".port", () -> port);
        }
    }

    @AfterAll
    static void stopServers() {
        for (GreenMail server : SERVERS) {
            server.stop();
        }
    }

    @ParameterizedTest
    @ValueSource(ints = {0, 1, 2})
    void theMailWithItsAttachmentsGoesThroughTheChosenAgent(int agent) throws Exception {
        // Both files are rewritten in the shared temp directory on each run, so repeated
        // invocations overwrite them rather than add new files.
        Path results = Files.writeString(attachments.resolve("results.csv"), "id,testStatus\nR1,Pass\n");
        Path log = Files.writeString(attachments.resolve("run.log"), "run finished");
        ReflectionTestUtils.setField(emailSenderService, "mailSenderAgent", AGENTS[agent]);

        emailSenderService.sendMailWithAttachment(results, log);

        for (int i = 0; i < SERVERS.length; i++) {
            // The chosen server gets two messages, one per address in mail.message.to, and the
            // other servers get none.
            assertThat(SERVERS[i].getReceivedMessages()).hasSize(i == agent ? 2 : 0);
        }
        MimeMessage mail = SERVERS[agent].getReceivedMessages()[0];
        assertThat(GreenMailUtil.getAddressList(mail.getFrom())).isEqualTo("automation@example.com");
        assertThat(GreenMailUtil.getAddressList(mail.getRecipients(Message.RecipientType.TO))).isEqualTo("qa@example.com, lead@example.com");
        assertThat(mail.getSubject()).isEqualTo("Regression results");
        assertThat(GreenMailUtil.getWholeMessage(mail)).contains("All 12 scenarios passed.",
                "filename=results.csv", "R1,Pass", "filename=run.log", "run finished");
    }

    @AfterEach
    void emptyMailboxes() throws Exception {
        for (GreenMail server : SERVERS) {
            server.purgeEmailFromAllMailboxes();
        }
    }

    @Test
    void anUnknownAgentSendsNothing() throws Exception {
        // An agent name that matches none of the three configured ones must not raise an error;
        // the check is that no server received anything.
        ReflectionTestUtils.setField(emailSenderService, "mailSenderAgent", "pigeon");
        emailSenderService.sendMailWithAttachment(Files.writeString(attachments.resolve("results.csv"), "id"));
        for (GreenMail server : SERVERS) {
            assertThat(server.getReceivedMessages()).isEmpty();
        }
    }
}
