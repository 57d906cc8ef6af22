package ccc71.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Collects a support report and attachment files and sends them by e-mail.
 */
public final class SupportMailer {

    /**
     * The report is simply a text and we need to be able to fill it gradually.
     * This is the StringBuilder of choice for this process.
     */
    public StringBuilder report = new StringBuilder();
    /**
     * Recipient's e-mail address. Always set this value from outside of the class. 
     */
    public String recipient = null;
    /**
     * E-mail's subject. Always set this value from outside of the class.
     */
    public String subject = null;
    /**
     * The list of files attached to the email.
     */
    public List attachments = new ArrayList();

    /**
     * Created with the no-argument constructor, so it binds to the looper of the thread that
     * builds the mailer. Any message it receives sends the mail.
     */
    private Handler handler = null;
    Context context = null;

    /**
     * Must be constructed on a thread with a looper. Only the application context is kept, so the
     * mailer holds no activity.
     */
    public SupportMailer(Context aContext) {
        this.handler = new SupportMailHandler(this);
        this.context = aContext.getApplicationContext();
    }

    /**
     * Registers the file as an attachment and opens it for overwriting. When external storage
     * exists, only the file name is kept and the file goes to its root; for example,
     * "/data/x/log.txt" becomes "<external>/log.txt". Returns null if the file cannot be opened.
     */
    public final BufferedWriter openWriter(String fileName) {
        BufferedWriter writer = null;
        File attachFile = new File(fileName);
        File extDir = Environment.getExternalStorageDirectory();
        if (extDir != null && extDir.exists())
        {
            File extFile = new File(extDir.getAbsolutePath()+"/"+attachFile.getName());
            attachFile = extFile;
        }
        // Added before opening, so the path stays listed even when the open fails.
        attachments.add(attachFile.getAbsolutePath());
        try {writer = new BufferedWriter(new FileWriter(attachFile, false), 100);} catch(Exception nothing) {}
        
        return writer;
    }
    
    /**
     * Writes a heading, then the text of every file one level below each directory entry of
     * pathName. Files directly inside pathName are read only with noDepth, whose single empty
     * entry makes the loop treat pathName itself as the directory. Write errors are ignored.
     */
    public static void writeDirectoryContents(BufferedWriter writer, String pathName, boolean noDepth)
    {
        String line = "\r\nContent of "+pathName+"\r\n";
        try{writer.write(line);} catch(Exception ignore){}
        File dir = new File(pathName);
        String[] files = dir.list();
        if (files == null)
            files = new String[] {pathName}; // not a listable directory: fall back to the path itself
        if (noDepth)
            files = new String[] {""};// process only pathName
        if (files != null)
        {
            for (String file : files)
            {
                File f = new File(pathName+"/"+file);
                if (f.isDirectory() && f.exists())
                {
                    String[] subfiles = f.list();
                    if (subfiles != null)
                    {
                        for (String subFileName : subfiles)
                        {
                            File f2 = new File(pathName+"/"+file+"/"+subFileName);
                            if (f2.isFile())
                            {
                                if (f2.exists())
                                {
                                    try
                                    {
                                        BufferedReader reader = new BufferedReader(new FileReader(f2), 1024);
                                        try {
                                        // The path and the first line of the file share one output
                                        // line. Each line read gets CRLF appended.
                                        line = f2.getAbsolutePath()+": ";
                                        try{writer.write(line);} catch(Exception ignore){}
                                        while ((line = reader.readLine())!=null)
                                        {
                                            line += "\r\n";
                                            try{writer.write(line);} catch(Exception ignore){}
                                        }
                                        } finally { reader.close(); }
                                    }
                                    catch(Exception e)
                                    {
                                        // A file that fails to open or read leaves a note in its
                                        // place, and the loop goes on.
                                        line = "Unreadable because "+e.getMessage()+"\r\n";
                                        try{writer.write(line);} catch(Exception ignore){}
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Puts one chmod per attachment into a single script and runs it with the handler. With no
     * attachments nothing runs.
     */
    public final void makeAttachmentsReadable()
    {
        StringBuilder output = new StringBuilder();
        if (attachments != null && attachments.size() != 0)
        {
            for (Iterator iterator = attachments.iterator(); iterator.hasNext();) {
                // A single quote inside a path is written as '\'' so the quoted argument stays
                // whole. For example, it's becomes 'it'\''s'.
                String name = (String) iterator.next();
                // quote the path so the shell treats it as a single argument
                output.append("chmod 666 '" + name.replace("'", "'\\''") + "'\n");
            }
            new ShellCommandThread(output.toString(), handler);
        }
    }
}
