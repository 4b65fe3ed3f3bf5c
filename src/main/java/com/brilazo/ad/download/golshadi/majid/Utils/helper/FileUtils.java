package com.brilazo.ad.download.golshadi.majid.Utils.helper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * FileUtils.java : 文件util 类
 */

public class FileUtils {

    // get absolute address of the file
    public static String address(String path, String fileName) {
        // Joins with '/', so path is expected without a trailing separator.
        return path + '/' + fileName;
    }

    // create a file if a file is deleted and not found
    public static File create(String path, String fileName) {
        // Creation failures are only printed. The File is returned either way and may not exist.
        File file = new File(address(path, fileName));
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    // delete the file
    public static void delete(String path, String fileName) {
        File file = new File(address(path, fileName));
        file.delete();
    }

    // force to create directories if they are not exist
    public static void forceCreate(String path, String fileName) {
        // Parent folders are made first, otherwise createNewFile fails when they are missing.
        new File(path).mkdirs();
        File file = new File(address(path, fileName));
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // return an instance of java InputStream
    public static FileInputStream getInputStream(String path, String fileName) {
        // Returns null when the file cannot be opened.
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(address(path, fileName));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return inputStream;
    }

    // return an instace of java OutputStream
    public static FileOutputStream getOutputStream(String path, String fileName) {
        FileOutputStream outputStream = null;
        try {
            // Opens in overwrite mode, so existing content is truncated.
            outputStream = new FileOutputStream(address(path, fileName));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return outputStream;
    }

    // return byte size of the file
    public static long size(String path, String fileName) {
        File file = new File(address(path, fileName));
        // A missing file reports 0 bytes.
        return file.length();
    }
}
