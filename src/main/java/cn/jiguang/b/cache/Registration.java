/*
 * Brings a device from startup to a registered, reporting session with the push server.
 * fetchConfigOverUdp asks each fallback host over UDP for an address configuration, or parses a
 * default one when no fetch is due. connectWithConfig feeds that result through native Protocol
 * calls, trying primary, backup, cached, DNS-listed and default addresses in turn and saving the
 * first that connects through SdkState. sendRegisterRequest and uploadDeviceInfo then build
 * AES-encrypted packets, parse the replies, and store the returned ids, session values and expiry
 * through StoreManager and SdkState. handleErrorCode maps login failure codes to notifications and
 * resets.
 */
package cn.jiguang.b.cache;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.jiguang.api.JResponse;
import cn.jiguang.api.SdkType;
import cn.jiguang.api.utils.OutputDataUtil;
import cn.jiguang.api.utils.ProtocolUtil;
import cn.jiguang.core.ActionPrefix;
import cn.jiguang.core.connection.AddressConfig;
import cn.jiguang.core.connection.ErrorRecorder;
import cn.jiguang.core.connection.RequestController;
import cn.jiguang.core.dns.HostConfigLoader;
import cn.jiguang.core.dns.HostEntry;
import cn.jiguang.core.packet.response.LoginResponse;
import cn.jiguang.core.packet.response.SidResponse;
import cn.jiguang.core.packet.response.codec.ResponseParser;
import cn.jiguang.core.service.AuthType;
import cn.jiguang.scheduler.DeviceInfo;
import cn.jiguang.scheduler.StatsReporter;
import cn.jiguang.scheduler.crypto.AesCrypto;
import cn.jiguang.storage.SdkState;
import cn.jiguang.storage.StoreManager;
import cn.jiguang.device.ContextUtils;
import cn.jiguang.device.DeviceUtils;
import cn.jiguang.device.ErrorMessages;
import cn.jiguang.device.StringUtils;
import cn.jiguang.log.JLogger;
import cn.jiguang.service.Protocol;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so all state lives in the two static fields and in SdkState and
 * StoreManager.
 */
public final class Registration {

    /**
     * Filled once by the static initializer, so it must hold an entry for each index used here, up
     * to 88; index 3 is the first argument of every JLogger call.
     */
    private static final String[] stringTable;
    /**
     * Insertion order is the order fetchConfigOverUdp tries the hosts. A true value makes it
     * resolve a host directly with InetAddress.getByName; false sends it through the time-bounded
     * resolveHost.
     */
    private static final LinkedHashMap<String, Boolean> fallbackHosts;

    /**
     * Returns null either when AddressConfig reports itself invalid after parsing or when parsing
     * throws. Callers treat both cases as having no usable config.
     */
    public static AddressConfig parseConfig(String content) {
        try {
            AddressConfig config = new AddressConfig();
            // The primary address is parsed before the backup lists so that isInvalid sees both.
            config.parseAddress(content);
            config.parseBackups(content);
            if (config.isInvalid()) {
                return null;
            }
            return config;
        } catch (Exception e) {
            JLogger.debugAlways(stringTable[3], stringTable[27], e);
            return null;
        }
    }

    /**
     * Runs the lookup on a separate DnsLookupThread so that a slow resolver cannot block the
     * caller for more than about three seconds.
     */
    public static InetAddress resolveHost(String hostname) {
        InetAddress result = null;
        DnsLookupThread thr = new DnsLookupThread(hostname);
        try {
            thr.start();
            // join returns after 3000 ms even if the lookup is still running. getAddress is then
            // read from whatever the thread has produced, which can be null.
            thr.join(3000L);
            result = thr.getAddress();
            return result;
        } catch (InterruptedException e) {
            JLogger.error(stringTable[3], stringTable[1]);
            return result;
        } catch (Exception e) {
            JLogger.error(stringTable[3], stringTable[2] + e);
            return result;
        }
    }

    /**
     * Synchronized on the class together with connectWithConfig, so only one config fetch or
     * connect runs at a time. Returns null once every host fails, without falling back to the
     * default config.
     */
    public static synchronized AddressConfig fetchConfigOverUdp(Context context) {
        AddressConfig config;
        // A UDP fetch happens only when SdkState says one is due for the current state or a
        // request was flagged. Otherwise the method skips to the default-config branch at the end.
        if (SdkState.shouldFetchConfig(ContextUtils.getState(context)) || SdkState.isConfigRequested()) {
            String config_host = "";
            DatagramSocket socket = null;
            try {
                socket = new DatagramSocket();
                // The 128-byte request is built once and reused unchanged for every host.
                byte[] byteArray = buildRequestHeader(context, StoreManager.getRegId(context), StoreManager.getUserId(context));
                Iterator<Map.Entry<String, Boolean>> it = fallbackHosts.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, Boolean> entry = it.next();
                    config_host = entry.getKey();
                    JLogger.debugAlways(stringTable[3], stringTable[81] + config_host + stringTable[85]);
                    InetAddress inetAddress;
                    // A null or false value takes the resolveHost path with its 3-second cap. Only
                    // an explicit true calls getByName directly.
                    if (entry.getValue() != null && entry.getValue().booleanValue()) {
                        inetAddress = InetAddress.getByName(config_host);
                    } else {
                        inetAddress = resolveHost(config_host);
                    }
                    if (inetAddress == null) {
                        JLogger.debugAlways(stringTable[3], stringTable[82] + config_host, new Exception(stringTable[79] + config_host));
                        continue;
                    }
                    // Every host is queried on UDP port 19000 through the same socket.
                    DatagramPacket outPacket = new DatagramPacket(byteArray, byteArray.length, inetAddress, 19000);
                    String cachedConfig;
                    try {
                        // The 6-second receive timeout is set before each send. A host that does
                        // not answer raises an IOException, which moves the loop on to the next
                        // host.
                        socket.setSoTimeout(6000);
                        socket.send(outPacket);
                        byte[] buf = new byte[1024];
                        DatagramPacket inPacket = new DatagramPacket(buf, buf.length);
                        JLogger.debugAlways(stringTable[3], stringTable[84]);
                        socket.receive(inPacket);
                        // Only the received length is copied, so bytes left over in the 1024-byte
                        // buffer never reach the parser. Replies longer than 1024 bytes are cut
                        // off by the datagram buffer.
                        byte[] tmpBuf = new byte[inPacket.getLength()];
                        System.arraycopy(inPacket.getData(), 0, tmpBuf, 0, tmpBuf.length);
                        cachedConfig = new String(tmpBuf);
                        JLogger.info(stringTable[3], stringTable[80] + cachedConfig);
                    } catch (IOException e) {
                        JLogger.debugAlways(stringTable[3], stringTable[86] + config_host, e);
                        continue;
                    }
                    // The first reply that parses into a valid config wins. onConfigFetched
                    // records the fetch, and the remaining hosts are not tried.
                    config = parseConfig(cachedConfig);
                    if (config != null) {
                        JLogger.infoAlways(stringTable[3], stringTable[78] + config_host);
                        SdkState.onConfigFetched();
                        return config;
                    }
                    JLogger.warnAlways(stringTable[3], stringTable[86] + config_host);
                }
            } catch (AssertionError e) {
                JLogger.debugAlways(stringTable[3], stringTable[82] + config_host, e);
            } catch (Throwable th) {
                JLogger.debugAlways(stringTable[3], stringTable[82] + config_host, th);
            } finally {
                // The socket is closed on every exit path, including the early return of a config
                // from inside the loop.
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (AssertionError e) {
                        JLogger.error(stringTable[3], stringTable[77] + e.toString());
                    }
                }
            }
            return null;
        }
        // When no fetch is due, the stored default config text is parsed instead. This can also
        // yield null if that text is invalid.
        JLogger.info(stringTable[3], stringTable[83]);
        config = parseConfig(SdkState.getDefaultConfig());
        return config;
    }

    /**
     * Tries, in order: the primary address, each backup pair, then initConnection. With no config,
     * it tries the cached host and then initConnection. Returns true when any attempt gets a 0
     * result.
     */
    public static synchronized boolean connectWithConfig(RequestController rc, long receiver, AddressConfig config) {
        boolean success;
        if (config == null) {
            String ip_addr = SdkState.getCachedHost();
            int port_p = SdkState.getCachedPort();
            // A cached host that connects is not saved again, because it already came from
            // SdkState.
            if (ip_addr != null) {
                JLogger.debugAlways(stringTable[3], stringTable[54] + ip_addr + stringTable[5] + port_p);
                if (initWithAddress(rc, receiver, ip_addr, port_p) == 0) {
                    return true;
                }
            }
            int ret = initConnection(rc, receiver);
            return ret == 0;
        }
        String ip_addr = config.getIp();
        int port = config.getPort();
        JLogger.debugAlways(stringTable[3], stringTable[51] + ip_addr + stringTable[5] + port);
        int ret = -1;
        // The primary is skipped when its ip is null or its port is 0, leaving ret at -1 so the
        // backups are tried.
        if (ip_addr != null && port != 0) {
            ret = initWithAddress(rc, receiver, ip_addr, port);
        } else {
            JLogger.warnAlways(stringTable[3], stringTable[52]);
        }
        if (ret != 0) {
            List<String> ips = config.getBackupIps();
            // Backup ips and ports are paired by index. With a primary failure and backups [a, b]
            // where b connects, ip_addr and port end as b's pair, and that pair is saved below.
            for (int i = 0; i < ips.size(); i++) {
                ip_addr = ips.get(i);
                port = config.getBackupPorts().get(i);
                JLogger.debugAlways(stringTable[3], stringTable[50] + ip_addr + stringTable[5] + port + stringTable[55] + i);
                ret = initWithAddress(rc, receiver, ip_addr, port);
                if (ret == 0) {
                    break;
                }
            }
        }
        // Only a successful config address is saved here; initConnection saves its own success. If
        // every backup fails, ip_addr holds the last one tried but is never stored.
        if (ret == 0) {
            SdkState.saveAddress(ip_addr, port);
            JLogger.infoAlways(stringTable[3], stringTable[8] + ip_addr + stringTable[5] + port);
            success = true;
        } else {
            if (ret != 0) {
                ret = initConnection(rc, receiver);
            }
            if (ret == 0) {
                success = true;
            } else {
                JLogger.warnAlways(stringTable[3], stringTable[53]);
                success = false;
            }
        }
        return success;
    }

    /**
     * Last-resort connector that returns a Protocol result code, 0 meaning connected. It first
     * uses the host entries from HostConfigLoader, or one resolved host with a fixed port list,
     * and then the SdkState default address.
     */
    private static int initConnection(RequestController rc, long receiver) {
        int port = 0;
        String domain = null;
        int ret = -1;
        try {
            // Each HostEntry supplies a target name to resolve and a port. An entry is used only
            // when the target resolves, the address is non-empty and the port is non-zero.
            List<HostEntry> address_list = HostConfigLoader.lookup(stringTable[9]);
            if (address_list.size() > 0) {
                for (HostEntry entry : address_list) {
                    if (!TextUtils.isEmpty(entry.getTarget().toString())) {
                        InetAddress inetAddress = null;
                        try {
                            inetAddress = resolveHost(entry.getTarget().toString());
                        } catch (Exception e) {
                            // a failed lookup leaves the address null and the entry is skipped
                        }
                        if (inetAddress != null) {
                            domain = inetAddress.getHostAddress();
                            port = entry.getPort();
                            JLogger.debugAlways(stringTable[3], stringTable[4] + domain + stringTable[5] + port);
                            if (!StringUtils.isEmpty(domain) && 0 != port) {
                                ret = initWithAddress(rc, receiver, domain, port);
                                if (ret == 0) {
                                    break;
                                }
                            }
                        }
                    }
                }
            } else {
                // With no entries, a single host is resolved. A failure here returns -1 at once
                // and skips the default-address fallback below.
                InetAddress inetAddress = resolveHost(stringTable[11]);
                if (inetAddress == null) {
                    return -1;
                }
                domain = inetAddress.getHostAddress();
                if (TextUtils.isEmpty(domain)) {
                    return -1;
                }
                // The nine ports are tried in order and the loop stops at the first success; 7001
                // is not among them.
                int[] ports = {7000, 7002, 7003, 7004, 7005, 7006, 7007, 7008, 7009};
                for (int i = 0; i < ports.length; i++) {
                    port = ports[i];
                    JLogger.debugAlways(stringTable[3], stringTable[6] + domain + stringTable[5] + port);
                    ret = initWithAddress(rc, receiver, domain, port);
                    if (ret == 0) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            JLogger.debug(stringTable[3], stringTable[10]);
        }
        // Reached after both branches fail, or after an exception in them. An empty default host
        // or a zero port ends the method with -1.
        if (ret != 0) {
            domain = SdkState.getDefaultHost();
            port = SdkState.getDefaultPort();
            JLogger.debugAlways(stringTable[3], stringTable[12] + domain + stringTable[5] + port);
            if (StringUtils.isEmpty(domain) || 0 == port) {
                JLogger.debugAlways(stringTable[3], stringTable[7]);
                return -1;
            }
            ret = initWithAddress(rc, receiver, domain, port);
        }
        // A success from any branch is saved through SdkState.saveAddress, so connectWithConfig's
        // cached-host path can reuse it later.
        if (ret == 0) {
            SdkState.saveAddress(domain, port);
            JLogger.infoAlways(stringTable[3], stringTable[8] + domain + stringTable[5] + port);
        }
        return ret;
    }

    /**
     * Returns -991 without calling Protocol when the controller is already stopped.
     * sendRegisterRequest also treats -991 as a hard stop.
     */
    private static int initWithAddress(RequestController requestController, long receiver, String host, int port) {
        int ret;
        if (requestController.isStopped()) {
            JLogger.warn(stringTable[3], stringTable[87]);
            ret = -991;
        } else {
            ret = Protocol.InitPush(receiver, host, port);
            if (ret != 0) {
                // A failure that coincides with the controller being stopped is logged only at
                // verbose level, since the stop explains it.
                if (requestController.isStopped()) {
                    JLogger.verbose(stringTable[3], stringTable[88] + ret);
                } else {
                    JLogger.debugAlways(stringTable[3], stringTable[88] + ret);
                }
            }
        }
        return ret;
    }

    /**
     * Sends the encrypted register packet and reads one reply into a 128-byte buffer. It returns
     * true only for a login reply with code 0, after storing the ids it carries.
     */
    public static boolean sendRegisterRequest(Context context, long receiver) {
        byte[] recvBuff = new byte[128];
        String deviceId = DeviceInfo.getInstance().getDeviceId();
        String packageName = DeviceInfo.getInstance().getPackageName();
        String appKey = DeviceInfo.getInstance().getAppKey();
        String sdkVersion = DeviceInfo.getInstance().getSdkVersion();
        // The sequence id is read before next() is called, so the packet carries the current value
        // and the counter advances only afterwards.
        short seq_id = SerialCounter.getInstance().current();
        JLogger.debug(stringTable[3], stringTable[73] + deviceId + stringTable[76] + packageName + stringTable[74] + appKey + stringTable[63] + sdkVersion + stringTable[71] + seq_id);
        long session_id = SdkState.getSessionId();
        // The seed is handed to AesCrypto before encryption and is also written into the packet at
        // offset 12, after the length, command byte and session id.
        int seed = Math.abs(new SecureRandom().nextInt());
        AesCrypto.setSeed(seed);
        OutputDataUtil head = new OutputDataUtil(20480);
        // Reserves a 16-bit slot at offset 0, which writeU16At fills in once the body is complete.
        // The 13 that follows is the packet's command byte.
        head.writeU16(0);
        head.writeU8(13);
        head.writeU8(0);
        head.writeU64(session_id);
        head.writeU32(seed);
        head.writeU64(0L);
        head.writeByteArrayincludeLength(deviceId.getBytes());
        head.writeByteArrayincludeLength(packageName.getBytes());
        head.writeByteArrayincludeLength(appKey.getBytes());
        head.writeU8(0);
        head.writeByteArrayincludeLength(sdkVersion.getBytes());
        SerialCounter.getInstance().next();
        head.writeU8(seq_id);
        // Back-fills the reserved slot at offset 0 with the writer's current position, so the
        // packet carries its own length.
        head.writeU16At(head.current(), 0);
        // Mode 0 is the argument used for the register packet, while uploadDeviceInfo passes 1. A
        // null result aborts before anything is sent.
        byte[] enc = AesCrypto.encryptPacket(head.toByteArray(), 0);
        if (enc == null) {
            return false;
        }
        int ret = Protocol.SendData(receiver, enc, 0);
        // -991 is the same stopped code initWithAddress produces, so nothing is received in that
        // case.
        if (-991 == ret) {
            return false;
        }
        // A non-positive result from RecvPush is only logged, and the method returns false.
        int recv_len = Protocol.RecvPush(receiver, recvBuff, 30);
        if (recv_len > 0) {
            JResponse response = ResponseParser.parse(recvBuff);
            if (response == null) {
                JLogger.error(stringTable[3], stringTable[66]);
                return false;
            }
            JLogger.debug(stringTable[3], response.toString());
            // Only command 0 is accepted, and that check is what makes the LoginResponse cast
            // below valid.
            if (response.getCommand() != 0) {
                JLogger.error(stringTable[3], stringTable[68]);
                return false;
            }
            LoginResponse r = (LoginResponse) response;
            ret = r.code;
            // The login code is saved and recorded whether it is zero or not. Non-zero codes then
            // go to handleErrorCode.
            SdkState.saveLoginCode(context, ret);
            ErrorRecorder.getInstance().recordLoginCode(ret);
            if (ret == 0) {
                long juid = r.getJuid();
                String salt = r.getSalt();
                String regid = r.getRegistrationId();
                String serverDeviceId = r.getDeviceId();
                JLogger.infoAlways(stringTable[3], stringTable[72] + juid + stringTable[67] + regid + stringTable[70] + serverDeviceId);
                JLogger.verbose(stringTable[3], stringTable[62]);
                // An empty registration id or a zero juid is logged but does not stop the ids from
                // being stored and broadcast.
                if (StringUtils.isEmpty(regid) || 0 == juid) {
                    JLogger.errorAlways(stringTable[3], stringTable[65]);
                }
                DeviceUtils.storeDeviceId(context, serverDeviceId);
                StoreManager.saveUserInfo(context, juid, salt, regid, serverDeviceId);
                DeviceUtils.sendBroadcastWithExtra(context, stringTable[64], stringTable[69], regid);
                return true;
            }
            handleErrorCode(context, ret, true);
        } else {
            JLogger.errorAlways(stringTable[3], stringTable[75] + recv_len);
        }
        return false;
    }

    public static boolean isReady() {
        return SdkState.isReady();
    }

    /**
     * Does nothing when the stored status already equals type. Otherwise it stores the new status
     * and broadcasts a boolean telling whether its name matches one fixed entry.
     */
    public static void setAuthType(Context context, AuthType type) {
        JLogger.debugAlways(stringTable[3], stringTable[58]);
        if (type == StoreManager.getStatus(context)) {
            JLogger.verbose(stringTable[3], stringTable[61] + type);
            return;
        }
        StoreManager.setStatus(context, type);
        Bundle bundle = new Bundle();
        bundle.putBoolean(stringTable[60], type.name().equals(stringTable[59]));
        DeviceUtils.sendBroadcastWithBundle(context, stringTable[57], bundle);
    }

    public static void suspend() {
        JLogger.debug(stringTable[3], stringTable[56]);
        SdkState.suspend();
    }

    /**
     * Replaces any existing data bundle on msg with one holding only the timestamp. sendToTarget
     * needs the message to already have a target handler.
     */
    public static void sendWithTimestamp(Message msg, long timestamp) {
        Bundle data = new Bundle();
        data.putLong(stringTable[0], timestamp);
        msg.setData(data);
        msg.sendToTarget();
    }

    /**
     * forTest only controls the extra error logging. The notification and reset handling below
     * runs for every call.
     */
    public static void handleErrorCode(Context context, int receiveCode, boolean forTest) {
        if (forTest) {
            JLogger.errorAlways(stringTable[3], stringTable[16] + receiveCode);
            String message = ErrorMessages.getMessage(receiveCode);
            if (!TextUtils.isEmpty(message)) {
                JLogger.warnAlways(stringTable[3], stringTable[20] + message);
            }
        }
        String regId = StoreManager.getRegId(context);
        // Codes 1006, 1005 and 1009 show a notification and reset SdkState through restart. Codes
        // 1008 and 10001 only notify, and 1007 is only logged.
        if (1006 == receiveCode) {
            DeviceUtils.showNotification(context, stringTable[18] + ActionPrefix.value + stringTable[15], -1);
            restart();
        } else if (1007 == receiveCode) {
            JLogger.info(stringTable[3], stringTable[24]);
        } else if (1005 == receiveCode) {
            DeviceUtils.showNotification(context, stringTable[18] + ActionPrefix.value + stringTable[23] + regId + stringTable[17], -1);
            restart();
        } else if (1009 == receiveCode) {
            DeviceUtils.showNotification(context, stringTable[19] + regId + stringTable[26], -1);
            restart();
        } else if (1008 == receiveCode) {
            DeviceUtils.showNotification(context, stringTable[19] + regId + stringTable[21], -1);
        } else if (10001 == receiveCode) {
            DeviceUtils.showNotification(context, stringTable[22], -1);
        } else {
            // Any other code is just logged, with no state change.
            JLogger.info(stringTable[3], stringTable[25] + receiveCode);
        }
    }

    private static void restart() {
        JLogger.debug(stringTable[3], stringTable[49]);
        SdkState.reset();
    }

    /**
     * Returns the report code, where 0 means accepted, or -1 when encryption fails, the reply is
     * not a SidResponse, or the server answers 10000. StatsReporter receives the elapsed time in
     * each case except the encryption failure.
     */
    public static int uploadDeviceInfo(Context context, long receiverHandle) {
        int recvTimes = 0;
        byte[] recvBuff = new byte[128];
        long userId = StoreManager.getUserId(context);
        String userInfo = StringUtils.normalize(StoreManager.getUserName(context));
        // A null normalized user name is sent as an empty string, so the length-prefixed field is
        // always written.
        if (userInfo == null) {
            userInfo = "";
        }
        String registrationId = StoreManager.getRegId(context);
        WakeupSdkInfo.getInstance();
        // Each SDK whose version name is empty contributes 0; otherwise
        // DeviceUtils.parseVersionCode turns the name into the int written to the packet.
        String jcoreVName = WakeupSdkInfo.getVersionName(SdkType.JCORE.name(), "");
        int cc_id = 0;
        if (!TextUtils.isEmpty(jcoreVName)) {
            cc_id = DeviceUtils.parseVersionCode(jcoreVName);
        }
        WakeupSdkInfo.getInstance();
        String jAnaVName = WakeupSdkInfo.getVersionName(SdkType.JANALYTICS.name(), "");
        int ca_id = 0;
        if (!TextUtils.isEmpty(jAnaVName)) {
            ca_id = DeviceUtils.parseVersionCode(jAnaVName);
        }
        WakeupSdkInfo.getInstance();
        String jShareVName = WakeupSdkInfo.getVersionName(SdkType.JSHARE.name(), "");
        int cs_id = 0;
        if (!TextUtils.isEmpty(jShareVName)) {
            cs_id = DeviceUtils.parseVersionCode(jShareVName);
        }
        WakeupSdkInfo.getInstance();
        String jPushVName = WakeupSdkInfo.getVersionName(SdkType.JPUSH.name(), "");
        int cp_id = 0;
        if (!TextUtils.isEmpty(jPushVName)) {
            cp_id = DeviceUtils.parseVersionCode(jPushVName);
        }
        byte agree_type = DeviceInfo.getInstance().getAgreeType(context);
        JLogger.infoAlways(stringTable[3], stringTable[30] + userId + stringTable[47] + registrationId + stringTable[34] + cc_id + stringTable[32] + cp_id + stringTable[29] + ca_id + stringTable[43] + cs_id + stringTable[48] + agree_type);
        long start_time = System.currentTimeMillis();
        // Unlike sendRegisterRequest, this uses the value returned by next() as the packet's
        // sequence id.
        short deviceSeqId = SerialCounter.getInstance().next();
        JLogger.debug(stringTable[3], stringTable[41] + userId + stringTable[44] + deviceSeqId);
        long sesId = SdkState.getSessionId();
        // Layout: 16-bit length slot, command 17, version byte 1, session id, a zero 32-bit field,
        // user id, bytes 97 and 0, a zero 16-bit field, user info, the four version codes in push,
        // analytics, share, core order, registration id, a zero byte, sequence id, then agree
        // type.
        OutputDataUtil head = new OutputDataUtil(20480);
        head.writeU16(0);
        head.writeU8(17);
        head.writeU8(1);
        head.writeU64(sesId);
        head.writeU32(0L);
        head.writeU64(userId);
        head.writeU8(97);
        head.writeU8(0);
        head.writeU16(0);
        head.writeByteArrayincludeLength(userInfo.getBytes());
        head.writeU32(cp_id);
        head.writeU32(ca_id);
        head.writeU32(cs_id);
        head.writeU32(cc_id);
        head.writeByteArrayincludeLength(registrationId.getBytes());
        head.writeU8(0);
        head.writeU8(deviceSeqId);
        head.writeU8(agree_type);
        // Fills the leading length slot the same way the register packet does.
        head.writeU16At(head.current(), 0);
        // A null or empty result returns -1 without sending and without reporting stats.
        byte[] enc = AesCrypto.encryptPacket(head.toByteArray(), 1);
        if (enc != null && enc.length > 0) {
            int ret = Protocol.LogPush(receiverHandle, recvBuff, enc, 0);
            long end_time = System.currentTimeMillis();
            // Any result other than 0 or 9999 counts as a transport failure: recvTimes becomes 1
            // and ret is reported unchanged. For 0 and 9999 the buffer is parsed as a reply.
            if (ret != 0 && 9999 != ret) {
                recvTimes = 1;
                JLogger.warnAlways(stringTable[3], stringTable[31] + ret);
            } else {
                JResponse response = ResponseParser.parse(recvBuff);
                SidResponse sidResponse = null;
                if (response instanceof SidResponse) {
                    sidResponse = (SidResponse) response;
                }
                // An unparsable or different reply is reported with recvTimes still 0 and returns
                // -1.
                if (sidResponse == null) {
                    JLogger.warnAlways(stringTable[3], stringTable[31] + ret + stringTable[28]);
                    StatsReporter.report(context, ret, end_time - start_time, 1);
                    return -1;
                }
                JLogger.debug(stringTable[3], sidResponse.toString());
                ret = sidResponse.code;
                ErrorRecorder.getInstance().recordReportCode(ret);
                if (ret == 0) {
                    int sid = sidResponse.getSid();
                    // The expiry comes in seconds and is stored in milliseconds; for example, 300
                    // becomes 300000.
                    long duration = sidResponse.getExpiredTime() * 1000L;
                    StoreManager.setCount(context, sid);
                    SdkState.setExpiredTime(duration);
                    JLogger.infoAlways(stringTable[3], stringTable[39] + sid + stringTable[45] + duration);
                    JLogger.debugAlways(stringTable[3], stringTable[40]);
                    try {
                        Bundle bundle = new Bundle();
                        JSONObject authInfo = new JSONObject();
                        authInfo.put(stringTable[36], duration);
                        authInfo.put(stringTable[33], System.currentTimeMillis());
                        bundle.putString(stringTable[37], authInfo.toString());
                        DeviceUtils.sendBroadcastWithBundle(context, stringTable[38], bundle);
                    } catch (JSONException e) {
                        JLogger.warn(stringTable[3], stringTable[42] + e.getMessage());
                    }
                } else if (10000 == ret) {
                    JLogger.warnAlways(stringTable[3], stringTable[46] + ret);
                    recvTimes = 1;
                    ret = -1;
                } else {
                    JLogger.warnAlways(stringTable[3], stringTable[35] + ErrorMessages.getMessage(ret));
                }
            }
            // Stats are reported once per send with the final ret, which is 0 on success.
            StatsReporter.report(context, ret, end_time - start_time, recvTimes);
            return ret;
        }
        return -1;
    }

    /**
     * Builds the fixed 128-byte UDP config request. Bytes 0-1 are zero, the prefixed IMEI starts
     * at 2, the operator code is at 34, the user id at 38, the registration id at 42, a fixed text
     * at 92 and a zero int at 102.
     */
    private static byte[] buildRequestHeader(Context context, String registrationId, long userId) {
        String imei = DeviceUtils.getImei(context, "");
        TelephonyManager tm = (TelephonyManager) context.getSystemService(stringTable[13]);
        String imsi;
        try {
            imsi = tm.getNetworkOperator();
        } catch (Exception e) {
            e.printStackTrace();
            imsi = "";
        }
        // The counter's prefix is prepended to the IMEI, so the prefix and IMEI share the 32-byte
        // slot that starts at offset 2.
        String prefixedImei = SerialCounter.getInstance().getPrefix() + imei;
        int operatorCode = 0;
        try {
            operatorCode = Integer.valueOf(imsi);
        } catch (Exception e) {
            // a non-numeric operator code is sent as 0
        }
        byte[] header = new byte[128];
        System.arraycopy(new byte[2], 0, header, 0, 2);
        ProtocolUtil.fillStringData(header, prefixedImei, 2);
        int imsiIndex = 2 + 32;
        ProtocolUtil.fillIntData(header, operatorCode, imsiIndex);
        int userIdIndex = imsiIndex + 4;
        // Only the low 31 bits of the user id are kept; for example, 0x180000001 becomes 1.
        ProtocolUtil.fillIntData(header, (int) (Integer.MAX_VALUE & userId), userIdIndex);
        int registrationIdIndex = userIdIndex + 4;
        // Ids longer than 50 characters are cut to their first 49 characters. A 60-character id
        // becomes 49 characters, while a 50-character id is kept whole.
        if (registrationId.length() > 50) {
            registrationId = registrationId.substring(0, 49);
        }
        ProtocolUtil.fillStringData(header, registrationId, registrationIdIndex);
        // The registration id slot is 50 bytes and the text slot after it is 10 bytes, which puts
        // the trailing int at 102.
        int textIndex = registrationIdIndex + 50;
        ProtocolUtil.fillStringData(header, stringTable[14], textIndex);
        int tailIndex = textIndex + 10;
        ProtocolUtil.fillIntData(header, 0, tailIndex);
        return header;
    }

    // Reverses the five-key XOR applied to the stored string literals
    private static String decode(String encoded) {
        // XOR is its own inverse, so applying the same keys again gives back the stored form.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key depends only on the character's position modulo 5; for example, index 7 uses
            // the case 2 key.
            switch (i % 5) {
                case 0:
                    key = 35;
                    break;
                case 1:
                    key = 2;
                    break;
                case 2:
                    key = 27;
                    break;
                case 3:
                    key = 35;
                    break;
                default:
                    key = 19;
                    break;
            }
            chars[i] = (char) (key ^ chars[i]);
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }

    static {
        // Every entry is decoded once, when the class loads, so later lookups are plain array
        // reads.
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", ""
        };
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            decoded[i] = decode(encoded[i]);
        }
        stringTable = decoded;
        // The hosts are added in the order fetchConfigOverUdp tries them, and each one is marked
        // false so it is resolved through resolveHost.
        fallbackHosts = new LinkedHashMap<>();
        fallbackHosts.put(decode(""), false);
        fallbackHosts.put(decode(""), false);
        fallbackHosts.put(decode(""), false);
    }
}
