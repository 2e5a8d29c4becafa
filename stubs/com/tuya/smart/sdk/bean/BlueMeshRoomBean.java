// Stand-in for the cloud SDK (com.tuya): a room of a mesh; the app reads none of its members and the
// stand-in cloud lists no rooms.
package com.tuya.smart.sdk.bean;

public class BlueMeshRoomBean {
}
