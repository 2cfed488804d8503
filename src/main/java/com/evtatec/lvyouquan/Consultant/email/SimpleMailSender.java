/*
 * Builds one plain-text SMTP message from a MailSenderInfo and sends it, reporting mail errors as
 * a false result instead of an exception.
 */
package com.evtatec.lvyouquan.Consultant.email;

import java.util.Date;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * 发送文本邮件（SMTP）
 */
public class SimpleMailSender {
    /**
     * Sends the mail, logging in when validate is set. True when the server took it.
     */
    public boolean sendTextMail(final MailSenderInfo mailInfo) {
        // Stays null when validate is false, so the Session never attempts a login.
        Authenticator authenticator = null;
        if (mailInfo.isValidate()) {
            authenticator = new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    // JavaMail calls this when the server asks for authentication; the anonymous
                    // class captures mailInfo, which is why the parameter is final.
                    return new PasswordAuthentication(mailInfo.getUserName(), mailInfo.getPassword());
                }
            };
        }
        try {
            Message mailMessage = new MimeMessage(Session.getInstance(mailInfo.getProperties(), authenticator));
            mailMessage.setFrom(new InternetAddress(mailInfo.getFromAddress()));
            mailMessage.setRecipient(Message.RecipientType.TO, new InternetAddress(mailInfo.getToAddress()));
            // CC is optional; the comma list built by setCcAddress is split here into separate
            // addresses.
            if (mailInfo.getCcAddress() != null) {
                mailMessage.setRecipients(Message.RecipientType.CC, InternetAddress.parse(mailInfo.getCcAddress()));
            }
            mailMessage.setSubject(mailInfo.getSubject());
            mailMessage.setSentDate(new Date());
            mailMessage.setText(mailInfo.getContent());
            Transport.send(mailMessage);
            return true;
        } catch (MessagingException e) {
            e.printStackTrace();
            return false;
        }
    }
}
