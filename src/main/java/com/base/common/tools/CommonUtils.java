/*
 * Static helpers for a phone-number shape test and an MD5 hex digest of a string.
 */
package com.base.common.tools;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CommonUtils {



	/**
	 * 手机号格式检测
	 */
	public static boolean isPhoneNumber(String mobile) {
		// Any 11-character string starting with "1" passes, e.g. "13800000000"; "1380000000" fails
		// on length and null returns false.
		if(mobile != null && mobile.startsWith("1") && mobile.length() == 11){
			return true;
		}else{
			return false;
		}
	}


	/**
	 * MD5转换
	 */
	public static String md5(String string) {
		StringBuffer sb = new StringBuffer();
		try {
			// 生成实现指定摘要算法的 MessageDigest 对象。
			MessageDigest md = MessageDigest.getInstance("MD5");
			// 使用指定的字节更新摘要。
			md.update(string.getBytes());
			// 通过执行诸如填充之类的最终操作完成哈希计算。
			byte[] messageDigest = md.digest();
			for (int i = 0; i < messageDigest.length; i++) {
				// Masking with 0xFF turns a negative byte such as -1 into 255 ("ff") instead of a
				// sign-extended int.
				if (Integer.toHexString(0xFF & messageDigest[i]).length() == 1) { // 小于0x10， 需要补0
					sb.append("0").append(Integer.toHexString(0xFF & messageDigest[i]));
				} else {
					sb.append(Integer.toHexString(0xFF & messageDigest[i]));
				}
			}
		} catch (NoSuchAlgorithmException e) {
			// The builder is still empty on this path, so the method returns an empty string.
			e.printStackTrace();
		}
		// 32位小写十六进制字符串
		return sb.toString();
	}
}
