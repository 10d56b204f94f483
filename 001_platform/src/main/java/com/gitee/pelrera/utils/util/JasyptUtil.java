package com.gitee.pelrera.utils.util;

import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;

public class JasyptUtil {

    /**
     * 用 jasypt 默认的 PBE 算法解密
     *
     * @param password  口令
     * @param encrypted 密文
     * @return 明文
     */
    public static String decyptPwd(String password, String encrypted) {
        StandardPBEStringEncryptor encryptor = new StandardPBEStringEncryptor();
        encryptor.setPassword(password);
        return encryptor.decrypt(encrypted);
    }
}
