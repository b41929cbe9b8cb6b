/*
 * Copies each file at the top level of the app's assets into a target directory under the same
 * name, overwriting existing files. Entries that cannot be opened as a stream are treated as
 * directories and skipped, so nested folders are not copied.
 */
package com.melmebex.upgrade.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拷贝assets根目录下的文件到指定目录
 */
public class AssetCopyer {

    private Context mContext;
    private String mDir;

    public AssetCopyer(Context context, String dir) {
        this.mContext = context;
        this.mDir = dir;
    }

    public void copy() throws IOException {
        for (String name : mContext.getAssets().list("")) {
            InputStream in;
            try {
                in = mContext.getAssets().open(name);
            } catch (IOException e) {
                // 目录
                continue;
            }
            // mDir is joined by plain concatenation, so it must end with a separator. For example,
            // "/sdcard/app/" plus "a.js" gives "/sdcard/app/a.js".
            File file = new File(mDir + name);
            file.getParentFile().mkdirs();
            // Both streams are closed even if a write fails. An IOException here stops the whole
            // copy, leaving the files already copied in place.
            try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = input.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
        }
    }
}
