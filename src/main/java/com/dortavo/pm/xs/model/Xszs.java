/*
 * Holds one record of string fields stored in table "pm_s_xs_zs", which getDataBaseTableName
 * reports to the eb.dao layer, and is serializable through eb.io.Serializable. Plain getters and
 * setters expose every field. Identity depends on id alone.
 */
package com.dortavo.pm.xs.model;

import eb.dao.ITableNameProvider;
import eb.io.Serializable;

public class Xszs implements Serializable,ITableNameProvider {
private static final long serialVersionUID = 1L;
private String id;
private String zsmc;
private String zsmccode;
private String hdsj;
private String cj;
private String xs_id;
private String gxsj;
private String gxry;
private String fj;
private String path;
private String remark;
private String shzt;
private String shsj;
private String shry;

public String getId() {
	return id;
}

public void setId(String id) {
	this.id = id;
}

public String getZsmc() {
	return zsmc;
}

public void setZsmc(String zsmc) {
	this.zsmc = zsmc;
}

public String getHdsj() {
	return hdsj;
}

public void setHdsj(String hdsj) {
	this.hdsj = hdsj;
}

public String getCj() {
	return cj;
}

public void setCj(String cj) {
	this.cj = cj;
}

public String getXs_id() {
	return xs_id;
}

public void setXs_id(String xs_id) {
	this.xs_id = xs_id;
}

public String getGxsj() {
	return gxsj;
}

public void setGxsj(String gxsj) {
	this.gxsj = gxsj;
}

public String getGxry() {
	return gxry;
}

public void setGxry(String gxry) {
	this.gxry = gxry;
}

public String getFj() {
	return fj;
}

public void setFj(String fj) {
	this.fj = fj;
}

public String getPath() {
	return path;
}

public void setPath(String path) {
	this.path = path;
}

public String getShzt() {
	return shzt;
}

public void setShzt(String shzt) {
	this.shzt = shzt;
}

public String getShsj() {
	return shsj;
}

public void setShsj(String shsj) {
	this.shsj = shsj;
}

public String getShry() {
	return shry;
}

public void setShry(String shry) {
	this.shry = shry;
}

public String getZsmccode() {
	return zsmccode;
}

public void setZsmccode(String zsmccode) {
	this.zsmccode = zsmccode;
}

@Override
public boolean equals(Object obj) {
	// Two records are equal only when this id is non-null and equals the other's id. Instances
	// without an id never compare equal, whatever their other fields hold.
	boolean isId = false;
	if(obj instanceof Xszs){
		Xszs entity = (Xszs)obj;
		if(id != null){
			if(id.equals(entity.getId())){
				isId = true;
			}
		}
	}
	return isId;
}

@Override
public int hashCode() {
	// A null id hashes to 0. This agrees with equals, because equal records always share the same
	// non-null id.
	return id == null ? 0 : id.hashCode();
}

@Override
public String getDataBaseTableName() {
	// The table name is fixed here, so every instance maps to the same table.
	return "pm_s_xs_zs";
}

public String getRemark() {
	return remark;
}

public void setRemark(String remark) {
	this.remark = remark;
}

}
