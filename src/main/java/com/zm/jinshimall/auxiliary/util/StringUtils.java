/*
 * Assorted string helpers: Base64 encoding of a file's bytes, normalization of Chinese punctuation
 * and full-width characters, file extensions, the BigDecimal rounding that DateUtils.round2 uses,
 * SHA-1 hex digests and comma removal.
 */
package com.zm.jinshimall.auxiliary.util;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

/**
 * 字符串处理工具
 */
public class StringUtils {

    /**
     * 读取文件到Base64串
     * @param f
     * @return
     */
    public static String readBase64(File f) {
        if (f == null || !f.exists()) {
            return null;
        }
        FileInputStream fin = null;
        // The buffer is sized to the whole file and filled by a single read. A missing file or a
        // failure to open or read it returns null.
        byte[] buff = new byte[(int) f.length()];
        try {
            fin = new FileInputStream(f);
            fin.read(buff);
            fin.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return Base64.encodeToString(buff, Base64.DEFAULT);
    }

    /**
     * 规范中文标点和空白符
     * @param text
     * @return
     */
    public static String normalizePunctuation(String text) {
        // 【 】 ！ ： become [ ] ! :, 『 and 』 are deleted, and surrounding whitespace is trimmed, e.g.
        // "【新品】：好" → "[新品]:好".
        return Pattern.compile("[『』]")
                .matcher(text.replaceAll("【", "[").replaceAll("】", "]").replaceAll("！", "!").replaceAll("：", ":"))
                .replaceAll("")
                .trim();
    }

    public static String toHalfWidth(String input) {
        if(input==null || "".equals(input)){
            return "";
        }
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // 12288 is the ideographic space and becomes an ASCII space. Characters 65281–65374
            // are the full-width forms and shift down by 65248 into 33–126, e.g. 'Ａ' 65313 → 'A'
            // 65.
            if (c[i] == 12288) {
                c[i] = (char) 32;
            } else if (c[i] > 65280 && c[i] < 65375) {
                c[i] = (char) (c[i] - 65248);
            }
        }
        return new String(c);
    }


    public static String getFileExtension(File f) {
        if (f != null && f.exists()) {
            String name = f.getName();
            // With no dot, lastIndexOf returns -1 and the whole name is returned. "a.tar.gz"
            // yields "gz".
            return name.substring(name.lastIndexOf(".") + 1);
        }
        return null;
    }

    public static double round(double value, int scale, int roundingMode) {
        // new BigDecimal(double) takes the exact binary value of the double, so rounding works on
        // that value rather than on its printed decimal.
        BigDecimal bd = new BigDecimal(value);
        return bd.setScale(scale, roundingMode).doubleValue();
    }

    public static String sha1(String str) {
        // Bytes come from the default charset. Returns 40 lowercase hex characters, or null if
        // SHA-1 is unavailable.
        byte[] input = str.getBytes();
        String output = null;
        try {
            MessageDigest mDigest = MessageDigest.getInstance("SHA-1");
            mDigest.update(input);
            byte[] buffer = mDigest.digest();
            output = toHex(buffer);
        } catch (NoSuchAlgorithmException e) {
        }
        return output;
    }

    public static String toHex(byte[] b) {
        String result = "";
        for (int i = 0; i < b.length; i++) {
            // & 0xFF maps the signed byte to 0–255, and a leading zero keeps every byte at two
            // characters, e.g. 0x0A → "0a" and -1 → "ff".
            String temp = Integer.toHexString(b[i] & 0xFF);
            if (temp.length() == 1) {
                result += "0";
            }
            result += temp;
        }
        return result;
    }
    public static String removeCommas(String input){
        return input.replace(",","");
    }
}
