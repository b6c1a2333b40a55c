/*
 * Sets up the host side for the tests: readerInRange turns Bluetooth on and puts a named reader in
 * range, Card loads a card's files, PIN and keys from a folder and insert hands them to FTReader,
 * and connect starts the SDK and scans. waitFor drives the main looper, since reader events only
 * arrive while it runs, so every wait on the reader must go through it.
 */
package be.ralrilix.zseidlib;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import be.ralrilix.zseidlib.domain.ReturnCode;

import com.ftsafe.readerScheme.FTReader;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part, for the example and the tests: Bluetooth, the reader in range, the card in it,
 * and the main looper that carries the reader's events.
 */
final class Host {

    /** Bluetooth on, and a reader of this name and manufacturer in range. */
    static void readerInRange(String name, String manufacturer) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName(name);
        FTReader.bringInRange(device, manufacturer);
    }

    /** Starts the SDK and scans; true once a reader is connected. */
    static boolean connect(ZsEidLib eid, long millis) throws InterruptedException {
        // startScanning runs only after initSDK returned OK; a failed init ends the call at once
        // with false.
        if (eid.initSDK() != ReturnCode.OK) {
            return false;
        }
        eid.startScanning();
        return waitFor(millis, eid::isValidReader);
    }

    /**
     * Runs the main looper until done, for at most the given time: the reader's events and
     * ConnectAsyncTask's result come through it, its background part runs on a thread of its own.
     */
    static boolean waitFor(long millis, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // done is checked before each round, and each round idles the looper then sleeps 10 ms, so
        // a 1000 ms wait makes at most about a hundred rounds.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A final check, so a condition first met during the last round still counts after the
        // time is up.
        return done.getAsBoolean();
    }

    /**
     * A card's content, read from a folder: each file named by its path from the MF in hex
     * (3F00DF014031), the PIN in "pin", and each private key, PKCS#8 DER, in "REF.key" (82.key).
     */
    static final class Card {
        /**
         * Tests change this map and call insert again to give the card other file contents.
         */
        final Map<String, byte[]> files = new HashMap<String, byte[]>();
        final Map<Integer, PrivateKey> keys = new HashMap<Integer, PrivateKey>();
        String pin;

        Card(File dir) throws Exception {
            for (File file : dir.listFiles()) {
                String name = file.getName();
                byte[] data = Files.readAllBytes(file.toPath());
                if (name.equals("pin")) {
                    // trim drops a trailing newline or spaces from the PIN file.
                    pin = new String(data, StandardCharsets.US_ASCII).trim();
                } else if (name.endsWith(".key")) {
                    // Strips the four characters of .key and reads the rest as hex: 82.key becomes
                    // key reference 0x82, that is 130.
                    keys.put(Integer.parseInt(name.substring(0, name.length() - 4), 16),
                            KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(data)));
                } else {
                    files.put(name, data);
                }
            }
        }

        void insert() {
            FTReader.insertCard(files, pin, keys);
        }
    }
}
