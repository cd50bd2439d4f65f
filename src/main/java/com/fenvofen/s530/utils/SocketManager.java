/*
 * Singleton client for a TCP command channel to the DVR at Global.DVR_IP. It connects on a pool
 * thread and runs a blocking read loop on another thread, which splits the incoming stream into
 * framed messages. Each message, and each connect, disconnect, send-failure and timeout event, is
 * posted to the registered SocketListeners on the main thread. Commands are written from pool
 * threads under the instance lock, and an optional heartbeat sends a timestamp command every
 * second. mLastResponseTime is shared by send, the parser and stopHeartBeat, and drives the
 * response timeout; startReconnect retries startConnect after 2 s.
 */
package com.fenvofen.s530.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fenvofen.dvrlib.data.Global;
import com.fenvofen.dvrlib.module.wifi.ResultData;
import com.fenvofen.dvrlib.utils.ByteTools;
import com.fenvofen.dvrlib.utils.DateTools;
import com.fenvofen.dvrlib.utils.FlyLog;
import com.fenvofen.s530.MyApp;
import com.fenvofen.s530.entity.EntityParent;
import com.fenvofen.s530.interfac.SocketListener;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SocketManager {

    private final String TAG = "xxxDvrService";
    private SocketChannel client;
    /**
     * Only touched by the register methods and the posted runnables, which iterate it on the main
     * thread.
     */
    private List<SocketListener> mSocketResultList = new ArrayList<>();
    private ByteBuffer writeBuffer = ByteBuffer.allocateDirect(4096);
    /**
     * Holds partial frames between reads, and its 4096-byte capacity decides whether a long frame
     * waits for more data or is delivered truncated.
     */
    private ByteBuffer readBuffer = ByteBuffer.allocateDirect(4096);
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Non-null only between startHeartBeat and stopHeartBeat; it also stops a second schedule from
     * starting.
     */
    private ScheduledExecutorService mHeartBeatScheduled = null;

    private final int SOCKET_RECONNECT_TIME = 2000;//socket未连接，重连时间间隔
    /**
     * The parser reports a timeout once more than SOCKET_TIME_OUT minus SOCKET_TIME_DIFFERENCE,
     * that is 8000 ms, has passed with no data received.
     */
    private final int SOCKET_TIME_OUT = 9000;//socket超时时间间隔
    private final int SOCKET_TIME_DIFFERENCE = 1000;//小于socket超时时间间隔的差值
    private final int HEART_BEAT_TIME = 1000;//心跳包时间间隔
    /**
     * Time of the last received data, or of the first send; 0 means timing has not started and
     * turns the timeout check off.
     */
    private long mLastResponseTime = 0;
    private long mLastRequestTime = 0;

    // 注册监听
    public void registerSocketResult(SocketListener listener){
        // contains uses equals, so registering the same listener twice keeps one entry.
        if(!mSocketResultList.contains(listener)){
            mSocketResultList.add(listener);
        }
    }

    // 取消监听
    public void unregisterSocketResult(SocketListener listener){
        mSocketResultList.remove(listener);
        // This clears every pending main-thread post, not only this listener's. That includes the
        // posts that reset the *Running flags below, so the flags are reset here.
        mMainHandler.removeCallbacksAndMessages(null);
        socketDisconnectedRunning = commandFailRunning = timeOutCallBackRunning = false;
    }

    public static SocketManager getInstance(){
        return NioSocketToolsHolder.sInstance;
    }

    //内部类维护单例
    private static class NioSocketToolsHolder {
        /**
         * Holder idiom: the JVM creates the instance once, when getInstance first touches this
         * class.
         */
        public static final SocketManager sInstance = new SocketManager();
    }

    public Boolean isConnected(){
        // True only while client is set and its socket has completed a connect.
        return client != null && client.socket().isConnected();
    }


    /**
     * 连接Socket
     * */
    public synchronized void connectSocket(){
        // The method is synchronized on the instance, so it also excludes send and parseRecvBytes
        // while a connect is in progress.
        try {
            client = SocketChannel.open();
            // Both the connect and each blocking read are bounded by 3000 ms; a read timeout
            // throws SocketTimeoutException, which the read loop treats as an empty read.
            client.socket().setSoTimeout(3000);
            client.socket().connect(new InetSocketAddress(Global.DVR_IP,Global.CMD_PORT),3000);
            // The connected notice is posted to the main thread before the read thread is queued.
            if(client.socket().isConnected()){
                socketConnected();
                ThreadPoolManager.getInstance().execute(new Runnable() {  //独立线程接收Socket数据
                    @Override
                    public void run() {
                        getSocketMessage();
                    }
                });
            }else{
                FlyLog.d("------>connect failed-------------");
                socketDisconnected();
            }
        } catch (Exception e) {
            // Any failure here, a connect timeout included, closes and nulls the channel and posts
            // one disconnect notice.
            Log.e(TAG, e.toString() + " connectSocket exception");
            socketDisconnected();
        }
    }


    /**
     * 获取Socket发送过来的数据
     * 每接收一个包就转发给应用程序
     * */
    private void getSocketMessage() {
        try {
            // Runs until client is nulled or disconnected, or the cam closes the connection. Each
            // pass reads at most 4096 bytes and parses them as frames.
            readBuffer.clear();
            while (client != null && client.isConnected()) {
                int count;
                try {
                    // Read through the socket's stream, so that its 3 s timeout applies.
                    count = Channels.newChannel(client.socket().getInputStream()).read(readBuffer);
                } catch (SocketTimeoutException e) {
                    // A timeout counts as an empty read, and an empty read still runs the parser's
                    // timeout check.
                    count = 0;
                }
                // -1 means the peer closed the stream, which ends the loop.
                if (count < 0) break;
                readBuffer.flip();
                // On an empty read an empty buffer is passed, so the parser takes its timeout
                // branch rather than looking again at leftover partial bytes.
                if (parseRecvBytes(count > 0 ? readBuffer : ByteBuffer.allocate(0)) == -1) {
                    // This closes the channel but keeps client set; the next loop test or read
                    // then ends in socketDisconnected, either because the test fails or because
                    // the read throws.
                    closeSocket();
                    timeOutCallBack();
                }
                // The start of a frame that is not complete yet stays for the next read.
                readBuffer.compact();
            }
            socketDisconnected();
        } catch (Exception e){
            FlyLog.d("getSocketMessage Exception--->\n" + e.getMessage());
            socketDisconnected();
        }
    }

    /**
     * Listeners always run on the main thread, never on the socket threads.
     */
    private void socketConnected(){
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                Iterator<SocketListener> iterator = mSocketResultList.iterator();
                while (iterator.hasNext()){
                    SocketListener listener = iterator.next();
                    listener.onSocketConnected();
                }
            }
        });
    }

    private boolean socketDisconnectedRunning = false;
    /**
     * Every call closes the socket, but at most one disconnect notification is queued at a time;
     * calls made while it is pending queue none. The flag clears on the main thread after every
     * listener has run.
     */
    private void socketDisconnected(){
        // String literals are interned, so every block in the process that locks on this same text
        // shares one monitor.
        synchronized ("socketDisconnected"){
            if(client != null){
                closeSocket();
                // Nulling client ends the read loop and makes isConnected return false.
                client = null;
            }
        }
        if(!socketDisconnectedRunning){
            synchronized ("socketDisconnected"){
                if(!socketDisconnectedRunning){
                    socketDisconnectedRunning = true;
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Iterator<SocketListener> iterator = mSocketResultList.iterator();
                            while (iterator.hasNext()){
                                SocketListener listener = iterator.next();
                                listener.onSocketDisconnected();
                            }
                            socketDisconnectedRunning = false;
                        }
                    });
                }
            }
        }
    }


    // 为true说明正在向监听者传递指令发送失败的信息
    private boolean commandFailRunning = false;
    /**
     * Same single-pending-post guard as socketDisconnected, so repeated failures before the main
     * thread runs give each listener one sendCommandFail.
     */
    private void sendCommandFail(){
        if(!commandFailRunning){
            synchronized ("sendCommandFail"){
                if(!commandFailRunning){
                    commandFailRunning = true;
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Iterator<SocketListener> iterator = mSocketResultList.iterator();
                            while(iterator.hasNext()){
                                SocketListener listener = iterator.next();
                                listener.sendCommandFail();
                            }
                            commandFailRunning = false;
                        }
                    });
                }
            }
        }
    }

    private boolean timeOutCallBackRunning = false;
    /**
     * Same guard again: a burst of timeouts gives each listener one timeOutCallBack until the post
     * has run.
     */
    private void timeOutCallBack(){
        if(!timeOutCallBackRunning){
            synchronized ("timeOutCallBack"){
                if(!timeOutCallBackRunning){
                    timeOutCallBackRunning = true;
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Iterator<SocketListener> iterator = mSocketResultList.iterator();
                            while(iterator.hasNext()){
                                SocketListener listener = iterator.next();
                                listener.timeOutCallBack();
                            }
                            timeOutCallBackRunning = false;
                        }
                    });
                }
            }
        }
    }


    public void init(){
        // Starts connecting only while no listener is registered; after the first registration
        // init does nothing.
        if(mSocketResultList.size() > 0) return;
        Log.e(TAG, "init: ");
        startConnect();
    }

    private boolean startConnectRunning = false;
    private void startConnect(){
        // Skips when a connect is already queued or running, or when the socket is connected; the
        // flag is checked again under the lock so two threads cannot queue two connects.
        if(!startConnectRunning && !isConnected()){
            synchronized ("startConnect"){
                if(!startConnectRunning){
                    startConnectRunning = true;
                    // Without Wi-Fi the flag is released and a delayed retry is scheduled instead
                    // of opening the socket.
                    if(!NetworkUtil.isWifiConnect(MyApp.context)){
                        startConnectRunning = false;
                        startReconnect();
                        return;
                    }
                    ThreadPoolManager.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            connectSocket();
                            // Cleared only after connectSocket returns, whether or not it
                            // succeeded, so a failed attempt can be retried.
                            startConnectRunning = false;
                        }
                    });
                }
            }
        }
    }
    private boolean startReconnectRunning = false;
    public void startReconnect(){
        // At most one delayed retry is pending at a time; the flag clears before startConnect
        // runs, so that attempt can schedule the next one, and with Wi-Fi off this repeats every
        // 2000 ms.
        if(!startReconnectRunning){
            synchronized ("startReconnect"){
                if(!startReconnectRunning){
                    startReconnectRunning = true;
                    ThreadPoolManager.getInstance().executeDelay(new Runnable() {
                        @Override
                        public void run() {
                            startReconnectRunning = false;
                            startConnect();
                        }
                    },SOCKET_RECONNECT_TIME);//重连
                }
            }
        }
    }


    // 0:继续接收，-1:连接超时
    /**
     * 1.查看是否包含剩余数据
     * 2.查看剩余数据是否含有头部
     * 3.查看是否包含剩余数据
     * 5.查看剩余数据是否含有头部
     * */
    private synchronized int parseRecvBytes(ByteBuffer readBuffer) {
        // Empty input takes the idle path: with the last response at 0 ms and the time now 8500
        // ms, 8500 - 0 - 9000 + 1000 = 500 > 0, so it returns -1; at 7000 ms the sum is -1000, so
        // it returns 0.
        if(!readBuffer.hasRemaining()){
            long currentTime = System.currentTimeMillis();
            long time = currentTime - mLastResponseTime - SOCKET_TIME_OUT + SOCKET_TIME_DIFFERENCE;
            if(mLastResponseTime > 0 && time > 0){
                return -1;
            }
            return 0;
        }
        // Any received bytes, even part of a frame, restart the timeout clock.
        mLastResponseTime = System.currentTimeMillis();
        while (readBuffer.hasRemaining()){
            try{
                // A frame is a 16-byte header equal to the literal below, then 8 ASCII hex digits
                // of payload length, then the payload. A frame not complete yet is left in the
                // buffer for the next read.
                int start = readBuffer.position();
                // Fewer than 24 bytes cannot hold both the header and the length field, so they
                // wait for the next read.
                if(readBuffer.remaining() < 24) break;
                byte[] recvMsgHead = new byte[16];
                readBuffer.get(recvMsgHead,0,16);
                if("0000ABBCFFFFFFFF".equals(new String(recvMsgHead))){// 检验首部是否正确，如果正确继续进行
                    byte[] recvMsgLength = new byte[8];
                    if(readBuffer.remaining() >= 8){
                        readBuffer.get(recvMsgLength, 0, 8);//剩余数据包的长度捕获到
                    }
                    // The length field is read as hex, so "0000001A" gives 26; text that is not
                    // hex throws NumberFormatException, which the catch below turns into a
                    // disconnect.
                    int length = Integer.valueOf(new String(recvMsgLength), 16);
                    // A frame that fits in the buffer but has not fully arrived is rewound to its
                    // header, so compact keeps all of it; length 100 with 60 bytes left waits (24
                    // + 100 <= 4096), while length 5000 can never fit and falls through.
                    if(readBuffer.remaining() < length && 24 + length <= readBuffer.capacity()){
                        readBuffer.position(start);
                        break;
                    }
                    // Only a payload too long for the buffer is delivered truncated; recv.length
                    // is the count actually read.
                    byte[] recv = new byte[Math.min(length, readBuffer.remaining())];
                    if(readBuffer.remaining() >= length){
                        readBuffer.get(recv,0,length);
                    } else {
                        readBuffer.get(recv,0, readBuffer.remaining());
                        EntityParent.byteTurnString(recv);
                    }
                    // Each listener gets its own ResultData, but all of them wrap the same recv
                    // array.
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Iterator<SocketListener> iterator = mSocketResultList.iterator();
                            while (iterator.hasNext()){  //遍历回调结果
                                SocketListener listener = iterator.next();
                                listener.result(new ResultData(recv.length,recv,"success"));
                            }
                        }
                    });
                } else {
                    // The parser does not search for the next header, so an unknown header drops
                    // every byte buffered so far.
                    readBuffer.position(readBuffer.limit());
                    break;
                }
            }catch (Exception e){
                // Parsing errors such as a bad length field close the connection and post a
                // disconnect notice.
                Log.e(TAG, e.toString() + " parseRecvBytes exception");
                socketDisconnected();
            }
        }
        // Returns 0 whenever any data was present, whatever was parsed from it.
        return 0;
    }


    /**
     * 关闭Socket
     * */
    private void closeSocket() {
        // Each step is checked first and swallows its own IOException, so one failed shutdown does
        // not stop the later close calls.
        if (client != null && client.socket() != null) {
            Socket socket = client.socket();
            if(!socket.isOutputShutdown()){
                try {
                    socket.shutdownOutput();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(!socket.isInputShutdown()){
                try {
                    socket.shutdownInput();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(!socket.isClosed()){
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The channel is closed last, and only if it is still open.
            if(client.isOpen()){
                try {
                    client.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }



    public void sendCommand(byte[] command){
        // The write is queued on the shared pool so callers, the main thread included, never block
        // on the network; the order of commands depends on the pool.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                send(command);
            }
        });
    }

    /**
     * 向Socket发送数据
     * @param command 要发送的数据
     * */
    private synchronized void send(byte[] command)  {
        // The first send starts the timeout clock, so if nothing ever arrives, the read loop's
        // first empty read after 8000 ms reports a timeout.
        if(mLastResponseTime == 0){
            mLastResponseTime = System.currentTimeMillis();
        }
        mLastRequestTime = System.currentTimeMillis();
        // When not connected the command is dropped and only the disconnect handling runs.
        if (!isConnected()) {
            socketDisconnected();
            return;
        }
        // A null command is not written; listeners are told through sendCommandFail instead.
        if(command == null){
            sendCommandFail();
            return;
        }
        try {
            writeBuffer.clear();
            writeBuffer.put(command);
            writeBuffer.flip();
            writeBuffer.mark();
            writeBuffer.reset();
            // Read once, as the read thread may null the field meanwhile.
            SocketChannel channel = client;
            if (channel != null && channel.isConnected()) {
                // A channel write may send only part of the buffer, so it repeats until every byte
                // is out.
                while (writeBuffer.hasRemaining()){
                    channel.write(writeBuffer);
                }
            }
        } catch (IOException e){
            // A write failure notifies timeout listeners first and then disconnects.
            Log.e(TAG, e.toString() + " send exception");
            timeOutCallBack();
            socketDisconnected();
        }
    }


    /**
     * 心跳包函数
     */
    public void startHeartBeat(){
        // One schedule at a time; the first beat goes after 1000 ms and each later one 1000 ms
        // after the previous run returns, which is soon, since the run only queues the send.
        if(mHeartBeatScheduled != null) return;
        mHeartBeatScheduled = Executors.newSingleThreadScheduledExecutor();
        mHeartBeatScheduled.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                sendHeartBeat();
            }
        }, HEART_BEAT_TIME, HEART_BEAT_TIME, TimeUnit.MILLISECONDS);
    }


    /**
     * 心跳包关闭函数
     */

    public void stopHeartBeat(){
        if(mHeartBeatScheduled == null) return;
        // Resetting to 0 turns off the parser's timeout check until the next send, and shutdownNow
        // also interrupts a beat in progress.
        mLastResponseTime = 0;
        mHeartBeatScheduled.shutdownNow();
        mHeartBeatScheduled = null;
    }

    /**
    * 发送心跳包数据
     */
    private void sendHeartBeat() {
        // Fields are zero padded to yyyyMMddHHmmss before parsing as a long.
        Calendar cal = Calendar.getInstance();
        StringBuilder bufferTime = new StringBuilder();
        bufferTime.append(cal.get(Calendar.YEAR));
        bufferTime.append(String.format("%02d", cal.get(Calendar.MONTH) + 1));
        bufferTime.append(String.format("%02d", cal.get(Calendar.DAY_OF_MONTH)));
        bufferTime.append(String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)));
        bufferTime.append(String.format("%02d", cal.get(Calendar.MINUTE)));
        bufferTime.append(String.format("%02d", cal.get(Calendar.SECOND)));
        // The 14-digit stamp is passed to DateTools.getFormatDate as a long, and its result
        // becomes param.
        String param = DateTools.getFormatDate(Long.valueOf(bufferTime.toString()));
        // MyApp.token goes into the JSON without quotes, so its text must already be a valid JSON
        // value.
        String sendString = "{\"msg_id\":1796,\"rval\":0,\"token\":" + MyApp.token + ",\"param\":\"" + param + "\"}";
        // The header carries the byte count of the encoded JSON in hex, not its character count.
        int  len = EntityParent.jsonTurnByte(sendString).length;
        String sendStringHead = EntityParent.getMessageHeader(Integer.toHexString(len) + "");
        byte[] sendByte = EntityParent.jsonTurnByte(sendStringHead + sendString);
        sendCommand(sendByte);
    }


    /**
     * @return 与DVR连接的IP地址
     * 寻找IP地址。监听UDP端口，接收DVR发来的IP地址
     */

    private static synchronized String getDVRIPAddress() {
        // Waits up to 6000 ms for one UDP datagram on port 50006 and returns its text up to the
        // first zero byte; on a timeout or any error, ip keeps the value it started with.
        String ip = "";
        DatagramSocket skt = null;
        try {
            skt = new DatagramSocket(50006);
            skt.setSoTimeout(6000);
            byte buf[] = new byte[1024];
            DatagramPacket datagramPacket = new DatagramPacket(buf, 0, buf.length);
            skt.receive(datagramPacket);

            // getData returns the whole 1024-byte buffer, not only the received part, so the scan
            // for the first zero byte marks the end; a datagram with no zero byte yields all 1024
            // bytes.
            byte[] datagramContent = datagramPacket.getData();


            int len = datagramContent.length;
            for (int i = 0; i < datagramContent.length; i++) {
                if (datagramContent[i] == 0x00) {
                    len = i;
                    break;
                }
            }
            byte[] shortContent = new byte[len];
            System.arraycopy(datagramContent, 0, shortContent, 0, len);

            FlyLog.d("recv IP bytes:%s", ByteTools.bytes2HexString(shortContent));

            ip = new String(shortContent, "utf-8");

            FlyLog.d("recv IP string:%s", ip);
        } catch (SocketTimeoutException e) {
            FlyLog.e(e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            FlyLog.e(e.toString());
        } finally {
            // The socket is closed on every path, so the port can be bound again on the next call.
            if (skt != null) {
                skt.close();
            }
        }
        return ip;
    }



}
