/*
 * Integer codes and bundle keys shared by the SDK classes: status query codes from 10001 to 10008,
 * broadcast action codes from 11000 to 11003, the "cmd" and "action" bundle keys, the result codes
 * that GexinSdk.setTag returns, and heartbeat bounds in seconds. Apart from the mutable flag
 * bindSuccess, every member is a compile-time constant.
 */
package com.igexin.sdk;

public class Consts
{
	 

	  /**===SDK状态查询=== */
	  public static final int GET_MSG_DATA = 10001;
	  public static final int GET_CLIENTID = 10002;
	  
	  public static final int	BIND_CELL_STATUS=10004;
	  public static final int CHECK_CLIENTID = 10005;
	  public static final int THIRDPART_FEEDBACK = 10006;
	  public static final int GET_SDKONLINESTATE =  10007;
	  public static final int GET_SDKSERVICEPID =  10008;
	  /**===广播ACTION=== */
	 public static final int SERVICE_ONSTART =  11000;
	  public static final int ACTION_RECEIVER = 11001;
	  public static final int NETWORK_CHANGE_RECEIVE = 11002;
	  public static final int GEXINSDK_RECEIVER =11003;
	  
	/**
	 * Bundle key under which GexinSdk.refreshNet stores its integer commands 1 and 2.
	 */
	public static final String CMD = "cmd";
	public static final String CMD_ACTION = "action";
	public static final int STARTSDK_RESPONSE = 1001;
	public static final int NOTIFY_MSG = 1002;
	public static boolean bindSuccess=false;
	  
	  
	  /**===标签设置返回码=== */
	public static final int SETTAG_SUCCESS=0;//设置标签成功
    public static final int SETTAG_ERROR_COUNT=20001;//标签数量超过200
    public static final int SETTAG_ERROR_FREQUENCY=20002;//setTag调用太频繁
	public static final int SETTAG_ERROR_REPEAT=20003;//合法性验证，重复的标签 
	public static final int SETTAG_ERROR_UNBIND=20004;//合法性验证，未绑定
	public static final int SETTAG_ERROR_EXCEPTION=20005;
	public static final int HEAERBEAT_MINI=240;//240s
	public static final int HEAERBEAT_MAX=86400;//24小时

}
