/*
 * Drives one client exchange with a BLE peripheral and reports a single outcome through the latch,
 * status and result holders that probeHost waits on. The steps are chained callbacks: connect,
 * request a larger MTU, discover services, enable notifications, write the payload as one
 * newline-terminated UTF-8 line, then either let fileWriter read the reply or wait for a
 * notification. A disconnect, a missing service, a failed write, a notification or the fileWriter
 * result each count the latch down. Extra countdowns have no effect, since the latch starts at
 * one.
 */
package app.bridge;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import kotlin.text.StringsKt;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

import kotlin.Pair;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class GattCallback extends BluetoothGattCallback {
    public final CountDownLatch latch;
    public final Ref.ObjectRef result;
    public final String payload;
    public final Function2 fileWriter;
    public final Ref.BooleanRef status;
    /**
     * Makes the descriptor write happen only once. onDescriptorWrite re-enters
     * onServicesDiscovered, and without this flag that pass would write the descriptor again
     * instead of sending the payload.
     */
    public volatile boolean subscribed;

    public GattCallback(CountDownLatch latch, Ref.ObjectRef result, String payload, Function2 fileWriter, Ref.BooleanRef status) {
        this.latch = latch;
        this.result = result;
        this.payload = payload;
        this.fileWriter = fileWriter;
        this.status = status;
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Notifications from other characteristics are ignored and do not release the waiter.
        if (!Intrinsics.areEqual(characteristic.getUuid(), BleUuids.notifyUuid)) {
            return;
        }
        byte[] value = characteristic.getValue();
        if (value == null) {
            value = new byte[0];
        }
        Charset charset = StandardCharsets.UTF_8;
        String text = new String(value, charset);
        // The checks run in order: the auth-failure marker wins, then the success markers, then
        // the ERR prefix. Example: "ERR x" gives false and bad_response, while text matching none
        // of them, even an empty value, is treated as ok.
        if (StringsKt.contains(text, "portal_auth_failed", false)) {
            this.status.element = false;
            this.result.element = "auth";
        } else if (!StringsKt.contains(text, "connect_exchange_ok", false) && !StringsKt.contains(text, "\"type\":\"pong\"", false) && !text.startsWith("OK")) {
            if (text.startsWith("ERR")) {
                this.status.element = false;
                this.result.element = "bad_response";
            } else {
                this.status.element = true;
                this.result.element = "ok";
            }
        } else {
            this.status.element = true;
            this.result.element = "ok";
        }
        this.latch.countDown();
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int writeStatus) {
        // When fileWriter is set, write failures are not reported here and its outcome decides
        // instead.
        if (this.fileWriter == null && writeStatus != BluetoothGatt.GATT_SUCCESS) {
            // status is left as it was, normally false, so probeHost reports ok=false with this
            // code.
            this.result.element = "ble_write_failed";
            this.latch.countDown();
        }
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public final void onConnectionStateChange(BluetoothGatt gatt, int connectionStatus, int newState) {
        // A dropped link releases the waiter with whatever result is current.
        if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // status is not changed here. A drop before any reply therefore yields ok=false, with
            // err still "timeout" unless an earlier step set it.
            this.latch.countDown();
        } else if (newState == BluetoothProfile.STATE_CONNECTED) {
            // 517 is the largest ATT MTU Android accepts; services are discovered once, in
            // onMtuChanged, which Android calls whether the exchange succeeds or not.
            gatt.requestMtu(517);
        }
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int descriptorStatus) {
        // Every descriptor write completion re-runs the discovery handling, whatever its status.
        // Since subscribed is now true, that pass skips the descriptor and sends the payload.
        onServicesDiscovered(gatt, descriptorStatus);
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public final void onMtuChanged(BluetoothGatt gatt, int mtu, int mtuStatus) {
        // mtu and mtuStatus are not read; discovery starts with whatever MTU was agreed.
        gatt.discoverServices();
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public final void onServicesDiscovered(BluetoothGatt gatt, int discoveryStatus) {
        BluetoothGattCharacteristic writeCharacteristic;
        BluetoothGattCharacteristic readCharacteristic;
        BluetoothGattService service = gatt.getService(BleUuids.serviceUuid);
        if (service != null) {
            writeCharacteristic = service.getCharacteristic(BleUuids.writeUuid);
        } else {
            writeCharacteristic = null;
        }
        if (service != null) {
            readCharacteristic = service.getCharacteristic(BleUuids.readUuid);
        } else {
            readCharacteristic = null;
        }
        BluetoothGattCharacteristic notifyCharacteristic = service != null ? service.getCharacteristic(BleUuids.notifyUuid) : null;
        CountDownLatch countDownLatch = this.latch;
        Ref.ObjectRef resultRef = this.result;
        // The read characteristic is optional. Without it the payload is still sent but fileWriter
        // is skipped, so the reply must arrive as a notification.
        if (writeCharacteristic == null || notifyCharacteristic == null) {
            resultRef.element = "ble_service_missing";
            countDownLatch.countDown();
            return;
        }
        // Subscribe to notifications before sending the payload; the stack runs one GATT operation
        // at a time, so a pending descriptor write defers the payload to onDescriptorWrite.
        gatt.setCharacteristicNotification(notifyCharacteristic, true);
        BluetoothGattDescriptor descriptor = notifyCharacteristic.getDescriptor(BleUuids.descriptorUuid);
        // If the descriptor is missing or writeDescriptor returns false, the payload is written at
        // once, with notifications enabled only on the local side.
        if (descriptor != null && !this.subscribed) {
            this.subscribed = true;
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            if (gatt.writeDescriptor(descriptor)) {
                return;
            }
        }
        // With the default write type the peer acknowledges the write.
        writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        // Example: payload "ping" is sent as five bytes, the four letters followed by a newline.
        String line = this.payload + "\n";
        Charset charset = StandardCharsets.UTF_8;
        byte[] bytes = line.getBytes(charset);
        writeCharacteristic.setValue(bytes);
        // writeCharacteristic returns false when the write could not be queued, for example while
        // another GATT operation is still pending.
        if (!gatt.writeCharacteristic(writeCharacteristic)) {
            resultRef.element = "ble_write_failed";
            countDownLatch.countDown();
            return;
        }
        Function2 handler = this.fileWriter;
        if (handler != null && readCharacteristic != null) {
            // fileWriter runs synchronously on this callback thread right after the write is
            // queued. Its Pair supplies the final status and result, and the latch is released as
            // soon as it returns.
            Pair outcome = (Pair) handler.invoke(gatt, readCharacteristic);
            boolean booleanValue = ((Boolean) outcome.getFirst()).booleanValue();
            String reply = (String) outcome.getSecond();
            this.status.element = booleanValue;
            resultRef.element = reply;
            countDownLatch.countDown();
        }
    }
}
