/*
 * Uploads crash and ANR log files from a directory as multipart POST requests. The entry method
 * lists files with four suffixes, sorts them with g_2, deletes those beyond the 15 kept, turns
 * each plain _anr.log into a gzipped copy through the trimming method, and hands each file to the
 * per-file sender. That sender checks e_2.a and, when delay is true, network state; it then calls
 * the HTTP method, and on HTTP 200 it calls e_2.b and deletes the file. The HTTP method discards
 * files under 256 bytes or over 800K, signs the request with a key and timestamp, and streams the
 * file as one form part.
 */
package com.umeng.crash.internal;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.commonsdk.framework.UMFrUtils;
import com.umeng.commonsdk.utils.UMUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

public final class i_2 {
    private static final String TAG = "UCrash.Upload";
    /**
     * At most this many files are processed per run; with 18 matches the first 3 in sort order are
     * deleted unsent.
     */
    private static final int LOG_COUNT_LIMIT = 15;
    private static final int SIZE_1K = 1024;
    /**
     * 800 * 1024 = 819200 bytes; larger files are deleted rather than sent.
     */
    private static final int LOG_FILE_MAX_SIZE = 800 * SIZE_1K; // 800K

    public static void a(Context context, String url) {

        // get logs
        final ArrayList<String> logTypes = new ArrayList<String>(4);
        logTypes.add("_jni.log.gz");
        logTypes.add("_anr.log");
        logTypes.add("_anr.log.gz");
        logTypes.add("_java.log.gz");
        // collect the matching log files in sorted order, oldest first
        final String logDir = b_2.n.c;
        File[] files;
        // A missing path, a missing directory or a failed listing all end up as an empty array,
        // and the method returns early.
        if (logDir == null) {
            files = new File[0];
        } else {
            File dir = new File(logDir);
            if (dir.exists() && dir.isDirectory()) {
                files = dir.listFiles(new f_2(logTypes));
                // listFiles returns null on an I/O error.
                if (files == null) {
                    files = new File[0];
                } else {
                    Arrays.sort(files, new g_2());
                }
            } else {
                files = new File[0];
            }
        }
        if (files.length == 0) {
            return;
        }

        int skip = 0;
        if (files.length - LOG_COUNT_LIMIT > 0) {
            // Files before index skip are deleted, and the upload loop below starts at skip, so
            // they are never sent.
            skip = files.length - LOG_COUNT_LIMIT;
            for (int i = 0; i < skip; i++) {
                files[i].delete();
                if (d_2.a) {
                    Log.i(TAG, "file over limit. delete old file: " + files[i].getName());
                }
            }
        }

        // upload
        for (int i = skip; i < files.length; i++) {
            // Matches only the plain ANR suffix; the .gz variants end differently and are sent
            // unchanged.
            if (files[i].getName().endsWith("_anr.log")) {
                // A plain _anr.log is capped, gzipped to name + ".gz" and deleted. The .gz path is
                // sent in its place; if zipping fails the log is kept for a later run.
                final File trim = a(files[i]);
                if (trim == null) {
                    continue;
                }
                files[i].delete();
                // The array slot now points at the .gz, so the send below uploads the compressed
                // copy.
                files[i] = trim;
            }
            a(context, url, files[i], false);
        }
    }

    public static void a(Context context, String url, File file, boolean delay) {
        try {
            // delay is false when called from the entry method, so those calls skip the network
            // check.
            if (!e_2.a(context, file)) {
                if (d_2.a) {
                    Log.i(TAG, "not send. limit skipped!");
                }
                return;
            }
            if (delay && !UMFrUtils.isOnline(context)) {
                if (d_2.a) {
                    Log.i(TAG, "not send. no network!");
                }
                return;
            }
            if (d_2.a) {
                Log.d(TAG, "send file: " + file.getName());
            }
            final boolean postFile = a(url, file, delay);
            // A failed send leaves the file in place for the next run, unless the HTTP method
            // already deleted it for its size.
            if (postFile) {
                e_2.b(context, file);
                file.delete();
            }
        } catch (Throwable e) {
            if (d_2.a) {
                Log.e(TAG, "upload failed", e);
            }
        }
    }

    public static boolean a(String url, File file, boolean delay) throws IOException {
        final long startUpload = System.currentTimeMillis();
        if (d_2.a) {
            Log.i(TAG, "upload to " + url + "\n" + file.getName() + ", file size: " + file.length());
        }

        // Size rejections delete the file and return false, so the caller never calls e_2.b for
        // them.
        if (file.length() < 256) {
            if (d_2.a) {
                Log.e(TAG, "file length < 256B, ignored");
            }
            // delete mini file!
            file.delete();
            return false;
        }
        if (file.length() > LOG_FILE_MAX_SIZE) {
            if (d_2.a) {
                Log.e(TAG, "file length > " + (LOG_FILE_MAX_SIZE / SIZE_1K) + "K, ignored");
            }
            // delete giant file!
            file.delete();
            return false;
        }
        final String appKey = b_2.n.b;
        final URL httpUrl = new URL(url);
        final HttpURLConnection conn = (HttpURLConnection) httpUrl.openConnection();
        try {
            conn.setDoInput(false);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // With delay the timeouts are short, 1 s to connect and 3 s to read; otherwise they
            // are 10 s and 30 s.
            if (delay) {
                conn.setConnectTimeout(1 * 1000);
                conn.setReadTimeout(3 * 1000);
            } else {
                conn.setConnectTimeout(10 * 1000);
                conn.setReadTimeout(30 * 1000);
            }
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "close");

            conn.setRequestProperty("ak", appKey);
            conn.setRequestProperty("ts", String.valueOf(startUpload));
            // The signature is the MD5 of the key, a fixed string and the same timestamp sent in
            // ts, so the headers must use one startUpload value.
            conn.setRequestProperty("sign", UMUtils.MD5(appKey + "YOUR_SIGN_SALT" + startUpload));

            // Body layout: boundary line, part header, blank line, raw file bytes, CRLF, and the
            // closing boundary ending in "--".
            final String BOUNDARY = "----WebKitFormBoundary" + "P0Rfzlf32iRoMhmb";
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);

            DataOutputStream out = null;
            FileInputStream is = null;
            try {
                out = new DataOutputStream(conn.getOutputStream());
                out.writeBytes("--" + BOUNDARY + "\r\n");
                out.writeBytes("Content-Disposition: form-data; name=\"file\";filename=\""
                        + file.getName() + "\"\r\n");
                out.writeBytes("\r\n");

                int len;
                byte[] bb = new byte[8192];
                is = new FileInputStream(file);
                // read returns -1 at end of file; the > 0 test also stops on a zero-length read.
                while ((len = is.read(bb)) > 0) {
                    out.write(bb, 0, len);
                }

                out.writeBytes("\r\n");
                out.writeBytes("--" + BOUNDARY + "--" + "\r\n");
                out.flush();
            } finally {
                // The request body is closed before getResponseCode, which waits for the server's
                // status line.
                h_2.a(out);
                h_2.a(is);
            }

            // read resp
            final int respCode = conn.getResponseCode();
            if (d_2.a) {
                Log.i(TAG, "resp code: " + respCode);
            }
            // Only 200 counts as success; any other code returns false, so the file is kept.
            return respCode == HttpURLConnection.HTTP_OK;
        } finally {
            try {
                // A disconnect error is caught so it cannot replace the returned result or a
                // pending exception.
                conn.disconnect();
            } catch (Throwable t) {
                if (d_2.a) {
                    Log.e(TAG, "disconnect failed", t);
                }
            }
            if (d_2.a) {
                Log.d(TAG, "upload cost: " + (System.currentTimeMillis() - startUpload) + " ms");
            }
        }
    }

    /**
     * Caps the file at 4M by whole lines, appends an end marker and gzips it to name + ".gz". The
     * .gz path is returned, or null if zipping fails (the partial .gz is deleted).
     */
    public static File a(File oldFile) {
        // When the file exceeds 4096 * 1024 = 4194304 bytes, whole lines are copied to tmp_<name>
        // until the running count reaches the cap, then the source is deleted and tmp is renamed
        // into place. The count uses string length plus one for each newline, which is chars, not
        // bytes.
        final long max = 4096 * SIZE_1K; // 4M bytes
        // 4M, reject log size exceed 4M
        if (!TextUtils.isEmpty(oldFile.getPath())) {
            try {
                final File src = new File(oldFile.getPath());
                if (src.exists()) {
                    long len = src.length();
                    long writeLen = len;
                    if (len > max) {
                        File trim = new File(src.getParent(), "tmp_" + src.getName());

                        BufferedWriter writer = null;
                        BufferedReader reader = null;
                        try {
                            writer = new BufferedWriter(new FileWriter(trim, false));
                            reader = new BufferedReader(new FileReader(src));

                            long lineLen = 0;
                            String line;
                            while ((line = reader.readLine()) != null) {
                                // Lines of 10 and 20 chars give totals 11 and 31; the first line
                                // whose total reaches max is dropped, along with everything after
                                // it.
                                lineLen += line.length() + 1;
                                if (lineLen < max) {
                                    writer.write(line);
                                    writer.write('\n');
                                } else {
                                    break;
                                }
                            }
                            writer.flush();
                        } finally {
                            h_2.a(writer);
                            h_2.a(reader);
                        }
                        // Bytes actually kept, which feed the reject figure in the marker.
                        writeLen = trim.length();

                        // delete and rename
                        src.delete();
                        trim.renameTo(src);
                    }
                    // write endMarker
                    try {
                        Format df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                        // For a 5000000-byte log trimmed to 4194000, the marker reports reject
                        // 806000; for an untrimmed log, write equals full and reject is 0.
                        String log = String.format(Locale.US, "Full: %d bytes, write: %d bytes, limit: %d bytes, reject: %d bytes.\nlog end: %s", len, writeLen, max, (len - writeLen), df.format(System.currentTimeMillis()));
                        OutputStream out = null;
                        try {
                            // Opened in append mode so the separator and summary go after the kept
                            // content.
                            out = new FileOutputStream(src, true);
                            out.write(h_2.a);
                            h_2.a(out, log);
                        } finally {
                            h_2.a(out);
                        }
                    } catch (Throwable e) {
                        if (d_2.a) {
                            Log.e("UCrash.Tombstone", "writeEnd failed", e);
                        }
                    }
                }
            } catch (Throwable e) {
                if (d_2.a) {
                    Log.e("UCrash.Tombstone", "writeEnd failed", e);
                }
            }
        }

        // zip
        final File file = new File(oldFile.getParent(), oldFile.getName() + ".gz");
        FileInputStream is = null;
        GZIPOutputStream os = null;
        try {
            is = new FileInputStream(oldFile);
            os = new GZIPOutputStream(new FileOutputStream(file, false));
            final byte[] bb = new byte[8192]; // 8K
            int len;
            while ((len = is.read(bb)) > 0) {
                os.write(bb, 0, len);
            }
            os.finish();
            if (d_2.a) {
                Log.i(TAG, "zip success, file: " + file.getName());
            }
        } catch (Throwable e) {
            if (d_2.a) {
                Log.e(TAG, "zip failed, file: " + file.getName(), e);
            }
            file.delete();
            return null;
        } finally {
            h_2.a(os);
            h_2.a(is);
        }
        return file;
    }
}
