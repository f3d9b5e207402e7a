/*
 * Listens on a background thread for UDP datagrams on port 2525 and hands each one, decoded and
 * trimmed, to the listener through successHandler. It can also send strings to the configured
 * broadcast host on the same port. start() launches the listening thread only if none is running,
 * and it always records the listener. openReceiveMessage() and close() only toggle whether
 * received messages are forwarded, not the socket itself. send() does nothing until the listening
 * thread has created the socket.
 */
package com.galneto.benelife.socket;

import android.os.Handler;
import android.os.Message;

import com.galneto.benelife.tools.AppConfig;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class UdpSocket implements Runnable{
    private static final Integer port = 2525;  
    InetAddress mInetAddress;
    public OnUdpHelperListener onUdpHelperListener;
    public Boolean isThreadDisable = false;
    private DatagramSocket datagramSocket;
    private static UdpSocket udpHelper = null;
    private boolean isReceiveMessage=false;
    private boolean isStart=false;
    
    private UdpSocket(){
    	
    }    
    
    public static UdpSocket getInstance(){
    	if(udpHelper==null){
    		udpHelper=new UdpSocket();
    	}
    	return udpHelper;
    }
    
    public void start(OnUdpHelperListener onUdpHelperListener){
    	// isStart keeps a second thread from binding the same port; startListen resets it when its
    	// loop ends, so a later start() opens a fresh thread.
    	if(!isStart){
    		isStart=true;
    		Thread tReceived=new Thread(this);   
    		tReceived.start(); 
    	}	
        udpHelper.setOnUdpHelperListener(onUdpHelperListener);
    }
    
    public interface OnUdpHelperListener {
        public void onReceive(String strMsg);
    }

    public OnUdpHelperListener getOnUdpHelperListener() {
        return onUdpHelperListener;
    }

    public void setOnUdpHelperListener(OnUdpHelperListener onUdpHelperListener) {
        this.onUdpHelperListener = onUdpHelperListener;
    }

    public void startListen() {
    	isStart=true;
        // A datagram longer than 100 bytes is truncated to fit this buffer.
        byte[] message = new byte[100];  
        try {  
            datagramSocket= new DatagramSocket(port);  
            datagramSocket.setBroadcast(true);
            DatagramPacket datagramPacket = new DatagramPacket(message,message.length);  
            try {  
                while(!isThreadDisable){  
                	// Blocks until a datagram arrives, so a change to isThreadDisable only takes
                	// effect after the next one.
                	datagramSocket.receive(datagramPacket);  
                    String strMsg = new String(datagramPacket.getData(), 0, datagramPacket.getLength()).trim();  
                    // Messages that arrive while forwarding is off are read and discarded, so the
                    // socket keeps draining.
                    if(isReceiveMessage){
	                    Message handlerMessage = successHandler.obtainMessage(0, strMsg);  
	                    successHandler.sendMessage(handlerMessage);
                    }
                }  
            } catch (IOException e) {  
                e.printStackTrace();  
            }  
        } catch (SocketException e1) {  
            e1.printStackTrace();  
        }
        // Reached after a receive error or once isThreadDisable is set; closing releases port 2525
        // for the next listening thread.
        if (datagramSocket != null) {
            datagramSocket.close();
        }
        isStart=false;
    }
    
    public void close(){
    	isReceiveMessage=false;
    }
    
    public void openReceiveMessage(){
    	isReceiveMessage=true;
    }
    
    public void send(String str){  
    	if(datagramSocket!=null){
	    	if(str == null) str="Hello IdeasAndroid!";  
	        InetAddress local = null;
			try {
				local = InetAddress.getByName(AppConfig.broadcastHost());
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}  
	        // The string is encoded with the platform default charset, matching the decoding on
	        // the receiving side.
	        byte[] messageByte = str.getBytes();
	        int msg_length = messageByte.length;
	        DatagramPacket p = new DatagramPacket(messageByte,msg_length,local,port);
	        try {
				datagramSocket.send(p);
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}    	
    }
    
    // delivers received messages to the listener on the main thread
    Handler successHandler = new Handler(){  
    	@Override  
		public void handleMessage(Message msg){  
			// Messages are dropped when no listener has been set.
			if(onUdpHelperListener!=null){
    	        String strMsg = (String)msg.obj;
    	        onUdpHelperListener.onReceive(strMsg);
			}    	    
    	}
    };

	@Override
	public void run() {
		startListen();
	} 

}
