package app.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.os.Binder;
import android.os.Parcel;
import android.provider.MediaStore;
import app.ble.io.BleFileWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import kotlin.Pair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {
    @Test
    public void savesToDownloads() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        File f = File.createTempFile("src", "");
        f.deleteOnExit();
        String p = f.getPath();
        // Both calls return false: the file is still empty, and the second path does not exist.
        assertFalse(DownloadSaver.saveFileToDownloads(c, p, "a.txt"));
        assertFalse(DownloadSaver.saveFileToDownloads(c, p + "-", "a.txt"));
        Files.write(f.toPath(), new byte[] {1, 2, 3});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The first insert is expected at id 1. Bytes written to that URI land in out.
        shadowOf(c.getContentResolver()).registerOutputStream(MediaStore.Downloads.EXTERNAL_CONTENT_URI.buildUpon().appendPath("1").build(), out);
        assertTrue(DownloadSaver.saveFileToDownloads(c, p, "B.PNG"));
        assertArrayEquals(new byte[] {1, 2, 3}, out.toByteArray());
        ContentValues v = shadowOf(c.getContentResolver()).getInsertStatements().get(0).getContentValues();
        // The MIME type comes from the extension regardless of case, while the display name keeps
        // the case as given.
        assertEquals("image/png", v.get("mime_type"));
        assertEquals("Download/Portal", v.get("relative_path"));
        assertEquals("B.PNG", v.get("_display_name"));
    }

    /**
     * The writer is used as a search function over the text, starting at from.
     */
    static Object find(CharSequence s, int from, String... d) {
        return new BleFileWriter(0, Arrays.asList(d)).invoke(s, from);
    }

    @Test
    public void findsDelimiters() {
        // The result pairs the match index with the matched delimiter's length. In "a,b,c" from 2,
        // the comma at 3 gives (3, 1).
        assertEquals(new Pair(3, 1), find("a,b,c", 2, ","));
        assertNull(find("abc", 0, ","));
        // A negative start acts as 0. At index 2, "ab" is chosen over "a", giving (2, 2). A
        // StringBuilder gives the same result as a String.
        assertEquals(new Pair(2, 2), find("xxab", -5, "b", "ab", "a"));
        assertEquals(new Pair(2, 2), find(new StringBuilder("xxab"), -5, "b", "ab", "a"));
        // An empty delimiter matches at the start position itself with length 0.
        assertEquals(new Pair(4, 0), find("xxab", 4, "q", ""));
        assertNull(find("xxab", 0, "q", "z"));
        assertNull(find(new StringBuilder("xxab"), 0, "q", "z"));
    }

    static Parcel back(android.os.Parcelable o) {
        Parcel p = Parcel.obtain();
        o.writeToParcel(p, 0);
        // The parcel is rewound so the reader starts at the first byte written.
        p.setDataPosition(0);
        return p;
    }

    @Test
    public void parcelsRoundTrip() {
        Record r = Record.CREATOR.createFromParcel(back(new Record(1, 2, 3, 4, 5L)));
        assertEquals("1 2 3 4 5", r._id + " " + r.width + " " + r.height + " " + r.size + " " + r.timestamp);
        StringPair s = StringPair.CREATOR.createFromParcel(back(new StringPair("a", null)));
        assertEquals("a", s.first);
        assertNull(s.second);
        Parcel p = Parcel.obtain();
        // This builds an object by hand with an unknown field 9 (a 4-byte int) ahead of field 2.
        // The reader must skip field 9 and still find field 2.
        int start = ParcelWriter.beginObject(p, 20293);
        ParcelWriter.writeFieldHeader(p, 9, 4);
        p.writeInt(0);
        ParcelWriter.writeString(p, 2, "b");
        ParcelWriter.endObject(p, start);
        p.setDataPosition(0);
        assertEquals("b", StringPair.CREATOR.createFromParcel(p).second);
        p.setDataPosition(0);
        // After the header is overwritten, Record must refuse the parcel with
        // IllegalArgumentException.
        p.writeInt(5);
        p.setDataPosition(0);
        assertThrows(IllegalArgumentException.class, () -> Record.CREATOR.createFromParcel(p));
    }

    static TransactStub stub(int mode) {
        return new TransactStub("T", mode) {
            public boolean handlePrimary(int c, Parcel d, Parcel r) { r.writeInt(1); return true; }
            public boolean handleSecondary(int c, Parcel d, Parcel r) { r.writeInt(2); return true; }
            public boolean handleTertiary(int c, Parcel d, Parcel r) { r.writeInt(3); return true; }
        };
    }

    static String call(int mode, int code, String token) throws Exception {
        Parcel d = Parcel.obtain(), r = Parcel.obtain();
        if (token != null) d.writeInterfaceToken(token);
        d.setDataPosition(0);
        boolean ok = stub(mode).onTransact(code, d, r, 0);
        r.setDataPosition(0);
        // A 4-byte reply is a handler's int; anything longer is the descriptor string.
        return ok + " " + (r.dataSize() == 4 ? r.readInt() : r.dataSize() > 0 ? r.readString() : "");
    }

    @Test
    public void transactPicksHandler() throws Exception {
        for (int m = 1; m <= 3; m++) {
            assertEquals("true " + m, call(m, 1, "T"));
            // Code 16777216 reaches the handler without any interface token. Code 1 with a wrong
            // token throws instead.
            assertEquals("true " + m, call(m, 16777216, null));
            // INTERFACE_TRANSACTION answers the descriptor "T" in every mode, including 0.
            assertEquals("true T", call(m, Binder.INTERFACE_TRANSACTION, null));
            int mode = m;
            assertThrows(SecurityException.class, () -> call(mode, 1, "U"));
        }
        // Mode 0 picks no handler, so the call returns false with an empty reply.
        assertEquals("false ", call(0, 1, "T"));
        assertEquals("true T", call(0, Binder.INTERFACE_TRANSACTION, null));
    }

    @Test
    public void collectionUtils() {
        // The null element adds nothing to the sum.
        assertEquals("a".hashCode() + "b".hashCode(), CollectionUtils.hashCodeSum(new HashSet<>(Arrays.asList("a", null, "b"))));
        Map<Integer, Integer> m = new HashMap<>();
        for (int i = 1; i <= 4; i++) m.put(i, i);
        KeySetView v = new KeySetView(m);
        // removeAll returns true if anything was removed. Absent keys and repeated keys are
        // allowed.
        assertTrue(CollectionUtils.removeAll(v, new HashSet<>(Arrays.asList(1, 5, 6, 7, 8))));
        assertTrue(CollectionUtils.removeAll(v, Arrays.asList(2, 2, 9)));
        assertFalse(CollectionUtils.removeAll(v, Arrays.asList(9)));
        CountedCollection c = new CountedCollection();
        c.addAll(Arrays.asList(3, 3, 4, 8, 8));
        assertTrue(CollectionUtils.removeAll(v, c));
        assertTrue(m.isEmpty());
    }

    @Test
    public void bindingHandlersReject() {
        // Both handlers reject a String value with the same message.
        for (encoding.Consumer h : new encoding.Consumer[] {QuadBindingHandler.INSTANCE, TripleBindingHandler.INSTANCE}) {
            assertEquals("No encoder for type java.lang.String", assertThrows(IllegalArgumentException.class, () -> h.reject("x", null)).getMessage());
        }
    }
}
