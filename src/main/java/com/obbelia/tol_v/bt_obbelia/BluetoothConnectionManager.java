/*
 * Runs the app's single BLE link. startScan collects peripherals advertising the BluetoothUtils
 * service UUID into deviceList_ for six seconds, and connectDevice(String) opens a GATT connection
 * to one of them. GattClientCallback then discovers services, enables notifications on the command
 * characteristic and sends "ping". Each notification is decoded to a string and passed to the one
 * registered ManageConection, and "pong N" replies also open the matching control screen. Screens
 * write commands through sendData; bleGatt_ is the shared connection, set on connect and cleared
 * by disconnectGattServer.
 */
package com.obbelia.tol_v.bt_obbelia;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelUuid;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

//Класс для работы с BLE. Singlton
public class BluetoothConnectionManager {

    /**
     * The tag is the MainActivity class string, e.g. "class
     * com.obbelia.tol_v.bt_obbelia.MainActivity", so these logs share MainActivity's tag.
     */
    private static final String TAG = MainActivity.class.toString();


    /**
     * The instance is created eagerly when the class loads, so MyApplication.getAppContext() must
     * already return a context by the first getInstance call, or the constructor fails.
     */
    private static final BluetoothConnectionManager ourInstance = new BluetoothConnectionManager();

    private BluetoothAdapter bleAdapter_;
    private BluetoothLeScanner bleScanner_;
    private ScanCallback scanCb_;
    /**
     * Each startScan replaces this with a new empty list, and the field stays null until the first
     * scan. getDeviceList_ returns the live list, which the scan callback keeps appending to.
     */
    private ArrayList<BluetoothDevice> deviceList_;
    private BluetoothGatt bleGatt_;
    private Handler scanHandler_;

    /**
     * Only one listener is held; each setConnectionCallback call replaces the previous one.
     */
    private ManageConection mCallback;

    private boolean bIsConnected_ = false;
    private boolean bIsScanning_ = false;


    // конструктор
    private BluetoothConnectionManager() {
        // A no-op listener is in place until a screen calls setConnectionCallback, so early scan
        // and message events go nowhere.
        this.mCallback = new ManageConection() {
            @Override
            public void onReceivedMessage(String message) {
            }

            @Override
            public void onScanned() {
            } // задаем пустыз функции портотипов

        };
        BluetoothManager bluetoothManager = (BluetoothManager) MyApplication.getAppContext().getSystemService(Context.BLUETOOTH_SERVICE);
        bleAdapter_ = bluetoothManager.getAdapter();
        Log.d(TAG, "BCM is created");
    }

    public ArrayList<BluetoothDevice> getDeviceList_() {
        return this.deviceList_;
    }

    public boolean isScanning_() {
        return this.bIsScanning_;
    }

    // использование Singlton'a
    public static BluetoothConnectionManager getInstance() {
        return ourInstance;
    }

    // начало сканирования
    public void startScan() {
        // A second call while scanning is ignored, so the six-second timeout is not restarted.
        if (bIsScanning_)
            return;

        this.bIsScanning_ = true;
        // Starting a scan drops any existing GATT connection first.
        disconnectGattServer();
        Log.d(TAG, "BCM started scan");

        //фильтр для поиска sevice UUID
        List<ScanFilter> filters = new ArrayList<>();

        ScanFilter scanFilter = new ScanFilter.Builder().setServiceUuid(
                new ParcelUuid(BluetoothUtils.UUID_DKDK_SERVICE)).build(); //фильтр для поиска сервиса данного UUID

        filters.add(scanFilter);


        ScanSettings scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_POWER).build();


        deviceList_ = new ArrayList<>();//инициализация списка найденных устройств

        // The callback keeps this exact list, so results from this scan land in the list made for
        // it even after a later scan replaces deviceList_.
        scanCb_ = new BLEScanCallback(deviceList_); //определение списка для записи найденного в нем


        bleScanner_ = bleAdapter_.getBluetoothLeScanner(); //сканер запускается
        // The scanner is null while Bluetooth is off; stopScan then clears the flag and reports
        // the empty list.
        if (bleScanner_ == null) {
            stopScan();
            return;
        }

        bleScanner_.startScan(filters, scanSettings, scanCb_); // начало сканирования

        // new Handler() binds to the calling thread's Looper, so startScan must run on a thread
        // that has one, such as the main thread. The timeout then calls stopScan on that thread
        // after 6000 ms.
        scanHandler_ = new Handler();
        scanHandler_.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopScan();
            }
        }, 6000);

    }

    // остановка сканирования
    public void stopScan() {

        if (bIsScanning_) {
            // Calling stopScan twice is harmless to the scanner, but the state reset and onScanned
            // below run every time.
            if (bleAdapter_ != null && bleAdapter_.isEnabled() && bleScanner_ != null) {
                bleScanner_.stopScan(scanCb_);
            }
        }

        bIsScanning_ = false;
        scanCb_ = null;
        // Removing the handler's callbacks cancels a pending timeout, so an early stop is not
        // followed by a second stop and a second onScanned.
        if (scanHandler_ != null) {
            scanHandler_.removeCallbacksAndMessages(null);
        }
        scanHandler_ = null;
        if (mCallback != null) {
            mCallback.onScanned();
        }


        Log.d(TAG, "Scan is stopped.");
    }

    // вывод в лог первого найденного устройства
    private void scanFinished() {
        // Only the first device in the list is logged, because the loop breaks after one pass. It
        // is posted 10 ms after each scan result, so it runs many times during one scan.
        if (deviceList_.isEmpty()) {
            Log.d(TAG, "List is empty");
            return;
        }
        Log.d(TAG, "Devices after scan finished:");

        for (BluetoothDevice device : deviceList_) {
            //print all UUIDs in the console
            ParcelUuid[] uuids = device.getUuids();
            if (uuids != null) {
                for (ParcelUuid uuid : uuids) {
                    Log.d(TAG, "device uuid: " + uuid.toString());
                }
            }
            if (device.getAddress() != null) {
                Log.d(TAG, "device address: " + device.getAddress());
            }
            if (device.getName() != null) {
                Log.d(TAG, "device name: " + device.getName());

            }
            break;
        }
    }


    // попытка соединения
    private void connectDevice(BluetoothDevice device) {
        Log.d(TAG, "Try to connect " + device.getName());

        GattClientCallback gattClientCb = new GattClientCallback();
        Context ctx = MyApplication.getAppContext();

        //начиная с API 23 явно задается транспорт LE
        int currentapiVersion = Build.VERSION.SDK_INT;
        // With autoConnect false the system attempts a direct connection. From API 23 the LE
        // transport is requested explicitly, so dual-mode devices are not reached over classic
        // Bluetooth.
        if (currentapiVersion >= Build.VERSION_CODES.M) {
            // bleGatt_ is set at once, before the connection completes, so sendData and
            // disconnectGattServer act on it while it is still connecting.
            bleGatt_ = device.connectGatt(ctx, false, gattClientCb, BluetoothDevice.TRANSPORT_LE);
        } else {
            bleGatt_ = device.connectGatt(ctx, false, gattClientCb);
        }
    }

    // запрос на соединение посредством индивидуального адреса
    public void connectDevice(String mac) {

        // Any current connection is closed before the new attempt. deviceList_ exists only after a
        // startScan. At most one entry matches, because addScanResult keeps devices unique, and if
        // none matches nothing is connected.
        disconnectGattServer();


        for (BluetoothDevice device : deviceList_) {
            if (device.getAddress().equals(mac)) {
                connectDevice(device);
            }
        }
    }


    private void enableBLE() {
    }

    private void requestLocationPermission() {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
    }

    // класс запроса сканирования
    private class BLEScanCallback extends ScanCallback {

        private ArrayList<BluetoothDevice> _foundDevices;

        BLEScanCallback(ArrayList<BluetoothDevice> foundDevices) {
            this._foundDevices = foundDevices;
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Each result is added to the list, then scanFinished is posted 10 ms later on a
            // Handler of the callback's thread.
            addScanResult(result);
            Log.d(TAG, "onScanResult.");

            //вызываем спустя время
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    scanFinished();
                }
            }, 10);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                addScanResult(result);
            }
            Log.d(TAG, "onBatchScanResult.");

            //вызываем спустя время
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    scanFinished();
                }
            }, 10);
        }

        @Override
        public void onScanFailed(int errorCode) {
            // A failed scan only logs the code; bIsScanning_ stays true until the six-second
            // timeout calls stopScan.
            Log.e(TAG, "Scan failed : " + errorCode);
        }


        private void addScanResult(ScanResult result) {
            BluetoothDevice device = result.getDevice();
            // BluetoothDevice equality compares addresses, so repeated advertisements from one
            // device add it only once.
            if (!_foundDevices.contains(device)) {
                _foundDevices.add(device);
            }
        }
    }

    //класс управления соединением
    private class GattClientCallback extends BluetoothGattCallback {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);

            // Once connected, service discovery starts and onServicesDiscovered continues the
            // setup.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.d(TAG, "Connected to the GATT server");
                gatt.discoverServices();

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.d(TAG, "status is STATE_DISCONNECTED");

                // A drop closes and forgets bleGatt_, so a new connectDevice call is needed to
                // reconnect.
                disconnectGattServer();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            if (status != BluetoothGatt.GATT_SUCCESS) {
                Log.e(TAG, "Discovery failed, status: " + status);
                return;
            }

            List<BluetoothGattCharacteristic> chars = BluetoothUtils.findBLECharacteristics(gatt);
            // If the device exposes none of the characteristics BluetoothUtils looks for, the link
            // is dropped.
            if (chars.isEmpty()) {
                Log.e(TAG, "failed to find characteristic");
                disconnectGattServer();
                return;
            }

            if (bleGatt_ != null) {

                BluetoothGattCharacteristic characteristic = BluetoothUtils.findCommandCharacteristic(bleGatt_);

                // Notifications need both this local call and a write of the standard Client
                // Characteristic Configuration descriptor (0x2902) on the peripheral. Completion
                // of that write arrives in onDescriptorWrite.
                bleGatt_.setCharacteristicNotification(characteristic, true);

                String desc_uuid = "00002902-0000-1000-8000-00805f9b34fb";
                UUID uuid = UUID.fromString(desc_uuid);

                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(uuid);
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                bleGatt_.writeDescriptor(descriptor);

            }
            Log.d(TAG, "Services discovery : success");

        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            // The gatt runs one operation at a time, so the ping waits for the descriptor write.
            // The device's reply to this ping is expected as a "pong N" message, which
            // readCharacteristic turns into a screen.
            sendData("ping\n");
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Log.d(TAG, "gatt ID " + gatt.toString());
            Log.d(TAG, "Change : SUCCESS");
            // Each notification is handled the same way as a successful read.
            readCharacteristic(characteristic);
            super.onCharacteristicChanged(gatt, characteristic);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt mGatt, BluetoothGattCharacteristic
                characteristic, int status) {
            super.onCharacteristicWrite(mGatt, characteristic, status);
            if (status == BluetoothGatt.GATT_SUCCESS)
                Log.d(TAG, "onCharacteristicWrite : SUCCESS");
            else
                Log.d(TAG, "onCharacteristicWrite : FAILED");
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d(TAG, "onCharacteristicRead : SUCCESS");
                readCharacteristic(characteristic);

            } else {
                Log.e(TAG, "Characteristic read unsuccessful, status: " + status);
            }
        }

        private void readCharacteristic(BluetoothGattCharacteristic characteristic) {
            // The whole value is decoded as a string from offset 0 and goes to the registered
            // listener first, then is matched to a screen. Every reply except "pong 11" needs
            // exact equality, so one with a trailing newline or space opens nothing, while "pong
            // 11" matches anywhere in the message.
            String msg = characteristic.getStringValue(0);
            Log.d(TAG, "read: " + msg);

            if (mCallback != null) {
                mCallback.onReceivedMessage(msg);
            }

            // по ответу устройства открывается соответствующее окно

            if (msg.equals("pong 1")) { // отвечает за переход в окно single
                Intent i = new Intent(MyApplication.getAppContext(), SingleControlActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle extras = new Bundle();
                extras.putInt("type", 1);
                i.putExtras(extras);
                MyApplication.getAppContext().startActivity(i);
            } else if (msg.equals("pong 2")) {
                Intent i = new Intent(MyApplication.getAppContext(), SingleControlActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle extras = new Bundle();
                extras.putInt("type", 2);
                i.putExtras(extras);
                MyApplication.getAppContext().startActivity(i);
            } else if (msg.equals("pong 3")) { // вывод первого окна double
                Intent i = new Intent(MyApplication.getAppContext(), DoubleControlActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle extras = new Bundle();
                extras.putInt("type", 1);
                i.putExtras(extras);
                MyApplication.getAppContext().startActivity(i);
            } else if (msg.equals("pong 4") || msg.equals("pong 6")) { // вывод первого окна alarm
                Intent i = new Intent(MyApplication.getAppContext(), AlarmControlActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle extras = new Bundle();
                extras.putInt("type", 1);
                i.putExtras(extras);
                MyApplication.getAppContext().startActivity(i);
            } else if (msg.equals("pong 5")) { // вывод второго окна alarm
                Intent i = new Intent(MyApplication.getAppContext(), AlarmControlActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle extras = new Bundle();
                extras.putInt("type", 2);
                i.putExtras(extras);
                MyApplication.getAppContext().startActivity(i);
            } else if (msg.equals("pong 7")) { // вывод первого окна servo
                Intent i = new Intent(MyApplication.getAppContext(), ServoControlActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle extras = new Bundle();
                extras.putInt("type", 1);
                i.putExtras(extras);
                MyApplication.getAppContext().startActivity(i);
            } else if (msg.equals("pong 8")) {
                Intent i = new Intent(MyApplication.getAppContext(), ChooseCarControlActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle extras = new Bundle();
                extras.putInt("type", 1);
                i.putExtras(extras);
                MyApplication.getAppContext().startActivity(i);
            } else if (msg.equals("pong 9")) {
                Intent i = new Intent(MyApplication.getAppContext(), ChooseCarControlActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle extras = new Bundle();
                extras.putInt("type", 2);
                i.putExtras(extras);
                MyApplication.getAppContext().startActivity(i);
            } else if (msg.equals("pong 10")) {
                Intent i = new Intent(MyApplication.getAppContext(), ChooseCarControlActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle extras = new Bundle();
                extras.putInt("type", 3);
                i.putExtras(extras);
                MyApplication.getAppContext().startActivity(i);
            } else if (msg.contains("pong 11")) {
                Intent i = new Intent(MyApplication.getAppContext(), ChooseCarControlActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle extras = new Bundle();
                extras.putInt("type", 4);
                i.putExtras(extras);
                MyApplication.getAppContext().startActivity(i);
            }

        }
    }


    // отключение от серва
    public void disconnectGattServer() {
        // Repeated calls do nothing once bleGatt_ is null. close releases the client, and the null
        // field is what onServicesDiscovered checks for a live link.
        if (bleGatt_ != null) {
            Log.d(TAG, "Disconnect GATT Server");
            bleGatt_.disconnect();
            bleGatt_.close();
            bleGatt_ = null;
        }
    }

    public void sendData(String data) { //отправка сообщений

        BluetoothGattCharacteristic characteristic = BluetoothUtils.findCommandCharacteristic(bleGatt_);
        // With no command characteristic found, the connection is dropped and the data is
        // discarded.
        if (characteristic == null) {
            disconnectGattServer();
            return;
        }

        characteristic.setValue(data);

        // writeCharacteristic returns false when the write cannot be queued, for example while
        // another GATT operation is pending, and that failure also drops the connection.
        boolean success = bleGatt_.writeCharacteristic(characteristic);
        if (success) {
            Log.d(TAG, "Successfully sent data.");
            Log.d(TAG, "|" + data + "|");
        } else {
            Log.e(TAG, "Failed to send data");
            disconnectGattServer();
        }

        try {
            // The caller is then blocked for 15 ms, which spaces out back-to-back sendData calls.
            // When called from a view listener, this pause happens on the UI thread.
            Thread.sleep(15);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }


    //проверка на соединение
    public List<BluetoothDevice> getConnectedDevices() {
        // Asks the system BluetoothManager which devices have a GATT connection, independent of
        // bleGatt_.
        BluetoothManager btService = (BluetoothManager) MyApplication.getAppContext().getSystemService(Context.BLUETOOTH_SERVICE);
        return btService.getConnectedDevices(BluetoothProfile.GATT);
    }

    public void setConnectionCallback(ManageConection callback) {
        this.mCallback = callback;
    }

    /**
     * onScanned is called from stopScan, and onReceivedMessage is called from readCharacteristic
     * on the GATT callback thread. A receiver must therefore switch to the UI thread before
     * touching views.
     */
    public interface ManageConection { // используется для установки связи с нашими окнами
        public void onScanned();

        public void onReceivedMessage(String msg);
    }
}
