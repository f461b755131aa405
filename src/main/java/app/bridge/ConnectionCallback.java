package app.bridge;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothProfile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.regex.Pattern;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.io.FilesKt;
import kotlin.text.StringsKt;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * GATT server of the Portal BLE link: request lines arrive on the write characteristic, file bytes
 * on the read characteristic; answers go back as responses and notifications.
 */
public final class ConnectionCallback extends BluetoothGattServerCallback {
    // Characters replaced in received file names, as the RFCOMM server does
    private static final Pattern NAME_CHARS = Pattern.compile("[\\\\/:*?\"<>|\\u0000\\r\\n]");

    public final BleManager manager;
    // Parts of a prepared (long) write to the write characteristic, kept until onExecuteWrite
    public final ByteArrayOutputStream prepared = new ByteArrayOutputStream();

    public ConnectionCallback(BleManager manager) {
        this.manager = manager;
    }

    // One incoming file: bytes go to the part file until size bytes are in, then it becomes target
    public static final class Transfer {
        public final File part;
        public final File target;
        public final long size;
        public final FileOutputStream out;
        public long received;

        public Transfer(File part, File target, long size) throws IOException {
            this.part = part;
            this.target = target;
            this.size = size;
            this.out = new FileOutputStream(part);
        }

        // Closes the stream and deletes the part file
        public void drop() {
            try {
                out.close();
            } catch (IOException ignored) {
            }
            part.delete();
        }
    }

    @Override // android.bluetooth.BluetoothGattServerCallback
    public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            manager.serverPeer = device;
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED && device != null && device.equals(manager.serverPeer)) {
            manager.serverPeer = null;
            Transfer transfer = manager.serverTransfer;
            manager.serverTransfer = null;
            if (transfer != null) {
                transfer.drop();
            }
            prepared.reset();
        }
    }

    @Override // android.bluetooth.BluetoothGattServerCallback
    public void onDescriptorWriteRequest(BluetoothDevice device, int requestId, BluetoothGattDescriptor descriptor, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
        // Notification switch-on is simply accepted
        ack(device, requestId, responseNeeded, offset, value);
    }

    @Override // android.bluetooth.BluetoothGattServerCallback
    public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
        if (value == null) {
            value = new byte[0];
        }
        UUID uuid = characteristic.getUuid();
        if (BleUuids.writeUuid.equals(uuid)) {
            if (preparedWrite) {
                // A long write: echo this part and gather it until the execute request
                prepared.write(value, 0, value.length);
                ack(device, requestId, responseNeeded, offset, value);
            } else {
                handleLine(device, requestId, responseNeeded, value);
            }
        } else if (BleUuids.readUuid.equals(uuid)) {
            handleData(device, requestId, responseNeeded, offset, value);
        }
    }

    @Override // android.bluetooth.BluetoothGattServerCallback
    public void onExecuteWrite(BluetoothDevice device, int requestId, boolean execute) {
        byte[] line = prepared.toByteArray();
        prepared.reset();
        ack(device, requestId, true, 0, null);
        // The execute request is already answered, so the line's answer is only notified
        if (execute && line.length > 0) {
            handleLine(device, requestId, false, line);
        }
    }

    // Handles one request line written to the write characteristic
    private void handleLine(BluetoothDevice device, int requestId, boolean responseNeeded, byte[] bytes) {
        String line = new String(bytes, StandardCharsets.UTF_8).trim();
        JSONObject json;
        try {
            json = new JSONObject(line);
        } catch (JSONException e) {
            reply(device, requestId, responseNeeded, "ERR");
            return;
        }
        String type = json.optString("type", "");
        if (type.equals("ping")) {
            reply(device, requestId, responseNeeded, "{\"type\":\"pong\",\"ok\":true,\"version\":1}");
        } else if (type.equals("connect_exchange")) {
            reply(device, requestId, responseNeeded, "{\"type\":\"connect_exchange_ok\",\"version\":1}");
            manager.listener.invoke(MapsKt.mapOf(new Pair("type", "connect_exchange"), new Pair("json", line)));
        } else if (!manager.acceptedSecrets.isEmpty() && !manager.acceptedSecrets.contains(json.optString("secret", ""))) {
            reply(device, requestId, responseNeeded, "{\"type\":\"portal_auth_failed\"}");
        } else if (type.equals("file")) {
            startFile(json, device, requestId, responseNeeded);
        } else {
            manager.listener.invoke(MapsKt.mapOf(new Pair("type", type), new Pair("json", line)));
            reply(device, requestId, responseNeeded, "OK");
        }
    }

    // Opens the part file for a file header; the header is answered without a notification
    private void startFile(JSONObject json, BluetoothDevice device, int requestId, boolean responseNeeded) {
        String name = NAME_CHARS.matcher(json.optString("filename", "file")).replaceAll("_");
        if (StringsKt.isBlank(name)) {
            name = "file";
        }
        long size = json.optLong("filesize", 0L);
        if (size < 0) {
            reply(device, requestId, responseNeeded, "ERR");
            return;
        }
        File target = new File(manager.receiveDir, System.currentTimeMillis() + "_" + name);
        File part = new File(manager.receiveDir, target.getName() + ".portal.part");
        // A new header replaces an unfinished transfer
        Transfer old = manager.serverTransfer;
        manager.serverTransfer = null;
        if (old != null) {
            old.drop();
        }
        Transfer transfer;
        try {
            transfer = new Transfer(part, target, size);
        } catch (IOException e) {
            part.delete();
            reply(device, requestId, responseNeeded, "ERR");
            return;
        }
        manager.serverTransfer = transfer;
        if (size == 0) {
            finish(transfer, device, requestId, responseNeeded);
        } else {
            ack(device, requestId, responseNeeded, 0, "OK".getBytes(StandardCharsets.UTF_8));
        }
    }

    // Appends file bytes written to the read characteristic
    private void handleData(BluetoothDevice device, int requestId, boolean responseNeeded, int offset, byte[] value) {
        Transfer transfer = manager.serverTransfer;
        if (transfer == null) {
            reply(device, requestId, responseNeeded, "ERR");
            return;
        }
        try {
            transfer.out.write(value);
            transfer.received += value.length;
        } catch (IOException e) {
            manager.serverTransfer = null;
            transfer.drop();
            reply(device, requestId, responseNeeded, "ERR");
            return;
        }
        if (transfer.received >= transfer.size) {
            finish(transfer, device, requestId, responseNeeded);
        } else {
            ack(device, requestId, responseNeeded, offset, value);
        }
    }

    // Turns the part file into the final file, answers OK and hands the path to the listener
    private void finish(Transfer transfer, BluetoothDevice device, int requestId, boolean responseNeeded) {
        manager.serverTransfer = null;
        boolean ok;
        try {
            transfer.out.close();
            ok = transfer.part.length() == transfer.size;
            if (ok) {
                if (transfer.target.exists()) {
                    transfer.target.delete();
                }
                if (!transfer.part.renameTo(transfer.target)) {
                    FilesKt.copyTo(transfer.part, transfer.target, false, 8192);
                    transfer.part.delete();
                }
                ok = transfer.target.length() == transfer.size;
            }
        } catch (Exception e) {
            ok = false;
        }
        if (!ok) {
            transfer.part.delete();
            transfer.target.delete();
            reply(device, requestId, responseNeeded, "ERR");
            return;
        }
        reply(device, requestId, responseNeeded, "OK");
        manager.listener.invoke(MapsKt.mapOf(new Pair("type", "file"), new Pair("path", transfer.target.getAbsolutePath())));
    }

    // Answers (when needed) and notifies text
    private void reply(BluetoothDevice device, int requestId, boolean responseNeeded, String text) {
        BluetoothGattServer server = manager.gattServer;
        if (server != null) {
            BleManager.sendResponse(server, device, requestId, responseNeeded, text);
        }
    }

    // Answers with success only, without a notification
    private void ack(BluetoothDevice device, int requestId, boolean responseNeeded, int offset, byte[] value) {
        BluetoothGattServer server = manager.gattServer;
        if (responseNeeded && server != null) {
            server.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
        }
    }
}
