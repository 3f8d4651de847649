/*
 * One wallet entry filled by Gson from the keys in its annotations; ResWallet reads a flat list of
 * these, and ResWalletItem nests them under named groups.
 */
package com.obvivan.salehelper.entity;

import com.google.gson.annotations.SerializedName;

public class WalletItem {

	@SerializedName("id")
	public int id;
	
	@SerializedName("recId")
	public int recId;
	
	@SerializedName("userId")
	public int userId;
	
	@SerializedName("name")
	public String name;
	
	@SerializedName("phone")
	public String phone;
	
	@SerializedName("credit")
	public int credit;
	
	@SerializedName("op")
	public int op;
	
	@SerializedName("opName")
	public String opName;
	
    @SerializedName("opTime")
    public String opTime;
    
    @SerializedName("status")
    public int status;
    
    @SerializedName("identity")
    public int identity;
    
    @SerializedName("opDate")
    public String opDate;
    
    /**
     * It has no annotation, so Gson maps it by the name isShowMonth; it stays false unless set.
     */
    public boolean isShowMonth;

}
