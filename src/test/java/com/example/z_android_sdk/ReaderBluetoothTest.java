/*
 * Runs a Reader of type BlueTooth against Robolectric's shadowed adapter and GATT, using one
 * bonded device that offers the UART service. Its RX characteristic records each write and can
 * answer at once on TX. The test checks the notification setup, answered and unanswered commands,
 * 0x17 and the heartbeat.
 */
package com.example.z_android_sdk;

import static com.example.z_android_sdk.ModuleSide.bytes;
import static com.example.z_android_sdk.ModuleSide.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import BlueTooth.BlueToothHandlers;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import uhf.api.CommandType;

@RunWith(RobolectricTestRunner.class)
public class ReaderBluetoothTest {
    /**
     * Both the heartbeat thread and the test thread use this list, so it can be read while it is
     * being written.
     */
    private final List<String> written = new CopyOnWriteArrayList<>();
    private String answer;
    private BluetoothGatt gatt;
    private final BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(
            BlueToothHandlers.TX, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
    /** The reader's RX: keeps what is written, and answers on TX when an answer is set. */
    private final BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(
            BlueToothHandlers.RX, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE) {
        @Override
        public boolean setValue(byte[] value) {
            written.add(Reader.bytes2HexString(value));
            if (answer != null) {
                // The answer is notified inside the write, before writeCharacteristic runs, so it
                // is already in when the Reader starts waiting.
                notifyTx(answer);
            }
            return super.setValue(value);
        }
    };

    private void notifyTx(String hex) {
        // The handler reads characteristic.getValue() rather than the value argument, so tx must
        // hold the bytes first.
        tx.setValue(bytes(hex));
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, tx, bytes(hex));
    }

    @Test
    public void connectsAndTalksOverBle() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setBondedDevices(Set.of(device));
        BluetoothGattService service = new BluetoothGattService(BlueToothHandlers.SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // onServicesDiscovered looks this descriptor up on tx and writes the enable value to it;
        // without it that lookup gives nothing to write.
        tx.addDescriptor(new BluetoothGattDescriptor(BlueToothHandlers.CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(rx);
        service.addCharacteristic(tx);

        Reader reader = new Reader("BlueTooth");
        ModuleSide.Frames frames = new ModuleSide.Frames();
        reader.SetCallBack(frames);
        reader.SetHandle(app);
        gatt = shadowOf(device).getBluetoothGatts().get(0);
        // The service and notification permission are set before notifyConnection. That call leads
        // to discoverServices and onServicesDiscovered, whose enable value is checked next.
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(tx);
        shadowOf(gatt).notifyConnection(device.getAddress());
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, tx.getDescriptor(BlueToothHandlers.CCCD).getValue());

        answer = "BB220100230D0A";
        // Sent sum: 0x22 + 0x01 + 0x01 = 0x24; answer sum: 0x22 + 0x01 + 0x00 = 0x23. Only the
        // frame is written, without the length byte UHF.command puts in front.
        assertTrue(reader.UHF_CMD((byte) 0x22, new byte[] {0x01}));
        assertEquals(List.of("BB220101240D0A"), written);
        assertEquals(List.of(answer), frames.got);
        answer = null;
        // Nothing answers, so the wait runs out and false comes back.
        assertFalse(reader.UHF_CMD((byte) 0x22, null));

        written.clear();
        // 0x17 returns true with no answer; the tag frame arrives afterwards on its own.
        assertTrue(reader.UHF_CMD((byte) 0x17, null));
        notifyTx(ReaderPortsTest.TAG);
        assertEquals(ReaderPortsTest.TAG, frames.got.get(frames.got.size() - 1));
        reader.BleBtnReadTags = true;
        assertTrue(reader.UHF_CMD((byte) 0x17, null));
        // The two 0x17 calls write three identical frames between them; the sum is 0x17 + 0x00 =
        // 0x17.
        assertEquals(List.of("BB1700170D0A", "BB1700170D0A", "BB1700170D0A"), written);

        written.clear();
        reader.SetHeartThread(true);
        waitFor(() -> written.size() >= 2);
        reader.SetHeartThread(false);
        // One more beat can follow the stop, since the loop checks its flag only after a 1 s
        // sleep, so counting starts 1.1 s later.
        Thread.sleep(1100);
        int beats = written.size();
        Thread.sleep(1100);
        assertEquals(beats, written.size());
        // Heartbeat sum: 0xFB + 0x01 + 0x00 = 0xFC. The beats leave the recorded last command at
        // 0x17.
        assertEquals("BBFB0100FC0D0A", written.get(0));
        assertEquals((byte) 0x17, CommandType.LastCommand);
    }
}
