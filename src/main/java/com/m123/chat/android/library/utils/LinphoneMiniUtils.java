/*
 * Copies raw resources bundled in the app into the app's private files directory, skipping the
 * copy when the target already exists.
 */
package com.m123.chat.android.library.utils;

import android.content.Context;

import com.m123.chat.android.library.application.ChatApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Used to separate some logical codes
 */
public class LinphoneMiniUtils {

    public static void copyIfNotExist(int ressourceId, String target) throws IOException {
        File lFileToCopy = new File(target);
        // The check uses target as a full path, but the copy writes only its name part into the
        // private files directory, so .../files/a.cfg is written as a.cfg. The check and the copy
        // refer to the same file only when target lies in that directory.
        if (!lFileToCopy.exists()) {
            copyFromPackage(ressourceId, lFileToCopy.getName());
        }
    }

    public static void copyFromPackage(int ressourceId, String target) throws IOException {
        // MODE_PRIVATE replaces any existing file of that name.
        FileOutputStream lOutputStream = ChatApplication.getInstance().openFileOutput(target, Context.MODE_PRIVATE);
        InputStream lInputStream = ChatApplication.getInstance().getResources().openRawResource(ressourceId);
        int readByte;
        byte[] buff = new byte[8048];
        // read returns -1 at end of stream, and only the readByte bytes just read are written, so
        // a short last chunk carries no stale buffer data.
        while ((readByte = lInputStream.read(buff)) != -1) {
            lOutputStream.write(buff, 0, readByte);
        }
        lOutputStream.flush();
        lOutputStream.close();
        lInputStream.close();
    }

}
