package BlueTooth;

import Common.UHFClient;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.UUID;

import uhf.api.CommandType;

/**
 * A Bluetooth reader: the adapter's bonded device, reached over GATT through the Nordic UART
 * service. Frames are written to its RX characteristic, and what its TX characteristic notifies
 * goes to the UHF parser.
 */
public class BlueToothHandlers {
    public static final UUID SERVICE = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");
    public static final UUID RX = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E");
    public static final UUID TX = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E");
    /**
     * The standard GATT Client Characteristic Configuration descriptor. TX notifications only flow
     * once ENABLE_NOTIFICATION_VALUE is written to it.
     */
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** A heartbeat frame: BB FB 01 00 sum 0D 0A. */
    private static final byte[] HEART = {(byte) 0xBB, (byte) 0xFB, 0x01, 0x00, (byte) 0xFC, 0x0D, 0x0A};

    /**
     * Stored even when null, since LoadBle sets it before the null check.
     */
    public Context _handle;
    public boolean isMuiltTags = false;
    /** Turns true when a notification answers the last command; Reader clears it before a command. */
    public static Boolean isRecvCmd = null;

    /**
     * Both stay null until a bonded device is connected and the service is found.
     * writeRXCharacteristic needs both.
     */
    private BluetoothGatt mGatt;
    private BluetoothGattCharacteristic mRx;
    /**
     * Volatile because the heartbeat thread reads it while HeaerThread_stop clears it from another
     * thread.
     */
    private volatile boolean heartRunning = false;

    /** Connects to the bonded reader; without a Context there is nothing to connect with yet. */
    public void LoadBle(Context handle) {
        _handle = handle;
        if (handle == null) {
            return;
        }
        BluetoothAdapter adapter = ((BluetoothManager) handle.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Only the first bonded device is connected, whichever it is. With none bonded, nothing
        // happens and mGatt keeps its value.
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            // autoConnect is false, so this is a direct connection attempt rather than a
            // background wait.
            mGatt = device.connectGatt(handle, false, mGattCallback);
            return;
        }
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // The status is not checked; discovery starts on any report of a connection.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(SERVICE);
            // Without the service, mRx stays null and notifications are never enabled.
            if (service == null) {
                return;
            }
            mRx = service.getCharacteristic(RX);
            BluetoothGattCharacteristic tx = service.getCharacteristic(TX);
            // Both steps are needed: this one lets Android pass TX notifications to the callback,
            // and the descriptor write makes the reader send them.
            gatt.setCharacteristicNotification(tx, true);
            BluetoothGattDescriptor descriptor = tx.getDescriptor(CCCD);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (TX.equals(characteristic.getUuid())) {
                UHFClient.mUHF.mReceiveThread.UHF_DataIn(characteristic.getValue());
                // CommandOK is read after the parser has taken these bytes. isRecvCmd is only ever
                // set true here.
                if (CommandType.CommandOK) {
                    isRecvCmd = true;
                }
            }
        }
    };

    public void writeRXCharacteristic(byte[] value) {
        mRx.setValue(value);
        mGatt.writeCharacteristic(mRx);
    }

    /** Waits up to 1.5 s for the answer to the last command; returns whether it came. */
    public Boolean RecvHandle() {
        // 150 waits of 10 ms make the 1.5 s. Boolean.TRUE.equals also covers isRecvCmd still being
        // null.
        for (int i = 0; i < 150 && !Boolean.TRUE.equals(isRecvCmd); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as "no answer", and sleep leaves the interrupt flag
                // cleared.
                return false;
            }
        }
        // Checked once more, so an answer that came during the last sleep still counts.
        return Boolean.TRUE.equals(isRecvCmd);
    }

    /** Writes a heartbeat every second until HeaerThread_stop. */
    public void HeaerThread_start() {
        heartRunning = true;
        // The first heartbeat goes out at once, then one per second. Calling start twice runs two
        // threads.
        Thread heart = new Thread(() -> {
            while (heartRunning) {
                writeRXCharacteristic(HEART);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        // A daemon thread, so a running heartbeat does not keep the process alive.
        heart.setDaemon(true);
        heart.start();
    }

    public void HeaerThread_stop() {
        // Takes effect when the thread next wakes, up to a second later.
        heartRunning = false;
    }
}
