/*
 * Serializable value holder with three string fields, a short type code and three typed lists, all
 * exposed through plain getters and setters; nothing here links the type code to which list is
 * filled.
 */
package com.dortavo.yxx.android.hd;

import com.dortavo.znfx.xscx.shared.model.Friend_xs;
import com.dortavo.znfx.xscx.shared.model.Tksbj;
import com.dortavo.znpc.userParam.shared.model.TTeachBjSet;

import eb.io.Serializable;

import java.util.List;

public class FindFriend implements Serializable{

	/**
	 * Intended values for the type field; setType stores any short, so values outside 0 to 2 are
	 * kept as given.
	 */
	public static final short TYPE_JS=0;
	public static final short TYPE_XS=1;
	public static final short TYPE_JZ=2;

	private static final long serialVersionUID = 1L;
	private String Xx;
	private String id;
	private String xm;
	private short type;
	private List<TTeachBjSet> jsBj;
	private List<Tksbj> xsBj;
	/**
	 * Package-private, unlike the other fields, so code in the same package can read it without
	 * the getter.
	 */
	List<Friend_xs>jzXs;
	public List<TTeachBjSet> getJsBj() {
		return jsBj;
	}
	public void setJsBj(List<TTeachBjSet> jsBj) {
		this.jsBj = jsBj;
	}
	public List<Tksbj> getXsBj() {
		return xsBj;
	}
	public void setXsBj(List<Tksbj> xsBj) {
		this.xsBj = xsBj;
	}
	public List<Friend_xs> getJzXs() {
		return jzXs;
	}
	public void setJzXs(List<Friend_xs> jzXs) {
		this.jzXs = jzXs;
	}

	public String getXx() {
		return Xx;
	}
	public void setXx(String xx) {
		Xx = xx;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getXm() {
		return xm;
	}
	public void setXm(String xm) {
		this.xm = xm;
	}
	public short getType() {
		return type;
	}
	public void setType(short type) {
		this.type = type;
	}

}
