/*
 * Builds command payloads for mesh devices and sends them over one of two transports. When the
 * TelinkLightService instance exists and is logged in, the payload goes to it unchanged.
 * Otherwise, if MeshState.blueMeshInstance is set, it is either framed as raw bytes or translated
 * into a dps map sent as JSON. Most helpers only assemble parameter bytes and delegate to
 * sendMeshCommand, while sendStatusRequest, sendRawCommand and sendRequestAck reach the transports
 * themselves. The static dpsMap and callback are shared by all calls, and dpsMap is cleared at the
 * start of each fallback send.
 */
package unnamed;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.telink.bluetooth.light.Opcode;
import com.tuya.smart.android.hardware.model.IControlCallback;
import com.braralor.smartmesh.service.TelinkLightService;

import java.util.Calendar;
import java.util.HashMap;

public class MeshCommands {
    /**
     * Scratch map from dps key to value, rebuilt on each fallback send; being static, it is shared
     * by every caller and thread.
     */
    static HashMap<String, Object> dpsMap = new HashMap<>();
    /**
     * One callback serves every fallback publish; it only logs, so callers get no result back from
     * these static methods.
     */
    static IControlCallback controlCallback = new IControlCallback() {
        @Override
        public void onError(String code, String error) {
            Log.i("", code + "" + error);
        }

        @Override
        public void onSuccess() {
            Log.i("", "onSuccess");
        }
    };
    /**
     * On the fallback path, addresses 32769 to 65534 always get a raw frame. Opcodes 0xe2, 0xd0
     * and 0xd2 with a non-empty payload at other addresses become dps updates, and everything else
     * becomes a raw frame.
     */
    public static void sendMeshCommand(int address, byte opCode, byte[] paramBytes) {
        // The null check guards only this log line; a null payload is still sent.
        if (paramBytes != null) {
            Log.i("braralor", "meshAddress" + address + "opcode" + opCode +"params=" + ByteUtils.toHexString(paramBytes));
        }
        // With neither transport available, the command is dropped without any error.
        if (TelinkLightService.Instance() != null && TelinkLightService.Instance().isLogin()) {
            TelinkLightService.Instance().sendCommandNoResponse(opCode, address, paramBytes);
        } else if (MeshState.blueMeshInstance==null){
            return;
        } else {
            dpsMap.clear();
            // Raw frame layout is address high byte, address low byte, opcode, then the
            // parameters; address 0x8001 with opcode 0xd2 and params {0x50} gives {0x80, 0x01,
            // 0xd2, 0x50}.
            byte[] tmp = new byte[]{};
            if (address < 65535 && address > 32768) {
                if (paramBytes != null) {
                    tmp = new byte[paramBytes.length + 3];
                    tmp[0] = (byte) ((address >> 8) & 0xff);
                    tmp[1] = (byte) (address & 0xff);
                    tmp[2] = opCode;
                    System.arraycopy(paramBytes, 0, tmp, 3, paramBytes.length);
                    MeshState.blueMeshInstance.publishRawData(tmp, controlCallback);
                } else {
                    // With null parameters the empty array is published, not a three-byte header.
                    MeshState.blueMeshInstance.publishRawData(tmp, controlCallback);
                }
            } else if ((opCode == (byte) 0xe2 || opCode == (byte) 0xd0 || opCode == (byte) 0xd2) && paramBytes.length > 0) {
                switch (opCode) {
                    case (byte)0xd0:
                        // The first byte picks the form: 0 and 1 set dps "1" to false or true, and
                        // 3 publishes a raw frame. Any other value adds nothing, and the map is
                        // still published afterwards, empty in those last two cases.
                        if (paramBytes[0] == 0) {
                            dpsMap.put("1", false);
                        }else if (paramBytes[0] == 1) {
                            dpsMap.put("1", true);
                        }else if (paramBytes[0] == 3) {
                            tmp = new byte[paramBytes.length + 3];
                            tmp[0] = (byte) ((address >> 8) & 0xff);
                            tmp[1] = (byte) (address & 0xff);
                            tmp[2] = opCode;
                            System.arraycopy(paramBytes, 0, tmp, 3, paramBytes.length);
                            MeshState.blueMeshInstance.publishRawData(tmp, controlCallback);
                        }
                        break;

                    case (byte)0xd2:
                        // The first parameter byte is stored unsigned, so 0xC8 becomes 200 rather
                        // than -56.
                        dpsMap.put("3", paramBytes[0] & 0xff);
                        break;
                    case (byte)0xe2:
                        // The payload must hold at least 9 bytes; bytes 1 to 5, 7 and 8 become dps
                        // 101 to 105, 107 and 108 as unsigned values, and bytes 0 and 6 are not
                        // read.
                        dpsMap.put("101", paramBytes[1] & 0xff);
                        dpsMap.put("102", paramBytes[2] & 0xff);
                        dpsMap.put("103", paramBytes[3] & 0xff);
                        dpsMap.put("104", paramBytes[4] & 0xff);
                        dpsMap.put("105", paramBytes[5] & 0xff);
                        dpsMap.put("107", paramBytes[7] & 0xff);
                        dpsMap.put("108", paramBytes[8] & 0xff);
                        break;
                    default:
                        break;
                }
                // Address 65535 goes through broadcastDps; any other address goes through
                // publishDps with the address encoded by IntEncoder.encodeShort.
                if (address == 65535) {
                    MeshState.blueMeshInstance.broadcastDps(JSONObject.toJSONString(dpsMap), controlCallback);
                } else {
                    MeshState.blueMeshInstance.publishDps(IntEncoder.encodeShort(address), JSONObject.toJSONString(dpsMap), controlCallback);
                }

            } else {
                if (paramBytes != null) {
                    tmp = new byte[paramBytes.length + 3];
                    tmp[0] = (byte) ((address >> 8) & 0xff);
                    tmp[1] = (byte) (address & 0xff);
                    tmp[2] = opCode;
                    System.arraycopy(paramBytes, 0, tmp, 3, paramBytes.length);
                    MeshState.blueMeshInstance.publishRawData(tmp, controlCallback);
                } else {
                    MeshState.blueMeshInstance.publishRawData(tmp, controlCallback);
                }
            }
        }
    }

    public static void sendDefaultCommand(int address, byte[] paramBytes) {
        sendMeshCommand(address, Opcode.BLE_GATT_OP_CTRL_E2.getValue(), paramBytes);
    }

    /**
     * The fallback publishes only the three-byte header with opcode 0xE3, bypassing
     * sendMeshCommand and its dps translation.
     */
    public static void sendStatusRequest(int address) {
        if (TelinkLightService.Instance() != null && TelinkLightService.Instance().isLogin()) {
            TelinkLightService.Instance().sendCommandNoResponse((byte)0xE3, address, null);
        } else {
            byte[] tmp = new byte[3];
            if (MeshState.blueMeshInstance==null) return;
            dpsMap.clear();
            tmp[0] = (byte) ((address >> 8) & 0xff);
            tmp[1] = (byte) (address & 0xff);
            tmp[2] = (byte) 0xE3;
            MeshState.blueMeshInstance.publishRawData(tmp, controlCallback);
        }

    }


    /**
     * Unlike sendMeshCommand, the fallback here always builds a raw frame and never translates to
     * dps; with null parameters nothing is published on that path.
     */
    public static void sendRawCommand(int address, byte opCode, byte[] paramBytes) {
        if (TelinkLightService.Instance() != null && TelinkLightService.Instance().isLogin()) {
            TelinkLightService.Instance().sendCommandNoResponse(opCode, address, paramBytes);
        } else if (MeshState.blueMeshInstance==null){
            return;
        } else {
            dpsMap.clear();
            byte[] tmp = new byte[]{};
            if (paramBytes != null) {
                tmp = new byte[paramBytes.length + 3];
                tmp[0] = (byte) ((address >> 8) & 0xff);
                tmp[1] = (byte) (address & 0xff);
                tmp[2] = opCode;
                System.arraycopy(paramBytes, 0, tmp, 3, paramBytes.length);
                MeshState.blueMeshInstance.publishRawData(tmp, controlCallback);
            }

        }
    }


    public static void sendMeshCommandFlagged(int address, byte opCode, byte[] paramBytes, boolean flag) {
        sendMeshCommand(address, opCode, paramBytes);
    }


    /**
     * Packs nine bytes: 0x09, red, green, blue, then 0, 0, 0, 1, 7. With opcode 0xe2 on the dps
     * path, red, green and blue become dps 101 to 103, and the 1 and 7 become dps 107 and 108.
     */
    public static void sendRgbCommand(int address, byte opCode, ColorUtils.HsvColor hsvColor) {
        byte warm = 0x00;
        byte summer = 0x01;
        byte value = 0x07;
        byte t = 0;
        byte[] paramBytes = new byte[]{0x09, (byte) hsvColor.red(), (byte) hsvColor.green(), (byte) hsvColor.blue(), warm, t, t, summer, value};
        sendMeshCommand(address, opCode, paramBytes);
    }


    /**
     * Same layout as sendRgbCommand except that the eighth byte is 0 instead of 1.
     */
    public static void sendRgbTempCommand(int address, byte opCode, ColorUtils.HsvColor hsvColor) {
        byte warm = 0x00;
        byte summer = 0x00;
        byte value = 0x07;
        byte t = 0;
        byte[] paramBytes = new byte[]{0x09, (byte) hsvColor.red(), (byte) hsvColor.green(), (byte) hsvColor.blue(), warm, t, t, summer, value};
        sendMeshCommand(address, opCode, paramBytes);
    }



    /**
     * An empty array is not null, so on the fallback path this publishes the three-byte header
     * alone.
     */
    public static void sendEmptyControl(int address) {
        byte[] paramBytes = new byte[]{};
        sendMeshCommand(address, Opcode.BLE_GATT_OP_CTRL_FF.getValue(), paramBytes);
    }

    public static void sendTimeSync() {
        Calendar now = Calendar.getInstance();
        // The year goes low byte first, and Calendar's zero-based month is shifted to 1 to 12; the
        // whole frame is sent to address 0xffff.
        byte[] paramBytes = new byte[]{(byte) (now.get(Calendar.YEAR) >> 0 & 0xff), (byte) (now.get(Calendar.YEAR) >> 8 & 0xff), (byte) (now.get(Calendar.MONTH) + 1), (byte) now.get(Calendar.DAY_OF_MONTH), (byte) now.get(Calendar.HOUR_OF_DAY), (byte) now.get(Calendar.MINUTE), (byte) now.get(Calendar.SECOND)};
        sendMeshCommand(0xffff, (byte) 0xe4, paramBytes);

    }

    /**
     * Outside addresses 32769 to 65534, the fallback turns {1,0,0} or {0,0,0} into dps "1" set to
     * true or false.
     */
    public static void sendSwitch(int addr, boolean isOpen) {
        byte[] paramBytes = {(byte) (isOpen ? 0x01 : 0x00), 0x00, 0x00};
        sendMeshCommand(addr, (byte) 0xd0, paramBytes);

    }

    public static void sendChannelSwitch(int address, int command) {

        // command is truncated to its low byte and becomes the first of three parameters.
        byte[] paramBytes = new byte[]{(byte) command, 0x00, 0x00};
        sendMeshCommand(address, Opcode.BLE_GATT_OP_CTRL_D0.getValue(), paramBytes);

    }


    public static void sendModeCommand(int address) {
        byte[] r = {};
        sendMeshCommand(address, Opcode.BLE_GATT_OP_CTRL_DA.getValue(), r);
    }


    public static void sendLuminance(int address, int value) {
        // Values up to 5, negatives included, send an empty payload instead of the value; larger
        // values are cast to a byte, so 200 is sent as 0xC8.
        if (value <= 5) {
            byte[] p = {};
            sendMeshCommand(address, Opcode.BLE_GATT_OP_CTRL_D2.getValue(), p);
        } else {
            byte[] p = {(byte) value};
            sendMeshCommand(address, Opcode.BLE_GATT_OP_CTRL_D2.getValue(), p);
        }
    }

    public static void sendSceneQuery(int address, int value) {
        // A leading 1 is followed by value in little-endian order, so 0x0203 becomes {0x01, 0x03,
        // 0x02}.
        byte[] p = {0x01, (byte) (value & 0xff), (byte) (value >> 8 & 0xff)};
        sendMeshCommand(address, Opcode.BLE_GATT_OP_CTRL_D7.getValue(), p);
    }

    public static void sendGroupQuery(int address, int value) {
        // Same encoding as sendSceneQuery but with a leading 0.
        byte[] p = {0x00, (byte) (value & 0xff), (byte) (value >> 8 & 0xff)};
        sendMeshCommand(address, Opcode.BLE_GATT_OP_CTRL_D7.getValue(), p);
    }

    public static void sendQuery(int address) {
        byte[] p = {};
        sendMeshCommand(address, Opcode.BLE_GATT_OP_CTRL_D7.getValue(), p);
    }

    public static void sendTimerOn(int hour, int minute, int duration, int address) {

        // hour, minute and duration are each truncated to one byte at positions 5, 6 and 9;
        // sendTimerOff differs only in the 0x0f at positions 1 and 8.
        byte[] p = new byte[]{0x02, 0x10, (byte) 0x92, 0x00, (byte) 0x7f, (byte) hour, (byte) minute, 0x00, 0x10, (byte) duration};
        sendMeshCommand(address, Opcode.BLE_GATT_OP_CTRL_E5.getValue(), p);
    }

    public static void sendTimerQuery(int address) {

        byte[] r = {};
        sendMeshCommand(address, Opcode.BLE_GATT_OP_CTRL_E5.getValue(), r);
    }

    public static void sendTimerOff(int hour, int minute, int duration, int address) {
        byte[] p = new byte[]{0x02, 0x0f, (byte) 0x92, 0x00, (byte) 0x7f, (byte) hour, (byte) minute, 0x00, 0x0f, (byte) duration};
        sendMeshCommand(address, Opcode.BLE_GATT_OP_CTRL_E5.getValue(), p);
    }

    /**
     * Sends the same empty-payload command as sendTimerQuery.
     */
    public static void sendTimerListRequest(int address) {
        byte[] r = {};
        sendMeshCommand(address, Opcode.BLE_GATT_OP_CTRL_E5.getValue(), r);
    }


    //--------------------------设备控制的指令----------------------------
    //设置灯具定时器模式

    public static void sendTimerMode(int address, int mode) {
        // A 0x04 marker is followed by mode truncated to one byte.
        byte[] data = new byte[]{0x04, (byte) mode};
        sendMeshCommand(address, Opcode.BLE_GATT_OP_CTRL_E5.getValue(), data);
    }

    public static void sendDimQuery(int address) {
        byte[] data = {};
        sendMeshCommand(address, Opcode.BLE_GATT_OP_CTRL_D0.getValue(), data);

    }

    public static void sendRequestAck(int address) {
        byte[] data = {};
        // This goes straight to TelinkLightService with no fallback and no login check, so the
        // service instance must already exist.
        TelinkLightService.Instance().sendCommandNoResponse((byte) 0xc7, address, data);

    }

    public static void sendExtendedQuery(int address) {
        byte[] data = {};
        sendMeshCommand(address, Opcode.BLE_GATT_OP_CTRL_EA.getValue(), data);
    }


    /**
     * Splits data into 10-byte packets sent with opcode 0xfe. Byte 0 is the packet index and bytes
     * 1 to 9 carry the next nine data bytes. A final packet with bit 7 set in its index always
     * follows, zero-padded. For 20 bytes, packets 0 and 1 carry bytes 0 to 17, and packet 0x82
     * carries bytes 18 and 19 plus seven zeros. A length that is a multiple of nine ends with an
     * all-zero final packet.
     */
    public static void sendLongData(int address, byte[] data) {
        if (data == null) return;
        int lastChunk = data.length / 9;
        for (int i = 0; i <= lastChunk; i++) {
            byte[] value = new byte[10];
            if (i < lastChunk) {
                value[0] = (byte) i;
                System.arraycopy(data, i * 9, value, 1, 9);
                sendMeshCommand(address, (byte) 0xfe, value);
                try {
                    // Blocks the calling thread for one second after each full chunk; an interrupt
                    // only cuts the pause short.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                value[0] = (byte) (i | 0x80);
                for (int j = 1; j < 10; j++) {
                    if (j + i * 9 <= data.length) {
                        value[j] = data[(j - 1) + 9 * i];
                    } else {
                        value[j] = 0;
                    }
                }
                sendMeshCommand(address, (byte) 0xfe, value);
            }
        }
    }
}
