/*
 * Contract a screen implements to receive IM messages and to report whether it is destroyed or
 * stopped.
 */
package com.dortavo.jsxx.imc.android;

/**
 * IM消息的接收者(界面)，由IMReceiver调用
 */
public interface ReceiveListener {

	boolean isDestroy();

	/**
	 * @return true 消息已处理，不再通知
	 */
	boolean onMessageReceive(IMMsg msg);

	/**
	 * 停止时处理的消息不回执
	 */
	boolean isStop();
}
