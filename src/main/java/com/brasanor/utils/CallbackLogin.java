/*
 * Single-method callback through which login code reports its outcome as a boxed Boolean.
 */
package com.brasanor.utils;

/**
 * 登陆回调函数
 */
public interface CallbackLogin {

    public void loginSuccess(Boolean apk);

}
