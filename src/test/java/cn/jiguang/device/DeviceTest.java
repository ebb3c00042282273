package cn.jiguang.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;

import cn.jiguang.core.ActionPrefix;
import cn.jiguang.storage.StoreManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Proxy;
import java.security.cert.CertificateException;
import java.util.Collections;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Device facts, files and the pinned certificate, as far as the emptied names (system services,
 * digest, charset, certificate type) let them go.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void deviceIdIsMadeOnceAndKept() {
        String id = DeviceUtils.obtainDeviceId(context);
        assertFalse(id.isEmpty());
        // A second call returns the id made by the first.
        assertEquals(id, DeviceUtils.obtainDeviceId(context));
    }

    @Test
    public void permissionsNetworkAndVersions() {
        assertTrue(DeviceUtils.hasPermission(context, Manifest.permission.INTERNET));
        assertFalse(DeviceUtils.hasPermission(context, Manifest.permission.CAMERA));
        // INTERNET passes; CAMERA and an empty name do not.
        assertFalse(DeviceUtils.hasPermission(context, ""));
        // The connectivity service is asked for by an empty name, so no network is ever seen.
        assertFalse(DeviceUtils.isNetworkConnected(context));
        // The version separator is empty: each character is a part.
        assertEquals((1 << 16) + (2 << 8) + 3, DeviceUtils.parseVersionCode("123"));
        // Parts weigh 1<<16, 1<<8 and 1, so "123" gave 65536 + 512 + 3 = 66051. Here "." becomes a
        // part of its own and fails to parse.
        assertThrows(NumberFormatException.class, () -> DeviceUtils.parseVersionCode("1.2.3"));
    }

    @Test
    public void alarmsNeedTheAlarmServiceWhichAnEmptyNameDoesNotReach() {
        // The real AlarmManager is fetched only so its shadow can show that nothing was scheduled.
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        DeviceUtils.scheduleAlarm(context);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        DeviceUtils.cancelAlarm(context);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void pushIsCheckedAgainstTheManifest() {
        StoreManager.init(context);
        // The static flag is reset so the test can see the check set it.
        ActionPrefix.pushServiceRunning = false;
        // PushService and the receivers are declared, in the app's process; the permission it
        // then looks for is named by the package alone and is not declared.
        assertFalse(DeviceUtils.isPushConfigured(context));
        // The check sets the flag even though it answers false.
        assertTrue(ActionPrefix.pushServiceRunning);
    }

    @Test
    public void filesAndCertificatesStopAtTheirEmptyNames() throws Exception {
        assertEquals(Collections.emptyList(), FileUtils.readLines(new ByteArrayInputStream("a\nb\n".getBytes())));
        File file = new File(context.getFilesDir(), "a.txt");
        assertTrue(file.createNewFile());
        assertThrows(UnsupportedEncodingException.class,
                () -> FileUtils.zipFiles(Collections.singletonList(file), new File(context.getFilesDir(), "a.zip")));

        PinnedCertVerifier verifier = new PinnedCertVerifier();
        // A null chain is rejected by an exception, not by a false answer.
        assertThrows(CertificateException.class, () -> verifier.checkServerTrusted(null, "RSA"));
        // This static switch rejects every host. It is reset right after so later tests are
        // unaffected.
        PinnedCertVerifier.rejectHostnames = true;
        assertFalse(verifier.verify("example.org", null));
        PinnedCertVerifier.rejectHostnames = false;
        // A host name passes only when the peer's certificate names it; this session has none.
        SSLSession noPeer = (SSLSession) Proxy.newProxyInstance(SSLSession.class.getClassLoader(),
                new Class<?>[] {SSLSession.class}, (proxy, method, args) -> {
                    throw new SSLPeerUnverifiedException(method.getName());
                });
        assertFalse(verifier.verify("example.org", noPeer));
    }
}
