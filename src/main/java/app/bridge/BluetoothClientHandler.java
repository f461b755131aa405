package app.bridge;

import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.util.Log;
import app.render.TaskRunner;
import io.flutter.plugin.common.MethodChannel;
import kotlin.io.FilesKt;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import org.json.JSONObject;
import org.portal.portal_flutter.MainActivity;
import app.func.ResultSupplier;
import app.ui.ActivityRunnable;
import kotlin.io.CloseableKt;
import app.core.CopyTextNotifier;
import app.core.ThreadLauncher;

public final class BluetoothClientHandler implements ResultSupplier {
    public final Object resource;
    public final Object target;
    public final MainActivity activity;
    public final Object extra;
    public final int kind;

    public BluetoothClientHandler(ResultSupplier resultSupplier, String str, MainActivity mainActivity, MethodChannel.Result resultCallback) {
        this.kind = 0;
        this.resource = resultSupplier;
        this.target = str;
        this.activity = mainActivity;
        this.extra = resultCallback;
    }

    @Override // app.func.ResultSupplier
    public final Object get() {
        int i = this.kind;
        Object obj = this.resource;
        MainActivity mainActivity = this.activity;
        switch (i) {
            case 0: {
                String str = (String) this.target;
                Map map;
                try {
                    map = (Map) ((ResultSupplier) obj).get();
                } catch (Exception e) {
                    Log.w("PortalBt", str + ": " + e.getMessage());
                    map = MapsKt.mapOf(new Pair("ok", Boolean.FALSE), new Pair("err", e.getMessage() == null ? "unknown" : e.getMessage()));
                }
                MethodChannel.Result resultCallback = (MethodChannel.Result) this.extra;
                mainActivity.runOnUiThread(new TaskRunner(mainActivity, resultCallback, map, 5));
                return Unit.INSTANCE;
            }
            case 1: {
                BluetoothServerSocket bluetoothServerSocket = (BluetoothServerSocket) obj;
                File file = (File) this.target;
                Set<String> set = (Set) this.extra;
                while (mainActivity.btServerRunning) {
                    try {
                        BluetoothSocket bluetoothSocketAccept = bluetoothServerSocket.accept();
                        ThreadLauncher.launch("PortalBtClient", new BluetoothClientHandler(mainActivity, bluetoothSocketAccept, file, set, 2), 21);
                    } catch (Exception e) {
                        // accept fails once the server socket is closed; stop listening
                        if (mainActivity.btServerRunning) {
                            mainActivity.btServerRunning = false;
                        }
                    }
                }
                return Unit.INSTANCE;
            }
            default: {
                BluetoothSocket bluetoothSocket = (BluetoothSocket) obj;
                File receiveDir = (File) this.target;
                Set set2 = (Set) this.extra;
                try {
                    InputStream inputStream = bluetoothSocket.getInputStream();
                    ArrayList arrayList = new ArrayList(4096);
                    while (true) {
                        if (arrayList.size() >= 262144) {
                            break;
                        }
                        int i5 = inputStream.read();
                        if (i5 < 0) {
                            // the stream ended before a full request line arrived
                            return Unit.INSTANCE;
                        }
                        arrayList.add(Byte.valueOf((byte) i5));
                        if (i5 == '\n') {
                            break;
                        }
                    }
                    String strL = StringsKt.trim(new String(CollectionsKt.toByteArray(arrayList), StandardCharsets.UTF_8)).toString();
                    JSONObject jSONObject = new JSONObject(strL);
                    String strOptString = jSONObject.optString("type", "");
                    if (Intrinsics.areEqual(strOptString, "ping")) {
                        bluetoothSocket.getOutputStream().write("{\"type\":\"pong\",\"ok\":true,\"version\":1}\n".getBytes(StandardCharsets.UTF_8));
                        bluetoothSocket.getOutputStream().flush();
                    } else if (Intrinsics.areEqual(strOptString, "connect_exchange")) {
                        bluetoothSocket.getOutputStream().write("{\"type\":\"connect_exchange_ok\",\"version\":1}\n".getBytes(StandardCharsets.UTF_8));
                        bluetoothSocket.getOutputStream().flush();
                        Map mapC = MapsKt.mapOf(new Pair("type", "connect_exchange"), new Pair("json", strL));
                        mainActivity.runOnUiThread(new ActivityRunnable(mainActivity, 16, mapC));
                    } else {
                        String strOptString2 = jSONObject.optString("secret", "");
                        if (!set2.isEmpty() && !set2.contains(strOptString2)) {
                            bluetoothSocket.getOutputStream().write("{\"type\":\"portal_auth_failed\"}".getBytes(StandardCharsets.UTF_8));
                            bluetoothSocket.getOutputStream().flush();
                        } else {
                            String strOptString3 = jSONObject.optString("type", "");
                            // "file" and "clipboard_file" share the file transfer below
                            boolean fileTransfer = false;
                            if (strOptString3 != null) {
                                switch (strOptString3.hashCode()) {
                                    case -1600397930:
                                        if (strOptString3.equals("clipboard")) {
                                            String strOptString4 = jSONObject.optString("text", "");
                                            if (strOptString4.length() > 0) {
                                                mainActivity.runOnUiThread(new ClipboardWriter(mainActivity, strOptString4, 1));
                                                CopyTextNotifier.showCopyTextNotification(mainActivity.getApplicationContext(), 908, "Portal · текст получен", strOptString4, strOptString4);
                                            }
                                            bluetoothSocket.getOutputStream().write("OK".getBytes(StandardCharsets.UTF_8));
                                            bluetoothSocket.getOutputStream().flush();
                                            return Unit.INSTANCE;
                                        }
                                        break;
                                    case -1398284667:
                                        if (strOptString3.equals("clipboard_file")) {
                                            fileTransfer = true;
                                        }
                                        break;
                                    case -1398214476:
                                        if (strOptString3.equals("clipboard_html")) {
                                            String strOptString5 = jSONObject.optString("html", "");
                                            String strOptString6 = jSONObject.optString("plain_fallback", "");
                                            mainActivity.runOnUiThread(new ActivityDispatchTask(mainActivity, strOptString5, strOptString6, 1));
                                            if (StringsKt.isBlank(strOptString6)) {
                                                strOptString6 = strOptString5;
                                            }
                                            if (strOptString6.length() > 0) {
                                                CopyTextNotifier.showCopyTextNotification(mainActivity.getApplicationContext(), 908, "Portal · текст получен", strOptString6, strOptString6);
                                            }
                                            bluetoothSocket.getOutputStream().write("OK".getBytes(StandardCharsets.UTF_8));
                                            bluetoothSocket.getOutputStream().flush();
                                            return Unit.INSTANCE;
                                        }
                                        break;
                                    case -1073851827:
                                        if (strOptString3.equals("clipboard_html_body")) {
                                            String strOptString7 = jSONObject.optString("plain_fallback", "");
                                            long jOptLong = jSONObject.optLong("html_size", 0L);
                                            if (jOptLong <= 0 || jOptLong > 4194304) {
                                                bluetoothSocket.getOutputStream().write("ERR".getBytes(StandardCharsets.UTF_8));
                                                bluetoothSocket.getOutputStream().flush();
                                            } else {
                                                byte[] bArr = new byte[(int) jOptLong];
                                                int iA = 0;
                                                while (iA < jOptLong) {
                                                    int i6 = inputStream.read(bArr, iA, ((int) jOptLong) - iA);
                                                    if (i6 <= 0) {
                                                        break;
                                                    } else {
                                                        iA += i6;
                                                    }
                                                }
                                                if (iA != ((int) jOptLong)) {
                                                    bluetoothSocket.getOutputStream().write("ERR".getBytes(StandardCharsets.UTF_8));
                                                    bluetoothSocket.getOutputStream().flush();
                                                } else {
                                                    String str = new String(bArr, StandardCharsets.UTF_8);
                                                    mainActivity.runOnUiThread(new ActivityDispatchTask(mainActivity, str, strOptString7, 2));
                                                    if (StringsKt.isBlank(strOptString7)) {
                                                        strOptString7 = str;
                                                    }
                                                    if (strOptString7.length() > 0) {
                                                        CopyTextNotifier.showCopyTextNotification(mainActivity.getApplicationContext(), 908, "Portal · текст получен", strOptString7, strOptString7);
                                                    }
                                                    bluetoothSocket.getOutputStream().write("OK".getBytes(StandardCharsets.UTF_8));
                                                    bluetoothSocket.getOutputStream().flush();
                                                }
                                            }
                                            return Unit.INSTANCE;
                                        }
                                        break;
                                    case 3143036:
                                        if (strOptString3.equals("file")) {
                                            fileTransfer = true;
                                        }
                                        break;
                                }
                            }
                            if (fileTransfer) {
                                String strOptString8 = jSONObject.optString("filename", "file");
                                String strReplaceAll = Pattern.compile("[\\\\/:*?\"<>|\\u0000\\r\\n]").matcher(strOptString8).replaceAll("_");
                                if (StringsKt.isBlank(strReplaceAll)) {
                                    strReplaceAll = "file";
                                }
                                long fileSize = jSONObject.optLong("filesize", 0L);
                                if (fileSize < 0) {
                                    bluetoothSocket.getOutputStream().write("ERR".getBytes(StandardCharsets.UTF_8));
                                    bluetoothSocket.getOutputStream().flush();
                                } else {
                                    File destination = new File(receiveDir, System.currentTimeMillis() + "_" + strReplaceAll);
                                    File part = new File(receiveDir, destination.getName() + ".portal.part");
                                    try {
                                        FileOutputStream fileOutputStream = new FileOutputStream(part);
                                        try {
                                            byte[] bArr2 = new byte[65536];
                                            long remaining = fileSize;
                                            while (remaining > 0) {
                                                int i7 = inputStream.read(bArr2, 0, (int) Math.min(65536, remaining));
                                                if (i7 <= 0) {
                                                    break;
                                                }
                                                fileOutputStream.write(bArr2, 0, i7);
                                                remaining -= i7;
                                            }
                                            fileOutputStream.flush();
                                        } catch (Throwable th) {
                                            CloseableKt.closeFinally(fileOutputStream, th);
                                            throw th;
                                        }
                                        fileOutputStream.close();
                                        if (part.length() != fileSize) {
                                            part.delete();
                                            bluetoothSocket.getOutputStream().write("ERR".getBytes(StandardCharsets.UTF_8));
                                            bluetoothSocket.getOutputStream().flush();
                                        } else {
                                            if (destination.exists()) {
                                                destination.delete();
                                            }
                                            if (!part.renameTo(destination)) {
                                                FilesKt.copyTo(part, destination, false, 8192);
                                                part.delete();
                                            }
                                            bluetoothSocket.getOutputStream().write((destination.length() == fileSize ? "OK" : "ERR").getBytes(StandardCharsets.UTF_8));
                                            bluetoothSocket.getOutputStream().flush();
                                            if (destination.length() != fileSize) {
                                                destination.delete();
                                            }
                                        }
                                    } catch (Exception e) {
                                        part.delete();
                                        destination.delete();
                                        bluetoothSocket.getOutputStream().write("ERR".getBytes(StandardCharsets.UTF_8));
                                        bluetoothSocket.getOutputStream().flush();
                                    }
                                }
                            } else {
                                bluetoothSocket.getOutputStream().write("ERR".getBytes(StandardCharsets.UTF_8));
                                bluetoothSocket.getOutputStream().flush();
                            }
                        }
                    }
                } catch (Exception e) {
                    try {
                        bluetoothSocket.getOutputStream().write("ERR".getBytes(StandardCharsets.UTF_8));
                        bluetoothSocket.getOutputStream().flush();
                    } catch (Exception ignored) {
                    }
                } finally {
                    try {
                        bluetoothSocket.close();
                    } catch (Exception ignored) {
                    }
                }
                return Unit.INSTANCE;
            }
        }
    }

    public BluetoothClientHandler(MainActivity mainActivity, Closeable closeable, File file, Set set, int i) {
        this.kind = i;
        this.activity = mainActivity;
        this.resource = closeable;
        this.target = file;
        this.extra = set;
    }
}
