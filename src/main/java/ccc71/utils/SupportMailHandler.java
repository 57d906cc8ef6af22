/*
 * Sends the support e-mail held by the owning SupportMailer whenever a message reaches this
 * handler; the message's own content is ignored. It reads the recipient, subject, report text and
 * attachment paths from the owner at send time, so changes made before the message arrives are
 * included. It builds a multi-attachment send intent and opens a chooser, so the user picks the
 * mail app.
 */
package ccc71.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class SupportMailHandler extends Handler
{
    final SupportMailer owner;
        
    SupportMailHandler(SupportMailer mailer)
    {
        owner = mailer;
    }
    
    @Override
    public final void handleMessage(Message msg)
    {
        // send the email out
        Context context = owner.context;
        String recipient = owner.recipient;
        String subject = owner.subject;
        // The report builder is converted at send time, so text appended up to this point is
        // included.
        String text = owner.report.toString();
        List attachments = owner.attachments;
        
        Intent intent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        intent.setType("message/rfc822");
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{recipient});
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        
        // Attachments are added only when at least one path exists; a path that cannot become a
        // file URI is skipped without any error.
        if (attachments != null && attachments.size() != 0)
        {
            ArrayList uris = new ArrayList();
            for (Iterator<String> iterator = attachments.iterator(); iterator.hasNext();)
            {
                String f = iterator.next();
                try{
                    uris.add(Uri.fromFile(new File(f)));
                }
                catch(Exception ignore){}
            }
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        
        Intent mailer = Intent.createChooser(intent, "Request phone support...");
        // NEW_TASK is needed because the owner's context is the application context rather than an
        // activity.
        mailer.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mailer);
    }
}
