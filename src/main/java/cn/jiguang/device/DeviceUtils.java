/*
 * Works out a stable device identifier, checks the host app's push setup, and provides device,
 * network and notification helpers. obtainDeviceId and resolveDeviceId try stored values first and
 * then live identifiers, random UUIDs or hashes, and write what they find back to app storage,
 * system settings and a file on external storage. checkStoredIdValidity compares the saved
 * identity with a fresh reading and calls clearDeviceId when they differ. isPushConfigured checks
 * manifest components and permissions, and can register the shared pushReceiver at runtime, which
 * unregisterPushReceiver later undoes. acquireWakeLock and releaseWakeLock share the lock held in
 * WakeLockHolder and the wakeLockStartTime field. Every string constant comes from the strings
 * table, which the static block fills before any method runs.
 */
package cn.jiguang.device;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;

import cn.jiguang.core.ActionPrefix;
import cn.jiguang.b.cache.SerialCounter;
import cn.jiguang.core.push.PushSwitch;
import cn.jiguang.scheduler.DeviceInfo;
import cn.jiguang.core.scheduler.WakeLockHolder;
import cn.jiguang.storage.SdkState;
import cn.jiguang.storage.StoreManager;
import cn.jiguang.core.storage.StoredIdentity;
import cn.jiguang.log.JLogger;
import cn.jpush.android.service.AlarmReceiver;
import cn.jpush.android.service.PushReceiver;
import cn.jpush.android.service.PushService;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.security.auth.x500.X500Principal;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DeviceUtils {
   
    /**
     * Records which source obtainDeviceId took its ID from, set to one of the ErrorCodes values
     * minus one; it stays 1 until that method assigns it.
     */
    public static int pushMode = 1;

 
    /**
     * Permissions that isPushConfigured treats as mandatory; it returns false on the first one not
     * granted, and a permission name built from the package name is appended once the push checks
     * pass.
     */
    private static final ArrayList<String> requiredPermissions;

    /**
     * Values that isValidDeviceId rejects as a device ID, either on exact match or as a leading
     * prefix.
     */
    private static List<String> excludedPrefixes;

 
    /**
     * Permissions that isPushConfigured only logs when missing; they never change its result.
     */
    private static final ArrayList<String> optionalPermissions;


    /**
     * Receiver created by registerPushReceiver and shared with unregisterPushReceiver; non-null
     * means a runtime registration was made and not yet undone.
     */
    private static PushReceiver pushReceiver;

    /**
     * Permissions reported with an extra log suffix when missing; the last entry is strings[86],
     * which also gates the Wi-Fi MAC reads.
     */
    private static final ArrayList<String> recommendedPermissions;

 
    /**
     * Wall-clock time of the last successful acquire, used by releaseWakeLock to log how long the
     * lock was held; reset to 0 on release.
     */
    private static long wakeLockStartTime = 0l;
    
    /**
     * Registers one PushReceiver instance for three actions at runtime, as a fallback when the
     * manifest does not declare it; if one already exists it only logs, so repeated calls never
     * register twice.
     */
    @SuppressWarnings("deprecation")
    private static boolean registerPushReceiver(Context context) {
        JLogger.warn(strings[0], strings[96]);
        boolean success = true;
        try {
            if(pushReceiver == null) {
                pushReceiver = new PushReceiver();
                // The first two filters have no category, so they match their action from any
                // sender.
                context.registerReceiver(pushReceiver, new IntentFilter(strings[95]));
                context.registerReceiver(pushReceiver, new IntentFilter(strings[98]));
                // The third filter also requires the app's package name as a category and gets the
                // highest priority, so it sees ordered broadcasts before other receivers.
                IntentFilter filter = new IntentFilter(strings[97]);
                filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);// 设置最高优先级
                filter.addCategory(context.getPackageName());
                context.registerReceiver(pushReceiver, filter);
            } else {
                JLogger.info(strings[0], strings[100]);
            }
        } catch (Exception e) {
        	JLogger.warn(strings[0], strings[99] + e.getMessage());
            // A failure part way through leaves pushReceiver set, so a later call logs instead of
            // retrying the registration.
            success = false;
        }
        return success;
    }
	
    /**
     * byte(字节)转成无符号int(整数)
     */
    public static int toUnsignedInt(byte b) {
        // Masking with 0xFF drops the sign extension; for example byte -1 gives 255 instead of -1.
        return b & 0xFF;
    }
	
    public static String getScreenSize(Context context) {
        // Gives the display size in pixels as the width immediately followed by the height, with
        // no separator; for example 1080 and 1920 give the text 10801920.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        if (dm == null) {
            return strings[17];
        }
        return dm.widthPixels + "" + dm.heightPixels;
    }
	
    /**
     * 拼接系统版本、机型、渠道、设备名等设备信息
     */
    public static String buildDeviceInfo(Context context, String regId) {
        // Joins the fields with strings[78] after each one in a fixed order: OS release and SDK
        // level, model, manifest channel, device name, agent tag, regId, install flag and screen
        // size; empty model, device or channel become a single space so the field positions stay
        // fixed.
        StringBuilder builder = new StringBuilder();
        String osVersion =
            android.os.Build.VERSION.RELEASE + "" + Integer.toString(android.os.Build.VERSION.SDK_INT);
        String model = android.os.Build.MODEL;
        String channel = ManifestUtils.getMetaData(context, strings[80],strings[83]);
        String id = android.os.Build.DEVICE;
        String appKey = " ";
        boolean debug = false;
        if (TextUtils.isEmpty(model)) {
            model = " ";
        }
        if (TextUtils.isEmpty(id)) {
            id = " ";
        }
        if (TextUtils.isEmpty(channel)) {
            channel = " ";
        }
        // This replaces the placeholder set above; a space is passed as the default the agent tag
        // call can fall back to.
        appKey = SdkState.getAgentTag(" ");
        builder.append(osVersion).append(strings[78]);
        builder.append(model).append(strings[78]);
        builder.append(channel).append(strings[78]);
        builder.append(id).append(strings[78]);
        builder.append(appKey).append(strings[78]);
        builder.append(regId).append(strings[78]);
        // 根据安装路径的前缀确定标志位
        String sourceDir = context.getApplicationInfo().sourceDir;
        if(StringUtils.isEmpty(sourceDir)){
        	JLogger.warn(strings[0], strings[81]);
        	debug=false;
        }else{
        	JLogger.debug(strings[0], strings[79]+sourceDir);
        	
        	if(sourceDir.startsWith(strings[77])){
        		debug=true;
        		
        	}else if(sourceDir.startsWith(strings[84])){
        		debug = false;
        	}else{
        		JLogger.warn(strings[0], strings[82]);
        		debug = false;
        	}
        	
        }
               
        // The screen size is appended last with no separator after it.
        builder.append(debug? 1:0).append(strings[78]);
        builder.append(getScreenSize(context));
        return builder.toString();
    }
    
	
    /***
     * Converts the string's chars to bytes, digests them and returns the hex string
     ***/
    public static String digestHex(String message) {
        // Returns an empty string when the digest algorithm is unavailable or message is null,
        // because the exception is caught and only logged.
        String md5str = "";
        try {
       	
            MessageDigest md = MessageDigest.getInstance(strings[93]);
            // Each char is narrowed to one byte by a cast, so only its low 8 bits count; for
            // example U+0141 feeds the same byte as 'A'. digestHexWithCharset encodes through a
            // charset instead.
            char[] chars = message.toCharArray();
            byte[]  data = new byte[chars.length];
            for(int i=0;i<chars.length;i++){
            	data[i] = (byte)chars[i];
            }
            
            byte[] b = md.digest(data);
            int i;
            StringBuffer buf = new StringBuffer("");
 
            for (int offset = 0; offset < b.length; offset++) {
                // Bytes are signed in Java, so negative values are shifted into 0..255 before hex
                // formatting; for example -1 becomes 255 and is written as ff.
                i = b[offset];
                if (i < 0) {
                    i += 256;
                }
                if (i < 16) {
                    buf.append("");
                }
                buf.append(Integer.toHexString(i));
            }
           
            md5str = buf.toString();
        } catch (Exception e) {
        	JLogger.debug(strings[0], strings[92]);
        }
        return md5str;
    }
	
    public static String digestHexOfBytes(byte[] data) {
        // Same digest and hex formatting as digestHex, but applied to raw bytes, so no character
        // conversion is involved.
        String md5str = "";
        try {
            MessageDigest md = MessageDigest.getInstance(strings[93]);
            byte[] b = md.digest(data);
            int i;
 
            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                i = b[offset];
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("");
                buf.append(Integer.toHexString(i));
            }
           
            md5str = buf.toString();
        } catch (Exception e) {
        	JLogger.debug(strings[0], strings[92]);
        }
        return md5str;
    }
 
    public static ArrayList<String> execCommand(String[] command) {
        // Runs the command without a shell and collects its standard output line by line; returns
        // null if the process can't start or reading fails, and an empty list if it prints
        // nothing.
        Process p;
        ArrayList<String> resultArrayList = new ArrayList<String>();
        try {
            p = Runtime.getRuntime().exec(command);
        } catch (Exception e) {
            return null;
        }
        // Only stdout is read, and the call does not wait for the process to exit; it returns once
        // stdout reaches end of stream.
        BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
 
        try {
            while (true) {
                String line = in.readLine();
                if (line == null) {
                    break;
                }
                JLogger.debug(strings[0], strings[52] + line);
                resultArrayList.add(line);
            }
        } catch (Exception e) {
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        JLogger.debug(strings[0], strings[53] + resultArrayList);
        return resultArrayList;
    }
	
    /**
     * 查出所有注册的Reciver,并有权限的Class name
     *
     * @param context 上下文对象
     * @param intent Intent对象
     * @param permission 不为空时，要求接收者所在的包拥有该权限
     * @return 有权限广播接收的BroadcastReceiver列表
     */
    private static List<String> queryReceivers(Context context, Intent intent, String permission) {
        // Returns the class names of all receivers matching the intent, in PackageManager order;
        // any exception ends the scan and returns whatever was collected up to that point.
        List<String> receivers = new ArrayList<String>();
        try {
            List<ResolveInfo> ris = context.getPackageManager().queryBroadcastReceivers(intent, 0);
            PackageManager pm = context.getPackageManager();
            String action = null;
            for (ResolveInfo resolve : ris) {
                if (resolve.activityInfo == null) {
                    continue;
                }
                action = resolve.activityInfo.name;
                if (TextUtils.isEmpty(action)) {
                    continue;
                }
                // 不带任何权限
                boolean granted = true;
                // With no permission given every receiver is accepted; otherwise the receiver's
                // own package must hold that permission.
                if (!TextUtils.isEmpty(permission)) {
                    int perm =
                        pm.checkPermission(permission, resolve.activityInfo.packageName);
                    granted = (perm == PackageManager.PERMISSION_GRANTED);
                }
                if (granted) {
                    receivers.add(action);
                }
            }
        } catch (Throwable e) {
        }
        return receivers;
    }
	
    /**
     * 返回前4个权限中本应用未获得的权限
     */
    public static List<String> getDeniedPermissions(Context context, String[] permissions) {
        // Only the first four entries are checked, so an array with fewer than four entries throws
        // ArrayIndexOutOfBoundsException, and entries after the fourth are ignored.
        List<String> deniedPermissions = new ArrayList<String>();
        String permission = null;
        for (int i = 0; i < 4; ++i) {
            permission = permissions[i];
            if (!hasPermission(context, permission)) {
                deniedPermissions.add(permission);
            }
        }
        return deniedPermissions;
    }
	
    public static JSONObject buildJsonObject(java.lang.String action, java.lang.String value) {
        JSONObject json = null;
        // A null or empty value gives null instead of a payload, so callers must check the result;
        // a failing put also gives null.
        if (value != null && value.length() != 0) {
            json = new JSONObject();
            try {
                json.put(strings[50], value);
                json.put(strings[49], action);
                // The timestamp comes from SdkState, not the system clock.
                json.put(strings[48], SdkState.currentTimeMillis());
            } catch (Exception e) {
            	JLogger.warn(strings[0], e.getMessage());
                json = null;
            }
        }
        return json;
    }
	
	
	
    public static JSONObject buildJsonArrayPayload(String action, JSONArray value) {
        JSONObject json = null;
        // Same layout as buildJsonObject, but for an array value; an empty or null array gives
        // null.
        if (value != null && value.length() != 0) {
            json = new JSONObject();
            try {
                json.put(strings[50], value);
                json.put(strings[49], action);
                json.put(strings[48], SdkState.currentTimeMillis());
            } catch (Exception e) {
            	JLogger.warn(strings[0], e.getMessage());
                json = null;
            }
        }
        return json;
    }
	
	
	
    /**
     * 释放当前的唤醒锁 <p/>
     */
    public static void releaseWakeLock() {
        // Releases the lock stored in WakeLockHolder only if it is held, logs the time since
        // acquireWakeLock, and resets the start time; the holder keeps the released lock object.
        try {
            final WakeLock lock = WakeLockHolder.getInstance().getWakeLock();
            if (lock != null) {
                if (lock.isHeld()) {
                    try {
                        lock.release();
                        // wakeLockStartTime is set only by acquireWakeLock, so the logged duration
                        // is meaningful only after an acquire from this class.
                        long consumeTime = System.currentTimeMillis() - wakeLockStartTime;
                        wakeLockStartTime = 0;
                        JLogger.verbose(strings[0], strings[158] + consumeTime);
                    } catch (RuntimeException e) {
                    	JLogger.debug(strings[0], strings[161], e);
                    }
                } else {
                	JLogger.verbose(strings[0], strings[160]);
                }
            }
        } catch (IllegalStateException ie) {
            ie.printStackTrace();
            JLogger.debug(strings[0], strings[159]);
        } catch (Exception e) {
            e.printStackTrace();
            JLogger.debug(strings[0], strings[157]);
        }
    }
	
	
	
    /**
     * Shows the notification only when the app's signing certificate passes isSignedByTrustedCert;
     * otherwise it only logs.
     */
    @SuppressLint("NewApi")
    public static void showNotification(Context context, String s, int messageType) {
        // Check signature.
        if (!isSignedByTrustedCert(context)) {
        	JLogger.verbose(strings[0], strings[134]);
            return;
        }
        
       
        // Without a resolvable PushReceiver, the work is posted to the main thread as a
        // NotificationTask; otherwise a notification is built here whose tap sends a broadcast
        // back to PushReceiver.
        if(!hasReceiver(context, PushReceiver.class)){
            new Handler(Looper.getMainLooper()).post(new NotificationTask(context, s));
        }else{
        	JLogger.debug(strings[0], strings[132]);
	        Intent intent = new Intent(context, PushReceiver.class);
	        intent.setAction(strings[124]);
	        intent.addCategory(context.getPackageName());
	        intent.putExtra(strings[131], true);
	        intent.putExtra(strings[129], s);
	        intent.putExtra(strings[49], -1);
	        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls and
	        // replaces its extras, so the latest text wins.
	        PendingIntent pi =
	            PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT); 
	        NotificationManager mNotificationManager =
	            (NotificationManager) context.getSystemService(strings[126]);
	        int icon = 0;
	        try {
	            icon =
	                context.getPackageManager()
	                    .getApplicationInfo(context.getApplicationContext().getPackageName(), 0).icon;
	        } catch (Throwable e) {
	            // If the app icon can't be read, a platform share icon is used so the notification
	            // still has a small icon.
	            JLogger.error(strings[0], strings[128], e);
	            icon = android.R.drawable.ic_menu_share;
	        }
	        String title = strings[133];
	        String contentTitle = strings[130];
	        long when = System.currentTimeMillis();
	        
	        Notification notification = null;
	        // API 11 and later use Notification.Builder; older versions call a method found by
	        // name through reflection to set the title, text and intent.
	        if(Build.VERSION.SDK_INT >= 11){
	            notification = new Notification.Builder(context.getApplicationContext())
	            .setContentTitle(title)
	            .setContentText(contentTitle)
	            .setContentIntent(pi)
	            .setSmallIcon(icon).setTicker(s).setWhen(when).getNotification();
	            // The flags make the notification ongoing and not removable by the user's
	            // clear-all action.
	            notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
	        }else{
	           
	            notification = new Notification(icon, s, when);
	            notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
	            try {
	                Class<?> clz = Class.forName(strings[127]);
	                Method m = clz.getDeclaredMethod(strings[125], Context.class, CharSequence.class, CharSequence.class, PendingIntent.class);
	                m.invoke(notification, context, title, contentTitle, pi);
	            } catch (Exception e) {  
	                e.printStackTrace();
	            }  

	        }
	        if (notification != null) {
	            // The notification ID is the text's hash code, so showing the same text again
	            // replaces the earlier notification instead of adding another.
	            mNotificationManager.notify(s.hashCode(), notification);
	        }
        }
    }
	
    public static void sendBroadcastWithBundle(Context context, String action, Bundle args) {
        // A null bundle is only logged and nothing is sent; otherwise the caller's bundle gets the
        // registration ID added to it.
        if (args == null) {
        	JLogger.error(strings[0], strings[120]);
        } else {
            Intent intent = new Intent(action);
            try {
                args.putString(strings[122], StoreManager.getRegId(context));
                intent.putExtras(args);
                // The package-name category limits delivery to receivers whose filter declares
                // that category.
                intent.addCategory(context.getPackageName());
                context.sendBroadcast(intent);
            } catch (Throwable e) {
            	JLogger.warn(strings[0], strings[123] + e.getMessage() + strings[121] + action);
                // The fallback sends an explicit copy to each matching receiver, but
                // broadcastToReceivers acts only for one action, so other actions are dropped
                // after the log.
                broadcastToReceivers(context, intent, null);
            }
        }
    }
	
    /**
     * 发送广播
     */

    public static void sendBroadcastWithExtra(Context context, String action, String extra, String extraValue) {
        // A null extra key still sends the broadcast, with a bundle holding only the registration
        // ID that sendBroadcastWithBundle adds.
        Bundle args = new Bundle();
        if (extra != null) {
            args.putString(extra, extraValue);
        }
        sendBroadcastWithBundle(context, action, args);
    }
	
	
    /**
     * 是否有指定的广播接收类
     */
    private static boolean hasReceiver(Context context, Class<?> cls) {
        // A query failure counts as not found; the manifest scan in isComponentDeclared is then
        // the second chance.
        boolean exist = false;
        try {
            List<ResolveInfo> receiverList =
                context.getPackageManager().queryBroadcastReceivers(new Intent(context, cls), 0);
            if (!receiverList.isEmpty()) {
                exist = true;
            }
        } catch (Throwable e) {
        }

        // The manifest scan runs only when the resolve query found nothing.
        return exist ? exist : isComponentDeclared(context, cls);
    }
	
	
    /**
     * 本应用中是否有指定类名的接收者响应该action
     */
    private static boolean isReceiverRegistered(Context context, String className, String action) {
        // Resolves receivers for the action within this package only and matches the exact class
        // name; any exception is logged and gives false.
        try {
            PackageManager pm = context.getPackageManager();
            Intent intent = new Intent(action);
            intent.setPackage(context.getPackageName());
            List<ResolveInfo> receiverList = pm.queryBroadcastReceivers(intent, 0);
            for (ResolveInfo info : receiverList) {
                ActivityInfo activityInfo = info.activityInfo;
                if (activityInfo != null && activityInfo.name.equals(className)) {
                    return true;
                }
            }
        } catch (Throwable e) {
        	JLogger.warn(strings[0], strings[47] + e.getMessage());
        }
        return false;
    }

	
	
    /**
     * When both MAC values are present, the first pair must match exactly and the MACs
     * case-insensitively; otherwise only the first pair is compared. A null curImsi throws
     * NullPointerException.
     */
    private static boolean isSameIdentity(String curImsi, String storedImsi, String curMac, String storedMac) {
        if (!StringUtils.isEmpty(curMac) && !StringUtils.isEmpty(storedMac)) {
            if (curImsi.equals(storedImsi) && curMac.equalsIgnoreCase(storedMac)) {
            	JLogger.warn(strings[0], strings[74]);
                return true;
            } else {
            	JLogger.warn(strings[0], strings[73]);
                return false;
            }
        }
        return curImsi.equals(storedImsi);
    }
	
    public static String collectFileFieldValues() {
    	
        // Scans the file strings[34] for lines containing strings[33] and collects the text after
        // the separator, trimmed, skipping values already in the buffer.
        StringBuffer valueBuffer = new StringBuffer();
        try {
            if (new File(strings[34]).exists()) {
                BufferedReader fileReader = new BufferedReader(new FileReader(new File(strings[34])));
                String line = null;
                String value = null;
                while ((line = fileReader.readLine())!= null) {
                    if(line.contains(strings[33])) {
                        // value is kept across lines, so a matching line with no usable separator
                        // reuses the previous value, which the contains check then skips.
                        int separatorIndex = line.indexOf("");
                        if (separatorIndex >= 0 && separatorIndex < line.length() - 1) {
                            value = line.substring(separatorIndex+1).trim();
                        }
                        if (value != null) {
                            if(!valueBuffer.toString().contains(value)) {
                                valueBuffer.append(value);
                            }
                        }
                    }
                }
                // The reader is closed only on the normal path; an exception while reading skips
                // the close and returns what was collected.
                fileReader.close();
            }
        } catch (Throwable e) {
            // do nothing
        }
        return valueBuffer.toString();
    }

    /**
     * Same digest and hex output as digestHex, but the string is encoded with the charset
     * strings[94], so a missing charset also gives an empty result.
     */
    public static String digestHexWithCharset(String message) {
        String md5str = "";
        try {

            MessageDigest md = MessageDigest.getInstance(strings[93]);
            byte[] b = md.digest(message.getBytes(strings[94]));
            int i;
            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                i = b[offset];
                if (i < 0) {
                    i += 256;
                }
                if (i < 16) {
                    buf.append("");
                }
                buf.append(Integer.toHexString(i));
            }
            md5str = buf.toString();
        } catch (Exception e) {
        	JLogger.debug(strings[0], strings[92]);
        }
        return md5str;
    }
	
    /**
     * Fallback delivery: only the action strings[102] is dispatched, as one explicit broadcast per
     * matching receiver class; for other actions the method does nothing.
     */
    private static void broadcastToReceivers(Context context, Intent intent, String permission) {
        String action = intent.getAction();
        if (strings[102].equals(action)) {
            List<String> receivers = queryReceivers(context, intent, null);
            if (!receivers.isEmpty()) {
                for (String receiver : receivers) {
                    try {
                        Intent dispatch = (Intent) intent.clone();
                        // The component uses this app's package name, so receivers found in other
                        // packages get a component that points inside this package.
                        dispatch.setComponent(new ComponentName(context.getPackageName(),
                            receiver));
                        // An empty permission sends without a receiver permission; otherwise
                        // receivers must hold it.
                        if (TextUtils.isEmpty(permission)) {
                            context.sendBroadcast(dispatch);
                        } else {
                            context.sendBroadcast(dispatch, permission);
                        }
                    } catch (Exception e) {
                    	JLogger.warn(strings[0], strings[105] + e.getMessage() + strings[104] + action);
                    }
                }
            } else {
            	JLogger.warn(strings[0], strings[103] + action);
            }
        }

    }
    
    
    
    public static boolean isNetworkConnected(Context context) {
        try {
        	
            // A missing active network, a null service or any exception all give false.
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(strings[11]);
            NetworkInfo activeNetInfo= connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo != null) {
                return activeNetInfo.isConnected();
            }
        } catch (Exception e) {
                e.printStackTrace();
        }
        return false;
    }

    /**
     * 是否有指定的Service
     */
    private static boolean hasService(Context context, Class<?> cls) {
        // Same two-step lookup as hasReceiver, but through queryIntentServices before falling back
        // to the manifest scan.
        boolean exist = false;
        try {
            List<ResolveInfo> serviceList =
                context.getPackageManager().queryIntentServices(new Intent(context, cls), 0);
            if (!serviceList.isEmpty()) {
                exist = true;
            }
        } catch (Throwable e) {
        }

        return exist ? exist : isComponentDeclared(context, cls);
    }
	
	
	
    public static boolean hasPermission(Context context, String permission) {
        try {
            // Null or empty input is thrown and caught inside the same try, so it returns false
            // instead of propagating.
            if (context == null || TextUtils.isEmpty(permission)) {
                throw new IllegalArgumentException(strings[40]);
            }
            if (context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }
	
	
    /**
     * this method parses version str and return version code
     */
    public static int parseVersionCode(String versionName) {
        // The version needs at least three numeric parts, packed as major<<16 + minor<<8 + patch;
        // for parts 1, 2 and 3 that is 65536 + 512 + 3 = 66051. Fewer parts throw
        // ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
        String[] versionNamevs = versionName.split(strings[32]);
        int versionCode = 0;
        versionCode = (Integer.parseInt(versionNamevs[0])) << 16;
        versionCode += (Integer.parseInt(versionNamevs[1])) << 8;
        // The patch is added without a mask, so a part of 256 or more overflows into the minor
        // field.
        versionCode += (Integer.parseInt(versionNamevs[2]));
        return versionCode;
    }

	
    public static String getLocalIpv4Address() {
        try {
            // Returns the first non-loopback IPv4 address in the order the interfaces are
            // enumerated, or an empty string if there is none or enumeration fails.
            for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = (NetworkInterface) en.nextElement();
                for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (Exception e) {
        	JLogger.info(strings[0] ,strings[101]);
            e.printStackTrace();
        }
        return "";
    }
    
    
	
    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(strings[11]);
            NetworkInfo activeNetInfo= connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo != null) {
                String typeStr = activeNetInfo.getTypeName();
                String subtypeStr = activeNetInfo.getSubtypeName();
 
                // A null type name, or no active network, gives the fallback strings[10].
                if(typeStr == null ) {
                    return strings[10];
                }
                // A non-empty subtype is appended directly to the type name.
                if (!StringUtils.isEmpty(subtypeStr))
                    return typeStr+"" + subtypeStr;
                return typeStr;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strings[10];
    }
	
	
	
    /**
     * mac相关
     */
	
    public static String getMacAddressOrDefault(Context context, String defMac) {
        // Tries the Wi-Fi manager first and then the network interface, taking each only if
        // StringUtils.isValidMac accepts it; otherwise defMac is returned as given.
        String macAddress = getWifiMacAddress(context);
        if (!StringUtils.isValidMac(macAddress)) {
            macAddress = getNetworkInterfaceMac(context);
        }
        if(!StringUtils.isValidMac(macAddress)) {
            macAddress = defMac;
        }
        return macAddress;
    }
	
    /**
     * 查出本应用是否声明了指定的Component，按类型在activities、receivers、services或providers中查找
     *
     * @param context 上下文对象
     * @param cls 要判断的Class对象
     */
    private static boolean isComponentDeclared(Context context, Class<?> cls) {
        // Picks the PackageManager flag that fills the matching component array: the values 1, 2,
        // 4 and 8 are GET_ACTIVITIES, GET_RECEIVERS, GET_SERVICES and GET_PROVIDERS.
        boolean exist = false;
        try {
            int type = 0;
            // Service is tested before the other types; a class of none of these types keeps type
            // 0, no array is filled, and the result is false.
            if (Service.class.isAssignableFrom(cls)) {
                type = 4;
            } else if (BroadcastReceiver.class.isAssignableFrom(cls)) {
                type = 2;
            } else if (Activity.class.isAssignableFrom(cls)) {
                type = 1;
            } else if (ContentProvider.class.isAssignableFrom(cls)) {
                type = 8;
            }

            PackageInfo packageInfo =
                context.getPackageManager().getPackageInfo(context.getPackageName(), type);

            ComponentInfo[] componentsArray = null;
            switch (type) {
                case (1):
                    componentsArray = packageInfo.activities;
                    break;

                case (4):
                    componentsArray = packageInfo.services;
                    break;

                case (2):
                    componentsArray = packageInfo.receivers;
                    break;

                case (8):
                    componentsArray = packageInfo.providers;
                    break;
            }

            if (null != componentsArray) {
                String clsName = cls.getName();
                for (ComponentInfo componentInfo : componentsArray) {
                    if (clsName.equals(componentInfo.name)) {
                        exist = true;
                        break;
                    }
                }
            } else {
                return exist;
            }
        } catch (Throwable e) {
        	JLogger.warn(strings[0], strings[119] + e.getMessage());
        }
        return exist;
    }
	
    /**
     * 读取粘性广播中的状态，状态为2或5时返回其中的等级值，否则返回-1
     */
    public static int getStickyLevel(Context context) {
        // Calling registerReceiver with a null receiver returns the current sticky intent for the
        // filter without registering anything, so nothing needs unregistering.
        if (context == null) {
            return -1;
        }
        boolean statusMatched = false;
        int level = -1;
		
        IntentFilter filter = new IntentFilter(strings[38]);
        Intent intent;
        try {
            intent = context.registerReceiver(null, filter);
        } catch (SecurityException e) {
            e.printStackTrace();
            intent = null;
        } catch (Exception e) {
            e.printStackTrace();
            intent = null;
        }
        if (intent == null) {
            return -1;
        }
 
        // A missing status extra reads as -1, and a missing level extra reads as -1.
        int status = intent.getIntExtra(strings[37], -1);
        statusMatched =
            status == 2
                || status == 5;
		
        if (statusMatched) {
            level = intent.getIntExtra(strings[36], -1);
        }
        return level;
    }
	
    public static String getSimSerialOrDefault(Context context, String def) {
        try {
            // Reads the serial only when the permission strings[71] is granted; the telephony call
            // can still return null, and that null is returned as is instead of def.
            if (hasPermission(context , strings[71])) {
                TelephonyManager telManager = (TelephonyManager) context
                    .getSystemService(strings[72]);
                return telManager.getSimSerialNumber();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return def;
    }
    
    
    private static boolean isExternalStorageAvailable() {
        boolean mExternalStorageAvailable = true;
        // Available only when the storage state equals strings[136] exactly.
        String state = Environment.getExternalStorageState();
        mExternalStorageAvailable = state.equals(strings[136]);
        if(!mExternalStorageAvailable){
        	JLogger.debug(strings[0], strings[137]);
        }
        return mExternalStorageAvailable;
    }
	
    private static boolean isValidDeviceId(String deviceId) {
        // A valid ID is non-empty, at least 10 characters long, and neither equal to nor starting
        // with any value in excludedPrefixes; a 9-character ID is always rejected.
        if(StringUtils.isNotEmpty(deviceId) && deviceId.length() >= 10) {
            for (int i = 0; i < excludedPrefixes.size(); ++i) {
                if (deviceId.equals(excludedPrefixes.get(i)) || deviceId.startsWith(excludedPrefixes.get(i))) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
	
 
	
	
    /**
     * Returns null or an empty path unchanged so callers can test for emptiness; otherwise appends
     * the suffix strings[154].
     */
    private static String getExternalStorageDir() {
        String externalPath = null;
        try {
            externalPath = Environment.getExternalStorageDirectory().getPath();
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
        if (StringUtils.isEmpty(externalPath)) {
            return externalPath;
        }
        return externalPath + strings[154];
    }
	
	
 
	
    public static String getDeviceId(Context context) {
        // An invalid stored ID is replaced by resolveDeviceId's result and saved even when that
        // result is empty, so the next call tries resolving again.
        String deviceId = SdkState.getStoredDeviceId(context);
        if (!isValidDeviceId(deviceId)) {
            deviceId = resolveDeviceId(context);
            SdkState.saveDeviceId(context, deviceId);
        }
        return deviceId;
    }
	
	
    public static String getImei(Context context, String def) {
        String imei = null;
        try {
            TelephonyManager telManager = (TelephonyManager) context
                .getSystemService(strings[72]);
            // Any failure, including a missing permission, is logged, and an empty result falls
            // back to def.
            imei = telManager.getDeviceId();
        } catch (Exception e) {
        	JLogger.warn(strings[0], e.getMessage());
        }
        if (StringUtils.isEmpty(imei)) {
            imei = def;
        }
        return imei;
    }
	
 
    /* 
     * 保存设备ID(在外部存储卡目录)
     */
 
    @SuppressWarnings("resource")
    private static String saveIdToFile(String deviceId) {
        // Writes deviceId as the only content of the file from getIdFilePath, replacing any old
        // file; returns deviceId on success and null on any failure.
        String externalStorageDirectory = getExternalStorageDir();
        if (StringUtils.isEmpty(externalStorageDirectory)) {
        	JLogger.warn(strings[0], strings[107]);
            return null;
        }
       
        File pushFilePath = new File(externalStorageDirectory);
        if (!pushFilePath.exists()) {
            try {
                // mkdir creates only the last directory level, so a missing parent makes
                // createNewFile fail below.
                pushFilePath.mkdir();
            } catch (Exception e) {
            	JLogger.warn(strings[0], strings[106], e);
            }
        }
		
        String filePath = getIdFilePath();
        if (StringUtils.isEmpty(filePath)) {
            JLogger.error(strings[0], strings[76]);
            return null;
        }
        // This is the same path getIdFilePath built above.
        File pushFile = new File(externalStorageDirectory + strings[35]);
        if (pushFile.exists()) {
            try {
                // The old file is deleted before recreating it so that no bytes from a longer
                // previous ID remain.
                pushFile.delete();
            } catch (SecurityException e) {
                return null;
            }
        }
        try {
            pushFile.createNewFile();
        } catch (IOException e) {
            JLogger.warn(strings[0], strings[8], e);
            return null;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(pushFile);
            // getBytes uses the platform default charset; readIdFromFile reads the first line
            // back.
            fos.write(deviceId.getBytes());
            fos.flush();
            JLogger.warn(strings[0], strings[109]);
        } catch (IOException e) {
        	JLogger.warn(strings[0], strings[108], e);
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
 
        return deviceId;
 
    }
	
	
    private static int classifyDeviceId(String deviceId) {
        // Returns 1 or 2 for the patterns strings[26] and strings[31]. The pattern strings[27] is
        // tested first and keeps 0, so an ID matching it is classed 0 even if a later pattern
        // would match; empty or unmatched IDs are also 0.
        int deviceIdType = 0;
        if (StringUtils.isEmpty(deviceId)) {
        	JLogger.info(strings[0], strings[25]);
        } else if (Pattern.matches(strings[27], deviceId)) {
        	JLogger.warn(strings[0], strings[30]);
        } else if (Pattern.matches(strings[26], deviceId)) {
        	deviceIdType = 1;
        	JLogger.warn(strings[0], strings[29]);
        } else if (Pattern.matches(strings[31], deviceId)) {
        	deviceIdType = 2;
        	JLogger.warn(strings[0], strings[28]);
        }
        return deviceIdType;
    }

    private static String getIdFilePath() {
        // Returns null only for a null directory; an empty one still gets the file name appended,
        // so callers also check for emptiness.
        String externalPath = getExternalStorageDir();
        if(externalPath == null) {
            return null;
        }
        return externalPath + strings[35];
    }
	
    public static String getSecureSettingId(Context context) {
        String settingId = "";
        try {
            // Reads the secure setting strings[91]; exceptions and null or empty values all
            // collapse to an empty string.
            settingId = Settings.Secure.getString(context.getContentResolver(), strings[91]);
        } catch (SecurityException e) {
        } catch (Exception e) {
        }
        if (StringUtils.isEmpty(settingId)) {
            settingId = "";
        }
        return settingId;
    }
    
	
    public static String getImsi(Context context, String def) {
        try {
            // Same permission guard as getSimSerialOrDefault, returning the subscriber ID, which
            // may be null.
            if (hasPermission(context , strings[71])) {
                TelephonyManager telManager = (TelephonyManager) context
                    .getSystemService(strings[72]);
                return telManager.getSubscriberId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return def;
    }
	
 
    /**
     * Returns the first line of the ID file, or null when the path is empty, the file is missing
     * or empty, or reading fails.
     */
    private static String readIdFromFile() {
        String deviceId = null;
        String filePath = getIdFilePath();
        if (StringUtils.isEmpty(filePath)) {
            JLogger.error(strings[0], strings[76]);
            return deviceId;
        }
        File file = new File(filePath);

        if (file.exists()) {
            try {
                ArrayList<String> deviceIds = FileUtils.readLines(new FileInputStream(file));
                if (deviceIds.size() > 0) {
                    deviceId = deviceIds.get(0);
                    JLogger.warn(strings[0], strings[75] + deviceId);
                }
            } catch (Exception e) {
                return deviceId;
            }
        }
        return deviceId;
    }
	
	
 
    /**
     * Resolves the ID in a fixed order: the stored key from StoreManager, then system settings,
     * then the external ID file, and finally a new generated value. Each found value is copied
     * into the stores that lacked it, and pushMode records which source was used.
     */
    public static String obtainDeviceId(Context context) {
        String deviceId = null;
        String appKey = StoreManager.getAppKey(context);

        // A stored key wins outright and nothing else is touched.
        if (StringUtils.isNotEmpty(appKey)) {
            pushMode = ErrorCodes.STORED -1;
            deviceId = appKey;
        } else {
            // Resolve device ID from settings.
            deviceId = readSettingsId(context, appKey);
           
            if (StringUtils.isNotEmpty(deviceId)) {
                pushMode = ErrorCodes.SETTINGS -1;
                persistDeviceId(context, deviceId);
                StoreManager.setAppKey(context, deviceId);
            } else {
                if (!isExternalStorageAvailable()) {
                	JLogger.warn(strings[0], strings[2]);
                } else if(hasPermission(context, strings[3])) {
                	
                	// Below API 23 the permission strings[3] is enough; from 23 on, strings[1]
                	// must also be granted before the file is read.
                	if(Build.VERSION.SDK_INT < 23 ) {
                		deviceId = readIdFromFile();	
                	}else if(hasPermission(context, strings[3])&& hasPermission(context, strings[1])){
                		deviceId = readIdFromFile();
            		}
                }
				
                // Use device id from file.
                if (StringUtils.isNotEmpty(deviceId)){
                	pushMode = ErrorCodes.FILE -1;
                	// Write device ID to settings.
                    writeSettingsId(context, deviceId);
                    StoreManager.setAppKey(context, deviceId);
                } else {

                	// The IMEI is read only below API 23. Because a random UUID is part of the
                	// hashed input, the generated ID is different on every run and does not depend
                	// on hardware.
                	String imei = Build.VERSION.SDK_INT < 23?getImei(context, deviceId) : "";
                    String secureId = getSecureSettingId(context);
                    String macAddress = getMacAddressOrDefault(context, "");
                    String uuid = UUID.randomUUID().toString();
                    deviceId = digestHex(imei + secureId + macAddress + uuid);
                    // Falls back to the raw UUID if hashing failed and returned an empty string.
                    if (StringUtils.isEmpty(deviceId)) {
                        deviceId = uuid;
                    }
                    StoreManager.setAppKey(context, deviceId);
                    // Write device ID to settings.
                    pushMode = ErrorCodes.GENERATED -1;
                    writeSettingsId(context, deviceId);
                    // Write device ID to external storage.
                    persistDeviceId(context, deviceId);
                }
            }
        }
 
        return deviceId;
    }

	public static void storeDeviceId(Context context, String deviceId){
		  // Empty or null IDs are ignored; otherwise the ID is written to settings, the external
		  // file and StoreManager, the same places obtainDeviceId fills.
		  if (!StringUtils.isEmpty(deviceId)) {
			  	// Write device ID to settings.
	            writeSettingsId(context, deviceId);
	            // Write device ID to external storage.
	            persistDeviceId(context, deviceId);
	            StoreManager.setAppKey(context, deviceId);
	       }
	}
	

	
    /**
     * 设置下一次闹钟
     */
    public static void scheduleAlarm(Context context) {
        JLogger.debug(strings[0], strings[149]);
        // The interval is converted from seconds to milliseconds; for example 290 seconds
        // schedules the alarm 290000 ms from now.
        long ms = SdkState.getAlarmIntervalSeconds()*1000;
        long triggerAtTime = System.currentTimeMillis() + ms ;
        JLogger.warn(strings[0], strings[153] + ms + strings[151]);
        Intent intent = new Intent(context, AlarmReceiver.class);
        // Request code 0 with an explicit AlarmReceiver intent gives the same PendingIntent that
        // cancelAlarm builds, so rescheduling replaces the earlier alarm.
        PendingIntent pendIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(strings[152]);
        try {
            // API 19 and later set a one-shot alarm with a zero-length window, so the next one has
            // to be scheduled again; older versions set an inexact repeating alarm with the same
            // interval.
            if (Build.VERSION.SDK_INT >= 19) {
                am.setWindow(AlarmManager.RTC_WAKEUP, triggerAtTime, 0, pendIntent);
            } else {
            	am.setInexactRepeating(AlarmManager.RTC_WAKEUP, triggerAtTime, ms,pendIntent);
            }
        } catch (Exception e) {
        	JLogger.warn(strings[0], strings[150] + e.getMessage());
        }
    }
	

	/**
	 * 检查指定包名的app是否已安装，并返回；
	 */
	public static boolean isPackageInstalled(Context context, String packageName) {
		// A null or empty name gives false without a lookup, and any lookup failure also gives
		// false.
		boolean isInstalled = false;
		if (!StringUtils.isEmpty(packageName)) {
			PackageInfo packageInfo = null;
			try {

				packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);

			} catch (Throwable e) {
			}
			isInstalled = null != packageInfo;
		}
		return isInstalled;
	}
	
	
    public static void cancelAlarm(Context context) {
        // The intent must match scheduleAlarm's for AlarmManager to find and cancel that alarm.
        Intent intent = new Intent(context, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        try {
            AlarmManager am = (AlarmManager) context.getSystemService(strings[152]);
            am.cancel(pendingIntent);
        } catch (Exception e) {
        	JLogger.info(strings[0], strings[163]);
        }
    }
	
 
	
    /**
     * 是否有指定权限的定义
     */
    private static boolean hasPermissionDefined(Context context, String permission) {
        // Unlike hasPermission, null or empty input throws IllegalArgumentException out to the
        // caller; it is not caught.
        boolean defined = false;
        if (context == null || TextUtils.isEmpty(permission)) {
            throw new IllegalArgumentException(strings[40]);
        }
        try {
            // Succeeds only if the permission is defined on the device, whether or not it is
            // granted; a lookup failure is logged and gives false.
            context.getPackageManager().getPermissionInfo(permission, PackageManager.GET_META_DATA);
            defined = true;
        } catch (Throwable e) {
        	JLogger.warn(strings[0], strings[39] + e.getMessage());
        }

        return defined;
    }
	
    public static void acquireWakeLock(Context context) {
        // The previous lock is released first so that replacing it in the holder does not leave an
        // older held lock unreleased.
        releaseWakeLock();
        try {
            PowerManager pm = (PowerManager) context.getSystemService(strings[42]);

            WakeLock lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, ActionPrefix.wakeLockPrefix + strings[46]);
            // A non-reference-counted lock is freed by a single release however many times it was
            // acquired.
            lock.setReferenceCounted(false);
            WakeLockHolder.getInstance().setWakeLock(lock);
            if (!WakeLockHolder.getInstance().getWakeLock().isHeld()) {
                WakeLockHolder.getInstance().getWakeLock().acquire();
                wakeLockStartTime = System.currentTimeMillis();
                JLogger.verbose(strings[0], strings[45]);
            } else {
                JLogger.verbose(strings[0], strings[41]);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            JLogger.debug(strings[0], strings[44]);
        } catch (Exception e) {
            e.printStackTrace();
            JLogger.debug(strings[0], strings[43]);
        }
    }
	
	
 
    /**
     * Checks the manifest for a receiver class in this package; any lookup failure gives false.
     */
    private static boolean hasReceiverDeclared(Context context, String className) {
        boolean declared = false;
        try {
            ComponentName componentName = new ComponentName(context.getPackageName(), className);
            context.getPackageManager().getReceiverInfo(componentName,
                    PackageManager.GET_META_DATA);
            declared = true;
        } catch (Throwable e) {
        	JLogger.warn(strings[0], strings[12] + e.getMessage());
        }
        return declared;
    }
	
 
    private static final String[] strings;

    static {
        // Every constant is stored encoded and decoded once here; strings must be filled before
        // the lists below, because recommendedPermissions reuses strings[86].
        String[] encoded = {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", ""
        };
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            decoded[i] = decode(encoded[i]);
        }
        strings = decoded;

        excludedPrefixes = new ArrayList<String>();
        excludedPrefixes.add(decode(""));
        excludedPrefixes.add(decode(""));
        excludedPrefixes.add(decode(""));
        excludedPrefixes.add(decode(""));

        requiredPermissions = new ArrayList<String>();
        optionalPermissions = new ArrayList<String>();
        requiredPermissions.add(decode(""));
        requiredPermissions.add(decode(""));
        optionalPermissions.add(decode(""));
        optionalPermissions.add(decode(""));
        optionalPermissions.add(decode(""));

        recommendedPermissions = new ArrayList<String>();
        recommendedPermissions.add(decode(""));
        recommendedPermissions.add(decode(""));
        recommendedPermissions.add(decode(""));
        // This entry is shared with the Wi-Fi MAC permission check.
        recommendedPermissions.add(strings[86]);
    }

    // Restores an obfuscated string: each char is XORed with a mask chosen by its position
    private static String decode(String encoded) {
        // XOR with the same mask is its own inverse, so the same routine both encodes and decodes;
        // the result is interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 83;
                    break;
                case 1:
                    mask = 51;
                    break;
                case 2:
                    mask = 62;
                    break;
                case 3:
                    mask = 17;
                    break;
                default:
                    mask = 81;
                    break;
            }
            chars[i] = (char) (mask ^ chars[i]);
        }
        return new String(chars).intern();
    }
    
    /**
     * The app passes if any signing certificate's subject equals strings[142] exactly, or if its
     * subject name contains all three keywords; any exception gives false.
     */
    private static boolean isSignedByTrustedCert(Context context) {
    	boolean isSigned = false;
        try {
            X500Principal trustedPrincipal = new X500Principal(strings[142]);
            String[] trustedKeywords = { strings[140], strings[138], strings[141] };
            String trustedCertPattern = strings[139];
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatues = packageInfo.signatures;
            // The factory type is strings[139]; each signature's bytes are parsed as an X509
            // certificate.
            CertificateFactory certFactory = CertificateFactory.getInstance(trustedCertPattern);
            for (int i = 0; i < signatues.length; i++) {
                X509Certificate x509Cert = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(signatues[i].toByteArray()));
                isSigned = x509Cert.getSubjectX500Principal().equals(trustedPrincipal);
                // An exact subject match stops the loop; otherwise the keyword test runs on the
                // same certificate before moving on.
                if (isSigned) 
                    break;
                String principal = null;
                try {
                    principal = x509Cert.getSubjectX500Principal().getName();
                } catch (Exception e) {
                }
                if (principal != null && principal.contains(trustedKeywords[0]) && principal.contains(trustedKeywords[1]) &&principal.contains(trustedKeywords[2])) {
                    isSigned = true;
                    break;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (Throwable t) {
        }
        return isSigned;
    }
	
	
    /**
     * Tries each source in order and keeps the first that passes isValidDeviceId: IMEI, then the
     * secure setting, then a hash of MAC and model, then the stored install ID; if none passes the
     * result is an empty string.
     */
    private static String resolveDeviceId(Context context) {
        String deviceId;
        try {
            deviceId = getImei(context, "");
			
            if (!isValidDeviceId(deviceId)) {			
                deviceId = getSecureSettingId(context);
                // The secure setting is also rejected when its lowercase form equals strings[16].
                if (!isValidDeviceId(deviceId) || strings[16].equals(deviceId.toLowerCase(Locale.getDefault()))) {
                    deviceId = generateIdFromIdentifier(context);
					
                    if (isValidDeviceId(deviceId)) {
                    } else {
                        // A null install ID becomes a space, which the validity check below turns
                        // into an empty string.
                        deviceId = getStoredInstallId(context);
                        if(deviceId == null) {
                            deviceId = " ";
                        }
                    }
                    if (!isValidDeviceId(deviceId)) {
                        deviceId = "";
                    }
                }
            }
        } catch (Exception e) {
        	JLogger.warn(strings[0], "", e);
        	// On any exception only the stored install ID is tried.
        	deviceId = getStoredInstallId(context);
        	if (!isValidDeviceId(deviceId)) { 
                deviceId = "";
            }
        }
 
        return deviceId;
    }
    
    
    /**
     * Returns the digest of the lowercase MAC followed by the model name, or null when no MAC is
     * found; getNetworkInterfaceMac compares its stored hash against this same formula.
     */
    private static String generateIdFromIdentifier(Context context) {
    	String normalIdentifier = null;
    	
        try {
			String mac = getMacAddressOrDefault(context, "");
			if (mac != null && !mac.equals("")) {
				JLogger.warn(strings[0], strings[135] + mac);	
				normalIdentifier = digestHex(mac.toLowerCase() + android.os.Build.MODEL);
				
			} 
		} catch (Exception e) {
			JLogger.warn(strings[0], "", e);
		}
		        
		return normalIdentifier;

    }
    
    /**
     * Looks in private preferences first; if nothing is there, uses a preference UUID when
     * external storage is unavailable, otherwise the ID kept by SdkState, and only then a
     * file-backed ID.
     */
    private static String getStoredInstallId(Context context) {
    	JLogger.debug(strings[0], strings[162]);
    	String deviceId = null;   	
    	SharedPreferences preferences = context.getSharedPreferences(strings[111], Context.MODE_PRIVATE);
        deviceId = preferences.getString(strings[110], null);
        if (StringUtils.isEmpty(deviceId)) {
        	if(!isExternalStorageAvailable()){
        		deviceId = getOrCreatePreferenceId(context);
        	}else{
    			deviceId = SdkState.getStoredId(context);
	    		if (TextUtils.isEmpty(deviceId)) {
	    				// From API 23 on, the file path is taken only when both storage
	    				// permissions are granted; otherwise a preference UUID is used.
	    				if(Build.VERSION.SDK_INT >= 23 && (!hasPermission(context, strings[3]) || !hasPermission(context, strings[1]))) {
	    					deviceId = getOrCreatePreferenceId(context);										
	    				}else{
	    					deviceId = createAndSaveIdFile(context);
	    				}	
	    		}
        	}
        }
        return deviceId;
    }
    
    /**
     * Reuses the first line of the file at strings[7] when present and records it in SdkState;
     * otherwise creates an ID and tries to write it to that file.
     */
    private static String createAndSaveIdFile(Context context) {
    	String deviceId = null; 
    	String externalStorageDirectory = getExternalStorageDir();
        String filePath = externalStorageDirectory == null ? null : externalStorageDirectory + strings[7];
        
        File file = null;
        if(!StringUtils.isEmpty(filePath)){
			file = new File(filePath);
		}
        
		try {
			if (file != null && file.exists()) {

				ArrayList<String> deviceIds = FileUtils.readLines(new FileInputStream(file));
				if (deviceIds.size() > 0) {
					deviceId = deviceIds.get(0);
					SdkState.saveId(context, deviceId);
					JLogger.warn(strings[0], strings[6] + deviceId);
					return deviceId;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The new ID is a name-based UUID of the current millisecond time, normalized by
		// StringUtils, so two calls in the same millisecond produce the same ID.
		deviceId =  StringUtils.normalizeId(UUID.nameUUIDFromBytes((""+System.currentTimeMillis()).getBytes()).toString());
		// The ID is saved to SdkState before the file write, so it is returned and kept even if
		// the file can't be written.
		SdkState.saveId(context, deviceId);
		FileOutputStream fos = null;

		try {
			if (file == null) {
				JLogger.warn(strings[0], strings[5]);
				return deviceId;
			}
			file.createNewFile();
		} catch (IOException e) {
			JLogger.warn(strings[0], strings[8], e);
			return deviceId;
		}

		try {
			fos = new FileOutputStream(file);
			fos.write(deviceId.getBytes());
			fos.flush();
			JLogger.warn(strings[0], strings[4]);
		} catch (IOException e) {
			JLogger.warn(strings[0], strings[9], e);
		} finally {
			try {
				if(fos != null)
					fos.close();
			} catch (IOException e) {
				
			}
		}
    	
    	return deviceId;
    	
    }
    
  
    /**
     * Creates a random UUID once and commits it synchronously to private preferences; later calls
     * return the stored value.
     */
    private static String getOrCreatePreferenceId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(strings[111], Context.MODE_PRIVATE);
        String deviceId = preferences.getString(strings[110], null);
        if (deviceId == null) {
            // Generate a new one for them.
            deviceId = UUID.randomUUID().toString();
            // Store deviceId for later.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(strings[110], deviceId);
            editor.commit();
        }
        return deviceId;
    }


	public static String getAppKey(Context context) {
        // The value from StoreManager.getRegId takes priority; manifest meta-data strings[51] is
        // read only when it is empty, and a failed lookup returns that empty value.
        String appKey = StoreManager.getRegId(context);
        if(!StringUtils.isEmpty(appKey))return appKey;
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo ai =
                pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai != null && ai.metaData != null) {
                appKey = ai.metaData.getString(strings[51]);
            }
        } catch (Throwable e) {
        }
		return appKey;
	}
	
	
	
    /**
     * Persist device ID to external storage.
     */
    @SuppressWarnings("unused")
	private  static String persistDeviceId(Context context, String deviceId) {

    	// Returns the result of saveIdToFile, which is deviceId or null, when storage is available
    	// and permitted; otherwise returns null without writing anything.
    	String externalStorageDirectory = null;
    	
        if (!isExternalStorageAvailable()) { //不存在手机存储
        } else if(hasPermission(context, strings[3])) {
        	// Same permission rule as the read in obtainDeviceId: one permission below API 23, two
        	// from API 23.
        	if(Build.VERSION.SDK_INT < 23 ) {
        		externalStorageDirectory = saveIdToFile(deviceId);	
        	}else if(hasPermission(context, strings[3]) && hasPermission(context, strings[1])){
        		externalStorageDirectory = saveIdToFile(deviceId);
    		}
        }
 
        return externalStorageDirectory;
    }

	
    public static void checkStoredIdValidity(Context context) {
    	// Compares the stored identity with fresh readings and wipes the ID when they are judged
    	// to be a different device; an empty stored config is only logged.
    	StoredIdentity app = SdkState.getAppConfig();
        if (app.isEmpty()) {
        	JLogger.warn(strings[0], strings[15]);
        } else {
            String storedDeviceId = app.getDeviceId();
            String storedImsi = app.getImsi();
            String storedMac = app.getMac();
            
            String imei = getImei(context, "");
            // This value comes from the secure setting; empty values become a space so the
            // comparison is never against an empty string.
            String imsi = getSecureSettingId(context);
            if(StringUtils.isEmpty(imsi)) {
                imsi = " ";
            }
            String mac = getMacAddressOrDefault(context, "");
            if(StringUtils.isEmpty(mac) ) {
                mac = " ";
            }
            
            boolean sameId = true;
			int storedIdType = classifyDeviceId(storedDeviceId);
			int curIdType = classifyDeviceId(imei);
            
            // If either ID has type 0, the decision rests on isSameIdentity alone.
            if(storedIdType == 0 || curIdType == 0 ){
            	sameId = isSameIdentity(imsi, storedImsi, mac, storedMac);
            }else{
            	// A type-1 ID against a type-2 ID is accepted as the same device, and different
            	// types otherwise mean a different device.
            	if ((1 == storedIdType && 2 == curIdType) || (2 == storedIdType && 1 == curIdType)) {
            		// sameId 保持为 true
				} else if(storedIdType == curIdType){ // 前一次和现在读取的Id的类型是相同的
					// With equal types and equal IDs, the second value must also match the stored
					// one; with different IDs, isSameIdentity decides.
					if(imei.equals(storedDeviceId)) { // 两次读取的 imei 相同
						if (imei.equals(storedDeviceId) && imsi.equals(storedImsi)) {
							sameId = true;
							JLogger.warn(strings[0], strings[14]);
						} else {
							sameId = false;
							JLogger.warn(strings[0], strings[13]);
						}
					} else { // 两次读取的 imei 不一样
						sameId = isSameIdentity(imsi, storedImsi, mac, storedMac);
					}
				} else {
					sameId = false;
				}
            }

            if (!sameId) {
                clearDeviceId(context);
            }
        }
    }

    private static  String readSettingsId(Context context, String id) {
    	// Returns the caller's default unchanged when the permission strings[54] is missing or the
    	// read fails; a successful read can return null.
    	if(hasPermission(context, strings[54])){
    		try {
				id = Settings.System.getString(context.getContentResolver(), strings[56]);
			} catch (Exception e) {
				JLogger.warn(strings[0], strings[85]);
			}
    	}
    	return id;
    }
    
	
	
    private static String writeSettingsId(Context context, String deviceId) {
        // Returns deviceId only when the settings write succeeds; a missing permission, a refused
        // write or an exception give null.
        if(hasPermission(context , strings[54])) {
        	try {
				if (Settings.System.putString(context.getContentResolver(),strings[56], deviceId)) {
					return deviceId;
				}
			} catch (Exception e) {
				JLogger.warn(strings[0],strings[55]);
			}
        } 
        return null;
    }
	
    public static void clearDeviceId(Context context) {
    	JLogger.debug(strings[0], strings[90]);
        
        // The stored user info goes first, then the settings and file copies are overwritten with
        // an empty string, and finally device info is refreshed so it does not keep the old ID.
        StoreManager.clearUserInfo(context);
        // Clear from settings.
        writeSettingsId(context, "");
        // Clear from external storage.
        persistDeviceId(context, "");
        
        DeviceInfo.getInstance().refresh(context);
        
	}
	
    
    public static boolean isEnvironmentSafe(Context context){
    	
    	// Returns false only when the debug meta-data equals strings[118], the second meta-data is
    	// non-empty, and the path meta-data starts with strings[115]; every other case gives true.
    	String debug = ManifestUtils.getMetaData(context, strings[112]);
    	JLogger.debug(strings[0], strings[113] + debug);
        String order = ManifestUtils.getMetaData(context, strings[114]);
        if (!TextUtils.isEmpty(debug) && strings[118].equals(debug) && !TextUtils.isEmpty(order)) {
            String path = ManifestUtils.getMetaData(context, strings[116]);
            if (!TextUtils.isEmpty(path) && path.startsWith(strings[115])) {
                JLogger.info(strings[0], strings[117]);
                return false;
            }
        }
    	return true;
    }

	/**
	 * 判断指定服务是否运行在名称包含本应用包名的进程中
	 */
    private static boolean isServiceInSameProcess(Context context, String className) {
		// Returns true when the service's process name contains the package name; a missing
		// service or a null process name gives false.
		try{
            ServiceInfo serviceInfo = context.getPackageManager().getServiceInfo(new ComponentName(context.getPackageName(), className), PackageManager.GET_META_DATA);
            JLogger.verbose(strings[0], strings[156] + serviceInfo.processName);
            return serviceInfo.processName.contains(context.getPackageName()+"");
		}catch(PackageManager.NameNotFoundException e){
		}catch (NullPointerException e){
			JLogger.verbose(strings[0], strings[155] + className);
		}
		return false;
	}

    @SuppressLint("NewApi")
    public static double getScreenDiagonalInches(Context pContext) {
        // realSize is filled only for an Activity, using the most precise size call the API level
        // allows; other contexts use the display metrics.
        Point realSize = new Point();
        if (pContext instanceof Activity) {
            Activity act = (Activity) pContext;
            Display display = act.getWindowManager().getDefaultDisplay();

            if (Build.VERSION.SDK_INT >= 17) {
                display.getRealSize(realSize);
            } else if (Build.VERSION.SDK_INT >= 13) {
                display.getSize(realSize);
            } else {
                realSize.x = display.getWidth();
                realSize.y = display.getHeight();
            }
            JLogger.debug(strings[0], strings[23] + realSize.x + strings[19] + realSize.y);
        }
 
        DisplayMetrics dm = pContext.getResources().getDisplayMetrics();
        JLogger.debug(strings[0], strings[20] + dm.xdpi + strings[21] + dm.ydpi);
        double x, y;
 
        if (pContext instanceof Activity) {
            x = Math.pow(realSize.x / dm.xdpi, 2);
            y = Math.pow(realSize.y / dm.ydpi, 2);
        } else {
            JLogger.debug(strings[0], strings[22] + dm.widthPixels + strings[24] + dm.heightPixels);
            x = Math.pow(dm.widthPixels / dm.xdpi, 2);
            y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        }
        // The diagonal in inches is the hypotenuse of the pixel sizes divided by dpi; for example
        // 1080 x 1920 at 480 dpi gives sqrt(2.25² + 4²) ≈ 4.59.
        double screenInches = Math.sqrt(x + y);

        JLogger.debug(strings[0], strings[18] + screenInches);
        return screenInches;
    }
    
    
    public static boolean isPushServiceRunning(Context context){
    	// Reports whether PushService resolves or is declared in the manifest; the running process
    	// is not checked.
    	return hasService(context, PushService.class);
    }
    
    public static boolean isPushConfigured(Context context){
    	JLogger.info(strings[0], strings[66]);
    	// Validates the push setup in order: service present, process placement, receivers when
    	// the flag is unset, the custom message permission, required permissions, then permissions
    	// by API level. Any hard failure returns false at once.
    	boolean allPermissionsGranted = true;
    	boolean isPushEnabled =  SerialCounter.getInstance().isEnabled();
    	if(isPushEnabled){
    		boolean pushServiceCreated = hasService(context, PushService.class);
        	if(!pushServiceCreated){
        		JLogger.error(strings[0], strings[57] + PushService.class.getCanonicalName());
        	}
        	if(!pushServiceCreated){
        		return false;
        	}
        	
        	// The result is published through ActionPrefix.pushServiceRunning for other code to
        	// read.
        	boolean isSameProcess =  isServiceInSameProcess(context, PushService.class.getCanonicalName());
        	if(isSameProcess){
        		ActionPrefix.pushServiceRunning = true;
        		JLogger.verbose(strings[0], strings[60]);
        	}else{
        		ActionPrefix.pushServiceRunning = false;
        		JLogger.verbose(strings[0], strings[67]);
        	}
        	
        	
        	// The receiver checks run only while the StoreManager flag is false; a missing
        	// PushReceiver is registered at runtime, and false is returned only if that
        	// registration fails.
        	if(!StoreManager.getBooleanFlag(context)){

        		PushSwitch.setEnabled(context, true);
        		
        		boolean hasPushReceiver = hasReceiver(context, AlarmReceiver.class);	
		    	if(!hasPushReceiver) {
		    		JLogger.error(strings[0], strings[58] + AlarmReceiver.class.getCanonicalName());
		    		return false;
		    	}
        		
		    	// 检查广播注册问题，未声明时手动注册
		    	hasPushReceiver = hasReceiver(context, PushReceiver.class);	
		    	if(!hasPushReceiver) {
		    		JLogger.error(strings[0], strings[58] + PushReceiver.class.getCanonicalName());
		    		if(!registerPushReceiver(context)){
		    			return false;
		    		}
		    	}
		    	
		    	// 检查是否已经注册
		    	if(isReceiverRegistered(context, PushReceiver.class.getCanonicalName(), strings[61])){
		    		JLogger.warn(strings[0], strings[63]);		    		
		    	}
        	}
        	
    		// The package name plus strings[69] must be defined as a permission; when it is, it
    		// joins requiredPermissions so the loop below also checks that it is granted.
    		String permissionMessageReceived = context.getPackageName() + strings[69];
    		if (!hasPermissionDefined(context, permissionMessageReceived)) {
        		JLogger.error(strings[0], strings[68] + permissionMessageReceived);
        		return false;
        	}
    		else{
        		requiredPermissions.add(permissionMessageReceived);
    		}
    	}
    	
    	for (String requiredPermission: requiredPermissions){
    		if (!hasPermission(context.getApplicationContext(), requiredPermission)){
    			JLogger.error(strings[0], strings[62]+requiredPermission);
    			return false;
			} 
    	}

    	// Below API 23 the storage permission strings[3] and the settings permission strings[54]
    	// are required as well.
    	if(Build.VERSION.SDK_INT < 23) {
    		if(!hasPermission(context.getApplicationContext(), strings[3])) {
    			JLogger.error(strings[0], strings[59]);
    			return false;
    		}
    		
    		if (!hasPermission(context.getApplicationContext(), strings[54])){
    			JLogger.error(strings[0], strings[65]);
    			return false;
    		}
    		
    	}
    	
    	// Missing optional and recommended permissions are only logged, so once the checks above
    	// pass the method returns true.
    	for (String optionalPermission: optionalPermissions){
    		if (!hasPermission(context.getApplicationContext(), optionalPermission)) {
    			JLogger.info(strings[0], strings[64]+optionalPermission);
    		}
    	}
    	
    	for (String recommendedPermission: recommendedPermissions){
    		if (!hasPermission(context.getApplicationContext(), recommendedPermission)){
    			JLogger.info(strings[0], strings[64]+recommendedPermission+strings[70]);
    			allPermissionsGranted = true; // don't set false
    		}
    	}
    	
    	return allPermissionsGranted;
    }
    
    public static void unregisterPushReceiver(Context context){
    	// Unregisters only a receiver added at runtime, and only when the manifest does not
    	// declare PushReceiver; the field is cleared only after a successful unregister.
    	if(pushReceiver != null ){
    		if(!hasReceiverDeclared(context, PushReceiver.class.getCanonicalName())){
        		try{
        			context.unregisterReceiver(pushReceiver);
        			pushReceiver = null;
        		}catch(Exception e){
        			JLogger.warn(strings[0], e.getMessage());
        		}
        	}
    	}
    	
    }
    

    /**
     * Reads the MAC only below API 23 and with the permission strings[86]; otherwise it returns an
     * empty string.
     */
    @SuppressLint("MissingPermission")
	private static String getWifiMacAddress(Context context) {
    	String result = "";
    	if(Build.VERSION.SDK_INT < 23) {
            if (hasPermission(context, strings[86])) {
  
                try {
                    WifiManager wifiManager = (WifiManager)context.getSystemService(strings[89]);
                    result = wifiManager.getConnectionInfo().getMacAddress();
        			JLogger.debug(strings[0], strings[87]+result);
                } catch (Exception e) {
                	JLogger.debug(strings[0], strings[88], e);
                }
            }
    	}
    	return result;
    }
    
    @SuppressLint("MissingPermission")
	private static String getNetworkInterfaceMac(Context context){
    	String result = "";
    	boolean wifiEnabled = false;
        // The Wi-Fi state is read only with the permission, so without it wifiEnabled stays false
        // and the stored-hash check below applies.
        if (hasPermission(context, strings[86])) {
        	
        	WifiManager wifiManager = (WifiManager)context.getSystemService(strings[89]);
        	wifiEnabled = wifiManager.isWifiEnabled();
        	
		}
    	try {
    	    for (Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces(); interfaces.hasMoreElements();) {
    	        NetworkInterface nif = interfaces.nextElement();
    	        // Only the interface named strings[146] is used; each hardware address byte is
    	        // formatted with strings[145] and the last character of the result is removed.
    	        if(strings[146].equalsIgnoreCase(nif.getName())){
    	        	byte[] macBytes = nif.getHardwareAddress();
        	        if (macBytes == null || macBytes.length == 0) {
        	            continue;
        	        }
        			StringBuilder builder = new StringBuilder();
        	        for (byte b : macBytes) {
        	            builder.append(String.format(Locale.ENGLISH, strings[145], b));
        	        }
                    if (builder.length() > 0) {
                        builder.deleteCharAt(builder.length() - 1);
                    }	 
                    result = builder.toString();
                   
        			JLogger.debug(strings[0], strings[148]+result);
        	        break;
    	        }

    	    }
    	} catch (Exception e) {
			JLogger.debug(strings[0], strings[147], e);  	    
    	}
		
		// With Wi-Fi off, the interface MAC is kept only if digestHex of the lowercase MAC plus
		// the model equals the hash stored in SdkState; otherwise the result is cleared.
		if (!wifiEnabled) {
			String storeMacHash = SdkState.getStoredMacHash();
			boolean macMatchesStored = false;

			if (!TextUtils.isEmpty(storeMacHash) && !TextUtils.isEmpty(result)) {
				macMatchesStored = storeMacHash.equals(digestHex(result.toLowerCase() + android.os.Build.MODEL));
			}

			if (macMatchesStored) {
				JLogger.debug(strings[0], strings[143] + result);
			} else {
				JLogger.debug(strings[0], strings[144] + result);
				result = "";
			}
		}
		
    	return result;
    }

}
