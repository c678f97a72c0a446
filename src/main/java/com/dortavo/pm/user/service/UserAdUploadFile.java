/*
 * Remote service contract for reading, uploading and deleting the current user's icon, video and
 * zs entries, passing content as raw bytes with a name and a parameter map.
 */
package com.dortavo.pm.user.service;

import com.dortavo.jsxx.imc.bean.IM_Icon;

import eb.dao.DataAccessException;
import eb.service.Service;

import java.util.Map;

public interface UserAdUploadFile extends Service {
    IM_Icon getMyIcon(String iconid) throws Exception;// 查询当前登录用户头像
    /**
     * ImageUtils.uploadZs calls this with a file name and bytes that are empty and null when no
     * path was chosen, and treats a null result as failure.
     */
    IM_Icon uploadMyIcon(String mc, byte[] img, Map<String, String> params) throws Exception;
    IM_Icon getMyVideo() throws Exception;// 查询当前登录用户视频
    IM_Icon uploadMyVideo(String mc, byte[] video, Map<String, String> params) throws Exception;
    Map<String,Object> hasVideo() throws DataAccessException ;
    public Map<String, Object> getZsById(String id);
	public Map<String, Object> deleteZs(String id);
	Map<String, Object> deleteMyVideo() throws DataAccessException;
	
	
}
