/*
 * Declares three JavaMailSender beans that differ only in the agent name used to look up their
 * SMTP settings, plus one SimpleMailMessage bean filled from mail.message.* properties. One
 * private helper builds all three senders. Each sender needs host and port, and context start-up
 * fails when either is missing, while username and password may be absent. The SMTP auth and
 * STARTTLS switches are read once under shared keys, not per agent.
 */
package za.co.calratro.cmdq_automation_testing_core.configuration.email;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.springframework.mail.SimpleMailMessage;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.JavaMailSenderImpl;

/**
 * The three SMTP senders that EmailSenderService picks from by mail.sender.agent, each read from
 * mail.&lt;agent&gt;.host, port, username and password, and the message they send.
 */
@Configuration
public class EmailConfiguration {

    @Bean
    public JavaMailSender outlookMailSender(Environment environment) {
        return mailSender(environment, "outlook");
    }

    @Bean
    public JavaMailSender gmailMailSender(Environment environment) {
        return mailSender(environment, "gmail");
    }

    @Bean
    public JavaMailSender awsMailSender(Environment environment) {
        return mailSender(environment, "aws");
    }

    /**
     * The to value binds as a String array, so a comma-separated mail.message.to gives several
     * recipients. No placeholder has a default, so any missing property stops this bean from being
     * created.
     */
    @Bean
    public SimpleMailMessage mailMessage(@Value("${mail.message.from}") String from,
                                         @Value("${mail.message.to}") String[] to,
                                         @Value("${mail.message.subject}") String subject,
                                         @Value("${mail.message.text}") String text) {
        SimpleMailMessage mailMessage = new SimpleMailMessage();
        mailMessage.setFrom(from);
        mailMessage.setTo(to);
        mailMessage.setSubject(subject);
        mailMessage.setText(text);
        return mailMessage;
    }

    private JavaMailSender mailSender(Environment environment, String agent) {
        JavaMailSenderImpl mailSender = new JavaMailSenderImpl();
        mailSender.setHost(environment.getRequiredProperty("mail." + agent + ".host"));
        // The port is converted to Integer here, so a non-numeric value fails at bean creation
        // rather than at send time.
        mailSender.setPort(environment.getRequiredProperty("mail." + agent + ".port", Integer.class));
        // getProperty returns null when the key is unset, so a server that needs no login needs no
        // username or password entries.
        mailSender.setUsername(environment.getProperty("mail." + agent + ".username"));
        mailSender.setPassword(environment.getProperty("mail." + agent + ".password"));
        // Both switches default to the string false and go into the JavaMail properties under the
        // same keys for every agent. For example, mail.smtp.auth=true turns on authentication for
        // all three senders.
        mailSender.getJavaMailProperties().put("mail.smtp.auth", environment.getProperty("mail.smtp.auth", "false"));
        mailSender.getJavaMailProperties().put("mail.smtp.starttls.enable", environment.getProperty("mail.smtp.starttls.enable", "false"));
        return mailSender;
    }
}
