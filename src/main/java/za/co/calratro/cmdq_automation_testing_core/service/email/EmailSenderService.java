/*
 * Sends one email, built from an injected SimpleMailMessage template and any given files, through
 * one of three injected JavaMailSender beans. sendMailWithAttachment puts the template's
 * recipients, sender, subject and text, plus the attachments, into a MimeMessagePreparator. The
 * chosen sender runs that preparator when it builds the message. The mail.sender.agent property
 * picks the sender ("outlook", "gmail" or "aws"), and any other value matches no case, so nothing
 * is sent and no error is raised.
 */
package za.co.calratro.cmdq_automation_testing_core.service.email;

import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.FileSystemResource;
import org.springframework.mail.MailException;
import org.springframework.mail.SimpleMailMessage;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.mail.javamail.MimeMessagePreparator;

import za.co.calratro.cmdq_automation_testing_core.annotation.TestScope;

@TestScope
public class EmailSenderService {

    /**
     * Compared by exact, case-sensitive match in the switch below, so "Gmail" selects no sender.
     */
    @Value("${mail.sender.agent}")
    private String mailSenderAgent;

    /**
     * The to, from, subject and text of this template are copied into each MIME message; to and
     * from must be set, or requireNonNull throws while the message is prepared.
     */
    @Autowired
    public SimpleMailMessage mailMessage;

    @Autowired
    @Qualifier("outlookMailSender")
    public JavaMailSender outlookMailSender;

    @Autowired
    @Qualifier("awsMailSender")
    public JavaMailSender awsMailSender;

    @Autowired
    @Qualifier("gmailMailSender")
    public JavaMailSender gmailMailSender;

    /**
     * With no paths the message carries only text; each path is attached under its bare file name,
     * so two files with the same name from different folders arrive with the same attachment name.
     */
    public void sendMailWithAttachment(Path... attachments) {
        MimeMessagePreparator preparator = new MimeMessagePreparator() {

            @Override
            public void prepare(MimeMessage mimeMessage) throws Exception {
                // The to array is joined with commas and parsed again, so one entry holding
                // several comma-separated addresses also yields several recipients.
                mimeMessage.setRecipients(Message.RecipientType.TO, InternetAddress.parse(String.join(",", Objects.requireNonNull(mailMessage.getTo()))));
                mimeMessage.setFrom(new InternetAddress(Objects.requireNonNull(mailMessage.getFrom())));
                mimeMessage.setSubject(mailMessage.getSubject());

                // Multipart mode (true) is required for addAttachment; without it
                // MimeMessageHelper throws IllegalStateException. The text goes into the
                // multipart that the helper creates.
                MimeMessageHelper helper = new MimeMessageHelper(mimeMessage, true);
                helper.setText(mailMessage.getText());

                Arrays.stream(attachments).parallel().forEach(path -> {
                    FileSystemResource attachmentResource = new FileSystemResource(path.toFile());
                    try {
                        // The checked MessagingException is wrapped because the lambda cannot
                        // throw it; the unchecked exception ends preparation, so the send fails.
                        helper.addAttachment(path.toFile().getName(), attachmentResource);
                    } catch (MessagingException e) {
                        throw new RuntimeException(e);
                    }
                });
            }
        };
        try {
            switch (mailSenderAgent){
                case "outlook" -> outlookMailSender.send(preparator);
                case "gmail" ->  gmailMailSender.send(preparator);
                case "aws" -> awsMailSender.send(preparator);
            }
        } catch (MailException ex) {
            // Only the message text is logged; the MailException is rethrown wrapped as unchecked,
            // so the caller still sees the failure.
            System.err.println(ex.getMessage());
            throw new RuntimeException(ex);
        }
    }

}
