/*
 * Copies a local file into the shared Downloads folder under a Portal subfolder. It returns false
 * when the source is missing, unreadable or empty, or when no target can be obtained. On Android Q
 * and later it inserts a MediaStore Downloads row, with a MIME type taken from the name, and
 * streams the bytes into it. On older releases it copies straight into the public Downloads
 * directory. Any throwable is rethrown unchecked through sneakyThrow.
 */
package app.core;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import kotlin.jvm.internal.Intrinsics;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.Locale;

public abstract class DownloadSaver {
    // Copies the readable, non-empty file at sourcePath into Downloads/Portal as displayName.
    public static final boolean saveFileToDownloads(Context context,String sourcePath,String displayName) {
        try{
        Intrinsics.checkNotNullParameter(context,"context");
        File source=new File(sourcePath);
        if(source.isFile()&&source.canRead()){
            long length=source.length();
            // Zero-length sources are refused, and length is kept so the legacy path can verify
            // the copy.
            if(length>0L){
            ContentResolver contentResolver=context.getContentResolver();
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
                String lowerName,mimeType;
                ContentValues contentValues=new ContentValues();
                contentValues.put("_display_name",displayName);
                // Root locale keeps case folding independent of the device language when matching
                // extensions.
                lowerName=displayName.toLowerCase(Locale.ROOT);
                Intrinsics.checkNotNullExpressionValue(lowerName,"toLowerCase(...)");
                // Example: "Report.JPEG" lowercases to "report.jpeg" and maps to image/jpeg. A
                // name with no listed extension falls back to application/octet-stream.
                mimeType=lowerName.endsWith(".png")?"image/png":lowerName.endsWith(".jpg")||lowerName.endsWith(".jpeg")?"image/jpeg":lowerName.endsWith(".gif")?"image/gif":lowerName.endsWith(".webp")?"image/webp":lowerName.endsWith(".pdf")?"application/pdf":lowerName.endsWith(".txt")?"text/plain":lowerName.endsWith(".zip")?"application/zip":"application/octet-stream";
                contentValues.put("mime_type",mimeType);
                contentValues.put("relative_path",Environment.DIRECTORY_DOWNLOADS+"/Portal");
                Uri uri=MediaStore.Downloads.EXTERNAL_CONTENT_URI;
                Intrinsics.checkNotNullExpressionValue(uri,"EXTERNAL_CONTENT_URI");
                // insert can yield null, and openOutputStream can too; either case falls through
                // to return false without writing.
                uri=contentResolver.insert(uri,contentValues);
                if(uri!=null){
                    OutputStream outputStream=contentResolver.openOutputStream(uri);
                    if(outputStream!=null){
                        try{
                            FileInputStream inputStream=new FileInputStream(source);
                            // The input stream closes before the output. On a copy failure,
                            // closeFinally closes the input with the failure attached, then the
                            // outer catch closes the output the same way before rethrowing.
                            try{
                                ByteStreamsKt.copyTo(inputStream,outputStream,8192);
                            }
                            catch(Throwable copyFailure){
                                CloseableKt.closeFinally(inputStream,copyFailure);
                                throw copyFailure;
                            }
                            inputStream.close();
                        }
                        catch(Throwable readFailure){
                            CloseableKt.closeFinally(outputStream,readFailure);
                            throw readFailure;
                        }
                        outputStream.close();
                        return true;
                    }
                }} else {
                    File folder=new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),"Portal");
                    // mkdirs also creates missing parents. If the folder is absent and cannot be
                    // made, the method returns false.
                    if(folder.exists()|| folder.mkdirs()){
                        File target=new File(folder,displayName);
                        // Any same-named file is deleted first, because copyTo with overwrite
                        // false throws when the target already exists.
                        if(target.exists())target.delete();
                        FilesKt.copyTo(source,target,false,8192);
                        // The copy only counts if the target's size equals the source length read
                        // earlier.
                        if(target.isFile()&&target.length()==length){
                            return true;
                    }}

           }}}

        return false;
        }catch(Throwable thrown){
            // Checked exceptions from the streams escape as they are, undeclared, rather than
            // being wrapped.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable is thrown unchanged. The
        // RuntimeException return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }

}
