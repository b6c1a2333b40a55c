/*
 * Checks that each Java peer class in the two instrumented packages hands its calls to the
 * matching n_ method. @Config instruments those packages so Robolectric can apply the listed
 * shadows, and each shadow replaces the peer's n_ methods, recording or answering from what it
 * receives. Each test calls the peer's public methods and asserts what comes back or what the
 * shadow recorded. Shadow.extract gives the shadow of one peer object, so state lives per object
 * and every test starts fresh.
 */
package be.ralrilix.zseidlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.net.Uri;
import android.webkit.ConsoleMessage;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.ftsafe.readerScheme.FTReader;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lanvator.AbiWebJavaScriptAndroidInterface;
import lanvator.DefibrillatorJavascriptAndroidInterface;
import lanvator.DeviceInfoJavascriptAndroidInterface;
import solnovik.BelgianEidLeBluetoothReaderNew_CardEventListener;
import solnovik.BelgianEidLeBluetoothReader_BelgianEidLeBluetoothDeviceScanner;
import solnovik.BelgianEidToughpadReader_MyToughpadApiListener;
import solnovik.CustomWebChromeClient;
import solnovik.CustomWebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * Each shadow plays the app's managed side of one Xamarin peer, as the runtime binds it to the
 * peer's n_ methods: it keeps what it receives and answers from that.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = { "lanvator", "solnovik" }, shadows = { PeersTest.ManagedAbiWeb.class,
        PeersTest.ManagedDefibrillator.class, PeersTest.ManagedDeviceInfo.class, PeersTest.ManagedCardListener.class,
        PeersTest.ManagedScanner.class, PeersTest.ManagedToughpad.class, PeersTest.ManagedChromeClient.class,
        PeersTest.ManagedViewClient.class })
public class PeersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    // Replaces the n_ methods behind AbiWebJavaScriptAndroidInterface: the three flags model work
    // that is started and later polled, since each Get returns null until its Start or Take call
    // set the flag, and the map backs the cache calls.
    @Implements(AbiWebJavaScriptAndroidInterface.class)
    public static class ManagedAbiWeb {
        final Map<String, String> cache = new HashMap<String, String>();
        boolean eid, picture, ecg;

        /**
         * A fixed id, which the test expects back from readDeviceId, so the public name differs
         * from the n_ name.
         */
        @Implementation protected String n_GetDeviceId() { return "device-7"; }
        @Implementation protected String n_ReadEid() { return "eid now"; }
        @Implementation protected void n_StartReadEid() { eid = true; }
        @Implementation protected boolean n_HasReadEid() { return eid; }
        @Implementation protected String n_GetReadEid() { return eid ? "eid read" : null; }
        @Implementation protected void n_TakePicture() { picture = true; }
        @Implementation protected boolean n_HasFinishedTakingPicture() { return picture; }
        @Implementation protected String n_GetPicture() { return picture ? "picture" : null; }
        @Implementation protected String n_GetFromCache(String key) { return cache.get(key); }
        @Implementation protected void n_AddToCache(String key, String value) { cache.put(key, value); }
        @Implementation protected void n_RemoveFromCache(String key) { cache.remove(key); }
        /**
         * Always true, so canReadEcg holds without any setup.
         */
        @Implementation protected boolean n_CanReadEcg() { return true; }
        @Implementation protected void n_StartReadEcg() { ecg = true; }
        @Implementation protected boolean n_HasReadEcg() { return ecg; }
        @Implementation protected String n_GetEcg() { return ecg ? "ecg" : null; }
    }

    @Test
    public void abiWebBridgeReachesTheManagedSide() {
        // Each pair of asserts around a start call checks the flag before and after, so a peer
        // that skipped the n_ call would fail on the second assert.
        AbiWebJavaScriptAndroidInterface bridge = new AbiWebJavaScriptAndroidInterface(context);
        assertEquals("device-7", bridge.readDeviceId());
        assertEquals("eid now", bridge.readEid());
        assertFalse(bridge.hasReadEid());
        bridge.startReadEid();
        assertTrue(bridge.hasReadEid());
        assertEquals("eid read", bridge.getReadEid());
        assertFalse(bridge.hasFinishedTakingPicture());
        bridge.takePicture();
        assertTrue(bridge.hasFinishedTakingPicture());
        assertEquals("picture", bridge.getPicture());
        bridge.addToCache("token", "abc");
        assertEquals("abc", bridge.getFromCache("token"));
        // After removal HashMap.get finds no entry, so getFromCache gives null.
        bridge.removeFromCache("token");
        assertNull(bridge.getFromCache("token"));
        assertTrue(bridge.canReadEcg());
        assertFalse(bridge.hasReadEcg());
        bridge.startReadEcg();
        assertTrue(bridge.hasReadEcg());
        assertEquals("ecg", bridge.getEcg());
    }

    // Keeps the preference so that later data calls can show it was forwarded.
    @Implements(DefibrillatorJavascriptAndroidInterface.class)
    public static class ManagedDefibrillator {
        int preference;

        @Implementation protected void n_SetDefibrillatorPreference(int value) { preference = value; }
        /**
         * With preference 2 and value 5 this gives data 5 of 2, which shows both calls reached the
         * same shadow.
         */
        @Implementation protected String n_GetDefibrillatorData(int value) { return "data " + value + " of " + preference; }
        @Implementation protected String n_GetSummary(String data) { return "summary of " + data; }
    }

    @Test
    public void defibrillatorBridgeReachesTheManagedSide() {
        DefibrillatorJavascriptAndroidInterface bridge = new DefibrillatorJavascriptAndroidInterface();
        bridge.setPreference(2);
        assertEquals("data 5 of 2", bridge.getData(5));
        assertEquals("summary of ecg", bridge.getSummary("ecg"));
    }

    // Keeps the log level between calls; it stays 0 until setLogLevel runs.
    @Implements(DeviceInfoJavascriptAndroidInterface.class)
    public static class ManagedDeviceInfo {
        int level;

        @Implementation protected String n_GetDeviceId() { return "device-7"; }
        /**
         * A fixed OS code that getOS must pass through unchanged.
         */
        @Implementation protected int n_GetOS() { return 1; }
        @Implementation protected void n_SetLogLevel(int value) { level = value; }
        @Implementation protected int n_GetLogLevel() { return level; }
    }

    @Test
    public void deviceInfoBridgeReachesTheManagedSide() {
        DeviceInfoJavascriptAndroidInterface bridge = new DeviceInfoJavascriptAndroidInterface(context);
        assertEquals("device-7", bridge.getDeviceId());
        assertEquals(1, bridge.getOS());
        bridge.setLogLevel(4);
        assertEquals(4, bridge.getLogLevel());
    }

    // Records card events in the order they arrive, for the end-to-end test below.
    @Implements(BelgianEidLeBluetoothReaderNew_CardEventListener.class)
    public static class ManagedCardListener {
        final List<String> calls = new ArrayList<String>();

        @Implementation protected void n_onCardInserted() { calls.add("inserted"); }
        @Implementation protected void n_onCardRemoved() { calls.add("removed"); }
    }

    @Test
    public void cardEventListenerHearsTheCardThroughZsEidLib() throws Exception {
        // Unlike the other tests this one runs the whole path: reader in range, ZsEidLib
        // connected, then the card inserted and removed, with the listener registered before
        // connecting.
        Host.readerInRange("Sipiro M BLE 0001", "Ralrilix NV/SA");
        ZsEidLib eid = new ZsEidLib(context);
        BelgianEidLeBluetoothReaderNew_CardEventListener listener = new BelgianEidLeBluetoothReaderNew_CardEventListener();
        eid.registerCardEventListener(listener);
        assertTrue(Host.connect(eid, 10000));
        // Insert and remove follow each other at once; the events only reach the listener as the
        // looper runs inside waitFor.
        new Host.Card(new File("src/test/resources/card")).insert();
        FTReader.removeCard();
        ManagedCardListener managed = Shadow.extract(listener);
        // Waits up to one second for both events, then checks their order.
        Host.waitFor(1000, () -> managed.calls.size() == 2);
        assertEquals(Arrays.asList("inserted", "removed"), managed.calls);
    }

    @Implements(BelgianEidLeBluetoothReader_BelgianEidLeBluetoothDeviceScanner.class)
    public static class ManagedScanner {
        final List<Object> calls = new ArrayList<Object>();

        @Implementation protected void n_onScanResult(int callbackType, ScanResult result) { calls.add(callbackType); calls.add(result); }
    }

    @Test
    public void scannerForwardsScanResults() {
        BelgianEidLeBluetoothReader_BelgianEidLeBluetoothDeviceScanner scanner = new BelgianEidLeBluetoothReader_BelgianEidLeBluetoothDeviceScanner(context);
        // A scan result with no scan record, RSSI -60 and timestamp 0, enough for the forwarding
        // check.
        ScanResult result = new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"), null, -60, 0L);
        scanner.onScanResult(1, result);
        ManagedScanner managed = Shadow.extract(scanner);
        // assertEquals on the list compares the result by equals, here the very same object.
        assertEquals(Arrays.asList(1, result), managed.calls);
    }

    @Implements(BelgianEidToughpadReader_MyToughpadApiListener.class)
    public static class ManagedToughpad {
        final List<String> calls = new ArrayList<String>();

        @Implementation protected void n_onApiConnected(int version) { calls.add("connected " + version); }
        @Implementation protected void n_onApiDisconnected() { calls.add("disconnected"); }
    }

    @Test
    public void toughpadListenerForwardsTheApiState() {
        BelgianEidToughpadReader_MyToughpadApiListener listener = new BelgianEidToughpadReader_MyToughpadApiListener();
        listener.onApiConnected(3);
        listener.onApiDisconnected();
        ManagedToughpad managed = Shadow.extract(listener);
        assertEquals(Arrays.asList("connected 3", "disconnected"), managed.calls);
    }

    @Implements(CustomWebChromeClient.class)
    public static class ManagedChromeClient {
        /**
         * Reports a console message as handled only when its text starts with eid:.
         */
        @Implementation protected boolean n_onConsoleMessage(ConsoleMessage message) { return message.message().startsWith("eid:"); }
    }

    @Test
    public void chromeClientLetsTheManagedSideHandleConsoleMessages() {
        CustomWebChromeClient client = new CustomWebChromeClient();
        assertTrue(client.onConsoleMessage(new ConsoleMessage("eid: read", "page.js", 1, ConsoleMessage.MessageLevel.LOG)));
        // Two messages, one on each side of the prefix rule, so both answers are seen.
        assertFalse(client.onConsoleMessage(new ConsoleMessage("other", "page.js", 2, ConsoleMessage.MessageLevel.LOG)));
    }

    @Implements(CustomWebViewClient.class)
    public static class ManagedViewClient {
        /**
         * Both overloads add the view they get, so the test can see each call reached the shadow
         * with the same WebView.
         */
        final List<Object> views = new ArrayList<Object>();

        @Implementation protected boolean n_shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            views.add(view);
            return request.getUrl().getScheme().equals("app");
        }

        @Implementation protected boolean n_shouldOverrideUrlLoading(WebView view, String url) {
            views.add(view);
            return url.startsWith("app:");
        }
    }

    @Test
    public void viewClientLetsTheManagedSideDecideOnUrls() {
        CustomWebViewClient client = new CustomWebViewClient(context);
        WebView view = new WebView(context);
        // The string overload first, then the request overload, each with one accepted and one
        // refused URL.
        assertTrue(client.shouldOverrideUrlLoading(view, "app://scan"));
        assertFalse(client.shouldOverrideUrlLoading(view, "https://example.org/"));
        assertTrue(client.shouldOverrideUrlLoading(view, request("app://scan")));
        assertFalse(client.shouldOverrideUrlLoading(view, request("https://example.org/")));
        ManagedViewClient managed = Shadow.extract(client);
        // Four calls, so the same view four times.
        assertEquals(Arrays.asList(view, view, view, view), managed.views);
    }

    // Builds a WebResourceRequest through a dynamic proxy that answers every method with the
    // parsed Uri; the shadow only calls getUrl, so that is all it needs.
    private static WebResourceRequest request(String url) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] { WebResourceRequest.class }, (proxy, method, args) -> Uri.parse(url));
    }
}
