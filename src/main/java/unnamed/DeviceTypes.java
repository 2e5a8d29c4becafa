/*
 * Derives a device type, or a small category number, for a mesh address from the shared
 * MeshState.devices and MeshState.groups tables. Address 0xFFFF covers every device, and addresses
 * above 0x8000 denote a group. A group or the whole network has a type only when every known
 * member shares it, and the 0xFFFF case is checked only for networks of at most 50 devices.
 * getDeviceTypeByAddress returns a raw type, falling back to 0xA0FF. getDeviceTypeOrDefault maps
 * the result through toDeviceCategory, falling back to 3, and uses the caller's deviceType for
 * lower addresses.
 */
package unnamed;

/**
 * 设备类型
 */
public class DeviceTypes {

    public static int resolveDeviceType(int address, int deviceType, boolean isStandardMode) {
        if (isStandardMode) {
            // Standard mode skips every lookup and always yields category 3.
            return 3;
        }
        return getDeviceTypeOrDefault(address, deviceType);
    }

    public static int getDeviceTypeByAddress(int address) {
        if (address < 0x8000 || address > 0xFFFF)
            return 0xa0ff;
        if (address == 0xffff) {
            if (MeshState.devices.size() <= 50) {
                int type = -1;
                // Type -1 means no device seen yet and 0 marks a mix; e.g. types 0xA000, 0xA000,
                // 0xA511 end at 0 and give 0xA0FF.
                for (int i = 0; i < MeshState.devices.size(); i++) {
                    MeshDevice dev = MeshState.devices.valueAt(i);
                    if (type == -1) {
                        type = dev.type;
                    } else {
                        if (dev.type != type) {
                            type = 0;
                            break;
                        }
                    }
                }
                return type != 0 && type != -1 ? type : 0xa0ff;
            } else {
                return 0xa0ff;
            }
        } else if (address > 0x8000) {
            MeshGroup group = MeshState.groups.get(address);
            if (group == null) {
                return 0xa0ff;
            }
            if (group.devices == null || group.devices.size() == 0)
                return 0xa0ff;

            int type = -1;
            for (int i = 0; i < group.devices.size(); i++) {
                // Members whose address is absent from MeshState.devices are skipped, so a group
                // whose found members all share a type still reports it.
                int addr = group.devices.valueAt(i);
                MeshDevice dev = MeshState.devices.get(addr);
                if (dev != null) {
                    if (type == -1) {
                        type = dev.type;
                    } else {
                        if (dev.type != type) {
                            type = 0;
                            break;
                        }
                    }
                }
            }

            return (type != 0 && type != -1) ? type : 0xa0ff;

        } else {
            // Exactly 0x8000 lands here as well.
            return 0xa0ff;
        }
    }

    public static int getDeviceTypeOrDefault(int address, int deviceType) {
        if (address < 0) {
            return 3;
        }
        if (MeshState.devices == null) {
            return 3;
        }

        if (address == 0xffff) {
            if (MeshState.devices.size() <= 50) {
                int type = -1;
                for (int i = 0; i < MeshState.devices.size(); i++) {
                    MeshDevice dev = MeshState.devices.valueAt(i);
                    if (type == -1) {
                        type = dev.type;
                    } else {
                        if (dev.type != type) {
                            type = 0;
                            break;
                        }
                    }
                }
                return type == 0 || type == -1 ? 3 : toDeviceCategory(type);
            } else {
                return 3;
            }
        } else if (address > 0x8000) {
            // Its return value is not used.
            MeshState.getInstance();
            MeshGroup group = MeshState.groups.get(address);
            if (group == null) {
                return 3;
            }
            if (group.devices == null || group.devices.size() == 0)
                return 3;

            int type = -1;
            for (int i = 0; i < group.devices.size(); i++) {
                int addr = group.devices.valueAt(i);
                MeshDevice dev = MeshState.devices.get(addr);
                if (dev != null) {
                    if (type == -1) {
                        type = dev.type;
                    } else {
                        if (dev.type != type) {
                            type = 0;
                            break;
                        }
                    }
                }
            }

            return type == 0 || type == -1 ? 3 : toDeviceCategory(type);
        } else {
            // Addresses from 0 to 0x8000 use the passed deviceType directly.
            return toDeviceCategory(deviceType);
        }
    }

    private static int toDeviceCategory(int deviceType) {
        // Example: 0xA511 has family 0xA5 and maps to 8; family 0xA0 and any non-lamp family map
        // to 3.
        int familyId = deviceType >> 8;
        if (familyId == 0xa4)
            return 7;
        else if (familyId == 0xa6)
            return 9;
        else if (familyId == 0xa3)
            return 6;
        else if (familyId == 0xa2)
            return 5;
        else if (familyId == 0xa5)
            return 8;
        else if (familyId == 0xa1)
            return 4;

        return 3;
    }
}
