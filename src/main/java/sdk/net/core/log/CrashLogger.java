/*
 * Provides logging helpers that only work in debug mode, daily log files that are pruned, and a
 * handler for uncaught exceptions across the whole process. The logcat wrappers and writeLog do
 * nothing unless debugEnabled is true. writeLog appends timestamped lines to a file per package
 * and per day under SdkSettings.libsDir. Each time the service's isRunning flag is set, writeLog
 * also deletes that package's files older than six days. Constructing an instance installs it as
 * the default handler. On a crash with debugging on, dumpFatalLog saves logcat output to a FATAL
 * file and kills the process.
 */
package sdk.net.core.log;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.igexin.sdk.SdkMainService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import sdk.config.store.SdkSettings;

public class CrashLogger extends Activity implements Thread.UncaughtExceptionHandler
{
	/**
	 * Set by the constructor; dumpFatalLog reads its context when external storage is not mounted,
	 * so a logger must be constructed before that path runs.
	 */
	private static CrashLogger instance;
	static String today = null;
	static SimpleDateFormat formatter = null;
	
	public static String mode = "none";

	
	/**
	 * Computed once when the class initializes, so assigning mode later does not change it.
	 */
	public static boolean debugEnabled = mode.equals("debug");

	public static final void debug(String tag, String msg)
	{
		if (debugEnabled)
			Log.d(tag, msg);
	}

	public static final void info(String tag, String msg)
	{
		if (debugEnabled)
			Log.i(tag, msg);
	}

	public static final void error(String tag, String msg)
	{
		if (debugEnabled)
			Log.e(tag, msg);
	}

	/**
	 * Synchronized because it rewrites the shared static formatter and today, which the pruning
	 * step below parses with.
	 */
	public static synchronized void writeLog(String logMessageString) {
		// Debug日志默认写到SD卡下面
		
		if (SdkMainService.getInstance() == null)
			return;
		
		if (!debugEnabled)
			return;
		
	    formatter = new SimpleDateFormat ("yyyy-MM-dd");
	    Date date = new Date(); 
	    today = formatter.format(date);
		
		String fileNamePrefix = SdkMainService.packageName;
		
		if (fileNamePrefix == null)
			fileNamePrefix = "unknowPacageName";
		int fnLen = fileNamePrefix.length();
		
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

			File path = new File(SdkSettings.libsDir);
			if (!path.exists()) 
				path.mkdir();
			
						
			try {				
				// One file per package and day, named prefix.yyyy-MM-dd.log; it is opened in
				// append mode, so repeated calls on the same day add lines to it.
				File file = new File(SdkSettings.libsDir+"/"+fileNamePrefix+"."+today+".log");
				if (!file.exists()) 
					file.createNewFile();
								
				FileOutputStream fos = new FileOutputStream(file, true);
				SimpleDateFormat logFormat = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
				String curDate = logFormat.format(new Date());

				String tempMsg = curDate+"|" + logMessageString;
				StringBuilder sb = new StringBuilder();
				sb.append(tempMsg);
				sb.append("\r\n");
				try {
					fos.write(sb.toString().getBytes());
				} finally {
					fos.close();
				}
			} catch (IOException ioError) {
			}
			
			// 删除超过6天的debug日志文件
			if (SdkMainService.getInstance().isRunning)
			{
				// The flag is cleared first, so the pruning pass runs once each time the service
				// sets it, not on every write.
				SdkMainService.getInstance().isRunning = false;
				String[] filelist = path.list();
				for (int i = 0; i < filelist.length; i++)
				{		
					int listlen = filelist[i].length();
					// Accepts only names that are the prefix, a dot, a 10-character date and
					// ".log", i.e. 15 characters longer than the prefix. With a 5-character
					// prefix, a 20-character name passes, substring(0,5) must equal the prefix,
					// and rootName is characters 6 to 15.
					if (filelist[i].startsWith(fileNamePrefix) && filelist[i].endsWith(".log") && (listlen > fileNamePrefix.length()+14) &&   fileNamePrefix.equals(filelist[i].substring(0, listlen-15)) )
					{				
						String rootName = filelist[i].substring(fnLen+1, listlen-4);
						try {
							Date rootDate = formatter.parse(rootName);
							Date currentDate = formatter.parse(today);
							long diff = currentDate.getTime() - rootDate.getTime();
							// Whole days between the file's date and today. A file seven days old
							// gives 7 and is deleted; one six days old stays. Names whose date
							// cannot be parsed are skipped.
							long diffDays = Math.abs(diff / (1000 * 60 * 60 * 24));
													
							if (diffDays > 6)
							{
								File oldFile = new File(SdkSettings.libsDir+"/"+filelist[i]);
								if (oldFile.exists())
									oldFile.delete();
							}
						} catch(ParseException ex) {
							
						}
					}
				}
			}
			
		}
	}

	// Writes the logcat output to a FATAL log file, then kills the process
	public static final void dumpFatalLog() {

		Calendar calendar = Calendar.getInstance();
		Date curDate = calendar.getTime();
		// Spaces, hyphens and colons in the local time string become underscores so the result can
		// be used as a file name.
		String fatalFileName = "FATAL"
				+ curDate.toLocaleString().replace(' ', '_').replace('-', '_')
						.replace(':', '_') + ".log";

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {			
				
			try {				
				File path = new File("/sdcard/Acme/Log");
				if (!path.exists()) 
					path.mkdirs();

				File file = new File(path, fatalFileName);
				fatalFileName = file.getPath();
				if (!file.exists()) 
					file.createNewFile();

			} catch (Exception e) {
			}
		} else {

			try {
				// Without mounted external storage, the file goes to the app's private files
				// directory through the constructed instance's context. If it cannot be created,
				// no dump is made.
				File file = instance.context.getFileStreamPath(fatalFileName);
				fatalFileName = file.getPath();
				if (!file.exists()) 
					file.createNewFile();
			} catch (IOException e) {
				return;
			}
		}

		// logcat -d dumps the current buffer and exits, -f writes to the file, -v time adds
		// timestamps, and -s *:* selects every tag at every level.
		ArrayList<String> commandLine = new ArrayList<String>();
		commandLine.add("logcat");
		commandLine.add("-d");		
		commandLine.add("-f");
		
		commandLine.add(fatalFileName);

		commandLine.add("-v");
		commandLine.add("time");
		commandLine.add("-s");
		commandLine.add("*:*");

		try {
			Runtime.getRuntime().exec(
					commandLine.toArray(new String[commandLine.size()]));
		} catch (IOException e) {
		}
		// Runs right after starting logcat, without waiting for it to finish.
		android.os.Process.killProcess(android.os.Process.myPid());

	}
	

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// dumpFatalLog kills the process, so the previous handler is reached only when debugging
		// is off.
		if (debugEnabled)
			dumpFatalLog();
		if (defaultHandler != null)
			defaultHandler.uncaughtException(thread, ex);
	}

	public CrashLogger(Context context) {
		// The previous handler is saved before this one replaces it, so crashes can still be
		// passed on to it.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		this.context = context;

		instance = this;
	}

	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;
}
