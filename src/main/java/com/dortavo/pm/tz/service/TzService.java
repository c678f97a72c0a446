/*
 * Declares the tz service operations: a paged query filtered by an options map and sorted by a
 * field and a direction, plus delete, save, view, draft-save, send and lookup calls that return
 * records, ids or maps.
 */
package com.dortavo.pm.tz.service;

import com.dortavo.znpc.im.model.TCms_info;

import eb.dao.DataAccessException;
import eb.dao.paging.PagingRowSet;

import java.util.List;
import java.util.Map;

public interface TzService {
    public PagingRowSet query(Map<String, String> options, String orderfield, String orderDir) throws DataAccessException;
    public String delete(String id) throws DataAccessException;
    public TCms_info saveTz(Map<String, Object> reqmap) throws DataAccessException;
    public TCms_info viewTz(String tzid) throws DataAccessException;
    /**
     * Unlike the data-access methods above, the draft and send calls declare a plain Exception, so
     * callers must catch more broadly.
     */
    public String saveTzDraft(Map<String, Object> reqmap) throws Exception;
    public String sendTz(Map<String, Object> reqmap) throws Exception;
    public List<Map<String, Object>> getBjs() throws DataAccessException;
    public String sendTzById(String tzid) throws Exception;
    public Map<String, Object> viewTzQk(String tzid) throws DataAccessException;
    
}
