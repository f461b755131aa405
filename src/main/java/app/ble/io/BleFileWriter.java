/*
 * Implements a two-argument function whose behaviour is chosen by kind, which also decides what
 * obj holds. With kind 0, obj is a list of delimiter strings, and invoke(text, start) finds the
 * earliest position at or after start where any delimiter begins. It returns that index and the
 * delimiter's length, or null when nothing matches. With any other kind, obj is a File, and
 * invoke(gatt, characteristic) streams the file to that characteristic one write at a time,
 * returning a success flag and a status string.
 */
package app.ble.io;

import kotlin.Pair;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlin.ranges.IntRange;
import kotlin.text.StringsKt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.List;

public final class BleFileWriter implements Function2 {
    public final int kind;
    /**
     * Either a List of delimiter strings or a File, depending on kind; invoke casts it without
     * checks, so a mismatched pair throws ClassCastException.
     */
    public final Object obj;

    public BleFileWriter(int kind, Object obj) {
        this.kind = kind;
        this.obj = obj;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        try {
            switch (this.kind) {
                case 0: {
                    List list = (List) this.obj;
                    CharSequence text = (CharSequence) first;
                    int currentPosIndex = (Integer) second;
                    Pair match;
                    // A single delimiter needs just one indexOf call; the position loop below is
                    // only needed to try several delimiters at each index.
                    if (list.size() == 1) {
                        String delimiter = (String) list.get(0);
                        int indexOf = StringsKt.indexOf(text, delimiter, currentPosIndex, false);
                        match = indexOf >= 0 ? new Pair(Integer.valueOf(indexOf), delimiter) : null;
                    } else {
                        if (currentPosIndex < 0) {
                            currentPosIndex = 0;
                        }
                        // The scan covers positions from start up to text.length(), and at each
                        // position the delimiters are tried in list order, so the earlier list
                        // entry wins a tie. With delimiters "--" and "-" and text "a-b--c": from
                        // 0, index 1 fails "--" against "-b" but matches "-", giving (1, 1); from
                        // 2, index 3 matches "--", giving (3, 2).
                        IntRange indices = new IntRange(currentPosIndex, text.length());
                        int lastIndex = indices.getLast();
                        match = null;
                        // A String text uses the String overload of regionMatches; any other
                        // CharSequence goes through regionMatchesImpl with the same loop.
                        if (text instanceof String) {
                            if (currentPosIndex <= lastIndex) {
                                search:
                                while (true) {
                                    for (Object item : list) {
                                        String delimiter = (String) item;
                                        if (StringsKt.regionMatches(delimiter, 0, (String) text, currentPosIndex, delimiter.length(), false)) {
                                            match = new Pair(Integer.valueOf(currentPosIndex), delimiter);
                                            break search;
                                        }
                                    }
                                    if (currentPosIndex == lastIndex) {
                                        break;
                                    }
                                    ++currentPosIndex;
                                }
                            }
                        } else if (currentPosIndex <= lastIndex) {
                            search:
                            while (true) {
                                for (Object item : list) {
                                    String delimiter = (String) item;
                                    if (StringsKt.regionMatchesImpl(delimiter, 0, text, currentPosIndex, delimiter.length(), false)) {
                                        match = new Pair(Integer.valueOf(currentPosIndex), delimiter);
                                        break search;
                                    }
                                }
                                if (currentPosIndex == lastIndex) {
                                    break;
                                }
                                ++currentPosIndex;
                            }
                        }
                    }
                    // report the match as (start index, length of the matched delimiter)
                    return match == null ? null : new Pair(match.getFirst(), Integer.valueOf(((String) match.getSecond()).length()));
                }

                default: {
                    File file = (File) this.obj;
                    BluetoothGatt gatt = (BluetoothGatt) first;
                    BluetoothGattCharacteristic dataChar = (BluetoothGattCharacteristic) second;
                    FileInputStream fis = new FileInputStream(file);
                    Pair next = null;
                    // stream the file to the characteristic in chunks of at most 512 bytes
                    try {
                        byte[] buffer = new byte[512];
                        // An empty file reads -1 at once, so no write happens and the result is
                        // success.
                        int readCount = fis.read(buffer);
                        while (readCount > 0) {
                            // A full read sends the shared buffer itself and a shorter read sends
                            // a trimmed copy, so a 1100-byte file goes out as 512, 512 and 76
                            // bytes. The value is set before the next read overwrites the buffer.
                            byte[] payload = readCount == 512 ? buffer : Arrays.copyOf(buffer, readCount);
                            dataChar.setValue(payload);
                            if (!gatt.writeCharacteristic(dataChar)) {
                                next = new Pair(Boolean.FALSE, "ble_write_failed");
                                break;
                            }

                            // Waits 25 ms after every accepted write, about 75 ms in total for the
                            // 1100-byte example; an interrupt surfaces as an InterruptedException.
                            Thread.sleep(25L);
                            readCount = fis.read(buffer);
                        }
                    } catch (Throwable t) {
                        // On any exception the stream is handed to closeFinally with the cause before the
                        // exception propagates.
                        try {
                            throw t;
                        } finally {
                            CloseableKt.closeFinally(fis, t);
                        }
                    }
                    fis.close();
                    return next != null ? next : new Pair(Boolean.TRUE, "ok");
                }
            }
        } catch (Throwable thrown) {
            // Checked exceptions such as FileNotFoundException, IOException and
            // InterruptedException leave invoke unchanged, although Function2 declares none.
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
