/*
 * Turns closed Z reports into files and sends them out by mail or SFTP, or exports them locally as
 * CSV. The mail paths run on a worker thread: CreatePdfFileForZReports writes a PDF and a JSON
 * file per report to external storage and records them in Contents. GenerateEmailResponseAndSend
 * then mails each entry through cRestfulSendNotification or the inner SMTP MailSender, with an
 * HTML body from ComposeMailBodyForZ. The SFTP path chains JSON generation report by report and
 * uploads all files at the end. CreateCSVFiles writes five CSV files per report after setting the
 * shared static number formats, and callers get results through callbacks posted to the main
 * looper.
 */
package com.zenvatix.siodroid.reports;

import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCSVExporter;
import com.zenvatix.siobase.common.pDateRange;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.forms.gsSioToast;
import com.zenvatix.siobase.components.viewlib.TemplateManager;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siocloud.commons.restful.cRestfulBase;
import com.zenvatix.siocloud.commons.restful.cRestfulSendNotification;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.cZReport;
import com.zenvatix.siodroid.commons.structs.ZData;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;

import javax.activation.CommandMap;
import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.activation.MailcapCommandMap;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Instances carry per-run state in Contents. Each static entry point that sends mail or writes CSV
 * files creates its own instance on its worker thread.
 */
public class aListadoZClosed_Addendum {

    /**
     * Two-decimal format read by every CSV row writer below. CreateCSVFilesForZReports assigns it
     * before calling them, so a row writer that runs first would find it null.
     */
    static DecimalFormat iFormat;
    /**
     * Whole-number format, assigned together with iFormat in CreateCSVFilesForZReports.
     */
    static DecimalFormat uFormat;

    /**
     * Inner, non-static class, so an aListadoZClosed_Addendum instance must exist to create it, as
     * in GenerateEmailResponseAndSend. Extending Authenticator lets send pass this object to
     * Session.getInstance, so the session asks getPasswordAuthentication for credentials. Callers
     * set recipients, subject and body and add attachments before calling send.
     */
    public class MailSender extends Authenticator {
        private String user;
        private String password;

        private String from;

        /**
         * Three views of one port: port feeds mail.smtp.port, sport feeds the socket factory port,
         * and nport is the int that transport.connect needs.
         */
        private String port;
        private String sport;
        private int nport;
        private String host;

        private String subject = "";
        private String body = "";

        /**
         * Both flags start true and have no setter, so _setProperties always adds mail.debug and
         * mail.smtp.auth.
         */
        private boolean debuggable = true;
        private boolean auth = true;

        /**
         * Shared by addAttachment and send. Attachments are appended as they are added, and send
         * appends the HTML body after them. Each call to send appends another body part to this
         * same multipart.
         */
        private Multipart multi = new MimeMultipart();

        private String[] to;

        /**
         * Registers content handlers for HTML, plain text, multipart and nested messages on the
         * default activation CommandMap. This lets DataHandler find a writer for text/html and
         * multipart content when the message is serialized. The map is process-wide, and every
         * construction repeats the registration.
         */
        public MailSender() {

            MailcapCommandMap mc = (MailcapCommandMap) CommandMap.getDefaultCommandMap();
            mc.addMailcap("text/html;; x-java-content-handler=com.sun.mail.handlers.text_html");
            mc.addMailcap("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain");
            mc.addMailcap("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed");
            mc.addMailcap("message/rfc822;; x-java-content-handler=com.sun.mail.handlers.message_rfc822");
            CommandMap.setDefaultCommandMap(mc);

        }

        /**
         * Integer.valueOf throws NumberFormatException for a null or non-numeric port, so a bad
         * configured port fails here. In GenerateEmailResponseAndSend that exception lands in its
         * catch and shows the mail error toast.
         */
        public MailSender(String host, String port, String user, String password, String from) {
            this();
            this.host = host;
            this.port = port;
            this.sport = port;
            this.nport = Integer.valueOf(port);
            this.user = user;
            this.password = password;
            this.from = from;
        }

        /**
         * Leaves host, port and from null. The sender address can be set with setFrom, but host
         * and port have no setter in this class.
         */
        public MailSender(String user, String password) {
            this();
            this.user = user;
            this.password = password;
        }

        /**
         * Builds the session properties and opens a Session with this instance as authenticator.
         * It fills in sender, recipients, subject, date and the HTML body, then connects, sends
         * and closes. On success it returns true; any exception inside the try is shown as an
         * error toast built from the message and its cause, and send returns false. _setProperties
         * runs before the try, so a null host or port makes Properties.put throw
         * NullPointerException out of send instead of returning false.
         */
        public boolean send() throws Exception {

            Properties props = _setProperties();

            try {

                Session session = Session.getInstance(props, this);

                session.setDebug(true);

                MimeMessage msg = new MimeMessage(session);

                msg.setFrom(new InternetAddress(from));

                // to must have been set with setTo. A null array throws NullPointerException and a
                // malformed address throws AddressException; both end in the catch below with a
                // false result.
                InternetAddress[] toAddresses = new InternetAddress[to.length];
                for (int i = 0; i < to.length; i++) {
                    toAddresses[i] = new InternetAddress(to[i]);
                }
                msg.setRecipients(MimeMessage.RecipientType.TO, toAddresses);

                msg.setSubject(subject);

                msg.setSentDate(new Date());

                BodyPart messageBodyPart = new MimeBodyPart();

                // Sent as text/html, which relies on the text_html handler registered in the
                // constructor.
                messageBodyPart.setContent(body, "text/html");

                // The body part goes after any attachments already in multi, so it ends up last.
                multi.addBodyPart(messageBodyPart);

                msg.setContent(multi);

                Transport transport = session.getTransport("smtp");
                // Credentials are passed explicitly here, as well as through
                // getPasswordAuthentication, with nport as the numeric port.
                transport.connect(host, nport, user, password);
                // The finally closes the connection even when sendMessage throws; the exception
                // still reaches the outer catch.
                try {
                    transport.sendMessage(msg, msg.getAllRecipients());
                } finally {
                    transport.close();
                }

                return true;

            } catch (Exception e) {

                // Appending "" turns a null message into the text "null". A message "Connection
                // refused" with a cause whose message is "timeout" gives "Connection
                // refused\ntimeout". A cause without a message adds nothing.
                String TT = e.getMessage() + "";
                if (e.getCause() != null)
                    if (e.getCause().getMessage() != null)
                        TT += "\n" + e.getCause().getMessage();

                // Toasts must be shown on the main thread. On that thread the toast is shown at
                // once; on any other thread it is posted to a Handler bound to the main looper.
                if (Looper.myLooper() == Looper.getMainLooper())
                    gsSioToast.ShowErrorLongToast(cComponentsCommon.getMasterLanguageString("Error en el envío del correo electrónico.") + "\n" + TT);
                else {
                    final String TT1 = TT;
                    // Looper.prepare throws if this thread already has a looper. The exception is
                    // swallowed, and the Handler below uses the main looper either way.
                    try {
                        Looper.prepare();
                    } catch (Exception err) {
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            gsSioToast.ShowErrorLongToast(cComponentsCommon.getMasterLanguageString("Error en el envío del correo electrónico.") + "\n" + TT1);
                        }
                    });
                }

                return false;
            }

        }

        /**
         * The path is built by plain concatenation, so directory must end with a separator, as the
         * "/"-terminated directory from CreatePdfFileForZReports does. setFileName gives the
         * attachment only the bare name. The file is read when the message is written, so a
         * missing file surfaces as an exception in send.
         */
        public void addAttachment(String directory, String filename) throws Exception {
            BodyPart messageBodyPart = new MimeBodyPart();
            FileDataSource source = new FileDataSource(directory + filename);
            messageBodyPart.setDataHandler(new DataHandler(source));
            messageBodyPart.setFileName(filename);
            multi.addBodyPart(messageBodyPart);
        }

        /**
         * Called by the mail session when authentication is needed; returns the user and password
         * given to the constructor.
         */
        @Override
        public PasswordAuthentication getPasswordAuthentication() {
            return new PasswordAuthentication(user, password);
        }

        /**
         * Builds the SMTP properties from host and port, adds the debug and auth flags, and picks
         * the encryption settings from gsConfigData.SMTP_GetStartTls. Properties rejects null
         * values, so a null host or port throws here.
         */
        private Properties _setProperties() {
            Properties props = new Properties();
            props.put("mail.smtp.host", host);

            if (debuggable) {
                props.put("mail.debug", "true");
            }

            if (auth) {
                props.put("mail.smtp.auth", "true");
            }

            props.put("mail.smtp.port", this.port);
            props.put("mail.smtp.socketFactory.port", this.sport);

            if (!gsConfigData.SMTP_GetStartTls()) {
                props.setProperty("mail.smtp.ssl.enable", "false");
                props.setProperty("mail.smtp.ssl.socketFactory.class", "DummySSLSocketFactory");
                props.setProperty("mail.smtp.ssl.socketFactory.fallback", "false");
            } else {
                // With STARTTLS on, the connection must be upgraded or the send fails, because
                // starttls.required is set. The server certificate must also match the host,
                // because checkserveridentity is true.
                props.setProperty("mail.smtp.auth", "true");
                props.setProperty("mail.smtp.ssl.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
                props.setProperty("mail.smtp.ssl.socketFactory.port", this.port);
                props.setProperty("mail.smtp.starttls.enable", "true");
                props.setProperty("mail.smtp.starttls.required", "true");
                props.setProperty("mail.smtp.ssl.checkserveridentity", "true");
            }

            return props;
        }

        /**
         * The array is stored as given and read later by send, which needs it to be non-null.
         */
        public void setTo(String[] to) {
            this.to = to;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public void setBody(String body) {
            this.body = body;
        }

    }

    /**
     * Receives the send result, or true when the feature is switched off and nothing is sent. The
     * SFTP path passes true.
     */
    public static interface SendEmailCallback {
        public void completed(boolean MAIL_SENDED);
    }

    /**
     * Unless config CLNT/INFORMEZ_SENDEMAIL equals "S", it only reports true, on the caller's
     * thread. Otherwise a worker thread builds files for the reports that
     * cZReport.GetZReportsNotSendedByEmail returns and sends them. The callback then runs on the
     * main thread, and successful sends mark reports through SetZReportAsSendedByEmail.
     */
    public static void CreateAndSendAutoEmail(ArrayList<Integer> ZReportNumbers, final SendEmailCallback callback) {

        if (!pBasics.isEquals(gsConfigData.GetConfig("CLNT", "INFORMEZ_SENDEMAIL"), "S")) {

            if (callback != null)
                callback.completed(true);

        } else {

            Thread thr = new Thread() {
                @Override
                public void run() {

                    // A fresh instance per run, so Contents holds only the reports built below.
                    final aListadoZClosed_Addendum cLZCA = new aListadoZClosed_Addendum();
                    ArrayList<Integer> SUPERZ = cZReport.GetZReportsNotSendedByEmail();

                    // _SIZE is the last index, so an empty list gives -1 and the loop is skipped.
                    // GenerateEmailResponseAndSend then returns true as long as recipients are
                    // configured, because its loop has nothing to send.
                    final int _SIZE = SUPERZ.size() - 1;
                    for (int ITER = 0; ITER <= _SIZE; ITER++) {
                        cLZCA.CreatePdfFileForZReports(SUPERZ.get(ITER));
                    }

                    // In the notification path, GenerateEmailResponseAndSend and the callback both
                    // run on the main thread. That path only starts REST requests, and it returns
                    // false only when no recipients are configured.
                    if (gsConfigData.SMTP_GetSendToNotifications()) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                boolean MAIL_WAS_SENDED = cLZCA.GenerateEmailResponseAndSend();

                                if (callback != null)
                                    callback.completed(MAIL_WAS_SENDED);

                            }
                        });
                    } else {

                        // The SMTP path sends on this worker thread, since Android forbids network
                        // I/O on the main thread. Only the callback, with the captured result, is
                        // posted to the main looper.
                        final boolean MAIL_WAS_SENDED = cLZCA.GenerateEmailResponseAndSend();

                        try {
                            Looper.prepare();
                        } catch (Exception err) {
                        }
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                if (callback != null)
                                    callback.completed(MAIL_WAS_SENDED);
                            }
                        });

                    }

                }
            };

            thr.start();

        }

    }

    /**
     * A null or empty list returns without calling the callback. When
     * cCommon.IsEnabledExportingReceiptsJson is false, the callback gets true at once on the
     * caller's thread. Otherwise a worker thread starts the chain at index 0 with an empty file
     * list.
     */
    public static void CreateAndSendAutoSFTP(ArrayList<Integer> ZReportNumber, final SendEmailCallback callback) {
        if (ZReportNumber == null) return;
        if (ZReportNumber.size() == 0) return;

        if (cCommon.IsEnabledExportingReceiptsJson()) {

            final ArrayList<Integer> ZREPORTNUMBERS = ZReportNumber;

            Thread THR = new Thread() {
                @Override
                public void run() {

                    int currentnumber = 0;
                    ArrayList<File> FILES = new ArrayList<File>();

                    CreateAndSendAutoSFTPInside(ZREPORTNUMBERS, currentnumber, FILES, callback);

                }//run
            };

            THR.start();

        } else {

            if (callback != null)
                callback.completed(true);

        }

    }

    /**
     * Handles the report at index currentnumber. GenerateJSONFileForTickets reports four file
     * names, which are collected in FILES. Its completion then either recurses to the next index
     * with the same list or, after the last report, hands every collected file to SendTicketSFTP
     * in one upload. currentnumber must be a valid index; the entry point starts at 0 on a
     * non-empty list.
     */
    public static void CreateAndSendAutoSFTPInside(final ArrayList<Integer> ZReportNumbers, final int currentnumber, final ArrayList<File> FILES, final SendEmailCallback callback) {

        int totalcount = ZReportNumbers.size();
        // Converted to Double because the aListadoZClosed methods take the report number as a
        // Double, so 57 becomes 57.0.
        final Double INFORME_Z = Double.valueOf(ZReportNumbers.get(currentnumber));

        aListadoZClosed.GenerateJSONFileForTickets(INFORME_Z, new aListadoZClosed.iGenerated() {
            @Override
            public void completed(boolean GENERATED, String LINES_NAME, String IMPOR_NAME, String INSIT_NAME, String ORGAN_NAME) {

                // The SFTP entry point always passes a non-null list. The check only skips
                // collecting names when some other caller passes null.
                if (FILES != null) {
                    FILES.add(new File(LINES_NAME));
                    FILES.add(new File(IMPOR_NAME));
                    FILES.add(new File(INSIT_NAME));
                    FILES.add(new File(ORGAN_NAME));
                }

                // With reports [12, 13, 14], indexes 0 and 1 recurse. Index 2 uploads twelve
                // files, four per report, with INFORME_Z equal to 14.0.
                if (currentnumber + 1 < ZReportNumbers.size())
                    CreateAndSendAutoSFTPInside(ZReportNumbers, currentnumber + 1, FILES, callback);
                else
                    aListadoZClosed.SendTicketSFTP(FILES, INFORME_Z, new aListadoZClosed.iGenerated() {
                        @Override
                        public void completed(boolean GENERATED, String LINES_NAME, String IMPOR_NAME, String SESSION_NAME, String ORGAN_NAME) {

                            // The success message appears only when the upload reports success;
                            // the callback below is posted with true either way.
                            if (GENERATED)
                                pMessage.ShowMessage(psCommon.contextMain, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("SFTP_SUCCESS"));

                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null)
                                        callback.completed(true);
                                }
                            });

                        }
                    });

            }
        });


        try {
            Looper.prepare();
        } catch (Exception err) {
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {

                if (callback != null)
                    callback.completed(true);

            }
        });

    }

    /**
     * Same flow as CreateAndSendAutoEmail, but without the config gate and using the given report
     * numbers. When the thread completes, the callback runs on the main thread with the send
     * result.
     */
    public static void CreateAndSendEmail(ArrayList<Integer> ZReportNumbers, final SendEmailCallback callback) {

        // Copied into a final local so the anonymous Thread can read it.
        final ArrayList<Integer> _ZReportNumbers = ZReportNumbers;

        Thread thr = new Thread() {
            @Override
            public void run() {

                final aListadoZClosed_Addendum cLZCA = new aListadoZClosed_Addendum();
                final int _SIZE = _ZReportNumbers.size() - 1;
                // Every report's PDF and JSON are written before any mail goes out, so Contents is
                // complete when GenerateEmailResponseAndSend runs.
                for (int ITER = 0; ITER <= _SIZE; ITER++) {
                    cLZCA.CreatePdfFileForZReports(_ZReportNumbers.get(ITER));
                }

                if (gsConfigData.SMTP_GetSendToNotifications()) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            boolean MAIL_WAS_SENDED = cLZCA.GenerateEmailResponseAndSend();

                            if (callback != null)
                                callback.completed(MAIL_WAS_SENDED);

                        }
                    });
                } else {

                    final boolean MAIL_WAS_SENDED = cLZCA.GenerateEmailResponseAndSend();

                    try {
                        Looper.prepare();
                    } catch (Exception err) {
                    }
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            if (callback != null)
                                callback.completed(MAIL_WAS_SENDED);
                        }
                    });

                }

            }
        };

        thr.start();

    }

    /**
     * Filled by CreatePdfFileForZReports and read by GenerateEmailResponseAndSend, so files must
     * be created first. Nothing in this class clears the list, so one instance serves one run.
     */
    protected ArrayList<cListados_ZClosed_Addendum_Z> Contents = new ArrayList<cListados_ZClosed_Addendum_Z>();

    /**
     * One report's mail entry: its number, the directory ending in "/", the file names relative to
     * that directory, and the Dates text shown in the mail footer.
     */
    public class cListados_ZClosed_Addendum_Z {
        public int ZNumber;
        public String Directory;
        public ArrayList<String> Filenames = new ArrayList<String>();
        public String Dates;
    }

    /**
     * Renders the report with PreviewZNoThread and serializes it with JsonZNoThread. It writes
     * zreport_<n>.pdf and zreport_<n>.json to the external storage root, releases the template
     * items and records the pair in Contents. If a render step fails, the exception is swallowed
     * and RESULT stays null or RESULT_JSON stays empty. For report 57 the files are zreport_57.pdf
     * and zreport_57.json, and the method returns true whenever it returns.
     */
    public boolean CreatePdfFileForZReports(int ZReportNubmer) {

        ArrayList<TemplateManager.TemplateCreatedItem> RESULT = null;
        try {
            // An empty pDateRange is passed along with the report number, which is converted to
            // the Double these methods expect.
            RESULT = aListadoZClosed.PreviewZNoThread(true, true, new pDateRange(), Double.valueOf(ZReportNubmer));
        } catch (Exception err) {
            err.printStackTrace();
        }

        String RESULT_JSON = "";

        try {
            RESULT_JSON = aListadoZClosed.JsonZNoThread(new pDateRange(), Double.valueOf(ZReportNubmer));
        } catch (Exception err) {
        }

        String FILE_NAME_PDF = "zreport_" + ZReportNubmer + ".pdf";
        String FILE_NAME_JSON = "zreport_" + ZReportNubmer + ".json";

        // The trailing "/" lets MailSender.addAttachment and the notification path join directory
        // and file name by plain concatenation.
        String directory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";

        aListadoZClosed.GeneratePdfFile(directory, FILE_NAME_PDF, RESULT);
        // Runs after GeneratePdfFile because the items must be rendered before they are cleared.
        cTicket.getzTicket().ClearTemplateItems(RESULT);

        aListadoZClosed.GenerateJSONFile(directory, FILE_NAME_JSON, RESULT_JSON);

        cListados_ZClosed_Addendum_Z LZCAZ = new cListados_ZClosed_Addendum_Z();
        LZCAZ.ZNumber = ZReportNubmer;
        LZCAZ.Directory = directory;
        LZCAZ.Filenames.add(FILE_NAME_PDF);
        LZCAZ.Filenames.add(FILE_NAME_JSON);
        // For report 57 the text is the translated "Z Report number:" label, then 57, then the
        // range text from GetZReportRange in parentheses.
        LZCAZ.Dates = cComponentsCommon.getMasterLanguageString("Z Report number:") + " " + ZReportNubmer + " ("+ cZReport.GetZReportRange(ZReportNubmer)+")";

        // The entry is added whether or not the render steps threw, so the mail step lists and
        // attaches these names either way.
        this.Contents.add(LZCAZ);

        return true;
    }

    protected static ArrayList<String> GetSendToRecipients() {

        ArrayList<String> RESULT = new ArrayList<String>();

        String EMAIL_RECIPIENTS = gsConfigData.GetConfig("CLNT", "EMAIL_RECIPIENTS");
        if (pBasics.isNotNullAndEmpty(EMAIL_RECIPIENTS))
            RESULT = new ArrayList<String>(Arrays.asList(EMAIL_RECIPIENTS.split(";")));

        return RESULT;
    }

    /**
     * After a toast, returns false when no recipients are configured. Otherwise each Contents
     * entry goes out through cRestfulSendNotification when SMTP_GetSendToNotifications is true, or
     * through a new MailSender otherwise. On the SMTP path the first failure returns false, and
     * entries sent before it stay marked as sent. Empty Contents with recipients configured
     * returns true.
     */
    public boolean GenerateEmailResponseAndSend() {

        if (GetSendToRecipients().size() <= 0) {

            String TT = cComponentsCommon.getMasterLanguageString("Error en el envío del correo electrónico.") + "\n" + cComponentsCommon.getMasterLanguageString("No tiene destinatarios configurados.");

            if (Looper.myLooper() == Looper.getMainLooper())
                gsSioToast.ShowErrorLongToast(TT);
            else {
                final String TT1 = TT;
                try {
                    Looper.prepare();
                } catch (Exception err) {
                }
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        gsSioToast.ShowErrorLongToast(TT1);
                    }
                });
            }

            return false;

        } else

            for (cListados_ZClosed_Addendum_Z LZCAZ : this.Contents) {

                // Evaluated per entry, so the transport is chosen again for each report.
                if (gsConfigData.SMTP_GetSendToNotifications()) {

                    pDateRange ZNumberDates = cZReport.GetZReportDateRange(LZCAZ.ZNumber);

                    // Full paths are built from the entry's directory and file names.
                    ArrayList<File> ATTACHS = new ArrayList<File>();
                    for (String FILENAME : LZCAZ.Filenames) {
                        ATTACHS.add(new File(LZCAZ.Directory + FILENAME));
                    }

                    // The recipients go as the raw configuration string, ";" separators included,
                    // not as the split list.
                    cRestfulSendNotification SENDNOTIFICATION = new cRestfulSendNotification(gsConfigData.GetConfig("CLNT", "EMAIL_RECIPIENTS"), cComponentsCommon.getMasterLanguageString("SIODROID AUTOMATED Z REPORTING"), ComposeMailBodyForZ(ZNumberDates, LZCAZ.Dates), ATTACHS);
                    // The report number travels as the request tag. onFinished reads it back from
                    // the request with getTAG, so marking does not depend on the loop variable.
                    SENDNOTIFICATION.setTAG(LZCAZ.ZNumber);
                    SENDNOTIFICATION.setRequestCallback(new cRestfulBase.RequestCallback() {
                        @Override
                        public void onStep(String Description) {

                        }

                        @Override
                        public void onFinished(Object Request, cRestfulBase.RequestResultStatus Error, Object ResultObject) {

                            // Successful marks the report as sent and shows an info toast, Error
                            // shows an error toast, and other statuses do nothing. Both toasts are
                            // posted to the main looper. The outcome never reaches this method's
                            // return value.
                            switch (Error) {

                                case Succesful: {

                                    cZReport.SetZReportAsSendedByEmail((Integer) ((cRestfulBase) Request).getTAG());

                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            gsSioToast.ShowInformationToast(cCommon.getLanguageString(R.string.emailsentsuccess));
                                        }
                                    });
                                    break;
                                }

                                case Error: {

                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            gsSioToast.ShowErrorToast(cCommon.getLanguageString(R.string.emailnosenterror));
                                        }
                                    });
                                    break;
                                }

                                default:
                                    break;

                            }

                        }
                    });

                    // Run starts the request. Since the outcome is handled only in onFinished,
                    // this path leaves the method's return at true.
                    SENDNOTIFICATION.Run();

                } else

                    try {

                        // A new sender per report, configured from the SMTP settings. A
                        // non-numeric port makes the constructor throw into the catch below.
                        MailSender SENDER = new MailSender(gsConfigData.SMTP_GetServer(), gsConfigData.SMTP_GetPort(), gsConfigData.SMTP_GetUser(), gsConfigData.SMTP_GetPasswd(), gsConfigData.SMTP_GetFrom());

                        // The recipient list is read again from configuration for each report.
                        SENDER.setTo(GetSendToRecipients().toArray(new String[0]));
                        SENDER.setSubject(cComponentsCommon.getMasterLanguageString("SIODROID AUTOMATED Z REPORTING"));

                        pDateRange ZNumberDates = cZReport.GetZReportDateRange(LZCAZ.ZNumber);

                        SENDER.setBody(ComposeMailBodyForZ(ZNumberDates, LZCAZ.Dates));

                        // Attachments go in before send adds the HTML body, so the body part ends
                        // up last in the multipart.
                        for (String FILENAME : LZCAZ.Filenames) {
                            SENDER.addAttachment(LZCAZ.Directory, FILENAME);
                        }

                        // send has already shown its own error toast, so this just stops and
                        // leaves the report unmarked.
                        if (!SENDER.send())
                            return false;
                        // The report is marked only after send returned true.
                        cZReport.SetZReportAsSendedByEmail(LZCAZ.ZNumber);
                    } catch (Exception err) {

                        // Same message construction as in MailSender.send, for exceptions thrown
                        // by the steps above, such as the constructor or addAttachment.
                        String TT = "" + err.getMessage();
                        if (err.getCause() != null)
                            if (err.getCause().getMessage() != null)
                                TT += "\n" + err.getCause().getMessage();

                        if (Looper.myLooper() == Looper.getMainLooper())
                            gsSioToast.ShowErrorLongToast(cComponentsCommon.getMasterLanguageString("Error en el envío del correo electrónico.") + "\n" + TT);
                        else {
                            final String TT1 = TT;
                            try {
                                Looper.prepare();
                            } catch (Exception err1) {
                            }
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    gsSioToast.ShowErrorLongToast(cComponentsCommon.getMasterLanguageString("Error en el envío del correo electrónico.") + "\n" + TT1);
                                }
                            });
                        }

                        return false;
                    }

            }

        return true;
    }

    /**
     * Builds the report mail as nested HTML tables. It holds a heading with the report's start
     * date, the company header, and today's sales compared with 7 and 365 days earlier. Chart
     * images follow for recent months, the last 30 days, hourly bands, payment media and
     * employees, then the attachment footer. Figures come from aListadoZClosed_Addendum_Body for
     * OrderDates. Charts are img tags whose URLs carry the data to the server from
     * gsConfigData.GetImageChartsServer. At the end the euro sign and accented letters become HTML
     * entities.
     */
    private static String ComposeMailBodyForZ(pDateRange OrderDates, String DocsDescription) {
        String mailBody = "";

        mailBody = "";
        mailBody += "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n";

        mailBody += "<html xmlns=\"http://www.w3.org/1999/xhtml\">\n";

        mailBody += "<head>\n";
        mailBody += "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />\n";
        mailBody += "<title>Demystifying Email Design</title>\n";
        mailBody += "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"/>\n";
        mailBody += "</head>\n";

        mailBody += "<body>\n";
        mailBody += "<table width='100%' height='100%' >\n";
        mailBody += "<tr>\n";
        mailBody += "<td width='100%' height='100%' align=\"center\" valign=\"top\" bgcolor=\"#EFEFEF\" style=\"padding:10px\">\n";

        mailBody += "<table style=\"border-spacing:6px;\">\n";

        mailBody += "<tr>\n";
        mailBody += "<td colspan=\"2\" align=\"center\" bgcolor=\"#EFEFEF\" style=\"padding:10px; border-bottom: 1px solid #658E94\">\n";
        // The heading shows only OrderDates.FromDate.
        mailBody += "<font size=5; color=\"000000\">" + cComponentsCommon.getMasterLanguageString("DASHBOARD:") + " <b>" + pBasics.getStringFromDate(OrderDates.FromDate) + "</b></font>\n";
        mailBody += "</td>\n";
        mailBody += "</tr>\n";

        mailBody += "<tr>\n";
        mailBody += "<td colspan=\"2\" align=\"center\" bgcolor=\"#EFEFEF\" style=\"padding:10px\">\n";
        mailBody += composeCustomerHeader();
        mailBody += "</td>\n";
        mailBody += "</tr>\n";

        mailBody += "<tr>\n";
        mailBody += "<td colspan=\"2\" align=\"left\" bgcolor=\"#D6D489\" style=\"padding:0px\">\n";
        mailBody += "<table width='100%' style=\"clear: both; border-collapse: collapse; width: 100%;\">\n";

        mailBody += "<tr bgcolor='#658E94'>\n";
        mailBody += "<td align=\"left\" bgcolor='#658E94' style=\"padding:10px\">\n";
        mailBody += "<b><font size=6 color=\"#D3FFFF\">" + cComponentsCommon.getMasterLanguageString("Ventas del día:") + " </font></b>\n";
        mailBody += "</td>\n";
        mailBody += "<td align=\"right\" bgcolor='#658E94' style=\"padding:10px\">\n";
        double TodaySales = aListadoZClosed_Addendum_Body.GetTodaySales(OrderDates);
        mailBody += "<b><font size=9 color=\"#FFFFFF\">" + cCore.nFormat.format(TodaySales) + "</font></b>\n";
        mailBody += "</td>\n";
        mailBody += "</tr>\n";

        mailBody += "<tr>\n";
        mailBody += "<td align=\"left\" bgcolor='#95CFDD' style=\"padding:10px\">\n";
        mailBody += "<p><font color=\"#336570\">" + cComponentsCommon.getMasterLanguageString("Ventas hace 7 días:") + " </font>\n";
        double _7DaysAgoSales = aListadoZClosed_Addendum_Body.Get7DaysAgoSales(OrderDates);
        mailBody += "<b><font size=4 color=\"#336570\">" + cCore.nFormat.format(_7DaysAgoSales) + "</font></b></p>\n";
        // Equal, higher and lower sales choose neutral, green and red wording. The paragraph
        // opened here is closed by the next step.
        if (TodaySales == _7DaysAgoSales)
            mailBody += "<p>" + cComponentsCommon.getMasterLanguageString("Las ventas han sido iguales") + " \n";
        else if (TodaySales > _7DaysAgoSales)
            mailBody += "<p><font color=\"#00796b\">" + cComponentsCommon.getMasterLanguageString("Las ventas se han incrementado en un:") + " </font>\n";
        else
            mailBody += "<p><font color=\"#d32f2f\">" + cComponentsCommon.getMasterLanguageString("Las ventas se han disminuido en un:") + " </font>\n";
        if (TodaySales == _7DaysAgoSales)
            mailBody += "</p>\n"; // need to close here because the percentage doesn't exist
        else {
            // "----" stays when the week-ago figure is 0, so no division by zero takes place. With
            // 150 today and 120 a week ago, the change is (30 / 120) * 100 = 25. "+###0.00"
            // formats it as "+25.00", using the decimal separator from
            // siodroidDecimalFormatSymbols.
            String percent = "----";
            if (_7DaysAgoSales != 0) {
                DecimalFormat formatter = new DecimalFormat("+###0.00", psCommon.siodroidDecimalFormatSymbols);
                percent = formatter.format(((TodaySales - _7DaysAgoSales) / _7DaysAgoSales) * 100);
            }
            if (TodaySales > _7DaysAgoSales)
                mailBody += "<b><font color=\"#00796b\">" + percent + "%</font></b></p>\n";
            else
                mailBody += "<b><font color=\"#d32f2f\">" + percent + "%</font></b></p>\n";
        }
        mailBody += "</td>\n";
        mailBody += "<td align=\"left\" bgcolor='#95CFDD' style=\"padding:10px\">\n";
        mailBody += "<p>" + cComponentsCommon.getMasterLanguageString("Ventas hace 1 año:") + " \n";
        double _365DaysAgoSales = aListadoZClosed_Addendum_Body.Get365DaysAgoSales(OrderDates);
        mailBody += "<b><font size=4 color=\"#336570\">" + cCore.nFormat.format(_365DaysAgoSales) + "</font></b></p>\n";

        if (TodaySales == _365DaysAgoSales)
            mailBody += "<p>" + cComponentsCommon.getMasterLanguageString("Las ventas han sido iguales") + "\n";
        else if (TodaySales > _365DaysAgoSales)
            mailBody += "<p><font color=\"#00796b\">" + cComponentsCommon.getMasterLanguageString("Las ventas se han incrementado en un:") + " </font>\n";
        else
            mailBody += "<p><font color=\"#d32f2f\">" + cComponentsCommon.getMasterLanguageString("Las ventas se han disminuido en un:") + " </font>\n";
        if (TodaySales == _365DaysAgoSales)
            mailBody += "</p>\n"; // need to close here because the percentage doesn't exist
        else {
            // Same as above against the year-ago figure, but "###0.00" has no plus sign: 80 today
            // against 100 gives -20 and prints "-20.00".
            String percent = "----";
            if (_365DaysAgoSales != 0) {
                DecimalFormat formatter = new DecimalFormat("###0.00", psCommon.siodroidDecimalFormatSymbols);
                percent = formatter.format(((TodaySales - _365DaysAgoSales) / _365DaysAgoSales) * 100);
            }
            if (TodaySales > _365DaysAgoSales)
                mailBody += "<b><font color=\"#00796b\">" + percent + "%</font></b></p>\n";
            else
                mailBody += "<b><font color=\"#d32f2f\">" + percent + "%</font></b></p>\n";
        }
        mailBody += "</td>\n";
        mailBody += "</tr>\n";
        mailBody += "</table>\n";
        mailBody += "</td>\n";
        mailBody += "</tr>\n";

        mailBody += "<tr>\n";
        mailBody += "<td colspan=\"2\" align=\"left\" bgcolor=\"#FFFFFF\" style=\"padding:10px\">\n";
        mailBody += "<p><b>" + cComponentsCommon.getMasterLanguageString("Ventas de los últimos meses:") + "</b></p>\n";
        // Each month adds its total to the chd=t: data list and a "Month/YY" label to chl=.
        // substring(2) keeps the last two digits of a four-digit Year. A Year shorter than two
        // characters would throw StringIndexOutOfBoundsException.
        ArrayList<aListadoZClosed_Addendum_Body.SalesByMonth> listSBM = aListadoZClosed_Addendum_Body.GetSalesByMonthLast12Months(OrderDates);
        String salesbymonth = "chd=t:";
        String months = "chl=";
        for (aListadoZClosed_Addendum_Body.SalesByMonth SBM : listSBM) {
            // A separator is added only once the string holds more than its bare prefix, so the
            // first value follows the prefix directly. Two totals printing as 10 and 20 give
            // chd=t:10,20.
            if (!pBasics.isEquals(salesbymonth, "chd=t:")) salesbymonth += ",";
            salesbymonth += SBM.Total;
            if (!pBasics.isEquals(months, "chl=")) months += "|";
            months += SBM.Month + "/" + SBM.Year.substring(2);
        }
        String chartImg = "<img src=\"https://";
        // "&amp;" is used because the URL sits inside an HTML src attribute. The chart server is
        // read from config and is always reached over https.
        chartImg += gsConfigData.GetImageChartsServer() + "/chart?chs=800x150&amp;";
        chartImg += salesbymonth;
        // In the chart URL, cht picks the chart kind, here bvs for vertical stacked bars. chds=a
        // scales to the data, chxt=x,y shows both axes, and the chs set above gives the pixel
        // size.
        chartImg += "&amp;cht=bvs&amp;chds=a&amp;chxt=x,y&amp;chbh=a&amp;";
        chartImg += months;
        chartImg += "\" />\n";
        mailBody += chartImg;
        mailBody += "</td>\n";
        mailBody += "</tr>\n";

        mailBody += "<tr>\n";
        mailBody += "<td colspan=\"2\" align=\"left\" bgcolor=\"#FFFFFF\" style=\"padding:10px\">\n";
        mailBody += "<p><b>" + cComponentsCommon.getMasterLanguageString("Ventas de los últimos 30 días:") + "</b></p>\n";

        // The same pattern builds a line chart (cht=ls) over the last 30 days, labelled with each
        // SalesByDay.Day.
        ArrayList<aListadoZClosed_Addendum_Body.SalesByDay> list = aListadoZClosed_Addendum_Body.GetSalesByDayLast30Days(OrderDates);
        String salesbyday = "chd=t:";
        String days = "chl=";
        for (aListadoZClosed_Addendum_Body.SalesByDay SBD : list) {
            if (!pBasics.isEquals(salesbyday, "chd=t:")) salesbyday += ",";
            salesbyday += SBD.Total;
            if (!pBasics.isEquals(days, "chl=")) days += "|";
            days += SBD.Day;
        }

        String daysChartImg = "<img src=\"https://";
        daysChartImg += gsConfigData.GetImageChartsServer() + "/chart?chs=800x150&amp;";
        daysChartImg += salesbyday;
        daysChartImg += "&amp;cht=ls&amp;chds=a&amp;chxt=x,y&amp;chco=76A4FB&amp;chbh=a&amp;";
        daysChartImg += days;
        daysChartImg += "\" />\n";

        mailBody += daysChartImg;
        mailBody += "</td>\n";
        mailBody += "</tr>\n";

        mailBody += "<tr>\n";
        mailBody += "<td align=\"left\" bgcolor=\"#FFFFFF\" style=\"padding:10px\">\n";
        ArrayList<aListadoZClosed_Addendum_Body.SalesByHour> list1 = aListadoZClosed_Addendum_Body.GetSalesByHourLast30Days(OrderDates);
        mailBody += "<p><b>" + cComponentsCommon.getMasterLanguageString("Ventas de los últimos 30 días por tramo horario:") + "</b></p>\n";

        // Values follow the list order, but each hour label is prepended. Labels 10, 11, 12
        // therefore become "12|11|10" and end up as chxl=1:|12|11|10, the labels for axis 1, which
        // is y in chxt=x,y.
        String salesbyhour = "chd=t:";
        String legendsbyhour = "";
        for (aListadoZClosed_Addendum_Body.SalesByHour SBH : list1) {
            if (!pBasics.isEquals(salesbyhour, "chd=t:")) salesbyhour += ",";
            salesbyhour += SBH.Total;
            if (pBasics.isEquals(legendsbyhour, ""))
                legendsbyhour = SBH.Hour;
            else
                legendsbyhour = SBH.Hour + "|" + legendsbyhour;
        }
        legendsbyhour = "chxl=1:|" + legendsbyhour;
        // Kept because legendsbyhour is rebuilt below for the ticket-count chart.
        String salesbyhourmetadata = legendsbyhour;

        chartImg = "<img src=\"https://";
        // cht=bhs draws horizontal bars in a 380x500 image.
        chartImg += gsConfigData.GetImageChartsServer() + "/chart?chs=380x500&amp;";
        chartImg += salesbyhour;
        chartImg += "&amp;cht=bhs&amp;chds=a&amp;chxt=x,y&amp;chco=2196F3&amp;chbh=a&amp;";
        chartImg += salesbyhourmetadata;
        chartImg += "\" />\n";

        mailBody += chartImg;
        mailBody += "</td>\n";

        mailBody += "<td align=\"left\" bgcolor=\"#FFFFFF\" style=\"padding:10px\">\n";
        mailBody += "<p><b>" + cComponentsCommon.getMasterLanguageString("Número Tickets de los últimos 30 días por tramo horario:") + "</b></p>\n";

        legendsbyhour = "";
        // Same hourly bands as the sales chart, but plotting SBH.Units, with the reversed labels
        // rebuilt from empty.
        String unitybyhour = "chd=t:";
        for (aListadoZClosed_Addendum_Body.SalesByHour SBH : list1) {
            if (!pBasics.isEquals(unitybyhour, "chd=t:")) unitybyhour += ",";
            unitybyhour += SBH.Units;
            if (pBasics.isEquals(legendsbyhour, ""))
                legendsbyhour = SBH.Hour;
            else
                legendsbyhour = SBH.Hour + "|" + legendsbyhour;
        }
        legendsbyhour = "chxl=1:|" + legendsbyhour;

        chartImg = "<img src=\"https://";
        chartImg += gsConfigData.GetImageChartsServer() + "/chart?chs=380x500&amp;";
        chartImg += unitybyhour;
        chartImg += "&amp;cht=bhs&amp;chds=a&amp;chxt=x,y&amp;chco=B6B6B6&amp;chbh=a&amp;";
        chartImg += legendsbyhour;
        chartImg += "\" />\n";
        mailBody += chartImg;

        mailBody += "</td>\n";
        mailBody += "</tr>\n";

        mailBody += "<tr>\n";
        mailBody += "<td align=\"left\" bgcolor=\"#FFFFFF\" style=\"padding:10px\">\n";
        mailBody += "<p><b>" + cComponentsCommon.getMasterLanguageString("Ventas de los últimos 30 días por forma de pago:") + "</b></p>\n";
        // The payment-media pie is drawn twice, once for 30 days and once for the current day,
        // each from its own list.
        ArrayList<aListadoZClosed_Addendum_Body.SalesByMedia> list2 = aListadoZClosed_Addendum_Body.GetSalesByFormasDePago30Days(OrderDates);
        mailBody += chartVentasPorMedioPago(list2);
        mailBody += "</td>\n";

        mailBody += "<td align=\"left\" bgcolor=\"#FFFFFF\" style=\"padding:10px\">\n";
        mailBody += "<p><b>" + cComponentsCommon.getMasterLanguageString("Ventas del día actual por forma de pago:") + "</b></p>\n";
        list2 = aListadoZClosed_Addendum_Body.GetSalesByFormasDePagoToday(OrderDates);
        mailBody += chartVentasPorMedioPago(list2);
        mailBody += "</td>\n";
        mailBody += "</tr>\n";

        mailBody += "<tr>\n";
        mailBody += "<td align=\"left\" bgcolor=\"#FFFFFF\" style=\"padding:10px\">\n";
        mailBody += "<p><b>" + cComponentsCommon.getMasterLanguageString("Ventas de los últimos 30 días por empleado:") + "</b></p>\n";
        // The employee bar chart is likewise drawn for 30 days and then for the current day.
        ArrayList<aListadoZClosed_Addendum_Body.SalesByEmpleado> list3 = aListadoZClosed_Addendum_Body.GetSalesByEmpleado30Days(OrderDates);
        mailBody += chartVentasPorEmpleado(list3);
        mailBody += "</td>\n";

        mailBody += "<td align=\"left\" bgcolor=\"#FFFFFF\" style=\"padding:10px\">\n";
        mailBody += "<p><b>" + cComponentsCommon.getMasterLanguageString("Ventas del día actual por empleado:") + "</b></p>\n";
        list3 = aListadoZClosed_Addendum_Body.GetSalesByEmpleadoToday(OrderDates);
        mailBody += chartVentasPorEmpleado(list3);
        mailBody += "</td>\n";
        mailBody += "</tr>\n";

        mailBody += "<tr>\n";
        mailBody += "<td colspan=\"2\" align=\"center\" bgcolor=\"#EFEFEF\" style=\"padding:10px\">\n";
        mailBody += "<p></p>\n";
        // DocsDescription is the Dates text of the report's Contents entry.
        mailBody += composeMailFooterForAtachments(DocsDescription);
        mailBody += "<p></p>\n";
        mailBody += "</td>\n";
        mailBody += "</tr>\n";

        mailBody += "</table>\n";

        mailBody += "</td>\n";
        mailBody += "</tr>\n";
        mailBody += "</table>\n";
        mailBody += "</body>\n";

        mailBody += "</html>\n";

        // The euro sign becomes &euro;, and recomposeStringForHtml swaps the listed accented
        // letters for named entities across the whole body, chart URLs included.
        mailBody = mailBody.replace("€", "&euro;");
        mailBody = recomposeStringForHtml(mailBody);

        return mailBody;

    }

    /**
     * Builds a pie chart (cht=p). chd carries the raw totals, chl the totals formatted by
     * cCore.nFormat as slice labels, and chdl the media names as the legend. Media "CASH" and
     * "CARD" give chdl=CASH|CARD, and an empty list leaves only the bare prefixes.
     */
    private static String chartVentasPorMedioPago(ArrayList<aListadoZClosed_Addendum_Body.SalesByMedia> list2) {
        String medias = "chdl=";
        String totalLabels = "chl=";
        String salesbymedia = "chd=t:";
        for (aListadoZClosed_Addendum_Body.SalesByMedia SBM : list2) {

            if (!pBasics.isEquals(salesbymedia, "chd=t:")) salesbymedia += ",";
            salesbymedia += SBM.Total;

            if (!pBasics.isEquals(totalLabels, "chl=")) totalLabels += "|";
            totalLabels += cCore.nFormat.format(SBM.Total);

            if (!pBasics.isEquals(medias, "chdl=")) medias += "|";
            medias += SBM.Media;

        }

        String chartImg = "<img src=\"https://";
        chartImg += gsConfigData.GetImageChartsServer() + "/chart?chs=380x100&amp;";
        chartImg += salesbymedia;
        chartImg += "&amp;";
        chartImg += medias;
        chartImg += "&amp;cht=p&amp;chds=a&amp;chco=1976D2,BBDEFB&amp;chbh=a&amp;";
        chartImg += totalLabels;
        chartImg += "\" />\n";

        return chartImg;
    }

    /**
     * Builds a vertical bar chart of employee totals labelled by name; chco lists six bar colours.
     */
    private static String chartVentasPorEmpleado(ArrayList<aListadoZClosed_Addendum_Body.SalesByEmpleado> list3) {
        String employees = "chl=";
        String salesbyemployee = "chd=t:";
        for (aListadoZClosed_Addendum_Body.SalesByEmpleado SE : list3) {

            if (!pBasics.isEquals(salesbyemployee, "chd=t:")) salesbyemployee += ",";
            salesbyemployee += SE.Total;

            if (!pBasics.isEquals(employees, "chl=")) employees += "|";
            employees += SE.Empleado;

        }

        String chartImg = "<img src=\"https://";
        chartImg += gsConfigData.GetImageChartsServer() + "/chart?chs=380x150&amp;";
        chartImg += salesbyemployee;
        chartImg += "&amp;cht=bvs&amp;chds=a&amp;chxt=x,y&amp;chco=FFB300|FFC107|FFCA28|FFD54F|FFE082|FFECB3&amp;chbh=a&amp;";
        chartImg += employees;
        chartImg += "\" />\n";

        return chartImg;
    }

    /**
     * Three translated lines around a bullet line that carries the attachment description.
     */
    private static String composeMailFooterForAtachments(String DocsDescription) {

        String _HTML = "";

        _HTML += "<p>" + cComponentsCommon.getMasterLanguageString("EMAIL_SIODROID_LINE_0") + "</p>\n";
        _HTML += "<p>" + cComponentsCommon.getMasterLanguageString("EMAIL_SIODROID_LINE_1") + "</p>\n";
        _HTML += "<p></p>\n";
        _HTML += "<p>  ·  " + DocsDescription + "</p>\n";
        _HTML += "<p></p>\n";
        _HTML += "<p>" + cComponentsCommon.getMasterLanguageString("EMAIL_SIODROID_LINE_2") + "</p>\n";

        return _HTML;
    }

    /**
     * Reads the first row of t0_Empresa on the "main" connection. It formats the fiscal and trade
     * names, the address line and the contact details as HTML, adding the NIF only when the region
     * setting NIF is on. With no rows the result is "". The data source is closed and destroyed
     * after the text is built.
     */
    private static String composeCustomerHeader() {

        String RESULT = "";

        Cursor cEmpresa = null;
        gsGenericDataSource DS = new gsGenericDataSource(null);
        DS.setConnectionId("main");
        DS.setQuery("SELECT * from t0_Empresa");
        DS.ActivateDataConnection();
        cEmpresa = DS.GetCursor().getCursor();
        // Zero rows set the cursor to null, so the block below is skipped.
        if (cEmpresa.getCount() > 0)
            cEmpresa.moveToFirst();
        else
            cEmpresa = null;

        if (cEmpresa != null) {

            RESULT = "";

            RESULT += "<p><font size=4; color=\"#555555\">";
            RESULT += ("<b>" + cEmpresa.getString(cEmpresa.getColumnIndex("NombreFiscal")) + "</b>");
            RESULT += " · ";
            RESULT += cEmpresa.getString(cEmpresa.getColumnIndex("NombreComercial"));

            RESULT += "</font></p>";
            RESULT += "<p><font size=2; color=\"#AAAAAA\">";

            RESULT += cEmpresa.getString(cEmpresa.getColumnIndex("Direccion"));
            RESULT += " · ";
            RESULT += cEmpresa.getString(cEmpresa.getColumnIndex("Poblacion"));

            RESULT += " · ";
            RESULT += cEmpresa.getString(cEmpresa.getColumnIndex("CPostal"));
            RESULT += " · ";

            RESULT += cEmpresa.getString(cEmpresa.getColumnIndex("Provincia"));

            RESULT += "<br>";
            RESULT += cEmpresa.getString(cEmpresa.getColumnIndex("Telefono"));
            RESULT += " · ";
            RESULT += cEmpresa.getString(cEmpresa.getColumnIndex("Fax"));
            if (gsRegionData.GetConfigBoolean("NIF")) {
                RESULT += " · ";
                RESULT += cCore.getMasterLanguageString("NIF:") + " " + cEmpresa.getString(cEmpresa.getColumnIndex("NIF"));
            }

            RESULT += "</font><p>";

        }

        DS.CloseDataConnection();
        DS.Destroy();

        return RESULT;
    }

    /**
     * Replaces ñ, Ñ and the listed acute and grave vowels with named entities, so "Año" becomes
     * "A&ntilde;o". Other letters, such as ü or ç, pass through unchanged. The order of
     * replacements does not matter because the entities contain only ASCII.
     */
    private static String recomposeStringForHtml(String html) {

        html = html.replace("ñ", "&ntilde;");
        html = html.replace("Ñ", "&Ntilde;");

        html = html.replace("á", "&aacute;");
        html = html.replace("é", "&eacute;");
        html = html.replace("í", "&iacute;");
        html = html.replace("ó", "&oacute;");
        html = html.replace("ú", "&uacute;");

        html = html.replace("à", "&agrave;");
        html = html.replace("è", "&egrave;");
        html = html.replace("ò", "&ograve;");

        html = html.replace("Á", "&Aacute;");
        html = html.replace("É", "&Eacute;");
        html = html.replace("Í", "&Iacute;");
        html = html.replace("Ó", "&Oacute;");
        html = html.replace("Ú", "&Uacute;");

        html = html.replace("À", "&Agrave;");
        html = html.replace("È", "&Egrave;");
        html = html.replace("Ò", "&Ograve;");

        return html;
    }

    // Metodo que crea los ficheros CSV del cierre pasado por parametro
    /*
        SalesByFamily
        SalesByProduct
        SalesByEmployee
        SalesByTenderMedia
        SalesByTax
    */
    public interface CreateCSVCallback {
        /**
         * Receives false when any report's CSV step threw, true otherwise.
         */
        public void completed(boolean SUCCESFUL);
    }

    /**
     * A worker thread writes the CSV set for each report in order. The first exception stops the
     * loop, and the callback, posted to the main thread, receives false; otherwise it receives
     * true. Reports handled before the failing one keep their files.
     */
    public static void CreateCSVFiles(final String directory, ArrayList<Integer> ZReportNumbers, CreateCSVCallback callback) {

        final ArrayList<Integer> _ZReportNumbers = ZReportNumbers;

        Thread thr = new Thread() {
            @Override
            public void run() {

                final aListadoZClosed_Addendum cLZCA = new aListadoZClosed_Addendum();

                boolean HAS_FAILED = false;
                try {
                    // Return values are not checked, so only exceptions count as failure. A report
                    // whose ZData could not be built throws NullPointerException at Z.REFDATE and
                    // ends the loop.
                    for (int H = 0; H <= (_ZReportNumbers.size() - 1); H++)
                        cLZCA.CreateCSVFilesForZReports(directory, _ZReportNumbers.get(H));
                } catch (Exception err) {
                    HAS_FAILED = true;
                }

                final boolean WAS_FINE = !HAS_FAILED;

                try {
                    Looper.prepare();
                } catch (Exception err) {
                }
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (callback != null)
                            callback.completed(WAS_FINE);
                    }
                });

            }
        };

        thr.start();

    }

    /**
     * Builds the closed-Z data for the report and makes a subfolder named by Z.REFDATE under
     * ZByDayPath. It then sets the shared formats and writes the five CSV files into it. Returns
     * true whenever it returns; a failure inside a file writer shows only in that writer's result,
     * which is not checked.
     */
    public boolean CreateCSVFilesForZReports(String ZByDayPath, int ZReportNubmer) {

        ZData Z = null;
        try {
            // If GenerateZInsideThread throws, the trace is printed and Z stays null.
            Z = cZReport.GenerateZInsideThread(cZReport.ZKIND.ClosedZ, true, true, new pDateRange(), ZReportNubmer, false);
        } catch (Exception err) {
            err.printStackTrace();
        }

        ZByDayPath += "/" + Z.REFDATE;
        File fOutPutFile = new File(ZByDayPath);
        // mkdir creates one level only, so ZByDayPath must already exist. An existing folder makes
        // mkdir return false, which is ignored.
        fOutPutFile.mkdir();

        // Reassigned for every report; calls running on other threads share the same static
        // instances.
        iFormat = new DecimalFormat("0.00", psCommon.siodroidDecimalFormatSymbols);
        uFormat = new DecimalFormat("0", psCommon.siodroidDecimalFormatSymbols);

        this.GenerateCSVFileSalesByFamily(ZByDayPath, Z);
        this.GenerateCSVFileSalesByProduct(ZByDayPath, Z);
        this.GenerateCSVFileSalesByEmployee(ZByDayPath, Z);
        this.GenerateCSVFileSalesByTenderMedia(ZByDayPath, Z);
        this.GenerateCSVFileSalesByTax(ZByDayPath, Z);

        return true;
    }

    // <editor-fold defaultstate="collapsed" desc="FICHERO VENTAS POR FAMILIA">
    protected boolean GenerateCSVFileSalesByFamily(String ZByDayPath, ZData Z) {

        // HasFailed ends up reflecting only the header line, since row results are not checked. An
        // exception while opening or writing returns false, and a null Familias list produces a
        // header-only file.
        boolean HasFailed = true;

        File fOutPutFile = new File(ZByDayPath, "SalesByFamily.csv");

        try {

            // false truncates any previous SalesByFamily.csv instead of appending to it.
            FileOutputStream FOS = new FileOutputStream(fOutPutFile, false);
            try {

            HasFailed = !pCSVExporter.AddCSVLine(FOS, "Code", "Name", "Units", "Amount");

            if (Z.Familias != null)
                for (ZData.ZFamData ZF : Z.Familias) {
                    this.GenerateCSVFileSalesByFamilyInternal(FOS, ZF);
                }

            } finally {
                // Closed in finally so the stream is released even when a row write throws.
                FOS.close();
            }

        } catch (java.io.IOException ioe) {
            ioe.printStackTrace();
            return false;
        } catch (Exception err) {
            err.printStackTrace();
            return false;
        }

        return !HasFailed;
    }

    protected boolean GenerateCSVFileSalesByFamilyInternal(FileOutputStream FOS, ZData.ZFamData Z) {

        // Units and amount both use two decimals, so 3 units worth 12.5 print as "3.00" and
        // "12.50".
        return pCSVExporter.AddCSVLine(FOS, Z.codigo, Z.familia, iFormat.format(Z.unidades), iFormat.format(Z.importe));
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="FICHERO VENTAS POR PRODUCTO">
    protected boolean GenerateCSVFileSalesByProduct(String ZByDayPath, ZData Z) {

        // Same structure as the family file, over Z.Articulos.
        boolean HasFailed = true;

        File fOutPutFile = new File(ZByDayPath, "SalesByProduct.csv");

        try {

            FileOutputStream FOS = new FileOutputStream(fOutPutFile, false);
            try {

            HasFailed = !pCSVExporter.AddCSVLine(FOS, "Code", "Name", "Units", "Amount");

            if (Z.Articulos != null)
                for (ZData.ZArtData _ZA : Z.Articulos) {
                    this.GenerateCSVFileSalesByProductInternal(FOS, _ZA);
                }

            } finally {
                FOS.close();
            }

        } catch (java.io.IOException ioe) {
            ioe.printStackTrace();
            return false;
        } catch (Exception err) {
            err.printStackTrace();
            return false;
        }

        return !HasFailed;
    }

    protected boolean GenerateCSVFileSalesByProductInternal(FileOutputStream FOS, ZData.ZArtData _ZA) {

        return pCSVExporter.AddCSVLine(FOS, _ZA.codigo, _ZA.articulo, iFormat.format(_ZA.unidades), iFormat.format(_ZA.importe));
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="FICHERO VENTAS POR EMPLEADO">
    protected boolean GenerateCSVFileSalesByEmployee(String ZByDayPath, ZData Z) {

        // Same structure over Z.Vendedores; the third column counts receipts.
        boolean HasFailed = true;

        File fOutPutFile = new File(ZByDayPath, "SalesByEmployee.csv");

        try {

            FileOutputStream FOS = new FileOutputStream(fOutPutFile, false);
            try {

            HasFailed = !pCSVExporter.AddCSVLine(FOS, "Code", "Name", "Receipts", "Amount");

            if (Z.Vendedores != null)
                for (ZData.ZVenData ZVN : Z.Vendedores) {
                    this.GenerateCSVFileSalesByEmployeeInternal(FOS, ZVN);
                }

            } finally {
                FOS.close();
            }

        } catch (java.io.IOException ioe) {
            ioe.printStackTrace();
            return false;
        } catch (Exception err) {
            err.printStackTrace();
            return false;
        }

        return !HasFailed;
    }

    protected boolean GenerateCSVFileSalesByEmployeeInternal(FileOutputStream FOS, ZData.ZVenData ZVN) {

        // Ticket counts also go through iFormat, so 7 receipts print as "7.00".
        return pCSVExporter.AddCSVLine(FOS, ZVN.codigovendedor, ZVN.vendedor, iFormat.format(ZVN.tickets), iFormat.format(ZVN.importe));
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="FICHERO VENTAS POR MEDIO DE PAGO">
    protected boolean GenerateCSVFileSalesByTenderMedia(String ZByDayPath, ZData Z) {

        // Same structure over Z.Medios, one row per payment medium with its count and amount.
        boolean HasFailed = true;

        File fOutPutFile = new File(ZByDayPath, "SalesByTenderMedia.csv");

        try {

            FileOutputStream FOS = new FileOutputStream(fOutPutFile, false);
            try {

            HasFailed = !pCSVExporter.AddCSVLine(FOS, "Code", "Name", "Count", "Amount");

            if (Z.Medios != null)
                for (ZData.ZEntData ZVE : Z.Medios) {
                    this.GenerateCSVFileSalesByTenderMediaInternal(FOS, ZVE);
                }

            } finally {
                FOS.close();
            }

        } catch (java.io.IOException ioe) {
            ioe.printStackTrace();
            return false;
        } catch (Exception err) {
            err.printStackTrace();
            return false;
        }

        return !HasFailed;
    }

    protected boolean GenerateCSVFileSalesByTenderMediaInternal(FileOutputStream FOS, ZData.ZEntData ZVE) {

        return pCSVExporter.AddCSVLine(FOS, ZVE.codigo, ZVE.medio_pago, iFormat.format(ZVE.unidades), iFormat.format(ZVE.importe));
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="FICHERO VENTAS POR IMPUESTO">
    protected boolean GenerateCSVFileSalesByTax(String ZByDayPath, ZData Z) {

        // Six columns; the Total column is not stored in ZData but derived in the row writer.
        boolean HasFailed = true;

        File fOutPutFile = new File(ZByDayPath, "SalesByTax.csv");

        try {

            FileOutputStream FOS = new FileOutputStream(fOutPutFile, false);
            try {

            HasFailed = !pCSVExporter.AddCSVLine(FOS, "Code", "Name", "Percentage", "Tax Base", "Fee", "Total");

            if (Z.Imps != null)
                for (ZData.ZImpData ZI : Z.Imps) {
                    this.GenerateCSVFileSalesByTaxInternal(FOS, ZI);
                }

            } finally {
                FOS.close();
            }

        } catch (java.io.IOException ioe) {
            ioe.printStackTrace();
            return false;
        } catch (Exception err) {
            err.printStackTrace();
            return false;
        }

        return !HasFailed;
    }

    protected boolean GenerateCSVFileSalesByTaxInternal(FileOutputStream FOS, ZData.ZImpData ZI) {

        // Total is base plus fee added as floats, then rounded to two decimals: a base of 100.00
        // and a fee of 21.00 give "121.00". A null base or fee throws NullPointerException, which
        // the caller's catch turns into a false result.
        return pCSVExporter.AddCSVLine(FOS, ZI.codigo_impuesto, ZI.nombre_impuesto, iFormat.format(ZI.porcentaje), iFormat.format(ZI.base_imponible), iFormat.format(ZI.cuota_impuesto), iFormat.format(ZI.base_imponible.floatValue() + ZI.cuota_impuesto.floatValue()));
    }

    // </editor-fold>

}
