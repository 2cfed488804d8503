/*
 * Holds the settings and content of one outgoing mail and turns its server settings into the
 * JavaMail Properties that SimpleMailSender passes to Session.getInstance. Callers fill the fields
 * through the setters, and getProperties is then read once per send. When the mail.smtp.host and
 * mail.smtp.port system properties are set, they take precedence over the stored host and port.
 */
package com.evtatec.lvyouquan.Consultant.email;

import java.util.Properties;

/**
 * 发送邮件需要的信息。系统属性 mail.smtp.host 和 mail.smtp.port（设置时）把邮件指向另一台服务器。
 */
public class MailSenderInfo {
    private String mailServerHost;
    /**
     * Default SMTP port, used unless setMailServerPort or the mail.smtp.port system property
     * supplies another.
     */
    private String mailServerPort = "25";
    /**
     * When true, mail.smtp.auth becomes "true" and SimpleMailSender logs in with userName and
     * password; when false, the mail is sent without a login.
     */
    private boolean validate = false;
    private String userName;
    private String password;
    private String fromAddress;
    private String toAddress;
    private String ccAddress;
    private String subject;
    private String content;

    public Properties getProperties() {
        Properties p = new Properties();
        // The system property comes first and the stored host is only the fallback; if neither is
        // set, put receives a null value and Properties throws NullPointerException.
        p.put("mail.smtp.host", System.getProperty("mail.smtp.host", mailServerHost));
        p.put("mail.smtp.port", System.getProperty("mail.smtp.port", mailServerPort));
        p.put("mail.smtp.auth", validate ? "true" : "false");
        // 服务器支持时，先用 STARTTLS 加密连接再登录、发信
        p.put("mail.smtp.starttls.enable", "true");
        return p;
    }

    public void setMailServerHost(String mailServerHost) {
        this.mailServerHost = mailServerHost;
    }

    public void setMailServerPort(String mailServerPort) {
        this.mailServerPort = mailServerPort;
    }

    public boolean isValidate() {
        return validate;
    }

    public void setValidate(boolean validate) {
        this.validate = validate;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public String getToAddress() {
        return toAddress;
    }

    public void setToAddress(String toAddress) {
        this.toAddress = toAddress;
    }

    public String getCcAddress() {
        return ccAddress;
    }

    /** 每次调用再加一个抄送地址（逗号分隔） */
    public void setCcAddress(String ccAddress) {
        // Example: setCcAddress("a") followed by setCcAddress("b") leaves "a,b", which
        // InternetAddress.parse in SimpleMailSender later splits into two CC recipients.
        this.ccAddress = this.ccAddress == null ? ccAddress : this.ccAddress + "," + ccAddress;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
