package com.dalsarel.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Turns a Serializable (the carts' and time slots' lists of maps) into a text that fits in the
 * shared preferences, and back. The text is the serialized bytes written as hex digits.
 */
public class ObjectSerializer {

    public static String serialize(Serializable obj) throws IOException {
        if (obj == null) return "";
        ByteArrayOutputStream serialObj = new ByteArrayOutputStream();
        ObjectOutputStream objStream = new ObjectOutputStream(serialObj);
        objStream.writeObject(obj);
        objStream.close();
        return encodeBytes(serialObj.toByteArray());
    }

    /**
     * Returns null for a null or empty text.
     */
    public static Object deserialize(String str) throws IOException {
        if (str == null || str.length() == 0) return null;
        ObjectInputStream objStream = new ObjectInputStream(new ByteArrayInputStream(decodeBytes(str)));
        try {
            return objStream.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        } finally {
            objStream.close();
        }
    }

    public static String encodeBytes(byte[] bytes) {
        StringBuilder strBuf = new StringBuilder();
        for (byte b : bytes) {
            strBuf.append((char) (((b >> 4) & 0xF) + 'a'));
            strBuf.append((char) ((b & 0xF) + 'a'));
        }
        return strBuf.toString();
    }

    public static byte[] decodeBytes(String str) {
        byte[] bytes = new byte[str.length() / 2];
        for (int i = 0; i < str.length(); i += 2) {
            bytes[i / 2] = (byte) (((str.charAt(i) - 'a') << 4) + (str.charAt(i + 1) - 'a'));
        }
        return bytes;
    }
}
