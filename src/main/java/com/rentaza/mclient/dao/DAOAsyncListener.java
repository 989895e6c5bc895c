package com.rentaza.mclient.dao;

//异步任务事件监听器，用于：
//1：处理中XXXX
//2：异步任务返回结果
//3：缺省错误处理过程
public class DAOAsyncListener {
	//请求成功
	public void onSuccess(DAOReturnObject rsp){
		
	}
	//请求失败
	public void onError(DAOReturnObject rsp){
		
	}
	//请求提示信息
	public void setProgressMessage(String msg){
		
	}
}
