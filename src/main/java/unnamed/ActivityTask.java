/*
 * Runs one of several maintenance jobs chosen by taskId, with the main activity as its Context,
 * and returns that job's result. The jobs are a multicast discovery of devices on the local
 * network, a snapshot of playback settings, a full reset of stored settings and widgets, and a
 * count of stored recorder records. Any exception, checked or not, leaves invoke through
 * sneakyThrow unchanged, so callers see the original exception type.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

import pl.welsano.xvms_mobile.CameraWidget;
import pl.welsano.xvms_mobile.FloatingCameraService;
import pl.welsano.xvms_mobile.MainActivity;

public final class ActivityTask implements Callback {
    /**
     * Selects the job in invoke: 0, 1, 2, or any other value for the record count.
     */
    public final int taskId;
    public final MainActivity activity;

    public ActivityTask(MainActivity activity, int taskId) {
        this.taskId = taskId;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        try {
            int customPorts = 0;
            Context context = this.activity;
            switch (this.taskId) {
                case 0: {
                    Object wifiService = context.getApplicationContext().getSystemService("wifi");
                    // The lock is not reference counted, so a single release frees it; the finally
                    // block releases it only while it is still held.
                    WifiManager.MulticastLock multicastLock = ((WifiManager) wifiService).createMulticastLock("xvms-sadp");
                    multicastLock.setReferenceCounted(false);
                    multicastLock.acquire();
                    try {
                        // Created unbound so that reuse-address can be set before bind; the option
                        // must be set before binding to take effect.
                        MulticastSocket socket = new MulticastSocket(null);
                        List discovered;
                        try {
                            socket.setReuseAddress(true);
                            socket.bind(new InetSocketAddress(37020));
                            // The 350 ms timeout makes receive return regularly, so the loop can
                            // check its deadline and resend time; each timeout is caught and
                            // ignored below.
                            socket.setSoTimeout(350);
                            Object connectivityService = context.getSystemService("connectivity");
                            connectivityService.getClass();
                            ConnectivityManager connectivityManager = (ConnectivityManager) connectivityService;
                            Network[] allNetworks = connectivityManager.getAllNetworks();
                            // first network with Wi-Fi transport
                            Network network = null;
                            for (int i = 0; i < allNetworks.length; i++) {
                                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(allNetworks[i]);
                                // If no network has Wi-Fi transport, the group is joined on the
                                // default interface.
                                if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                                    network = allNetworks[i];
                                    break;
                                }
                            }
                            NetworkInterface selectedInterface = null;
                            // selectedInterface also stays null when the link properties or the
                            // interface name are missing.
                            if (network != null) {
                                LinkProperties linkProperties = connectivityManager.getLinkProperties(network);
                                String interfaceName = linkProperties != null ? linkProperties.getInterfaceName() : null;
                                if (interfaceName != null) {
                                    selectedInterface = NetworkInterface.getByName(interfaceName);
                                }
                            }
                            InetAddress multicastAddress = InetAddress.getByName("239.255.255.250");
                            if (selectedInterface != null) {
                                // Setting the interface routes the outgoing probes through it as
                                // well, not only the group membership.
                                socket.setNetworkInterface(selectedInterface);
                                socket.joinGroup(new InetSocketAddress(multicastAddress, 37020), selectedInterface);
                            } else {
                                socket.joinGroup(multicastAddress);
                            }
                            // Each run sends a fresh random UUID; the resend reuses the same
                            // packet and therefore the same UUID.
                            byte[] payload = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                                    "<Probe><Uuid>" + UUID.randomUUID() + "</Uuid>" +
                                    "<Types>inquiry</Types></Probe>")
                                    .getBytes(java.nio.charset.StandardCharsets.UTF_8);
                            DatagramPacket probePacket = new DatagramPacket(payload, payload.length, multicastAddress, 37020);
                            socket.send(probePacket);
                            // Keyed by IP address, so repeated replies such as answers to both
                            // probes keep one entry. LinkedHashMap keeps first-arrival order, and
                            // a later reply replaces the value without moving it.
                            LinkedHashMap devices = new LinkedHashMap<>();
                            // Listens for 3000 ms after the first send. The resend check runs at
                            // the top of the loop, after a receive returns, so the second probe
                            // goes out roughly 1400 to 1750 ms in.
                            long deadline = SystemClock.elapsedRealtime() + 3_000L;
                            boolean resent = false;
                            while (SystemClock.elapsedRealtime() < deadline) {
                                // probe once more when less than 1.6 s are left
                                if (!resent && deadline - SystemClock.elapsedRealtime() < 1_600L) {
                                    socket.send(probePacket);
                                    resent = true;
                                }
                                // Only timeouts, SAX parse errors and IllegalArgumentException are
                                // skipped per reply; any other exception leaves the loop and ends
                                // discovery through the outer handler.
                                try {
                                    // A new 32768-byte buffer is used for each receive; longer
                                    // datagrams are cut to the buffer size, and only getLength
                                    // bytes are decoded.
                                    DatagramPacket responsePacket = new DatagramPacket(new byte[32_768], 32_768);
                                    socket.receive(responsePacket);
                                    byte[] data = responsePacket.getData();
                                    Charset charset = java.nio.charset.StandardCharsets.UTF_8;
                                    String payloadText = new String(data, 0, responsePacket.getLength(), charset);
                                    // Replies that declare a DOCTYPE or ENTITY are dropped before
                                    // parsing, and entity expansion is also off in the parser.
                                    Pattern doctypePattern = Pattern.compile("<!\\s*(DOCTYPE|ENTITY)\\b", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
                                    if (!doctypePattern.matcher(payloadText).find()) {
                                        DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
                                        documentFactory.setNamespaceAware(true);
                                        documentFactory.setExpandEntityReferences(false);
                                        DocumentBuilder documentBuilder = documentFactory.newDocumentBuilder();
                                        InputStream payloadStream = new ByteArrayInputStream(
                                                Objects.requireNonNull(payloadText.getBytes(charset)));
                                        Element rootElement = documentBuilder.parse(payloadStream).getDocumentElement();
                                        String ipAddress = PlayerUtils.getElementText(rootElement, "IPv4Address");
                                        Pattern ipPattern = Pattern.compile("[0-9.]+");
                                        ipAddress.getClass();
                                        // Only strings of digits and dots are kept, so an empty
                                        // address or a hostname is dropped; the number of octets
                                        // is not checked.
                                        if (ipPattern.matcher(ipAddress).matches()) {
                                            Pair hostPair = new Pair("host", ipAddress);
                                            String nvrName = PlayerUtils.getElementText(rootElement, "DeviceDescription");
                                            // An empty description falls back to a fixed model
                                            // name.
                                            String safeName = nvrName.length() == 0 ? "Hikvision" : nvrName;
                                            devices.put(ipAddress, MapUtils.mapOf(hostPair, new Pair("model", safeName)));
                                        }
                                    }
                                } catch (SocketTimeoutException | SAXException | IllegalArgumentException ignored) {
                                    // timeouts and unparsable replies are skipped
                                }
                            }
                            Collection allDevices = devices.values();
                            // A list of host/model maps in first-arrival order, empty when nothing
                            // answered.
                            discovered = ListUtils.toList(allDevices);
                        } catch (Throwable throwable) {
                            // On failure the socket is closed along with the original throwable,
                            // which is then rethrown; the finally block still releases the
                            // multicast lock.
                            WidgetUtil.closeSafely(socket, throwable);
                            throw throwable;
                        }
                        // On the normal path the socket is closed before the lock is released in
                        // finally.
                        socket.close();
                        return discovered;
                    } finally {
                        if (multicastLock.isHeld()) {
                            multicastLock.release();
                        }
                    }
                }
                case 1: {
                    // Returns the playback settings as a map; main and vca default to false when
                    // unset.
                    Boolean mainEnabled = context.getSharedPreferences("playback", Context.MODE_PRIVATE).getBoolean("main", false);
                    Pair mainPair = new Pair("main", mainEnabled);
                    Boolean vcaEnabled = context.getSharedPreferences("playback", Context.MODE_PRIVATE).getBoolean("vca", false);
                    Pair vcaPair = new Pair("vca", vcaEnabled);
                    Boolean preloadEnabled = WidgetHelper.isPreloadEnabled(context);
                    Pair preloadPair = new Pair("preload", preloadEnabled);
                    Pair transitionPair = new Pair("transition", WidgetHelper.getTransition(context).key);
                    // Forces full alpha, then widens to an unsigned long: a stored 0x00123456
                    // becomes 0xff123456 and is returned as 4279383126 instead of a negative int.
                    Long accent = (context.getSharedPreferences("playback", Context.MODE_PRIVATE).getInt("accent", -10689870) | 0xff000000)
                            & 0xffffffffL;
                    Pair accentPair = new Pair("accent", accent);
                    String sortOrder = context.getSharedPreferences("playback", Context.MODE_PRIVATE).getString("sort", "original");
                    // Keeps sort non-null in the result even if getString returns null.
                    if (sortOrder == null) {
                        sortOrder = "original";
                    }
                    return MapUtils.mapOf(mainPair, vcaPair, preloadPair, transitionPair, accentPair, new Pair("sort", sortOrder));
                }
                case 2: {
                    // The whole reset holds the RecorderConfigManager.INSTANCE monitor, so it
                    // cannot interleave with other code that synchronizes on that instance.
                    RecorderConfigManager lock = RecorderConfigManager.INSTANCE;
                    Map result;
                    synchronized (lock) {
                        context.stopService(new Intent(context, FloatingCameraService.class));
                        RecorderConfigManager.INSTANCE.releaseAll();
                        // The widget count is taken before anything is cleared, and it decides
                        // below whether the provider is disabled and restored.
                        int widgetCount = WidgetHelper.getWidgetIds(context).length;
                        RecorderConfigManager.INSTANCE.clearStoredConfig(context);
                        for (String preferencesName : (List<String>) ArrayUtils.asList(new String[]{"playback", "floating", "widgets"})) {
                            // commit writes synchronously and returns false on failure; a failure
                            // throws IllegalStateException and skips every later step.
                            if (!context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).edit().clear().commit()) {
                                throw new IllegalStateException("Nie mo\u017cna wyczy\u015bci\u0107 ustawie\u0144.");
                            }
                        }
                        WidgetPhotos.INSTANCE.clearCache(context);
                        File importFile = new File(context.getExternalFilesDir(null), "xvms-import.json");
                        // A missing import file is accepted; an existing one that cannot be
                        // deleted aborts the reset.
                        if (importFile.exists() && !importFile.delete()) {
                            throw new IllegalStateException("Check failed.");
                        }
                        RecorderConfigManager.INSTANCE.reset(context);
                        ComponentName widgetProvider = new ComponentName(context, CameraWidget.class);
                        if (widgetCount > 0) {
                            // The providerReset flag is committed before the provider is disabled;
                            // if that commit fails, the reset stops before any component change.
                            if (!context.getSharedPreferences("maintenance", Context.MODE_PRIVATE).edit().putBoolean("providerReset", true)
                                    .commit()) {
                                throw new IllegalStateException("Check failed.");
                            }
                            // DONT_KILL_APP keeps the app running. The finally
                            // block restores the provider even if the wait throws.
                            try {
                                // disable the widget provider and wait up to 8 s for the widgets to disappear
                                context.getPackageManager().setComponentEnabledSetting(widgetProvider, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                                // Polls every 100 ms and stops once no widget ids remain or 8000
                                // ms have passed, whichever comes first, which is about 80 polls
                                // at most.
                                long deadline = SystemClock.elapsedRealtime() + 8000L;
                                while (true) {
                                    int[] widgetIds = WidgetHelper.getWidgetIds(context);
                                    if (widgetIds.length == 0 || SystemClock.elapsedRealtime() >= deadline) {
                                        break;
                                    }
                                    SystemClock.sleep(100L);
                                }
                            } finally {
                                lock.restoreWidgetProvider(context);
                            }
                        }
                        // Counted after the provider has been restored.
                        result = Collections.singletonMap("remainingWidgets", WidgetHelper.getWidgetIds(context).length);
                    }
                    return result;
                }
                default: {
                    // Counts stored records whose port differs from 8000, logs the totals and
                    // always returns null.
                    File importFile = new File(context.getExternalFilesDir(null), "xvms-import.json");
                    // If the import file cannot be deleted, the call fails with that message and
                    // the records are not counted.
                    if (importFile.exists() && !importFile.delete()) {
                        // If an existing import file cannot be deleted, only a warning is logged
                        // and null is returned without reading the records; a missing file goes on
                        // to counting.
                        Logger.warn("Nie mo\u017cna usun\u0105\u0107 pliku importu.");
                    } else {
                        // A stored config that is not a JSON array makes JSONArray throw
                        // JSONException, which is rethrown to the caller.
                        JSONArray records = new JSONArray(RecorderConfigManager.INSTANCE.loadStoredConfig(context));
                        IntRange indices = FileIo.until(0, records.length());
                        // For zero records the empty-collection check skips iteration; otherwise
                        // indices 0 to length-1 are visited through the range iterator.
                        if (!((Object) indices instanceof Collection) || !((Collection) (Object) indices).isEmpty()) {
                            Iterator iterator = indices.iterator();
                            while (true) {
                                IntRangeIterator rangeIterator = (IntRangeIterator) iterator;
                                if (!rangeIterator.hasNext) {
                                    break;
                                }
                                // A record without a port counts as 8000. For example, ports 8000,
                                // none and 554 give customPorts 1. The counter throws
                                // ArithmeticException if it wraps negative.
                                if (records.getJSONObject(rangeIterator.nextInt()).optInt("port", 8000) != 8000 && ++customPorts < 0) {
                                    throw new ArithmeticException("Count overflow has happened.");
                                }
                            }
                        }
                        Log.i("xVMSImport", "Transfer complete: records=" + records.length() + " customPorts=" + customPorts);
                    }
                    return null;
                }
            }
        } catch (Throwable throwable) {
            // sneakyThrow never returns; the throw keyword is there only for the compiler.
            throw sneakyThrow(throwable);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so the
        // original throwable is rethrown unchanged without a throws clause.
        throw (T) thrown;
    }
}
