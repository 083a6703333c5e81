/*
 * Saves a response body stream to a randomly named file in the app cache directory and returns
 * that file's absolute path, or null on failure. Bytes are copied in 4096-byte chunks, both
 * streams are closed in a finally block, and the file is then renamed to a second random name
 * before its path is returned. Only stream input is handled; the string overload returns null and
 * supportsStringInput reports false.
 */
package com.caldalio.umabase.apiclient.impl.t.responseparsers;

import android.content.Context;

import com.caldalio.umabase.controller.managers.PersistenceManager;
import com.caldalio.umabase.util.Debug;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.UUID;

public class DownloadFileBeanParser implements ITResponseBeanParser {

    final int BUFFER_SIZE = 4096;
    private final Context context;

    public DownloadFileBeanParser(Context context){
        this.context = context;
    }

    @Override
    public Object parseObject(InputStream input) throws Throwable {
        try {
            Debug.i("Downloading...");
            // A random UUID name makes a clash unlikely; the exists check still removes any
            // leftover file before a fresh empty one is created.
            File file = new File(PersistenceManager.getCacheDirectory(context), UUID.randomUUID().toString());
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            BufferedInputStream in = null;
            FileOutputStream out = null;
            try {
                in = new BufferedInputStream(input);
                out = new FileOutputStream(file);

                byte data[] = new byte[BUFFER_SIZE];
                int count;
                // The loop stops when read returns -1 at end of stream, so the whole body is
                // written.
                while ((count = in.read(data, 0, BUFFER_SIZE)) > 0) {
                    out.write(data, 0, count);
                }

            } finally {
                // Closing the BufferedInputStream also closes the caller's input stream.
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            }

            File newFile = new File(PersistenceManager.getCacheDirectory(context), UUID.randomUUID().toString());
            Debug.i("Downloaded");
            // If renameTo fails, control falls through to return null and the data stays in the
            // file under its first name.
            if (file.renameTo(newFile)) {
                return newFile.getAbsolutePath();
            }
        } catch (Exception e) {
            // Exceptions are logged and swallowed, so callers get null instead; Errors are not
            // caught and still propagate.
            Debug.e("Error downloading file", e);
        }

        return null;
    }

    @Override
    public Object parseObject(String input) throws Throwable {
        return null;
    }

    @Override
    public boolean supportsStringInput() {
        return false;
    }
}
