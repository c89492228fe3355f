/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.app;

import com.telsaria.cuba.core.global.EmailAttachment;
import com.telsaria.cuba.core.global.EmailInfo;
import com.telsaria.cuba.core.sys.AppContext;
import com.telsaria.cuba.core.sys.FolderSettings;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Writes each message, attachments included, as a MIME file ({@code .eml}) into the outbox folder named by
 * the setting cuba.email.outboxDir (by default {@code ${java.io.tmpdir}/eademo/outbox}); nothing is sent
 * further. The body is the FreeMarker template found on the class path at the message's template path,
 * filled in with the template parameters. The sender is the message's, else the
 * setting cuba.email.fromAddress, else DoNotReply@localhost.
 */
@Component("cuba_Emailer")
public class Emailer implements EmailerAPI {
    public static final String OUTBOX_PROPERTY = "cuba.email.outboxDir";
    public static final String DEFAULT_OUTBOX = "${java.io.tmpdir}/eademo/outbox";

    private static final Logger log = LoggerFactory.getLogger(Emailer.class);
    private static final DateTimeFormatter FILE_TIME = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss-SSS");

    /**
     * The file is written at once in the caller's thread, and nothing else is kept. The platform's
     * Emailer instead stores the message in its database queue, and a scheduled task later sends
     * it by SMTP.
     */
    @Override
    public void sendEmailAsync(EmailInfo info) {
        String message = toMime(info, render(info));
        Path outbox = FolderSettings.folder(OUTBOX_PROPERTY, DEFAULT_OUTBOX);
        Path file = outbox.resolve(FILE_TIME.format(ZonedDateTime.now()) + "-" + UUID.randomUUID() + ".eml");
        try {
            Files.createDirectories(outbox);
            Files.write(file, message.getBytes(StandardCharsets.UTF_8));
            log.info("E-mail '{}' to {} written to {}", info.getCaption(), info.getAddresses(), file);
        } catch (IOException e) {
            log.error("Cannot write the e-mail '{}' to {}", info.getCaption(), file, e);
        }
    }

    /** The body: the message's FreeMarker template filled in with its parameters. */
    String render(EmailInfo info) {
        String path = info.getTemplatePath();
        if (path == null) {
            return "";
        }
        Configuration configuration = new Configuration(Configuration.VERSION_2_3_32);
        configuration.setClassLoaderForTemplateLoading(Emailer.class.getClassLoader(), "");
        configuration.setDefaultEncoding("UTF-8");
        Map<String, Serializable> parameters = info.getTemplateParameters() == null ? Collections.emptyMap()
                : info.getTemplateParameters();
        try {
            Template template = configuration.getTemplate(path.startsWith("/") ? path.substring(1) : path);
            StringWriter body = new StringWriter();
            template.process(parameters, body);
            return body.toString();
        } catch (IOException | TemplateException e) {
            throw new IllegalStateException("Cannot fill the e-mail template " + path, e);
        }
    }

    private static String toMime(EmailInfo info, String body) {
        String from = info.getFrom();
        if (from == null || from.trim().isEmpty()) {
            from = AppContext.getProperty("cuba.email.fromAddress");
        }
        if (from == null || from.trim().isEmpty()) {
            from = "DoNotReply@localhost";
        }
        String boundary = "----=_Part_" + UUID.randomUUID();
        String type = body.trim().startsWith("<") ? "text/html" : "text/plain";
        StringBuilder mime = new StringBuilder();
        mime.append("Date: ").append(DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now())).append("\r\n");
        mime.append("From: ").append(from).append("\r\n");
        // All the message's addresses go into one To header of one file, with semicolons turned
        // into commas. The platform's Emailer instead splits the addresses and queues a separate
        // message for each one.
        mime.append("To: ").append(info.getAddresses() == null ? "" : info.getAddresses().replace(';', ',')).append("\r\n");
        mime.append("Subject: ").append(encodeWord(info.getCaption() == null ? "" : info.getCaption())).append("\r\n");
        mime.append("MIME-Version: 1.0\r\n");
        mime.append("Content-Type: multipart/mixed; boundary=\"").append(boundary).append("\"\r\n\r\n");
        mime.append("--").append(boundary).append("\r\n");
        mime.append("Content-Type: ").append(type).append("; charset=UTF-8\r\n");
        mime.append("Content-Transfer-Encoding: base64\r\n\r\n");
        mime.append(base64(body.getBytes(StandardCharsets.UTF_8)));
        for (EmailAttachment attachment : info.getAttachments()) {
            String name = encodeWord(attachment.getName() == null ? "attachment" : attachment.getName());
            mime.append("--").append(boundary).append("\r\n");
            mime.append("Content-Type: application/octet-stream; name=\"").append(name).append("\"\r\n");
            mime.append("Content-Disposition: attachment; filename=\"").append(name).append("\"\r\n");
            mime.append("Content-Transfer-Encoding: base64\r\n\r\n");
            mime.append(base64(attachment.getData() == null ? new byte[0] : attachment.getData()));
        }
        mime.append("--").append(boundary).append("--\r\n");
        return mime.toString();
    }

    private static String encodeWord(String text) {
        return "=?UTF-8?B?" + Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)) + "?=";
    }

    private static String base64(byte[] data) {
        return Base64.getMimeEncoder(76, "\r\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(data) + "\r\n";
    }
}
