package com.sina.weibo.sdk.auth.sso;

/** Stand-in for the old Weibo SDK's SsoHandler (the app only names the type). */
public class SsoHandler {
}
