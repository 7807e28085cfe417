/*
 * Decodes Base64 text with the MIME decoder, which skips line breaks, into raw bytes.
 */
package com.brivolix.app.util.crypto;

import java.util.Base64;

/**
 * 客户端配置信息的传输编码: Base64文本(可含换行)转为密文字节
 */
public class ConfigDecoder {

    public static byte[] decode(String text) {
        return Base64.getMimeDecoder().decode(text);
    }
}
