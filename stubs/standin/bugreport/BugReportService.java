package standin.bugreport;

import android.content.Context;
import android.content.Intent;

import com.draberen.feedbackhelper.utils.BugReportException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the maker's bug-report upload, which can't be had here: it receives a report,
 * keeps it in memory (received) and answers as the upload does, with the
 * REPORT_UPLOAD_SUCCESS broadcast to the app.
 */
public final class BugReportService {

    /** One report as it arrived. */
    public static final class Report {
        public final String description;
        public final String email;
        public final List<String> files;

        Report(String description, String email, List<String> files) {
            this.description = description;
            this.email = email;
            this.files = files;
        }
    }

    public static final List<Report> received = Collections.synchronizedList(new ArrayList<Report>());

    private BugReportService() {
    }

    /** Takes the report; a listed file that isn't there is refused. */
    public static void upload(Context context, String description, String email, List<String> files)
            throws BugReportException {
        List<String> attached = new ArrayList<String>();
        if (files != null) {
            for (String path : files) {
                if (!new File(path).isFile()) {
                    throw new BugReportException("No such file: " + path);
                }
                attached.add(path);
            }
        }
        received.add(new Report(description, email, attached));
        context.sendBroadcast(new Intent("smartisan.intent.action.BUGREPORT.REPORT_UPLOAD_SUCCESS")
                .setPackage(context.getPackageName()));
    }
}
