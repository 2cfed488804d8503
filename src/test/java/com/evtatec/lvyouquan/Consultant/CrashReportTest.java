/*
 * Robolectric tests for crash reporting. An exception on a worker thread reaches the installed
 * uncaught handler, which opens ExceptionActivity; that screen mails the report through
 * SimpleMailSender and restarts MainActivity. A second test checks that sendTextMail returns false
 * when nothing listens on the SMTP port. A GreenMail SMTP server on a free local port receives the
 * mail, reached through the mail.smtp.host and mail.smtp.port system properties that
 * MailSenderInfo reads. The default uncaught handler is saved before each test and restored after
 * it, because starting the app's screens replaces it.
 */
package com.evtatec.lvyouquan.Consultant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.evtatec.lvyouquan.Consultant.email.MailSenderInfo;
import com.evtatec.lvyouquan.Consultant.email.SimpleMailSender;
import com.evtatec.lvyouquan.Consultant.error.ExceptionActivity;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.net.ServerSocket;
import java.util.Arrays;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** An uncaught crash opens ExceptionActivity, which mails the report and restarts MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
    /**
     * Port 0 with dynamicPort lets GreenMail take any free port, which setUp reads back for
     * mail.smtp.port.
     */
    private final GreenMail smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
    private Thread.UncaughtExceptionHandler previousHandler;

    @Before
    public void setUp() {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        smtp.start();
        // The report goes to this machine's SMTP server, never to the host written in ExceptionActivity.
        System.setProperty("mail.smtp.host", "127.0.0.1");
        System.setProperty("mail.smtp.port", String.valueOf(smtp.getSmtp().getPort()));
        // Creates the account the report logs in with, so the authenticated send from
        // ExceptionActivity is accepted.
        smtp.setUser("mail_sender@mail.example", "mail_sender", "YOUR_MAIL_PASSWORD");
    }

    @After
    public void tearDown() {
        smtp.stop();
        // Restores the saved default handler so the crash handler installed here does not affect
        // other tests.
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
    }

    @Test
    public void crashOnWorkerThreadIsMailedAndMainActivityRestarts() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // A known device id is set so the test can check that the report leaves it out.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setDeviceId("861234567890123");
        Robolectric.setupActivity(StartApp_Activity.class);
        // Drops the screen the launcher started, so the next read returns the crash screen.
        app.getNextStartedActivity();
        // MainActivity in login mode stands for the screen open at the moment of the crash; it
        // must be finishing once the report screen restarts the app.
        Activity bindScreen = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("login", "1")).setup().get();

        // An exception thrown on a plain thread reaches the default uncaught handler, and join
        // ensures the crash screen's start is queued before it is read.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("worker crashed: 42");
        });
        worker.start();
        worker.join();

        Intent crash = app.getNextStartedActivity();
        assertEquals(ExceptionActivity.class.getName(), crash.getComponent().getClassName());
        String msg = crash.getStringExtra("msg");
        // msg is the full printStackTrace text, so it begins with the exception class and message.
        assertTrue(msg, msg.startsWith("java.lang.IllegalStateException: worker crashed: 42"));

        Activity report = Robolectric.buildActivity(ExceptionActivity.class, crash).setup().get();
        Intent restart = app.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(report.isFinishing());
        assertTrue(bindScreen.isFinishing());

        // Waits up to 15 seconds for exactly one report mail.
        assertTrue(smtp.waitForIncomingEmail(15000, 1));
        MimeMessage mail = smtp.getReceivedMessages()[0];
        assertEquals("应用错误信息", mail.getSubject());
        assertEquals("mail_sender@mail.example", mail.getFrom()[0].toString());
        assertEquals("developer@company.example", mail.getRecipients(Message.RecipientType.TO)[0].toString());
        // The CC header holds separate recipients, split from the comma list that setCcAddress
        // builds.
        assertEquals("[maintainer@company.example, noreply@company.example, support@mail.example]",
                Arrays.toString(mail.getRecipients(Message.RecipientType.CC)));
        // Line ends are normalised because the received body uses CRLF.
        String body = ((String) mail.getContent()).replace("\r\n", "\n");
        assertTrue(body, body.startsWith("错误信息:" + msg));
        assertTrue(body, body.contains("SDK版本:35\n"));
        // The device's identifiers stay on the device.
        assertFalse(body, body.contains("861234567890123"));
    }

    @Test
    public void unreachableMailServerGivesFalse() throws Exception {
        int closedPort;
        // Binding port 0 and closing the socket at once yields a port with no listener, so the
        // SMTP connect is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("mail.smtp.port", String.valueOf(closedPort));
        // No host is set on the info; the mail.smtp.host system property left by setUp supplies
        // it.
        MailSenderInfo info = new MailSenderInfo();
        info.setFromAddress("mail_sender@mail.example");
        info.setToAddress("developer@company.example");
        info.setSubject("s");
        info.setContent("c");
        // The refused connection raises a MessagingException, which sendTextMail turns into false.
        assertFalse(new SimpleMailSender().sendTextMail(info));
    }
}
