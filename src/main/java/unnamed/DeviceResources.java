/*
 * Maps a numeric mesh device type to an Android drawable resource ID or to a default display name.
 * For icons, the device's connection status also plays a part. Each method splits the type into a
 * family, taken from the high byte (type >> 8). For the lamp families 0xA0 to 0xA6, it also reads
 * a model from the low byte (type & 0xff). getDeviceIcon and getDefaultOnIcon share one model
 * table, and for every type getDefaultOnIcon returns the image getDeviceIcon would give the same
 * device with status ON. getDeviceName reads its strings through the context returned by
 * SmartMeshApplication.getApp(). The class holds no state, so its methods can be called in any
 * order.
 */
package unnamed;

import android.content.Context;

import com.telink.bluetooth.light.ConnectionStatus;
import com.braralor.smartmesh.R;
import com.braralor.smartmesh.application.SmartMeshApplication;

/**
 * Static lookups only; callers pass the raw type value, and its high and low bytes are read
 * separately, e.g. 0xA000 is family 0xA0 with model 0x00, which selects the light-switch icons.
 */
public class DeviceResources {
    /**
     * 获取设备默认图标
     *
     * @param device 设备
     * @return 图标
     */
    public static int getDeviceIcon(MeshDevice device) {
        // The high byte picks the family; for example type 0xA511 gives family 0xA5 and model byte
        // 0x11, which leads to the gimbal spot-light icons below.
        int family = (device.type >> 8);
        switch (family) {
            case 0xa0:
            case 0xa1:
            case 0xa2:
            case 0xa3:
            case 0xa4:
            case 0xa5:
            case 0xa6:
                //灯具类型 按低字节区分图标
                switch (device.type & 0xff) {
                    case 0x00:
                        // Each model uses the same three-way choice: ON gives the lit icon, OFF
                        // gives the unlit icon, and any other status, including null, gives the
                        // offline icon.
                        if (device.connectionStatus == ConnectionStatus.ON) {
                            return R.drawable.icon_device_lightwiths_light_on;
                        } else if (device.connectionStatus == ConnectionStatus.OFF) {
                            return R.drawable.icon_device_lightwiths_light_off;
                        } else {
                            return R.drawable.icon_device_lightwiths_light_offline;
                        }
                    case 0x01:
                        if (device.connectionStatus == ConnectionStatus.ON) {
                            return R.drawable.icon_device_droplight_on;
                        } else if (device.connectionStatus == ConnectionStatus.OFF) {
                            return R.drawable.icon_device_droplight_off;
                        } else {
                            return R.drawable.icon_device_droplight_offline;
                        }
                    case 0x02:
                        if (device.connectionStatus == ConnectionStatus.ON) {
                            return R.drawable.icon_device_tarck_light_on;
                        } else if (device.connectionStatus == ConnectionStatus.OFF) {
                            return R.drawable.icon_device_tarck_light_off;
                        } else {
                            return R.drawable.icon_device_tarck_light_offline;
                        }
                    case 0x03:
                        if (device.connectionStatus == ConnectionStatus.ON) {
                            return R.drawable.icon_device_table_lamp_on;
                        } else if (device.connectionStatus == ConnectionStatus.OFF) {
                            return R.drawable.icon_device_table_lamp_off;
                        } else {
                            return R.drawable.icon_device_table_lamp_offline;
                        }
                    case 0x04:
                        if (device.connectionStatus == ConnectionStatus.ON) {
                            return R.drawable.icon_device_pane_lamp_on;
                        } else if (device.connectionStatus == ConnectionStatus.OFF) {
                            return R.drawable.icon_device_pane_lamp_off;
                        } else {
                            return R.drawable.icon_device_pane_lamp_offline;
                        }
                    case 0x05:
                        if (device.connectionStatus == ConnectionStatus.ON) {
                            return R.drawable.icon_device_desklamp_on;
                        } else if (device.connectionStatus == ConnectionStatus.OFF) {
                            return R.drawable.icon_device_desklamp_off;
                        } else {
                            return R.drawable.icon_device_desklamp_offline;
                        }
                    // Model 0x06 has no statements of its own and falls through to 0x07, so both
                    // bytes share the ceiling-light icons even though getDeviceName gives them
                    // different names.
                    case 0x06:
                        /*吸顶灯*/
                    case 0x07:
                        if (device.connectionStatus == ConnectionStatus.ON) {
                            return R.drawable.icon_device_ceiling_light_on;
                        } else if (device.connectionStatus == ConnectionStatus.OFF) {
                            return R.drawable.icon_device_ceiling_light_off;
                        } else {
                            return R.drawable.icon_device_ceiling_light_offline;
                        }
                    case 0x08:
                        if (device.connectionStatus == ConnectionStatus.ON) {
                            return R.drawable.icon_device_a_bulb_light_on;
                        } else if (device.connectionStatus == ConnectionStatus.OFF) {
                            return R.drawable.icon_device_a_bulb_light_off;
                        } else {
                            return R.drawable.icon_device_a_bulb_light_offline;
                        }
                    case 0x09:
                        /*蜡烛灯*/
                        if (device.connectionStatus == ConnectionStatus.ON) {
                            return R.drawable.icon_device_candle_light_on;
                        } else if (device.connectionStatus == ConnectionStatus.OFF) {
                            return R.drawable.icon_device_candle_light_off;
                        } else {
                            return R.drawable.icon_device_candle_light_offline;
                        }
                    case 0x0A:
                        /*BR灯*/
                        if (device.connectionStatus == ConnectionStatus.ON) {
                            return R.drawable.icon_device_br_light_on;
                        } else if (device.connectionStatus == ConnectionStatus.OFF) {
                            return R.drawable.icon_device_br_light_off;
                        } else {
                            return R.drawable.icon_device_br_light_offline;
                        }
                    case 0x0B:
                        /*G灯*/
                        if (device.connectionStatus == ConnectionStatus.ON) {
                            return R.drawable.icon_device_glamp_on;
                        } else if (device.connectionStatus == ConnectionStatus.OFF) {
                            return R.drawable.icon_device_glamp_off;
                        } else {
                            return R.drawable.icon_device_glamp_offline;
                        }
                    case 0x0C:
                        /*gu10灯*/
                        if (device.connectionStatus == ConnectionStatus.ON) {
                            return R.drawable.icon_device_gu10_on;
                        } else if (device.connectionStatus == ConnectionStatus.OFF) {
                            return R.drawable.icon_device_gu10_off;
                        } else {
                            return R.drawable.icon_device_gu10_offline;
                        }
                    case 0x0D:
                        /*mr16灯*/
                        if (device.connectionStatus == ConnectionStatus.ON) {
                            return R.drawable.icon_devive_mr16_on;
                        } else if (device.connectionStatus == ConnectionStatus.OFF) {
                            return R.drawable.icon_devive_mr16_off;
                        } else {
                            return R.drawable.icon_devive_mr16_offline;
                        }
                    case 0x0E:
                        /*par灯*/
                        if (device.connectionStatus == ConnectionStatus.ON) {
                            return R.drawable.icon_device_par_on;
                        } else if (device.connectionStatus == ConnectionStatus.OFF) {
                            return R.drawable.icon_device_par_off;
                        } else {
                            return R.drawable.icon_device_par_offline;
                        }
                    // There is no case for 0x0F, so a type such as 0xA20F goes to the default
                    // branch and shows the unknown-light icons.
                    case 0x10:
                        if (device.connectionStatus == ConnectionStatus.ON) {
                            return R.drawable.icon_device_scene_light_on;
                        } else if (device.connectionStatus == ConnectionStatus.OFF) {
                            return R.drawable.icon_device_scene_light_off;
                        } else {
                            return R.drawable.icon_device_scene_light_offline;
                        }
                    case 0x11:
                        //云台灯 0xA511
                        if (device.connectionStatus == ConnectionStatus.ON) {
                            return R.drawable.icon_device_gimbal_spot_light_on;
                        } else if (device.connectionStatus == ConnectionStatus.OFF) {
                            return R.drawable.icon_device_gimbal_spot_light_off;
                        } else {
                            return R.drawable.icon_device_gimbal_spot_light_offline;
                        }
                    // Model bytes jump from 0x11 to 0x20 here; bytes 0x12 to 0x1F have no case and
                    // also land in the default branch.
                    case 0x20:
                        //t5t8灯管
                        if (device.connectionStatus == ConnectionStatus.ON) {
                            return R.drawable.icon_device_t5t8_light_on;
                        } else if (device.connectionStatus == ConnectionStatus.OFF) {
                            return R.drawable.icon_device_t5t8_light_off;
                        } else {
                            return R.drawable.icon_device_t5t8_light_offline;
                        }
                    case 0x21:
                        //t5t8一体化灯
                        if (device.connectionStatus == ConnectionStatus.ON) {
                            return R.drawable.icon_device_t5t8_integral_on;
                        } else if (device.connectionStatus == ConnectionStatus.OFF) {
                            return R.drawable.icon_device_t5t8_integral_off;
                        } else {
                            return R.drawable.icon_device_t5t8_integral_offline;
                        }
                    case 0x22:
                        if (device.connectionStatus == ConnectionStatus.ON) {
                            return R.drawable.icon_device_canister_light_on;
                        } else if (device.connectionStatus == ConnectionStatus.OFF) {
                            return R.drawable.icon_device_canister_light_off;
                        } else {
                            return R.drawable.icon_device_canister_light_offline;
                        }
                    case 0xA012:
                        //特殊形状灯
                        if (device.connectionStatus == ConnectionStatus.ON) {
                            return R.drawable.icon_device_special_light_on;
                        } else if (device.connectionStatus == ConnectionStatus.OFF) {
                            return R.drawable.icon_device_special_light_off;
                        } else {
                            return R.drawable.icon_device_special_light_offline;
                        }
                    // Placing default beside 0xA0FF gives every model byte without its own case,
                    // such as 0x0F or 0x30, the unknown-light icon that matches its status.
                    default:
                    case 0xA0FF:
                        if (device.connectionStatus == ConnectionStatus.ON) {
                            return R.drawable.icon_device_unknow_light_on;
                        } else if (device.connectionStatus == ConnectionStatus.OFF) {
                            return R.drawable.icon_device_unknow_light_off;
                        } else {
                            return R.drawable.icon_device_unknow_light_offline;
                        }
                }

            // Family 0xB0 ignores both the model byte and the connection status and always shows
            // the lit unknown-light icon.
            case 0xB0:
                //未知设备类型
                return R.drawable.icon_device_unknow_light_on;

            // Only the exact types 0xC000, 0xC001 and 0xC002 get control-device icons, each chosen
            // by status like the lamps; another 0xC0xx type, e.g. 0xC003, matches none of them.
            case 0xc0:
                if (device.type == 0xC000) {
                    if (device.connectionStatus == ConnectionStatus.ON) {
                        return R.drawable.icon_device_remote_control_on;
                    } else if (device.connectionStatus == ConnectionStatus.OFF) {
                        return R.drawable.icon_device_remote_control_off;
                    } else {
                        //其他情况 默认为离线
                        return R.drawable.icon_device_remote_control_offline;
                    }
                } else if (device.type == 0xC001) {
                    if (device.connectionStatus == ConnectionStatus.ON) {
                        return R.drawable.icon_device_panel_switch_on;
                    } else if (device.connectionStatus == ConnectionStatus.OFF) {
                        return R.drawable.icon_device_panel_switch_off;
                    } else {
                        //其他情况 默认为离线
                        return R.drawable.icon_device_panel_switch_offline;
                    }
                } else if (device.type == 0xC002) {
                    if (device.connectionStatus == ConnectionStatus.ON) {
                        return R.drawable.icon_device_key_switch_on;
                    } else if (device.connectionStatus == ConnectionStatus.OFF) {
                        return R.drawable.icon_device_key_switch_off;
                    } else {
                        //其他情况 默认为离线
                        return R.drawable.icon_device_key_switch_offline;
                    }
                }
                // A break rather than a return sends unmatched 0xC0 types to the fallback return
                // after the switch.
                break;
            // For the gateway, ON and OFF both show the on icon, and only OFFLINE shows the
            // offline icon; any other status value, null included, reaches the final return and
            // also gets the on icon.
            case 0xc1:
                if (device.connectionStatus == ConnectionStatus.ON) {
                    return R.drawable.icon_device_gateway_on;
                } else if (device.connectionStatus == ConnectionStatus.OFF) {
                    return R.drawable.icon_device_gateway_on;
                } else if (device.connectionStatus == ConnectionStatus.OFFLINE) {
                    return R.drawable.icon_device_gateway_offline;
                }
                return R.drawable.icon_device_gateway_on;
            // Any family not listed, for example 0xD0, or family 0 for a type below 0x100, gets
            // the unknown-light off icon whatever its status.
            default:
                return R.drawable.icon_device_unknow_light_off;
        }
        // Reached only when the 0xC0 case breaks without matching one of its three exact types.
        return R.drawable.icon_device_unknow_light_on;
    }


    /**
     * 获取设备默认名字
     *
     * @param type 设备类型
     * @return 名字
     */
    public static synchronized String getDeviceName(int type) {
        // Strings come from the application context; name starts empty and the chosen string is
        // appended, so any path that appends nothing returns an empty string.
        Context context = SmartMeshApplication.getApp();
        String name = "";

        // Lamp families 0xA0 to 0xA6 only break out of this first switch so that the second switch
        // can name the model byte; every other family returns from inside this switch.
        int family = (type >> 8);
        switch (family) {
            case 0xa0:
                break;
            case 0xa1:
                break;
            case 0xa2:
                break;
            case 0xa3:
                break;
            case 0xa4:
                break;
            case 0xa5:
                break;
            case 0xa6:
                break;

            // Remote control 0xC000 and panel switch 0xC001 get names here; any other 0xC0xx type,
            // including 0xC002, returns the empty string.
            case 0xc0:
                if (type == 0xC000)
                    name = "" + context.getString(R.string.hand_control);
                else if (type == 0xC001) {
                    name = "" + context.getString(R.string.switch_panel);
                }
                return name;
            // Only 0xC100 is named as a gateway; other 0xC1xx types return the empty string.
            case 0xc1:
                if (type == 0xC100) {
                    name += context.getResources().getString(R.string.Gateway);
                }
                return name;
            // Families other than 0xA0 to 0xA6, 0xC0 and 0xC1 return the fixed, unlocalized word
            // "light" without reading any resources.
            default:
                return "light";///Unknow Light
        }

        // The model byte selects the name string; e.g. 0xA20C gives family 0xA2 and byte 0x0C, and
        // so the GU10 spot-light name. Unlike the icon tables, 0x06 and 0x07 have separate names
        // here.
        switch (type & 0xff) {
            case 0x00:
                name += context.getString(R.string.light_lightswith);
                break;
            case 0x01:
                name += context.getString(R.string.light_droplight);
                break;
            case 0x02:
                name += context.getString(R.string.light_track_lighting);
                break;
            case 0x03:
                name += context.getString(R.string.light_floor_lamp);
                break;
            case 0x04:
                name += context.getString(R.string.light_panel_light);
                break;
            case 0x05:
                name += context.getString(R.string.light_table_lamp);
                break;
            case 0x06:
                /*吸顶灯*/
                name += context.getString(R.string.light_ceiling_lamp);
                break;
            case 0x07:
                name += context.getString(R.string.light_vlz_b);
                break;
            case 0x08:
                name += context.getString(R.string.light_a_bulb);
                break;
            case 0x09:
                /*蜡烛灯*/
                name += context.getString(R.string.light_b_candle_light);
                break;
            case 0x0A:
                /*BR灯*/
                name += context.getString(R.string.light_br_light);
                break;
            case 0x0B:
                /*G灯*/
                name += context.getString(R.string.light_g_bulb);
                break;
            case 0x0C:
                /*gu10灯*/
                name += context.getString(R.string.light_gu10_led_spot_light);
                break;
            case 0x0D:
                /*mr16灯*/
                name += context.getString(R.string.light_mr16_led_spot_light);
                break;
            case 0x0E:
                /*par灯*/
                name += context.getString(R.string.light_par_light);
                break;
            case 0x10:
                name += context.getString(R.string.scene_light);
                break;
            case 0x11:
                //云台灯 0xA511
                name += context.getString(R.string.gimbal_light);
                break;
            case 0x20:
                //t5t8灯管
                name += context.getString(R.string.light_t5_t8_tube);
                break;
            case 0x21:
                //t5t8一体化灯
                name += context.getString(R.string.light_t5_t8_integration);
                break;
            case 0x22:
                name += context.getString(R.string.light_down_light);
                break;
            // A model byte without its own case gets the literal "light". Java matches case labels
            // by value, so placing default in the middle does not change which case is chosen.
            default:
                name += "light";
                break;
            case 0xA012:
                //特殊形状灯
                name += context.getString(R.string.special_shaped_lamp);
                break;
        }

        // Only lamp types reach this return, carrying the single string appended by the model
        // switch.
        return name;
    }

    /**
     * 获取设备默认的开灯图标
     *
     * @param device 设备状态
     * @return 图标
     */
    public static int getDefaultOnIcon(MeshDevice device) {
        // Uses the same family and model split as getDeviceIcon, but never reads connection status
        // and returns the lit variant where the table has one.
        int family = (device.type >> 8);
        switch (family) {
            case 0xa0:
            case 0xa1:
            case 0xa2:
            case 0xa3:
            case 0xa4:
            case 0xa5:
            case 0xa6:
                //灯具类型 按低字节区分图标
                switch (device.type & 0xff) {
                    case 0x00:
                        return R.drawable.icon_device_lightwiths_light_on;
                    case 0x01:
                        return R.drawable.icon_device_droplight_on;
                    case 0x02:
                        return R.drawable.icon_device_tarck_light_on;
                    case 0x03:
                        return R.drawable.icon_device_table_lamp_on;
                    case 0x04:
                        return R.drawable.icon_device_pane_lamp_on;
                    case 0x05:
                        return R.drawable.icon_device_desklamp_on;
                    case 0x06:
                        /*吸顶灯*/
                    case 0x07:
                        return R.drawable.icon_device_ceiling_light_on;
                    case 0x08:
                        return R.drawable.icon_device_a_bulb_light_on;
                    case 0x09:
                        /*蜡烛灯*/
                        return R.drawable.icon_device_candle_light_on;
                    case 0x0A:
                        /*BR灯*/
                        return R.drawable.icon_device_br_light_on;
                    case 0x0B:
                        /*G灯*/
                        return R.drawable.icon_device_glamp_on;
                    case 0x0C:
                        /*gu10灯*/
                        return R.drawable.icon_device_gu10_on;
                    case 0x0D:
                        /*mr16灯*/
                        return R.drawable.icon_devive_mr16_on;
                    case 0x0E:
                        /*par灯*/
                        return R.drawable.icon_device_par_on;
                    case 0x10:
                        return R.drawable.icon_device_scene_light_on;
                    case 0x11:
                        //云台灯 0xA511
                        return R.drawable.icon_device_gimbal_spot_light_on;
                    case 0x20:
                        //t5t8灯管
                        return R.drawable.icon_device_t5t8_light_on;
                    case 0x21:
                        //t5t8一体化灯
                        return R.drawable.icon_device_t5t8_integral_on;
                    case 0x22:
                        return R.drawable.icon_device_canister_light_on;
                    case 0xA012:
                        //特殊形状灯
                        return R.drawable.icon_device_special_light_on;
                    case 0xA0FF:
                        return R.drawable.icon_device_unknow_light_on;
                }
                // Reached when a lamp's model byte matches no case, e.g. 0x0F; the method then
                // ends with the unknown-light on icon below.
                break;

            case 0xB0:
                //未知设备类型
                return R.drawable.icon_device_unknow_light_on;

            // As in getDeviceIcon, only 0xC000, 0xC001 and 0xC002 have icons; other 0xC0xx types
            // break to the final return.
            case 0xc0:
                if (device.type == 0xC000) {
                    return R.drawable.icon_device_remote_control_on;
                } else if (device.type == 0xC001) {
                    return R.drawable.icon_device_panel_switch_on;
                } else if (device.type == 0xC002) {
                    return R.drawable.icon_device_key_switch_on;
                }

                break;
            // The gateway family needs no exact type match here; any 0xC1xx value gets the gateway
            // on icon.
            case 0xc1:
                return R.drawable.icon_device_gateway_on;
            // Unlisted families get the unknown-light off icon, unlike the lamp and 0xC0
            // fallbacks, which get the on variant.
            default:
                return R.drawable.icon_device_unknow_light_off;
        }

        // Shared fallback for unmatched lamp models and unmatched 0xC0 types.
        return R.drawable.icon_device_unknow_light_on;
    }

}
