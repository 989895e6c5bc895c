/*
 * Reads framed replies from a POS terminal over a Bluetooth socket and drives a two-stage
 * exchange, reporting progress to the Handler as what-2 messages. A frame is complete once the
 * accumulated bytes begin with three PostDefine.START[0] bytes and end with three
 * PostDefine.END[0] bytes; Function.DealACKNACK then classifies it. The first ACK while
 * isTestConnecting is true sends the prepared sendMsg and clears the flag. Later ACKs report
 * success, and any reply with content is relayed by a new ConnectedServerThread that shares this
 * Bluetooth socket. setHandler, setSendMsg and setMsgType must be called before start.
 */
package com.rentaza.smartpost;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ConnectedPOSThread extends Thread {
    private static final String TAG = "ConnectedPOS";
    private static final String SEND = "SendToPOS";
    private static final String REC = "RecFromPOS";
    private final BluetoothSocket mmSocket;
    private final InputStream mmInStream;
    private final OutputStream mmOutStream;
    /**
     * Starts true, so the first ACK is treated as the handshake reply rather than a transaction
     * result.
     */
    private boolean isTestConnecting = true;
    private byte[] sendMsg;
    private Handler handler;
    /**
     * Compared by reference with the PostDefine arrays, so it must be one of those same instances;
     * an equal copy would match no branch.
     */
    private byte[] msgType;
    
    public ConnectedPOSThread(BluetoothSocket socket) {
        mmSocket = socket;
        InputStream tmpIn = null;
        OutputStream tmpOut = null;
        
        try {
        	tmpIn = socket.getInputStream();
             tmpOut = socket.getOutputStream();
            } catch (IOException e) { Log.e(TAG, "temp sockets not created", e); }

        // Both streams are null if the socket could not supply them.
        mmInStream = tmpIn;
        mmOutStream = tmpOut;
    }
    
    @Override
    public void run() {
        int len = 0;
        byte[] buffer = new byte[1024];

        // Each pass assembles and handles one frame; only end of stream or an IOException ends the
        // loop.
        while (true) {
        	try {
        		boolean isEndOk = false;
                ByteArrayOutputStream baos =new ByteArrayOutputStream();
                // read until the frame starts and ends with three marker bytes
                while(!isEndOk&&(len = mmInStream.read(buffer)) != -1){
                	baos.write(buffer, 0, len);
                	// The accumulated bytes are copied and rechecked after every read, so a frame
                	// split across reads is still recognised.
                	byte[] endb = baos.toByteArray();
                	boolean isEnd5f = true;
                	boolean isEnd23 = true;
                	// For example, with 6 bytes, indices 0–2 must equal START[0] and indices 3–5
                	// must equal END[0]; fewer than 3 bytes can never complete a frame.
                	if (endb.length >= 3) {
                    for(int i=0; i<3; i++){
                    	if(endb[i]!=PostDefine.START[0]){
                    		isEnd5f = false;
                    	}
                    }
                    for(int i=endb.length-1; i>=endb.length-3; i--){
                    	if(endb[i]!=PostDefine.END[0]){
                    		isEnd23 = false;
                    	}
                    }
                    if(isEnd5f&&isEnd23){
                    	isEndOk = true;
                    }
                	}
                }
                // len is -1 only when the inner loop stopped at end of stream, and any partial
                // frame is then dropped.
                if (len == -1) {
                    Log.e(TAG, "disconnected");
                    break;
                }
                byte[] b=baos.toByteArray();
                Log.i(REC, Function.hexString(b));
                baos.close();
            	PostMessage postMsg = Function.DealACKNACK(b);
            	if (postMsg.getReturnType() == PostMessage.ReturnType.ACK&&isTestConnecting){
	            	handler.obtainMessage(2, "初始化连接完成！").sendToTarget();

	            	write(sendMsg);
	            	if(msgType==PostDefine.REGIST){
	            		handler.obtainMessage(2, "正在发送签到信息...").sendToTarget();
	            	}else if(msgType==PostDefine.CONSUMER){
	            		handler.obtainMessage(2, "等待刷卡中...").sendToTarget();
	            	}else if(msgType==PostDefine.SETTLE){
	            		handler.obtainMessage(2, "正在发送结算信息...").sendToTarget();
	            	}
	            	isTestConnecting = false;
            	}else{
            		// This check and the content check below are independent, so one frame can
            		// produce both messages.
            		if (postMsg.getReturnType() == PostMessage.ReturnType.ACK&&!isTestConnecting){
                		if(msgType==PostDefine.REGIST){
                    		handler.obtainMessage(2, "签到成功！").sendToTarget();
                    	}else if(msgType==PostDefine.CONSUMER){
                    		handler.obtainMessage(2, "交易成功！").sendToTarget();
                    	}else if(msgType==PostDefine.SETTLE){
                    		handler.obtainMessage(2, "结算成功！").sendToTarget();
                    	}
	            	}
	            	if(postMsg.getContent()!=null&&!isTestConnecting){
	            		if(msgType==PostDefine.REGIST){
	                		handler.obtainMessage(2, "签到信息接收完成！").sendToTarget();
	                	}else if(msgType==PostDefine.CONSUMER){
	                		handler.obtainMessage(2, "交易信息接收完成！").sendToTarget();
	                	}else if(msgType==PostDefine.SETTLE){
	                		handler.obtainMessage(2, "结算信息接收完成！").sendToTarget();
	                	}
	            		// Passes mmSocket so the server thread can write the processed server
	            		// reply back to the POS itself.
	            		ConnectedServerThread connectedServer = new ConnectedServerThread(postMsg.getContent(),mmSocket);
	            		handler.obtainMessage(2,"正在连接远程服务器...").sendToTarget();
	            		connectedServer.setHandler(handler);
	            		connectedServer.start();
	            	}
            }
        }catch (IOException e) {
            Log.e(TAG, "disconnected", e);
            break;
        }
    }
    }
    
    /* Send data to the remote device */
    public void write(byte[] buffer) {
        // Write failures are only logged, so the caller gets no signal.
        try {
            mmOutStream.write(buffer);
            Log.i(SEND,Function.hexString(buffer));
        } catch (IOException e) { Log.e(TAG, "Exception during write", e); }
    }

    /**
     * Closing the socket makes a read blocked in run throw, which ends its loop.
     */
    public void cancel() {
        try {
            mmSocket.close();
        } catch (IOException e) { Log.e(TAG, "close() of connect socket failed", e); }
    }

	public boolean isTestConnecting() {
		return isTestConnecting;
	}

	public void setTestConnecting(boolean isTestConnecting) {
		this.isTestConnecting = isTestConnecting;
	}

	public byte[] getSendMsg() {
		return sendMsg;
	}

	public void setSendMsg(byte[] sendMsg) {
		this.sendMsg = sendMsg;
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public byte[] getMsgType() {
		return msgType;
	}

	public void setMsgType(byte[] msgType) {
		this.msgType = msgType;
	}
}
