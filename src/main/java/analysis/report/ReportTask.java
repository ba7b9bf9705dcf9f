package analysis.report;

import com.netease.android.cloudgame.enhance.analysis.ReporterImpl;

/** Posts one JSON report body through the reporter, to the url or, when that fails, to the backup url. */
public final class ReportTask implements Runnable {
    private final ReporterImpl reporter;
    private final String body;
    private final String url;
    private final String backupUrl;

    public ReportTask(ReporterImpl reporter, String body, String url, String backupUrl) {
        this.reporter = reporter;
        this.body = body;
        this.url = url;
        this.backupUrl = backupUrl;
    }

    @Override
    public void run() {
        if (!reporter.post(url, body)) {
            reporter.post(backupUrl, body);
        }
    }
}
