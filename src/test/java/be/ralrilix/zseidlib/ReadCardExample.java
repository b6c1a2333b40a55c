/*
 * Runs a full read of a card the way an app would, printing each result instead of asserting it.
 * The host part brings a reader in range and inserts a card from a folder; the app part then
 * starts the SDK, registers listeners, scans, waits for a reader with a card, reads identity,
 * address, photo and the four certificates, and signs with the authentication key. The only
 * assertion is that a reader with a card appears within ten seconds.
 */
package be.ralrilix.zseidlib;

import static org.junit.Assert.assertTrue;

import be.ralrilix.zseidlib.beid.Address;
import be.ralrilix.zseidlib.beid.HashAlgo;
import be.ralrilix.zseidlib.beid.Identity;
import be.ralrilix.zseidlib.beid.KeyType;
import be.ralrilix.zseidlib.domain.FTUtils;
import be.ralrilix.zseidlib.reader.CardStatus;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.X509Certificate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Reads a card as an app does, through the stand-in reader. The card comes from
 * src/test/resources/card, or from the folder given with -Dcard=DIR (see README).
 *
 * mvn -B test -Dtest=ReadCardExample
 */
@RunWith(RobolectricTestRunner.class)
public class ReadCardExample {

    @Test
    public void readCard() throws Exception {
        // the host's part: Bluetooth on, the reader in range, the card in it
        Host.readerInRange("Sipiro M BLE 0001", "Ralrilix NV/SA");
        // The system property card selects another card folder; without it the test card folder is
        // used.
        Host.Card card = new Host.Card(new File(System.getProperty("card", "src/test/resources/card")));
        // The card goes in before ZsEidLib exists, so it is already present when the reader
        // connects.
        card.insert();

        // the app's part
        final ZsEidLib eid = new ZsEidLib(RuntimeEnvironment.getApplication());
        System.out.println("ZsEidLib " + eid.getSdkVersion() + ", initSDK: " + eid.initSDK());
        // Listeners are registered before startScanning, so they are in place when the looper
        // later delivers the connection and card events.
        eid.registerReaderEventListener(new ZsEidLib.OnCardReaderEventListener() {
            public void onReaderConnected(String readerName) {
                System.out.println("Reader connected: " + readerName);
            }

            public void onReaderDisconnected(String readerName) {
                System.out.println("Reader disconnected");
            }
        });
        eid.registerCardEventListener(new ZsEidLib.OnCardEventListener() {
            public void onCardInserted() {
                System.out.println("Card inserted");
            }

            public void onCardRemoved() {
                System.out.println("Card removed");
            }
        });
        eid.startScanning();
        assertTrue("no reader with a card",
                Host.waitFor(10000, () -> eid.isValidReader() && eid.getCardStatus() == CardStatus.CardPresent));
        // powerOnCard comes after the wait and before any read; its return code is only printed.
        System.out.println("powerOnCard: " + eid.powerOnCard());

        Identity id = eid.getIdentity();
        // Each getter returns null when it fails, and getLastError then tells why, so the example
        // prints the error instead of the data.
        if (id == null) {
            System.out.println("Identity: " + eid.getLastError());
        } else {
            System.out.println("Name: " + id.getName() + ", first names: " + id.getFirstNames() + " "
                    + id.getThirdFirstNameInitial());
            System.out.println("National number: " + id.getNationalNumber() + ", nationality: "
                    + id.getNationality() + ", sex: " + id.getSex() + ", noble condition: " + id.getNobleCondition());
            System.out.println("Born: " + id.getBirthDate() + " in " + id.getBirthLocation());
            System.out.println("Card: " + id.getCardNumber() + ", chip " + id.getChipNumber() + ", document type "
                    + id.getDocumentType() + ", special status " + id.getSpecialStatus());
            System.out.println("Valid from " + id.getValidityBeginDate() + " to " + id.getValidityEndDate()
                    + ", delivered in " + id.getDeliveryMunicipality());
            byte[] hash = id.getPhotoHash();
            System.out.println("Photo hash: " + (hash == null ? null : FTUtils.toHexString(hash, 0, hash.length)));
        }
        Address address = eid.getAddress();
        System.out.println(address == null ? "Address: " + eid.getLastError()
                : "Address: " + address.getStreetAndNumber() + ", " + address.getZipCode() + " " + address.getMunicipality());
        byte[] photo = eid.getPicture();
        System.out.println(photo == null ? "Photo: " + eid.getLastError() : "Photo: " + photo.length + " bytes of JPEG");

        // Kept apart from the array because the signature check at the end needs its public key.
        X509Certificate authentication = eid.getAuthenticationCertificate();
        X509Certificate[] certificates = { authentication, eid.getNonRepudiationCertificate(),
                eid.getSubCACertificate(), eid.getRootCACertificate() };
        String[] kinds = { "Authentication", "Non-repudiation", "CA", "Root CA" };
        for (int i = 0; i < certificates.length; i++) {
            System.out.println(kinds[i] + " certificate: "
                    + (certificates[i] == null ? null : certificates[i].getSubjectX500Principal()));
        }

        // The PIN from the card folder, with the authentication key, so the signature below is
        // made with that key.
        System.out.println("verifyPin: " + eid.verifyPin(card.pin, KeyType.KT_AUTHENTICATION_KEY));
        byte[] message = "Signed with the eID card".getBytes(StandardCharsets.UTF_8);
        // The card gets the SHA-256 digest of the message, not the message, and HASH_ALGO_SHA_256
        // selects the DigestInfo prefix sent before it.
        byte[] signature = eid.getSignature(HashAlgo.HASH_ALGO_SHA_256, MessageDigest.getInstance("SHA-256").digest(message));
        if (signature == null || authentication == null) {
            System.out.println("Signature: none");
        } else {
            // SHA256withRSA hashes the message itself and checks the result against the signature,
            // so it verifies only if the card signed that same digest with the key behind the
            // authentication certificate.
            Signature check = Signature.getInstance("SHA256withRSA");
            check.initVerify(authentication.getPublicKey());
            check.update(message);
            System.out.println("Signature of " + signature.length + " bytes verifies with the authentication certificate: "
                    + check.verify(signature));
        }
        System.out.println("closeSDK: " + eid.closeSDK());
    }
}
