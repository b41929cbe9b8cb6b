/*
 * File-backed key-value cache in the app cache directory, with one file per key named by the
 * URL-encoded key. Each file starts with an eight-byte deadline in milliseconds followed by the
 * payload. Every put goes through write, and both getters go through read, which checks the
 * deadline, deletes an expired file and returns null. Serializable values may expire, while
 * JSONArray values are stored with no deadline.
 */
package com.melmebex.variablePool;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 变量池的文件缓存：应用缓存目录下ACache文件夹中每个键一个文件。
 * 文件先存到期时间(毫秒，0为不限时)，其后是内容：Serializable对象的序列化字节，或JSONArray的文本。
 * 过期的条目读出为null并被删除。
 */
public class ACache {

    private final File cacheDir;

    /**
     * The directory is created on construction. get returns a new instance on every call, so
     * instances share state only through the files.
     */
    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
        cacheDir.mkdirs();
    }

    public static ACache get(Context context) {
        return new ACache(new File(context.getCacheDir(), "ACache"));
    }

    public void put(String key, Serializable value) {
        // No expiry: the negative saveTime maps to deadline 0.
        put(key, value, -1);
    }

    /**
     * @param saveTime 保存时间(秒)，负数为不限时
     */
    public void put(String key, Serializable value, int saveTime) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (IOException e) {
            e.printStackTrace();
            // If serialization fails, nothing is written, and any existing file for the key stays
            // unchanged.
            return;
        }
        // With saveTime 60 at a current time of 1000000 ms, the deadline is 1060000. Multiplying
        // by 1000L keeps large second counts from overflowing int.
        write(key, bytes.toByteArray(), saveTime < 0 ? 0 : System.currentTimeMillis() + saveTime * 1000L);
    }

    public void put(String key, JSONArray value) {
        try {
            // Stored with deadline 0, so JSON entries never expire.
            write(key, value.toString().getBytes("utf-8"), 0);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return 缓存的对象；不存在、已过期或不是序列化对象时为null
     */
    public Object getAsObject(String key) {
        byte[] data = read(key);
        if (data == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            // The payload must start with a serialization stream header. A file holding JSON text
            // fails that check and yields null.
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * @return 缓存的JSONArray；不存在、已过期或不是JSONArray文本时为null
     */
    public JSONArray getAsJSONArray(String key) {
        byte[] data = read(key);
        if (data == null) {
            return null;
        }
        try {
            // A key written as a serialized object is not valid JSON text, so reading it here
            // returns null.
            return new JSONArray(new String(data, "utf-8"));
        } catch (JSONException | UnsupportedEncodingException e) {
            return null;
        }
    }

    public boolean remove(String key) {
        // Returns false when no file exists for the key.
        return file(key).delete();
    }

    public void clear() {
        // Deletes only the files directly inside the cache directory. A subdirectory that is not
        // empty is not removed.
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    private File file(String key) {
        try {
            // URL-encoding turns characters such as "/" into escapes, so every key maps to a
            // single file name inside cacheDir. For example, "a/b" becomes "a%2Fb".
            return new File(cacheDir, URLEncoder.encode(key, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private void write(String key, byte[] data, long deadline) {
        // FileOutputStream truncates the file, so writing replaces any previous entry for the key,
        // including its deadline.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file(key)))) {
            out.writeLong(deadline);
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private byte[] read(String key) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        long deadline;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            // A file shorter than eight bytes throws EOFException here and is reported as null.
            deadline = in.readLong();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // Deadline 0 means no expiry. Any other deadline that has passed causes the file to be
        // deleted on its first read.
        if (deadline != 0 && System.currentTimeMillis() > deadline) {
            file.delete();
            return null;
        }
        return bytes.toByteArray();
    }
}
