// Stand-in for the mesh SDK's Opcode (com.telink.bluetooth.light): the control opcodes MeshCommands sends.
package com.telink.bluetooth.light;

public enum Opcode {
    BLE_GATT_OP_CTRL_D0((byte) 0xD0),
    BLE_GATT_OP_CTRL_D2((byte) 0xD2),
    BLE_GATT_OP_CTRL_D7((byte) 0xD7),
    BLE_GATT_OP_CTRL_DA((byte) 0xDA),
    BLE_GATT_OP_CTRL_E2((byte) 0xE2),
    BLE_GATT_OP_CTRL_E5((byte) 0xE5),
    BLE_GATT_OP_CTRL_EA((byte) 0xEA),
    BLE_GATT_OP_CTRL_FF((byte) 0xFF);

    private final byte value;

    Opcode(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }
}
