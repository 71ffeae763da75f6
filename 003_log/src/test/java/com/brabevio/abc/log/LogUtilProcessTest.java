/*
 * Checks how a log entry crosses processes. In a process whose name is not the package name, LogE
 * sends a broadcast carrying that process name. Once the main process is set up, its receiver
 * takes the broadcast and writes the entry into the log with the sending process's name. The
 * process is faked by the running-process list that ActivityManager reports for this pid.
 */
package com.brabevio.abc.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogUtilProcessTest {

    @Test
    public void otherProcessForwardsEntriesThatMainProcessPrintsWithItsName() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        ActivityManager activityManager = application.getSystemService(ActivityManager.class);
        String remote = application.getPackageName() + ":remote";
        shadowOf(activityManager).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo(remote, Process.myPid(), null)));
        // Set up after the process list is changed, so LogUtil sees the other process's name.
        LogUtil.getInstance().initXlog(application);

        LogUtil.LogE("app", "from the other process");
        List<Intent> sent = shadowOf(application).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals(remote, sent.get(0).getStringExtra("processName"));

        // The main process starts, and the other process's broadcast reaches its receiver as a
        // parcelled copy, as it does between processes.
        shadowOf(activityManager).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo(application.getPackageName(), Process.myPid(), null)));
        LogUtil.getInstance().initXlog(application);
        LogUtil.LogE("app", "main");
        // Reading starts after the "main" entry, so the next page holds only what arrives later.
        LogUtil.getInstance().startReadLog();
        Parcel parcel = Parcel.obtain();
        sent.get(0).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        application.sendBroadcast(Intent.CREATOR.createFromParcel(parcel));
        // The receiver runs on the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        List<String> page = LogPages.next(10);
        assertEquals(1, page.size());
        // The entry is tagged app and carries the sending process's name in brackets.
        assertTrue(page.get(0), page.get(0).contains("app:[" + remote + "][ ("));
        assertTrue(page.get(0), page.get(0).endsWith("] from the other process"));
    }
}
