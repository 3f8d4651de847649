/*
 * Gson-mapped reply with nine CustomerEditItem lists, each filled from the JSON key of the same
 * name; a key absent from the JSON leaves its list null.
 */
package com.obvivan.salehelper.entity.customerbeans;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.obvivan.salehelper.entity.IResBase;
import com.obvivan.salehelper.http.Response;

import java.lang.reflect.Type;
import java.util.List;

public class RespCusEdit implements IResBase{


	@SerializedName("carList")
	public List<CustomerEditItem> carList;
	
	@SerializedName("familyInforList")
	public List<CustomerEditItem> familyInforList;
	
	@SerializedName("firstPayList")
	public List<CustomerEditItem> firstPayList;
	
	@SerializedName("hxList")
	public List<CustomerEditItem> hxList;
	
	@SerializedName("intentionList")
	public List<CustomerEditItem> intentionList;
	/**
	 * 运营因素
	 */
	@SerializedName("labelFactorList")
	public List<CustomerEditItem> labelFactorList;
	
	@SerializedName("labelList")
	public List<CustomerEditItem> labelList;
	
	@SerializedName("labelUseList")
	public List<CustomerEditItem> labelUseList;
	/**
	 * 成交周期
	 */
	@SerializedName("processList")
	public List<CustomerEditItem> processList;
	

	@Override
	public Type getTokenType() {
		// Builds Response<RespCusEdit> as a runtime type through an anonymous TypeToken subclass,
		// so the wrapper and this body are parsed together.
		return new TypeToken<Response<RespCusEdit>>(){}.getType();
	}



}
