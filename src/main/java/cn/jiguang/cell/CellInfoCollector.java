/*
 * Gathers the device's current cell towers into a deduplicated JSON array and tells a callback
 * when it is done. collectCells first stores the operator name, network class, access network, MCC
 * and MNC in fields. It then reads getAllCellInfo and turns each LTE, GSM, CDMA or WCDMA entry
 * whose cell id is in range into a JSON object through buildCellIfValid and buildCellJson. When
 * that list is empty or fails, or on API 17 and below, it registers a CellSignalListener, which
 * later builds the array from the serving-cell location and neighbour list using the same fields.
 * Results are stored by dedupeCells before notifyCallback runs, so the callback can read them with
 * getCells.
 */
package cn.jiguang.cell;

import android.content.Context;
import android.os.Build;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.TelephonyManager;

import cn.jiguang.device.ContextUtils;
import cn.jiguang.log.JLogger;
import cn.jiguang.storage.SdkState;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CellInfoCollector {
  /**
   * Text table filled once by the static initializer; every log message, JSON key and service name
   * in this class is read from it by index, so changing the order of entries changes which key or
   * message each call uses.
   */
  private static final String[] decodedStrings;

  // Decodes the obfuscated string table.
  static {
    // Each pass of the outer loop handles one of the 33 slots: it transforms the current text,
    // stores it at index, then advances step and index; the pass with step 31 fills slot 32 and
    // only then publishes the array.
    String[] strings = new String[33];
    int index = 0;
    String encoded = "";
    int step = -1;
    next:
    while (true) {
      char[] chars = encoded.toCharArray();
      int length = chars.length;
      int pos = 0;
      int checking;
      if (length == 1) {
        checking = 0;
      } else {
        checking = 1;
      }
      while (true) {
        if (checking == 0) {
          int keyIndex = pos;
          char[] buffer = chars;
          while (true) {
            char ch = buffer[pos];
            int key;
            // Each character is XORed with one of five keys chosen by its position modulo 5, so
            // the transform repeats every five characters.
            switch (keyIndex % 5) {
              case 0:
                key = 120;
                break;
              case 1:
                key = 61;
                break;
              case 2:
                key = 61;
                break;
              case 3:
                key = 52;
                break;
              default:
                key = 77;
                break;
            }
            buffer[pos] = (char) (key ^ ch);
            pos = keyIndex + 1;
            if (length != 0) {
              break;
            }
            buffer = chars;
            keyIndex = pos;
            pos = length;
          }
          checking = 1;
          continue;
        }
        // Once every character has been transformed, the text is interned and written to the
        // current slot.
        if (length <= pos) {
          String value = new String(chars).intern();
          switch (step) {
            case 0:
              strings[index] = value;
              index = 2;
              encoded = "";
              step = 1;
              continue next;
            case 1:
              strings[index] = value;
              index = 3;
              encoded = "";
              step = 2;
              continue next;
            case 2:
              strings[index] = value;
              index = 4;
              encoded = "";
              step = 3;
              continue next;
            case 3:
              strings[index] = value;
              index = 5;
              encoded = "";
              step = 4;
              continue next;
            case 4:
              strings[index] = value;
              index = 6;
              encoded = "";
              step = 5;
              continue next;
            case 5:
              strings[index] = value;
              index = 7;
              encoded = "";
              step = 6;
              continue next;
            case 6:
              strings[index] = value;
              index = 8;
              encoded = "";
              step = 7;
              continue next;
            case 7:
              strings[index] = value;
              index = 9;
              encoded = "";
              step = 8;
              continue next;
            case 8:
              strings[index] = value;
              index = 10;
              encoded = "";
              step = 9;
              continue next;
            case 9:
              strings[index] = value;
              index = 11;
              encoded = "";
              step = 10;
              continue next;
            case 10:
              strings[index] = value;
              index = 12;
              encoded = "";
              step = 11;
              continue next;
            case 11:
              strings[index] = value;
              index = 13;
              encoded = "";
              step = 12;
              continue next;
            case 12:
              strings[index] = value;
              index = 14;
              encoded = "";
              step = 13;
              continue next;
            case 13:
              strings[index] = value;
              index = 15;
              encoded = "";
              step = 14;
              continue next;
            case 14:
              strings[index] = value;
              index = 16;
              encoded = "";
              step = 15;
              continue next;
            case 15:
              strings[index] = value;
              index = 17;
              encoded = "";
              step = 16;
              continue next;
            case 16:
              strings[index] = value;
              index = 18;
              encoded = "";
              step = 17;
              continue next;
            case 17:
              strings[index] = value;
              index = 19;
              encoded = "";
              step = 18;
              continue next;
            case 18:
              strings[index] = value;
              index = 20;
              encoded = "";
              step = 19;
              continue next;
            case 19:
              strings[index] = value;
              index = 21;
              encoded = "";
              step = 20;
              continue next;
            case 20:
              strings[index] = value;
              index = 22;
              encoded = "";
              step = 21;
              continue next;
            case 21:
              strings[index] = value;
              index = 23;
              encoded = "";
              step = 22;
              continue next;
            case 22:
              strings[index] = value;
              index = 24;
              encoded = "";
              step = 23;
              continue next;
            case 23:
              strings[index] = value;
              index = 25;
              encoded = "";
              step = 24;
              continue next;
            case 24:
              strings[index] = value;
              index = 26;
              encoded = "";
              step = 25;
              continue next;
            case 25:
              strings[index] = value;
              index = 27;
              encoded = "";
              step = 26;
              continue next;
            case 26:
              strings[index] = value;
              index = 28;
              encoded = "";
              step = 27;
              continue next;
            case 27:
              strings[index] = value;
              index = 29;
              encoded = "";
              step = 28;
              continue next;
            case 28:
              strings[index] = value;
              index = 30;
              encoded = "";
              step = 29;
              continue next;
            case 29:
              strings[index] = value;
              index = 31;
              encoded = "";
              step = 30;
              continue next;
            case 30:
              strings[index] = value;
              index = 32;
              encoded = "";
              step = 31;
              continue next;
            case 31:
              strings[index] = value;
              decodedStrings = strings;
              break next;
            default:
              strings[index] = value;
              index = 1;
              encoded = "";
              step = 0;
              continue next;
          }
        }
        checking = 0;
      }
    }
  }

  /**
   * Receives onCellsCollected; it stays null when the constructor cannot get the system service,
   * which makes collectCells stop early.
   */
  private CollectCallback callback;
  /**
   * MCC and MNC of the registered network, -1 until collectCells parses them; buildCellJson copies
   * them into every cell object, including those built later by the listener.
   */
  private int mcc = -1, mnc = -1;
  private String networkClass = "";
  private String accessNetwork = "";
  private String operatorName = "";
  /**
   * Kept so stopListening can unregister the same instance that startListening registered.
   */
  private CellSignalListener listener;
  /**
   * Package-private so CellSignalListener can query the cell location and neighbouring cells
   * through it.
   */
  TelephonyManager telephonyManager = null;
  private Context context = null;
  /**
   * Written by CellSignalListener with the latest GSM signal value before it builds the
   * serving-cell entry.
   */
  int signalStrength = 0;
  /**
   * Result of the last completed dedupeCells; null before any collection and after clearCells.
   */
  private JSONArray cells = null;

  /**
   * If the system-service lookup throws, the method returns before storing the callback, so a
   * later collectCells only logs and returns.
   */
  public CellInfoCollector(Context context, CollectCallback collectCallback) {
    this.context = context;
    try {
      this.telephonyManager =
          (TelephonyManager) context.getSystemService(decodedStrings[5]);
    } catch (Exception e) {
      JLogger.debug(decodedStrings[0], decodedStrings[4], e);
      return;
    }
    this.callback = collectCallback;
  }

  /**
   * Takes everything after the three MCC digits as the MNC: for "46001", substring(3) is "01",
   * which parses to 1. Strings longer than six characters, and text that fails to parse, give -1.
   */
  private static int parseMnc(String operator) {
    int i = -1;
    try {
      if (operator.length() > 6) {
        return -1;
      }
      i = Integer.parseInt(operator.substring(3, operator.length()));
    } catch (Exception e) {
      JLogger.info(decodedStrings[0], decodedStrings[3], e);
    }
    return i;
  }

  /**
   * Combines the given signal, cell id and area code with the operator fields that collectCells
   * last set, plus the current time from SdkState. A failing put is printed, and the partly filled
   * object is still returned.
   */
  final JSONObject buildCellJson(int signal, int cid, int lac) {
    JSONObject cellJson = new JSONObject();
    try {
      cellJson.put(decodedStrings[22], mnc);
      cellJson.put(decodedStrings[25], cid);
      cellJson.put(decodedStrings[29], networkClass);
      cellJson.put(decodedStrings[24], signal);
      cellJson.put(decodedStrings[28], mcc);
      cellJson.put(decodedStrings[27], operatorName);
      cellJson.put(decodedStrings[30], lac);
      cellJson.put(decodedStrings[23], accessNetwork);
      String timestampKey = decodedStrings[21];
      long time = SdkState.currentTimeMillis();
      JLogger.debug(decodedStrings[0], decodedStrings[26] + time);
      cellJson.put(timestampKey, time);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return cellJson;
  }

  /**
   * Types 0 and 3 (LTE and WCDMA, as collectCells passes them) accept cell ids below 268435455,
   * and types 1 and 2 (GSM and CDMA) only ids below 65535; anything else returns null. For
   * example, an id of 70000 is kept for LTE but dropped for GSM.
   */
  private JSONObject buildCellIfValid(int signal, int cid, int lac, int cellType) {
    if (cid < 268435455 && (cellType == 0 || cellType == 3)) {
      return buildCellJson(signal, cid, lac);
    }
    if (cid >= 65535 || !(cellType == 1 || cellType == 2)) {
      return null;
    }
    return buildCellJson(signal, cid, lac);
  }

  /**
   * Builds a new array in which a cell is added only if its JSON text does not already appear in
   * the text of the cells kept so far, so the first of equal entries wins. A null input or a
   * JSONException leaves the previous cells in place.
   */
  void dedupeCells(JSONArray rawCells) {
    if (rawCells == null) {
      return;
    }
    JSONArray deduped = new JSONArray();
    try {
      for (int i = 0; i < rawCells.length(); i++) {
        JSONObject cell = rawCells.getJSONObject(i);
        if (!deduped.toString().contains(cell.toString())) {
          deduped.put(cell);
        }
      }
      this.cells = deduped;
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Also called when collectCells has no callback or no cell location, and when registering the
   * listener fails, so the callback can fire without fresh cells in getCells; with no callback it
   * only logs a warning.
   */
  final void notifyCallback() {
    JLogger.debug(decodedStrings[0], decodedStrings[31]);
    if (this.callback == null) {
      JLogger.warn(decodedStrings[0], decodedStrings[32]);
    } else {
      this.callback.onCellsCollected();
    }
  }

  /**
   * The listener's first signal-strength update builds the cells and unregisters it. If
   * registration throws, the callback is notified at once so the caller does not wait for an
   * update that will never come.
   */
  private void startListening() {
    try {
      CellSignalListener phoneStateListener = new CellSignalListener(this);
      this.listener = phoneStateListener;
      // 256 = PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
      this.telephonyManager.listen(phoneStateListener, 256);
    } catch (Exception e) {
      JLogger.warn(decodedStrings[0],
              decodedStrings[2] + e.getMessage());
      notifyCallback();
    }
  }

  /**
   * Requires a callback and a cell location; without either, it notifies and returns before
   * touching the shared fields.
   */
  public final void collectCells() {
    CellLocation cellLocation = null;
    int lac;
    if (this.callback == null) {
      JLogger.warn(decodedStrings[0], decodedStrings[11]);
      notifyCallback();
      return;
    }
    try {
      cellLocation = this.telephonyManager.getCellLocation();
    } catch (Exception e) {
      JLogger.info(decodedStrings[0], decodedStrings[15], e);
    }
    if (cellLocation == null) {
      JLogger.warn(decodedStrings[0], decodedStrings[14]);
      notifyCallback();
      return;
    }
    // Reset the shared operator fields so that a failed lookup below cannot leave values from an
    // earlier run in the new cell objects.
    this.mcc = -1;
    this.mnc = -1;
    this.networkClass = "";
    this.accessNetwork = "";
    this.operatorName = "";
    this.operatorName = this.telephonyManager.getNetworkOperatorName();
    int currentNetworkType = this.telephonyManager.getNetworkType();
    JLogger.verbose(decodedStrings[20], decodedStrings[12] + currentNetworkType);
    String networkClassName;
    // Types 4, 7, 5, 6, 12 and 14 are the TelephonyManager constants for CDMA, 1xRTT, EVDO 0, A
    // and B, and eHRPD, and 13 is LTE; each group gets its own table label, and every other type
    // gets the default one.
    if (currentNetworkType == 4
        || currentNetworkType == 7
        || currentNetworkType == 5
        || currentNetworkType == 6
        || currentNetworkType == 12
        || currentNetworkType == 14) {
      networkClassName = decodedStrings[18];
    } else if (currentNetworkType == 13) {
      networkClassName = decodedStrings[16];
    } else {
      networkClassName = decodedStrings[8];
    }
    JLogger.verbose(decodedStrings[20],
            decodedStrings[7] + networkClassName);
    this.networkClass = networkClassName;
    this.accessNetwork = ContextUtils.getAccessNetwork(this.context, this.telephonyManager.getNetworkType());
    JLogger.verbose(decodedStrings[0],
            decodedStrings[6] + this.networkClass + decodedStrings[13] + this.operatorName + decodedStrings[19] + this.accessNetwork);
    try {
      String operator = this.telephonyManager.getNetworkOperator();
      // The operator string is the MCC followed by the MNC; with three or fewer characters, mcc
      // and mnc stay -1.
      if (operator.length() > 3) {
        this.mcc = Integer.parseInt(operator.substring(0, 3));
        this.mnc = parseMnc(operator);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    JSONArray cellInfos = new JSONArray();
    List<CellInfo> allCellInfo = null;
    // On API 17 and below getAllCellInfo is not used, and control falls through to the listener
    // path at the end.
    if (Build.VERSION.SDK_INT > 17) {
      try {
        allCellInfo = this.telephonyManager.getAllCellInfo();
      } catch (Exception allCellInfoEx) {
        JLogger.error(decodedStrings[0],
                decodedStrings[9] + allCellInfoEx);
      }
      StringBuilder mAllCellInfo = new StringBuilder();
      mAllCellInfo.append(decodedStrings[10]).append(allCellInfo != null ? allCellInfo.size() : 0);
      JLogger.verbose(decodedStrings[0], mAllCellInfo.toString());
      // An empty or failed list also falls back to the listener, which reads the serving-cell
      // location and neighbours instead.
      if (allCellInfo == null || allCellInfo.size() == 0) {
        startListening();
        return;
      }
      for (CellInfo info : allCellInfo) {
        // A null entry is only logged; it matches none of the instanceof branches below and is
        // skipped.
        if (info == null) {
          JLogger.warn(decodedStrings[0],
                  decodedStrings[17]);
        }
        if (info instanceof CellInfoLte) {
          CellInfoLte lte = (CellInfoLte) info;
          if (Build.VERSION.SDK_INT > 17) {
            CellSignalStrengthLte cellSignalStrengthLte = lte.getCellSignalStrength();
            CellIdentityLte cellIdentityLte = lte.getCellIdentity();
            // Here lac holds the dBm reading, which becomes the signal argument; the tracking area
            // code is passed as the area argument.
            lac = cellSignalStrengthLte.getDbm();
            JSONObject cellJson = buildCellIfValid(lac, cellIdentityLte.getCi(), cellIdentityLte.getTac(), 0);
            if (cellJson != null) {
              cellInfos.put(cellJson);
            }
          }
        } else if (info instanceof CellInfoGsm) {
          CellInfoGsm gsm = (CellInfoGsm) info;
          if (Build.VERSION.SDK_INT > 17) {
            CellSignalStrengthGsm cellSignalStrengthGsm = gsm.getCellSignalStrength();
            CellIdentityGsm cellIdentityGsm = gsm.getCellIdentity();
            lac = cellSignalStrengthGsm.getDbm();
            JSONObject cellJson = buildCellIfValid(lac, cellIdentityGsm.getCid(), cellIdentityGsm.getLac(), 1);
            if (cellJson != null) {
              cellInfos.put(cellJson);
            }
          }
        } else if (info instanceof CellInfoCdma) {
          CellInfoCdma cdma = (CellInfoCdma) info;
          if (Build.VERSION.SDK_INT > 17) {
            CellSignalStrengthCdma cellSignalStrengthCdma = cdma.getCellSignalStrength();
            CellIdentityCdma cellIdentityCdma = cdma.getCellIdentity();
            lac = cellSignalStrengthCdma.getDbm();
            // CDMA passes the base-station id as the cell id and the network id as the area code,
            // so its ids fall under the 65535 limit.
            JSONObject cellJson = buildCellIfValid(lac, cellIdentityCdma.getBasestationId(), cellIdentityCdma.getNetworkId(), 2);
            if (cellJson != null) {
              cellInfos.put(cellJson);
            }
          }
        } else if (info instanceof CellInfoWcdma) {
          CellInfoWcdma wcdma = (CellInfoWcdma) info;
          if (Build.VERSION.SDK_INT > 17) {
            CellSignalStrengthWcdma cellSignalStrengthWcdma = wcdma.getCellSignalStrength();
            CellIdentityWcdma cellIdentityWcdma = wcdma.getCellIdentity();
            lac = cellSignalStrengthWcdma.getDbm();
            JSONObject cellJson = buildCellIfValid(lac, cellIdentityWcdma.getCid(), cellIdentityWcdma.getLac(), 3);
            if (cellJson != null) {
              cellInfos.put(cellJson);
            }
          }
        }
      }
      // The array is stored before the callback runs, so getCells already returns this run's cells
      // when onCellsCollected fires.
      dedupeCells(cellInfos);
      notifyCallback();
      return;
    }
    startListening();
  }

  public final JSONArray getCells() {
    return this.cells;
  }

  public final void clearCells() {
    this.cells = null;
  }

  /**
   * Passing 0 (LISTEN_NONE) unregisters the listener; nothing happens when startListening never
   * created one.
   */
  public final void stopListening() {
    JLogger.debug(decodedStrings[0], decodedStrings[1]);
    try {
      if (this.telephonyManager != null && this.listener != null) {
        this.telephonyManager.listen(this.listener, 0);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
