/*
 * Turns recognised Chinese text into mesh commands sent through MeshCommands. handleText first
 * tries fixed scene phrases, sending to -1 and returning as soon as one matches. Otherwise it
 * picks a target from the name map, from all-device words, or from 全开/全关, which send at once to
 * 65535. It then picks an action from on/off words, colour words or a brightness percentage, and
 * sends only when both a target and a payload were found. commandType and commandPayload are
 * shared static state between calls, and the synchronized method keeps calls from interleaving on
 * them.
 */
package unnamed;

import android.util.Log;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VoiceCommandParser {
    /**
     * The first entry whose key occurs in the text wins, so for names that contain one another the
     * result depends on the map's iteration order.
     */
    private static Map<String, Integer> nameAddresses;

    private static byte commandType;
    private static byte[] commandPayload;
    private static int defaultLevel = 50;


    /**
     * A null argument keeps the previous map. The map is held by reference, so later changes to it
     * are seen.
     */
    public static void setNameAddresses(Map<String, Integer> nameAddresses) {

        if (nameAddresses != null) {
            VoiceCommandParser.nameAddresses = nameAddresses;
        }
    }


    public static synchronized void handleText(String str) {

        // Any text containing the ideographic full stop 。 is dropped entirely.
        if (str.contains("。")) {
            return;
        }

        // Only the payload is reset here, while commandType keeps its value from the previous
        // call.
        commandPayload = null;
        // These checks form one else-if chain, so only the first key character found is tested. If
        // its partner word is missing, the text falls through to device parsing. For example, 家里开灯
        // skips every scene and is handled as an on command.
        if (str.contains("家")) {
            if (str.contains("回") || str.contains("到")) {
                commandType = (byte) 0xd0;
                commandPayload = new byte[]{0x01, 0, 0};
                MeshCommands.sendMeshCommandFlagged(-1, commandType, commandPayload, false);
                return;
            } else if (str.contains("离")) {
                commandType = (byte) 0xd0;
                commandPayload = new byte[]{0x00, 0, 0};
                MeshCommands.sendMeshCommandFlagged(-1, commandType, commandPayload, false);
                return;
            }

        } else if (str.contains("早")) {
            if (str.contains("安") || str.contains("好")) {
                commandType = (byte) 0xe2;
                commandPayload = new byte[]{0x01, 0x00, 0x00};
                MeshCommands.sendMeshCommandFlagged(-1, commandType, commandPayload, false);
                return;
            }
        } else if (str.contains("晚")) {
            if (str.contains("安") || str.contains("好")) {
                commandType = (byte) 0xd0;
                commandPayload = new byte[]{0x00, 0x00, 0x00};
                MeshCommands.sendMeshCommandFlagged(-1, commandType, commandPayload, false);
                return;
            }
        } else if (str.contains("会")) {
            if (str.contains("开") || str.contains("议")) {
                commandType = (byte) 0xe2;
                commandPayload = new byte[]{0x09, 0x00, 0x00, 00, 0x00, (byte) 0xff, 100, 1};
                MeshCommands.sendMeshCommandFlagged(-1, commandType, commandPayload, false);
                return;
            }
        } else if (str.contains("出")) {
            if (str.contains("去") || str.contains("门")) {
                commandType = (byte) 0xd0;
                commandPayload = new byte[]{0x00, 0x00, 0x00};
                MeshCommands.sendMeshCommandFlagged(-1, commandType, commandPayload, false);
                return;
            }
        } else if (str.contains("看书") || str.contains("阅读")) {
            commandType = (byte) 0xe2;
            commandPayload = new byte[]{0x09, 0x00, 0x00, 00, (byte) 0xff, 0x00, 100, 1, 24};
            MeshCommands.sendMeshCommandFlagged(-1, commandType, commandPayload, false);
            return;
        }

        // A value of -1 here means no target yet, unlike the -1 passed to the scene sends above.
        int address = -1;
        if (nameAddresses != null) {
            for (Map.Entry<String, Integer> item : nameAddresses.entrySet()) {
                if (str.contains(item.getKey())) {
                    address = item.getValue();
                    break;
                }
            }
        }
        // All-device words apply only when no device name matched. 全开 and 全关 send immediately,
        // while the other words only set the target for the action chosen below.
        if (address == -1) {
            if (str.contains("所有设备") || str.contains("所有的设备")) {
                address = 65535;
            } else if (str.contains("全开")) {
                commandType = (byte) 0xd0;
                commandPayload = new byte[]{0x01, 0x00, 0x00};
                MeshCommands.sendMeshCommandFlagged(65535, commandType, commandPayload, false);
                return;
            } else if (str.contains("全关")) {
                commandType = (byte) 0xd0;
                commandPayload = new byte[]{0x00, 0x00, 0x00};
                MeshCommands.sendMeshCommandFlagged(65535, commandType, commandPayload, false);
                return;
            } else if (str.contains("全部灯") || str.contains("全部的灯") || str.contains("所有灯") || str.contains("所有的灯")) {
                address = 65535;
            }
        }

        // Order decides mixed phrases: 打开 or 开启 wins over 关闭, and 开 with 灯 is tested before 关 with
        // 灯.
        if (str.contains("打开") || str.contains("开启")) {
            commandType = (byte) 0xd0;
            commandPayload = new byte[]{0x01, 0x00, 0x00};
        } else if (str.contains("开") && str.contains("灯")) {
            commandType = (byte) 0xd0;
            commandPayload = new byte[]{0x01, 0x00, 0x00};
        } else if (str.contains("关闭") || str.contains("关掉")) {
            commandType = (byte) 0xd0;
            commandPayload = new byte[]{0x00, 0x00, 0x00};
        } else if (str.contains("关") && str.contains("灯")) {
            commandType = (byte) 0xd0;
            commandPayload = new byte[]{0x00, 0x00, 0x00};
        } else {
            // RGBW colour
            if (str.contains("红色")) {
                commandType = (byte) 0xe2;
                commandPayload = new byte[]{0x09, (byte) 0xff, 0x00, 0x00, 00, 0, 0, 1, 7};
            } else if (str.contains("绿色")) {
                commandType = (byte) 0xe2;
                commandPayload = new byte[]{0x09, 0x00, (byte) 0xff, 0x00, 00, 0, 0, 1, 7};
            } else if (str.contains("蓝色")) {
                commandType = (byte) 0xe2;
                commandPayload = new byte[]{0x09, 0x00, 0x00, (byte) 0xff, 00, 0, 0, 1, 7};
            } else if (str.contains("冷光") || str.contains("白色") || str.contains("白光")) {
                commandType = (byte) 0xe2;
                commandPayload = new byte[]{0x09, 0x00, 0x00, 0x00, 00, (byte) 0xff, 0, 1, 24};
            } else if (str.contains("暖光") || str.contains("暖色")) {
                commandType = (byte) 0xe2;
                commandPayload = new byte[]{0x09, 00, 0x00, 0x00, (byte) 0xff, 0, 0, 1, 24};
            } else if (str.contains("黄色")) {
                commandType = (byte) 0xe2;
                commandPayload = new byte[]{0x09, (byte) 0xff, (byte) 0xff, 0x09, 00, 0, 0, 1, 7};
            } else if (str.contains("紫色")) {
                commandType = (byte) 0xe2;
                commandPayload = new byte[]{0x09, (byte) 0xcc, 0x00, (byte) 0xff, 00, 0, 0, 1, 7};
            } else if (str.contains("青色")) {
                commandType = (byte) 0xe2;
                commandPayload = new byte[]{0x09, 0x00, (byte) 0xff, (byte) 0xff, 00, 0, 0, 1, 7};
            }
        }

        // luma
        if (commandType == 0 || commandPayload == null) {
            if (str.contains("亮度")) {
                // Only the text after the first 亮度 is used, and a phrase ending in 亮度 yields one
                // part and is skipped. All non-digits are stripped: 亮度调到80 gives 80, while 亮度3号灯50
                // gives 350, which is out of range.
                String[] parts = str.split("亮度");
                if (parts.length > 1) {
                    if (parts[1].contains("百分之百")) {
                        commandType = (byte) 0xd2;
                        commandPayload = new byte[]{100};
                    } else {
                        Pattern p = Pattern.compile("[^0-9]");
                        Matcher m = p.matcher(parts[1]);
                        String num = m.replaceAll("").trim();

                        Log.i("neu_data", "num" + num);
                        commandType = (byte) 0xd2;
                        try {
                            // Text without Arabic digits, such as spoken numerals other than 百分之百,
                            // yields an empty string. That makes parseInt throw, so nothing is
                            // sent.
                            int percent = Integer.parseInt(num);
                            // Only 1 to 100 is kept, which always fits in a signed byte. A value
                            // of 0 is rejected, and the payload stays null.
                            if (percent > 0 && percent <= 100) {
                                commandPayload = new byte[]{(byte) percent};
                            } else {
                                commandType = 0;
                            }
                        } catch (Exception e) {
                            commandType = 0;
                        }
                    }

                }
            }
        }

        // This drops actions with no target and targets with no action. An example is 红色 with no
        // device name or all-device word.
        if (address == -1 || commandPayload == null) {
            return;
        }

        MeshCommands.sendMeshCommand(address, commandType, commandPayload);
    }

}
