/*
 * Tests ZsEidLib end to end under Robolectric: each test puts a reader in range with a card from
 * the test folder, connects, and calls the public API, asserting return codes, getLastError and
 * the data read. A single Listener records reader and card events as strings in one list, so a
 * test can check which events arrived and in what order. JUnit makes a new instance per test, so
 * each test gets its own ZsEidLib, event list and freshly loaded card.
 */
package be.ralrilix.zseidlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import be.ralrilix.zseidlib.beid.Address;
import be.ralrilix.zseidlib.beid.HashAlgo;
import be.ralrilix.zseidlib.beid.Identity;
import be.ralrilix.zseidlib.beid.KeyType;
import be.ralrilix.zseidlib.domain.ReturnCode;
import be.ralrilix.zseidlib.reader.CardStatus;
import be.ralrilix.zseidlib.reader.Reader;

import com.ftsafe.readerScheme.FTReader;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZsEidLibTest {
    private static final String READER = "Sipiro M BLE 0001";
    private static final String RALRILIX = "Ralrilix NV/SA";

    private final Context context = RuntimeEnvironment.getApplication();
    private final ZsEidLib eid = new ZsEidLib(context);
    private final List<String> events = new ArrayList<String>();
    private Host.Card card;

    private class Listener implements ZsEidLib.OnCardEventListener, ZsEidLib.OnCardReaderEventListener {
        public void onCardInserted() {
            events.add("inserted");
        }

        public void onCardRemoved() {
            events.add("removed");
        }

        public void onReaderConnected(String readerName) {
            events.add("connected " + readerName);
        }

        public void onReaderDisconnected(String readerName) {
            events.add("disconnected");
        }
    }

    private final Listener listener = new Listener();

    @Before
    public void setUp() throws Exception {
        // Loaded fresh each time, so a test may change card.files before connecting without
        // touching the other tests.
        card = new Host.Card(new File("src/test/resources/card"));
        eid.registerReaderEventListener(listener);
        eid.registerCardEventListener(listener);
    }

    /** The reader in range with the card, the SDK started, the reader connected and the card on. */
    private void connect(String readerName) throws Exception {
        // Order matters: the card is inserted before connecting, and the assert on powerOnCard
        // stops the test early if the card could not be powered.
        Host.readerInRange(readerName, RALRILIX);
        card.insert();
        assertTrue(Host.connect(eid, 10000));
        assertEquals(ReturnCode.OK, eid.powerOnCard());
    }

    @Test
    public void initSdkChecksOemAndBluetooth() {
        // Before initSDK there is no reader, so powerOnCard reports NoReader.
        assertEquals(ReturnCode.NoReader, eid.powerOnCard());
        assertEquals(ReturnCode.OEMNotSupported, eid.initSDK(READER, "OEM_OTHER"));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // With Bluetooth off initSDK fails, and the same code is kept as the last error.
        assertEquals(ReturnCode.BlueToothNotEnabled, eid.initSDK());
        assertEquals(ReturnCode.BlueToothNotEnabled, eid.getLastError());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // With Bluetooth back on and the accepted OEM string, init succeeds.
        assertEquals(ReturnCode.OK, eid.initSDK(READER, "OEM_CORILUS"));
    }

    @Test
    public void connectsOnlyRalrilixReaders() throws Exception {
        connect(READER);
        assertEquals(Arrays.asList("connected " + READER), events);

        ZsEidLib other = new ZsEidLib(context);
        other.registerReaderEventListener(listener);
        // Same reader name, other manufacturer: the new instance finds no valid reader within one
        // second, and the shared listener gets no second connect event.
        Host.readerInRange(READER, "Other Readers Ltd");
        assertFalse(Host.connect(other, 1000));
        assertEquals(Arrays.asList("connected " + READER), events);
    }

    @Test
    public void cardAndReaderEventsReachListeners() throws Exception {
        connect(READER);
        FTReader.removeCard();
        Host.waitFor(1000, () -> events.contains("removed"));
        assertEquals(CardStatus.CardAbsent, eid.getCardStatus());
        card.insert();
        Host.waitFor(1000, () -> events.contains("inserted"));
        assertEquals(CardStatus.CardPresent, eid.getCardStatus());

        // From here card events no longer reach the listener, so the second removal adds nothing,
        // while the reader switch-off still arrives as disconnected.
        eid.unregisterCardEventListener(listener);
        FTReader.removeCard();
        FTReader.switchOff();
        Host.waitFor(1000, () -> events.contains("disconnected"));
        assertEquals(Arrays.asList("connected " + READER, "removed", "inserted", "disconnected"), events);
        assertFalse(eid.isValidReader());
    }

    @Test
    public void readsIdentityAddressAndPhoto() throws Exception {
        connect(READER);
        Identity identity = eid.getIdentity();
        assertEquals("592000012345", identity.getCardNumber());
        // Tag 2 comes back as 32 lowercase hex digits, that is 16 bytes.
        assertEquals("534c494e336600296cff27170a3a0e04", identity.getChipNumber());
        assertEquals("01.02.2034", identity.getValidityEndDate());
        assertEquals("90010100123", identity.getNationalNumber());
        assertEquals("Specimen", identity.getName());
        assertEquals("Alice Sample", identity.getFirstNames());
        assertEquals("01 JAN 1990", identity.getBirthDate());
        assertNull(identity.getNobleCondition());
        byte[] photo = card.files.get("3F00DF014035");
        // The identity file carries the SHA-256 digest of the photo file, so the two must match.
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(photo), identity.getPhotoHash());

        Address address = eid.getAddress();
        assertEquals("Kerkstraat 1", address.getStreetAndNumber());
        assertEquals("1000", address.getZipCode());
        assertEquals("Brussel", address.getMunicipality());

        // more than one READ BINARY chunk
        assertArrayEquals(photo, eid.getPicture());
    }

    @Test
    public void reportsUnreadableFilesAndOtherReaderNames() throws Exception {
        // Tag 7 with length 20 but only one value byte: parseTlv finds 2 + 20 past the length 3
        // and returns null, which getIdentity reports as ParseError.
        card.files.put("3F00DF014031", new byte[] { 7, 20, 'S' });
        // Without the address file, getAddress reports CardError rather than ParseError.
        card.files.remove("3F00DF014033");
        // This name still connects and powers the card, yet getPicture refuses it with
        // ReaderNameNotSupported.
        connect("Card Reader 0001");
        assertNull(eid.getIdentity());
        // Each failing call overwrites the last error, so it is checked right after each call.
        assertEquals(ReturnCode.ParseError, eid.getLastError());
        assertNull(eid.getAddress());
        assertEquals(ReturnCode.CardError, eid.getLastError());
        assertNull(eid.getPicture());
        assertEquals(ReturnCode.ReaderNameNotSupported, eid.getLastError());
    }

    @Test
    public void readsTheFourCertificates() throws Exception {
        connect(READER);
        // Each certificate's DER encoding must equal its file byte for byte.
        assertArrayEquals(card.files.get("3F00DF005038"), eid.getAuthenticationCertificate().getEncoded());
        assertArrayEquals(card.files.get("3F00DF005039"), eid.getNonRepudiationCertificate().getEncoded());
        assertArrayEquals(card.files.get("3F00DF00503A"), eid.getSubCACertificate().getEncoded());
        assertArrayEquals(card.files.get("3F00DF00503B"), eid.getRootCACertificate().getEncoded());

        card.files.put("3F00DF005038", "not DER".getBytes(StandardCharsets.US_ASCII));
        card.files.put("3F00DF005039", "not DER".getBytes(StandardCharsets.US_ASCII));
        // The changed files only reach the reader through a new insert, and the card is powered on
        // again before reading.
        card.insert();
        eid.powerOnCard();
        assertNull(eid.getAuthenticationCertificate());
        // Bytes that are not DER give null and ConvertError.
        assertEquals(ReturnCode.ConvertError, eid.getLastError());
        assertNull(eid.getNonRepudiationCertificate());
        assertEquals(ReturnCode.ConvertError, eid.getLastError());
    }

    @Test
    public void verifyPinCountsTheTriesDown() throws Exception {
        connect(READER);
        // 3 digits is too short and 13 too long; the wrong 8-digit PIN and the 4- and 5-digit ones
        // below all pass this length check.
        assertEquals(ReturnCode.PinTooShort, eid.verifyPin("123", KeyType.KT_AUTHENTICATION_KEY));
        assertEquals(ReturnCode.PinTooLong, eid.verifyPin("1234567890123", KeyType.KT_AUTHENTICATION_KEY));
        // neither reached the card: this is the first wrong try
        assertEquals(ReturnCode.PinAttemptsLef2, eid.verifyPin("98765432", KeyType.KT_AUTHENTICATION_KEY));
        // a shorter PIN after a longer one, of odd length
        assertEquals(5, card.pin.length());
        assertEquals(ReturnCode.OK, eid.verifyPin(card.pin, KeyType.KT_AUTHENTICATION_KEY));

        // A success restores the full count, so three wrong tries in a row give two left, one
        // left, then blocked.
        assertEquals(ReturnCode.PinAttemptsLef2, eid.verifyPin("0000", KeyType.KT_AUTHENTICATION_KEY));
        assertEquals(ReturnCode.PinAttemptsLef1, eid.verifyPin("0000", KeyType.KT_AUTHENTICATION_KEY));
        assertEquals(ReturnCode.PinBlocked, eid.verifyPin("0000", KeyType.KT_AUTHENTICATION_KEY));
        // Once blocked, even the right PIN gives PinBlocked.
        assertEquals(ReturnCode.PinBlocked, eid.verifyPin(card.pin, KeyType.KT_AUTHENTICATION_KEY));
    }

    @Test
    public void signsWithTheKeyOfTheVerifiedPin() throws Exception {
        connect(READER);
        byte[] message = "to sign".getBytes(StandardCharsets.UTF_8);
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(message);
        // Without a verified PIN there is no prepared key, and no signature.
        assertNull(eid.getSignature(HashAlgo.HASH_ALGO_SHA_256, hash));

        // Each verifyPin prepares the key it names; the signature then verifies only against that
        // key's certificate.
        assertEquals(ReturnCode.OK, eid.verifyPin(card.pin, KeyType.KT_AUTHENTICATION_KEY));
        assertTrue(verifies(eid.getSignature(HashAlgo.HASH_ALGO_SHA_256, hash), message, eid.getAuthenticationCertificate()));
        assertEquals(ReturnCode.OK, eid.verifyPin(card.pin, KeyType.KT_NONREPUDIATION_KEY));
        assertTrue(verifies(eid.getSignature(HashAlgo.HASH_ALGO_SHA_256, hash), message, eid.getNonRepudiationCertificate()));
    }

    /**
     * SHA256withRSA hashes the message and checks it against the signature made over its SHA-256
     * digest.
     */
    private static boolean verifies(byte[] signature, byte[] message, X509Certificate certificate) throws Exception {
        Signature check = Signature.getInstance("SHA256withRSA");
        check.initVerify(certificate.getPublicKey());
        check.update(message);
        return check.verify(signature);
    }

    @Test
    public void closeSdkDropsTheReader() throws Exception {
        connect(READER);
        assertEquals(ReturnCode.OK, eid.closeSDK());
        assertFalse(eid.isValidReader());
        // After closeSDK, closeReader finds no reader and reports NoReader.
        assertEquals(ReturnCode.NoReader, eid.closeReader());
    }

    @Test
    public void usbPermissionOpensTheReader() throws Exception {
        Host.readerInRange(READER, RALRILIX);
        // A Reader built with its other arguments null, driven directly through handleMessage with
        // what 16 and the permission action string as its object.
        Reader reader = new Reader(context, null, null, null);
        reader.handleMessage(reader.obtainMessage(16, "com.ftsafe.USB_PERMISSION"));
        // That message alone connects the reader in range and takes over its name.
        assertTrue(reader.bReaderConnected);
        assertEquals(READER, reader.getReaderName());
    }
}
