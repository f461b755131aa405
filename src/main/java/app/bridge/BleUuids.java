/*
 * Holds the fixed UUIDs shared by the GATT client and server code: one custom service with write,
 * read and notify characteristics, plus the standard descriptor that turns notifications on. They
 * are parsed once when the class initializes, and a malformed string would throw there.
 */
package app.bridge;

import java.util.UUID;

public abstract class BleUuids {
    public static final UUID serviceUuid;
    public static final UUID writeUuid;
    public static final UUID readUuid;
    public static final UUID notifyUuid;
    public static final UUID descriptorUuid;

    static {
        UUID service = UUID.fromString("F47B5E2A-3C8D-4A1F-9E2B-1D4C6F8A0B3C");
        serviceUuid = service;
        UUID write = UUID.fromString("F47B5E2A-3C8D-4A1F-9E2B-1D4C6F8A0B3D");
        writeUuid = write;
        UUID read = UUID.fromString("F47B5E2A-3C8D-4A1F-9E2B-1D4C6F8A0B3E");
        readUuid = read;
        UUID notify = UUID.fromString("F47B5E2A-3C8D-4A1F-9E2B-1D4C6F8A0B3F");
        notifyUuid = notify;
        // Client characteristic configuration descriptor
        UUID descriptor = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
        descriptorUuid = descriptor;
    }
}
