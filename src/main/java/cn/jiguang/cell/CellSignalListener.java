/*
 * Fallback source of cells for CellInfoCollector when the cell-info list is unavailable: it waits
 * for one signal-strength update, then builds entries from the serving-cell location and the
 * neighbouring-cell list. Entries come from the owner's buildCellJson, so they carry the operator
 * fields that collectCells set before registering this listener, and they go through the owner's
 * dedupeCells and notifyCallback. After that single update the listener unregisters itself through
 * stopListening.
 */
package cn.jiguang.cell;

import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import cn.jiguang.log.JLogger;

import java.util.List;

import org.json.JSONArray;

final class CellSignalListener extends PhoneStateListener {
  /**
   * Two-entry text table, used only by the final log line.
   */
  private static final String[] decodedStrings;

  // Decodes the obfuscated string table.
  static {
    // Two passes: step -1 fills slot 0, then step 0 fills slot 1 and publishes the array.
    String[] strings = new String[2];
    String encoded = "";
    int step = -1;
    String[] target = strings;
    int index = 0;
    next:
    while (true) {
      char[] chars = encoded.toCharArray();
      int length = chars.length;
      int pos;
      int checking;
      if (length == 1) {
        pos = 0;
        checking = 0;
      } else {
        pos = 0;
        checking = 1;
      }
      while (true) {
        if (checking == 0) {
          int keyIndex = pos;
          char[] buffer = chars;
          while (true) {
            char ch = buffer[pos];
            int key;
            switch (keyIndex % 5) {
              case 0:
                key = 30;
                break;
              case 1:
                key = 115;
                break;
              case 2:
                key = 52;
                break;
              case 3:
                key = 69;
                break;
              default:
                key = 31;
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
        if (length <= pos) {
          String value = new String(chars).intern();
          switch (step) {
            case 0:
              strings[index] = value;
              decodedStrings = target;
              break next;
            default:
              strings[index] = value;
              encoded = "";
              index = 1;
              strings = target;
              step = 0;
              continue next;
          }
        }
        checking = 0;
      }
    }
  }

  /**
   * Collector whose telephony manager this listener reads and whose signalStrength and cells it
   * writes.
   */
  final CellInfoCollector owner;

  public CellSignalListener(CellInfoCollector parent) {
    this.owner = parent;
  }

  @Override
  public final void onSignalStrengthsChanged(SignalStrength signalStrength) {
    CellLocation cellLocation;
    super.onSignalStrengthsChanged(signalStrength);
    this.owner.signalStrength = signalStrength.getGsmSignalStrength();
    JSONArray cellsArray = new JSONArray();
    try {
      cellLocation = this.owner.telephonyManager.getCellLocation();
    } catch (Exception e) {
      e.printStackTrace();
      cellLocation = null;
    }
    // Without a cell location, nothing is stored and the callback is not invoked, but listening
    // still stops below.
    if (cellLocation != null) {
      try {
        // Only GSM and CDMA locations add a serving-cell entry; other kinds add none, but
        // neighbours are still read.
        if (cellLocation instanceof GsmCellLocation) {
          GsmCellLocation gsmLocation = (GsmCellLocation) cellLocation;
          int cid = gsmLocation.getCid();
          int lac = gsmLocation.getLac();
          cellsArray.put(this.owner.buildCellJson(this.owner.signalStrength, cid, lac));
        } else if (cellLocation instanceof CdmaCellLocation) {
          CdmaCellLocation cdmaLocation = (CdmaCellLocation) cellLocation;
          int baseStationId = cdmaLocation.getBaseStationId();
          int networkId = cdmaLocation.getNetworkId();
          cellsArray.put(this.owner.buildCellJson(this.owner.signalStrength, baseStationId, networkId));
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      List<NeighboringCellInfo> neighboringCells = this.owner.telephonyManager.getNeighboringCellInfo();
      if (neighboringCells != null) {
        for (NeighboringCellInfo neighbor : neighboringCells) {
          // ASU to dBm
          int dbm = (neighbor.getRssi() * 2) - 113;
          // With the conversion above, an RSSI of 20 ASU gives 20 * 2 - 113 = -73 dBm.
          int cid = neighbor.getCid();
          int tac = neighbor.getLac();
          // Unknown ids and ids of 65535 and above are skipped, the same limit buildCellIfValid
          // applies to GSM.
          if (cid != NeighboringCellInfo.UNKNOWN_CID && cid < 65535) {
            cellsArray.put(this.owner.buildCellJson(dbm, cid, tac));
          }
        }
      }
      this.owner.dedupeCells(cellsArray);
      this.owner.notifyCallback();
    }
    JLogger.warn(decodedStrings[1], decodedStrings[0] + this.owner.signalStrength);
    // Unregisters after this first update, so each startListening leads to one round of
    // collection.
    this.owner.stopListening();
  }
}
