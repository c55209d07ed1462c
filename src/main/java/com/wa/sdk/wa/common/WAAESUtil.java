/*
 * Encrypts and decrypts UTF-8 text with AES/CBC/PKCS5Padding, producing and taking Base64
 * ciphertext. Both directions derive the same 128-bit key from the passphrase and the fixed salt
 * through generateKey and use the fixed IV, so text encrypted here decrypts with the same
 * passphrase. One shared Cipher, created in the static block, is reused by the synchronized
 * doFinal, while hex and Base64 helpers convert between bytes and text.
 */
package com.wa.sdk.wa.common;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC helpers keyed by a passphrase combined with a fixed salt.
 */
public class WAAESUtil {
  /**
   * Shared by all calls; doFinal is synchronized so that init and doFinal on this one Cipher do
   * not interleave across threads.
   */
  private static Cipher cipher;
  private static final String HEX = "0123456789ABCDEF";
  /**
   * Hex text; hex(String) turns its 32 digits into the 16-byte IV.
   */
  private static final String iv = "77230e94b5cd88d51a872031531bfecd";
  private static final String salt = "77230e94b5cd88d51a872031531bfecd";
  private static final int iterationCount = 1000;
  private static final int keySize = 128;

  public WAAESUtil() {
  }

  static {
    if (cipher == null) {
      try {
        cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      } catch (NoSuchAlgorithmException e) {
        e.printStackTrace();
      } catch (NoSuchPaddingException e) {
        e.printStackTrace();
      }
    }

  }

  public static String encrypt(String passphrase, String str) {
    try {
      byte[] valueByte = str.getBytes("UTF-8");
      // Mode 1 is Cipher.ENCRYPT_MODE.
      byte[] byteCiphertext = doFinal(1, generateKey(salt, passphrase), iv, valueByte);
      return base64(byteCiphertext);
    } catch (UnsupportedEncodingException e) {
      // UTF-8 is a required charset on every Java platform, so this branch only converts the
      // checked exception.
      throw fail(e);
    }
  }

  public static String decrypt(String passphrase, String str) {
    try {
      SecretKey key = generateKey(salt, passphrase);
      base64(str);
      // Mode 2 is Cipher.DECRYPT_MODE; key or padding errors surface as IllegalStateException from
      // doFinal.
      byte[] cByte = doFinal(2, key, iv, base64(str));
      String value = new String(cByte, "UTF-8");
      return value;
    } catch (UnsupportedEncodingException e) {
      throw fail(e);
    }
  }

  private static synchronized byte[] doFinal(int encryptMode, SecretKey key, String iv, byte[] bytes) {
    try {
      cipher.init(encryptMode, key, new IvParameterSpec(hex(iv)));
      return cipher.doFinal(bytes);
    } catch (InvalidKeyException | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException e) {
      throw fail(e);
    }
  }

  /**
   * Builds a 32-hex-digit key string from the passphrase's char codes in hex followed by the salt,
   * cut to 32 digits. Example: passphrase "63081249" gives 16 digits, so the key is those 16 plus
   * the first 16 salt digits, which is 16 bytes for AES-128. Since the salt alone has 32 digits,
   * the string is never shorter than 32.
   */
  private static SecretKey generateKey(String salt, String passphrase) {
    String passphrase16 = strTo16(passphrase);
    StringBuilder sb = new StringBuilder();
    sb.append(passphrase16);
    sb.append(salt);
    if (sb.length() > 32) {
      sb.replace(32, sb.length(), "");
    }
    String saltPassphrase = sb.toString();
    byte[] key = hex(saltPassphrase);
    SecretKey result = new SecretKeySpec(key, "AES");
    return result;
  }

  /**
   * Returns 2 * length uppercase hex digits built from SecureRandom bytes.
   */
  public static String random(int length) {
    byte[] salt = new byte[length];
    (new SecureRandom()).nextBytes(salt);
    return hex(salt);
  }

  /**
   * Flag 0 is Base64.DEFAULT, which inserts line breaks in long output.
   */
  public static String base64(byte[] bytes) {
    return Base64.encodeToString(bytes, 0);
  }

  public static byte[] base64(String str) {
    return Base64.decode(str, 0);
  }

  public static String hex(byte[] bytes) {
    if (bytes == null) {
      return "";
    } else {
      StringBuffer result = new StringBuffer(2 * bytes.length);
      for(int i = 0; i < bytes.length; ++i) {
        appendHex(result, bytes[i]);
      }

      return result.toString();
    }
  }

  /**
   * Expects an even count of hex digits: a trailing odd digit is ignored, and a non-hex pair
   * throws NumberFormatException.
   */
  public static byte[] hex(String str) {
    byte[] bytes = new byte[str.length() / 2];
    int i = 0;

    for(int length = str.length() / 2; i < length; ++i) {
      bytes[i] = (byte)(Integer.parseInt(str.substring(2 * i, 2 * i + 2), 16) & 255);
    }

    return bytes;
  }

  private static void appendHex(StringBuffer sb, byte b) {
    // Masking with 15 after the shift drops the sign extension of negative bytes, so the byte 0xF3
    // yields "F3".
    sb.append("0123456789ABCDEF".charAt(b >> 4 & 15)).append("0123456789ABCDEF".charAt(b & 15));
  }

  /**
   * Appends each char's code in hex without padding, so 'A' gives "41", a char below 0x10 gives
   * one digit and one above 0xFF gives three or four.
   */
  public static String strTo16(String s) {
    String str = "";

    for(int i = 0; i < s.length(); ++i) {
      int ch = s.charAt(i);
      String s4 = Integer.toHexString(ch);
      str = str + s4;
    }

    return str;
  }

  /**
   * Wraps checked crypto and encoding exceptions so the public methods need no throws clause.
   */
  private static IllegalStateException fail(Exception e) {
    return new IllegalStateException(e);
  }

  /**
   * Round-trips a sample value with a sample passphrase and prints both results.
   */
  public static void main(String[] args) {
    String sn="63081249";
    String encryptTxt=encrypt(sn,"5ksz0z");
    System.out.println(encryptTxt);
    String decryptTxt=decrypt(sn,encryptTxt);
    System.out.println(decryptTxt);
  }
}
