package com.dortavo.pm.share;

/**
 * Used to build the AuthInfo for authorizing when no Weibo client is installed.
 */
public interface WbConstants {
	/** 
     * 微博应用的 APP_KEY
     */  
    public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";  
  
    /** 
     * 应用的授权回调页。
     */  
    public static final String REDIRECT_URL = "http://sns.whalecloud.com";  
  
  
    /** 
     * Scope 是 OAuth2.0 授权机制中 authorize 接口的一个参数。
     * <p> 
     * 支持传入多个 Scope 权限，用逗号分隔。 
     */  
    public static final String SCOPE =  
            "email,direct_messages_read,direct_messages_write,"  
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"  
                    + "follow_app_official_microblog," + "invitation_write";  
}
