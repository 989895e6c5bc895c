/*
 * Relays one message from the POS to a fixed TCP server and forwards the reply back to the POS
 * over the Bluetooth socket. The constructor opens the TCP connection with a read timeout. run
 * sends the content prefixed by a two-byte length from Function.toHex2Len, reads a two-byte length
 * header, then reads exactly that many body bytes. A complete body is wrapped by
 * SmartPost.InitMessage and written to the Bluetooth socket. The TCP streams and socket are closed
 * in every case, and setHandler must be called before start.
 */
package com.rentaza.smartpost;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class ConnectedServerThread extends Thread {
    private static final String TAG = "ConnectedServer";
    private static final String SEND = "SendToServer";
    private static final String REC = "RecFormServer";
    private static String address = "203.0.113.10";
    private static int port = 2020;
    /**
     * In seconds; it is multiplied by 1000 because setSoTimeout takes milliseconds.
     */
    private static final int timout = 60;
    private Socket socket;
   private InputStream mmInStream;
   private OutputStream mmOutStream;
   private BluetoothSocket mmSocket;
   private Handler handler;
    private byte[] content;
    
    public ConnectedServerThread(byte[] content,BluetoothSocket Bsocket) {
    	mmSocket = Bsocket;
    	this.content=content;
    	InputStream tmpIn = null;
        OutputStream tmpOut = null;
    	// Connects on the constructing thread; on failure the streams stay null, and run then ends
    	// in its generic exception branch.
    	try {
    		socket=new Socket(address, port);
    		socket.setSoTimeout(1000*timout);
        	tmpIn = socket.getInputStream();
             tmpOut = socket.getOutputStream();
            } catch (IOException e) { 
            	e.printStackTrace();
            	}

        mmInStream = tmpIn;
        mmOutStream = tmpOut;
    }

    @Override
    public void run() {
    	try{
    		ByteArrayOutputStream baos =new ByteArrayOutputStream();
	    	int len = content.length;
	    	baos.write(Function.toHex2Len(len));
	    	baos.write(content);
	    	baos.close();
	    	mmOutStream.write(baos.toByteArray());
	    	Log.i(SEND, Function.hexString(baos.toByteArray()));
	        
		        byte[] b = new byte[2];
		        new DataInputStream(mmInStream).readFully(b);
		        //判断请求报文（包头）
		       int msgLen =  Integer.parseInt(Function.hexString(b),16);
		        	Log.d(TAG, "msgLen:"+msgLen);
		        	backLen: {
				    	byte[] buffer = new byte[msgLen];
		        		int msgOffset = 0;
			        	ByteArrayOutputStream bas =new ByteArrayOutputStream();
			        	// A read may return only part of the body; msgOffset tracks the total, and
			        	// the socket timeout turns a stalled wait into an IOException.
			        	while(msgOffset < msgLen) {
		        			int ret = mmInStream.read(buffer, msgOffset, msgLen - msgOffset);
		        			if(ret ==-1) { //链路断开处理
		        				break;
		        			} else {
			        			msgOffset += ret;
			        			// Copies only the bytes from this read, which start at the offset
			        			// before it was advanced.
			        			bas.write(buffer, msgOffset - ret, ret);
		        			}
		        		}
		        	
		        		// A short body means the server closed the connection early; nothing is
		        		// sent to the POS.
		        		if(msgOffset < msgLen) {
		        			Log.e(TAG, "msgOffset:"+msgOffset);
		        			Log.e(TAG, "非法,报文实际数据长度与头长度不符!");
		        			break backLen;
		        		} else {
		        			byte[] b1=bas.toByteArray();
		        			Log.i(REC, Function.hexString(b1));
		        			handler.obtainMessage(2,"远程服务器接收完成！").sendToTarget();
        			//判断报文完整性
        			if (msgLen == b1.length) {
	        			Log.i(TAG,"完成报文完整性检查");
	        			// The reply goes straight to the POS, so ConnectedPOSThread receives its
	        			// answer as a new frame.
	        			mmSocket.getOutputStream().write(SmartPost.InitMessage(b1));
	        			Log.i("SendToPOS", Function.hexString(SmartPost.InitMessage(b1)));
	        			handler.obtainMessage(2,"正在处理数据...").sendToTarget();
        			}
			        }
		        	break backLen;
	        	}
    	} catch (IOException e) {
    		handler.obtainMessage(2,"报文处理错误！").sendToTarget();
    	}catch (Exception e) {
    		handler.obtainMessage(2,"服务器连接异常！").sendToTarget();
        } finally {
            // Only the TCP side is closed here; the Bluetooth socket stays open for
            // ConnectedPOSThread.
            try {
                if (mmInStream != null) {
                    mmInStream.close();
                     }
                if (mmOutStream != null){
                	 mmOutStream.close();
                }
            } catch (Exception e) {
            	Log.e(TAG, "关闭错误"+e);
            }
            try{
            	if(socket!=null){
	                socket.close();
	            }
            }catch(Exception e){
            	Log.e(TAG, "关闭socket错误"+e);
            }
        }
    }

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}
}
