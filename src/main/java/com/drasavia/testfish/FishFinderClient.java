/*
 * Talks to a device over one shared TCP connection using framed packets laid out as 0x68, command,
 * length, payload, checksum, 0xED, where the checksum is the byte-truncated sum of the command,
 * length and payload bytes. Each request calls initSocket to connect lazily, writes a frame, polls
 * available() until bytes arrive or a wait budget runs out, then fills a fixed-size buffer through
 * readReply. All methods share the static socket and stream fields, and only initSocket is
 * synchronized. A failure closes the socket so the next attempt reconnects, and most requests
 * retry their whole send/receive cycle up to TRYCONN_TIME times.
 */
package com.drasavia.testfish;

import android.os.SystemClock;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FishFinderClient {
    /**
     * Read once at class load from the fishfinder.ip system property, so changing the property
     * later has no effect.
     */
    private static final String IP = System.getProperty("fishfinder.ip", "10.10.100.254"); //   10.10.100.254
    private static final int PORT = 8899; //   8899
    /**
     * With the loop test tc++ < TRYCONN_TIME, each retrying method runs its body at most twice.
     */
    private static final int TRYCONN_TIME = 2;  //重连次数
    /**
     * A poll loop gives up when its counter exceeds this, after five sleeps: about 1250 ms at 250
     * ms per sleep, or 500 ms at 100 ms.
     */
    private static final int WAIT_TIME = 4;  //最大等待次数
    /**
     * Null means disconnected; closeSocket resets it so initSocket opens a fresh connection.
     */
    private static Socket socket = null;
    private static OutputStream socketWriter = null;
    private static InputStream socketRead = null;
    /**
     * Set to 1 only for the duration of getFishFinderData1 and cleared on each of its exits.
     */
    private static volatile int gettingData = 0; //是否在getFishFinderData1接口调用中，0没有，1有
    /**
     * Connects only when socket is null, so it returns true for an existing socket without
     * checking that the connection is still alive; connection errors are printed and reported as
     * false.
     */
    public static synchronized boolean initSocket() {
        try {
            if (socket == null) {
                socket = new Socket(IP, PORT);
                // Any blocking read longer than 250 ms throws SocketTimeoutException, which the
                // callers' catch blocks treat as a failed attempt.
                socket.setSoTimeout(250);
                socketWriter = socket.getOutputStream();
                socketRead = socket.getInputStream();
            }
            return true;
        } catch (Exception e) {
        	 e.printStackTrace();
            return false;
        }
    }

    /**
     * Closes writer, reader and socket in that order and nulls each one; if one close throws, the
     * fields after it stay set.
     */
    public static void closeSocket() {
        try {
            if (socketWriter != null) {
                socketWriter.close();
                socketWriter = null;
            }
            if (socketRead != null) {
                socketRead.close();
                socketRead = null;
            }
            if (socket != null) {
                socket.close();
                socket = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     *  维持心跳
     * @param localMac 移动终端唯一ID
     * @return 应答中的6字节十六进制字符串，失败返回null
     */
    public String activated(String localMac) {
        StringBuffer temp = new StringBuffer();
        String activatedResponse = null;
        int tc = 0;
        while (tc++ < TRYCONN_TIME) {
            try {
                //在新线程中建立TCP连接
                new Thread() {
                    public void run() {
                        initSocket();
                    }
                }.start();
                Thread.sleep(1000);

                //维持心跳消息
                //0x68 + 指令码0x03 + 0x06 + 6字节mac + 校验和 + 0xED
                byte[] mypingPacket = new byte[11];
                mypingPacket[0] = (byte) 0x68;
                mypingPacket[1] = (byte) 0x03;
                mypingPacket[2] = (byte) 0x06;
                byte cksum = 0;
                int count = 0, i = 0;
                // Compound assignment narrows the int sum back to a byte, so the checksum wraps
                // modulo 256.
                cksum += mypingPacket[1] + mypingPacket[2];
                for (i = 0; i < 6; i++) {
					// localMac must hold two hex digits at every third character, as in a
					// colon-separated MAC of 17 characters; for i = 2 this reads characters 6 and
					// 7. A shorter or non-hex string throws, and the catch handles it as a failed
					// attempt.
					BigInteger big = new BigInteger(localMac.substring(i * 3,
							i * 3 + 2), 16);
					// Values above 0x7F wrap to negative bytes, for example "ff" gives 255 and
					// then -1, which keeps the bit pattern the device receives.
					byte temp1 = (byte) big.intValue();
                    mypingPacket[i + 3] = temp1;
                    cksum += temp1;
                }
                mypingPacket[mypingPacket.length - 2] = cksum;
                mypingPacket[mypingPacket.length - 1] = (byte) 0xED;
                socketWriter.write(mypingPacket);
                socketWriter.flush();
                //读取应答，取第3~8字节作为结果
				int i1 = 0;
				while (count == 0) {
					count = socketRead.available();
					if (count > 0) {
						break;
					}

					if (i1++ > WAIT_TIME) {
						closeSocket();
						return null;
					}

					SystemClock.sleep(250);
				}
				byte[] myByte = new byte[11];
				// Succeeds only if readReply reports all 11 bytes, which requires a length byte of
				// at least 6, since readReply stops at length plus 5.
				if (readReply(myByte) == 11) {
					int j = 0;
					for (j = 3; j <= 8; j++) {
						// Masking avoids sign extension and the padding keeps two digits per byte,
						// so the six payload bytes become 12 hex characters.
						String tmpString = Integer.toHexString((myByte[j] & 0x00FF));
						if (tmpString.length() == 1) {
							tmpString = '0' + tmpString;
						}
						temp.append(tmpString);
					}

                    //ping response
                    activatedResponse = temp.toString();
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                closeSocket();
            }
        }
        return activatedResponse;
    }

    /**
     * 与设备握手
     *
     * @param localMac 移动终端唯一ID
     * @return true:连接成功 //false:连接失败
     */
    public static boolean handshaking(String localMac) {
        int tc = 0;
        while (tc++ < TRYCONN_TIME) {
            try {
                //连接设备
                initSocket();
                byte[] communicationSlave = new byte[11];
                //0x68 + 指令码0x01 + 0x06 + 6字节mac + 校验和 + 0xED
                communicationSlave[0] = (byte) 0x68;
                communicationSlave[1] = (byte) 0x01;
                communicationSlave[2] = (byte) 0x06;
                // 拼接mac，
                byte cksum = 0;
                cksum += communicationSlave[1] + communicationSlave[2];
                for (int j = 0; j < 6; j++) {
                    BigInteger big = new BigInteger(localMac.substring(j * 3, j * 3 + 2), 16);
                    byte temp = (byte) big.intValue();
                    communicationSlave[j + 3] = temp;
                    cksum += temp;
                }
                communicationSlave[communicationSlave.length - 2] = cksum;
                communicationSlave[communicationSlave.length - 1] = (byte) 0xED;
                socketWriter.write(communicationSlave);
                socketWriter.flush();

                //用来监测read间隔是否超时
                int i1 = 0;
                int count = 0;
                while (count == 0) {
                    count = socketRead.available();
                    if (count > 0) {
                        break;
                    }

                    if (i1++ > WAIT_TIME) {
                        closeSocket();
                        return false;
                    }

                    SystemClock.sleep(250);
                }
                byte[] bean = new byte[6];
                readReply(bean);
                int success = bean[3];
                if (success == 0x01) {
                    return true;
                } else {
                    closeSocket();
                }
            } catch (Exception e) {
            	 e.printStackTrace();
                closeSocket();
            }
        }
        return false;
    }

    /**
     * 查询机器数据
     * @return List<Integer> 数据
     */
    public static List<Integer> getFishFinderData1() {
        List<Integer> list = new ArrayList<Integer>();
        if(gettingData == 1) {
            SystemClock.sleep(100);
        }
        gettingData = 1;
        int tc = 0;
        while (tc++ < TRYCONN_TIME) {
            try {
                //发送查询指令，读取11字节返回数据
                initSocket();
                // Command 0x02 with a one-byte payload of 0x01; the checksum is 0x02 + 0x01 + 0x01
                // = 0x04.
                byte[] dataQuery = {0x68, 0x02, 0x01, 0x01, 0x04, (byte) 0xED};
                socketWriter.write(dataQuery);
                socketWriter.flush();
                //用来监测read间隔是否超时
                int i = 0;
                int count = 0;
                while (count == 0) {
                    count = socketRead.available();
                    if (count > 0) {
                        break;
                    }

                    if (i++ > WAIT_TIME) {
                        closeSocket();
                        gettingData = 0;
                        return null;
                    }

                    SystemClock.sleep(250);
                }
                byte[] reply = new byte[11];
                // The read count is ignored, so if the length byte says fewer than 6 payload
                // bytes, the tail of reply stays 0 and still ends up in the list.
                readReply(reply);
                //转换数据
				for (int j = 0; j < reply.length; j++) {
					list.add(unsignedByteToInt(reply[j]));
				}
				System.out.println(list);
                gettingData = 0;
                return list;
            } catch (Exception e) {
            	 e.printStackTrace();
                closeSocket();
            }
        }
        gettingData = 0;
        return null;
    }

    /**
     * 查询电量
     * @return 电量值，失败返回-1
     */
    public static Integer getPowInfo1() {
        int powInfor = -1;
        int tc = 0;
        while (tc++ < TRYCONN_TIME) {
            try {
                //查询电量指令：0x68 0x05 0x01 0x00 0x06 0xED
                initSocket();
                byte[] powerInfo = new byte[6];
                powerInfo[0] = 0x68;
                powerInfo[1] = 0x05;
                powerInfo[2] = 0x01;
                powerInfo[4] = 0x06;
                powerInfo[5] = (byte) 0xED;
                socketWriter.write(powerInfo);
                socketWriter.flush();
                //用来监测read间隔是否超时
                int i = 0;
                int count = 0;
                while (count == 0) {
                    count = socketRead.available();
                    if (count > 0) {
                        break;
                    }

                    if (i++ > WAIT_TIME) {
                        closeSocket();
                        return -1;
                    }

                    SystemClock.sleep(250);
                }
                byte[] pow = new byte[6];
                readReply(pow);
                // The first payload byte, read unsigned, so the level ranges from 0 to 255.
                powInfor = unsignedByteToInt(pow[3]);
                System.out.println(powInfor);
                return powInfor;
            } catch (Exception e) {
            e.printStackTrace();
                closeSocket();
            }
        }
        return -1;	//设置默认值为-1，当做连接异常处理
    }
    
    
    /**
     * 获取机器数据
     * @param setV 指令参数
     * @return List<Integer> 数据
     */
    public static List<Integer> getFishFinderDataForMatch(byte setV) {
        List<Integer> list =new ArrayList<Integer>();
        byte[] slaveCommunicationRead; //发送的指令

        slaveCommunicationRead= new byte[]{0x68, 0x04, 0x01, 0x01, 0x04, (byte) 0xED};
        slaveCommunicationRead[3]=setV;
        byte cksum = 0;  //校验位
        cksum += slaveCommunicationRead[1] + slaveCommunicationRead[2] + slaveCommunicationRead[3];
        slaveCommunicationRead[4] = cksum;
        
        // Waits on wall-clock time instead of a poll count and reads into a 12-byte buffer.
        byte[] reply=getDataForMatch(6,slaveCommunicationRead,12);
        if(reply!=null) {
			for (int j = 0; j < reply.length; j++) {
				list.add(unsignedByteToInt(reply[j]));
			}
			System.out.println(list);
			return list;
        }
        return null;
    }
    
    
    /**
     * 获取机器数据
     * @return List<Integer> 数据
     */
    public static List<Integer> getFishFinderData() {
        List<Integer> list =new ArrayList<Integer>();

        //发送查询指令，读取12字节返回数据
        byte[] dataQuery = {0x68, 0x02, 0x01, 0x01, 0x04, (byte) 0xED};
        byte[] reply=getDataForListen(6,dataQuery,12);
        if(reply!=null) {
			for (int j = 0; j < reply.length; j++) {
				list.add(unsignedByteToInt(reply[j]));
			}
			System.out.println(list);
			return list;
        }
        return null;
    }
    

    /**
     * 查询电量
     * @return 电量值，失败返回-1
     */
    
    public static Integer getPowInfo() {
        int powInfor = -1;
        //查询电量指令：0x68 0x05 0x01 0x00 0x06 0xED
        byte[] powerInfo = new byte[6];
        powerInfo[0] = 0x68;
        powerInfo[1] = 0x05;
        powerInfo[2] = 0x01;
        powerInfo[4] = 0x06;
        powerInfo[5] = (byte) 0xED;
        byte[] pow=getData(6,powerInfo,6);
        if(pow!=null) {
            powInfor = unsignedByteToInt(pow[3]);
        }
        return powInfor;
    }

	/**
	 * 发某条指令，并读取指定长度的返回值，超时或失败返回null
	 * @param inputlen:发指令的长度
	 * @param inputdata 发指令的数据
	 * @param outlen 返回指令的长度
	 * @return 返回获取的指令数据
	 */
	private static byte[] getDataForListen(int inputlen,byte[] inputdata,int outlen){
		// Bytes after the end of the reply stay 0 in the returned array.
		byte[] by=new byte[outlen];
		int tc = 0;
		while (tc++ < TRYCONN_TIME) {
			try {
				initSocket();
				socketWriter.write(inputdata);
				socketWriter.flush();
				//用来监测read间隔是否超时
				int i1 = 0;
				int count = 0;
				while (count == 0) {
					count = socketRead.available();
					if (count > 0) {
						break;
					}
					if (i1++ > WAIT_TIME) {
						closeSocket();
						return null;
					}
					SystemClock.sleep(100);
				}
				readReply(by);
				return by;
			} catch (Exception e) {
				e.printStackTrace();
				closeSocket();
			} 
		}
		return null;
	}
	
	/**
	 * 发某条指令，并读取指定长度的返回值，出现异常时重连再重发指令
	 * @param inputlen:发指令的长度
	 * @param inputdata 发指令的数据
	 * @param outlen 返回指令的长度
	 * @return 返回获取的指令数据
	 */
	private static byte[] getData(int inputlen,byte[] inputdata,int outlen){
		byte[] by=new byte[outlen];
		int tc = 0;
		while (tc++ < TRYCONN_TIME) {
			try {
				initSocket();
				socketWriter.write(inputdata);
				socketWriter.flush();
				//用来监测read间隔是否超时
				int i1 = 0;
				int count = 0;
				while (count == 0) {
					count = socketRead.available();
					if (count > 0) {
						break;
					}
					if (i1++ > WAIT_TIME) {
						closeSocket();
						return null;
					}
					SystemClock.sleep(100);
				}
				readReply(by);
				return by;
			} catch (Exception e) {
				e.printStackTrace();
				closeSocket();
			}
		}
		return null;
	}
	
	/**
	 * 发某条指令，并读取指定长度的返回值，每次最多等待10秒，超时或异常时重发指令
	 * @param inputlen:发指令的长度
	 * @param inputdata 发指令的数据
	 * @param outlen 返回指令的长度
	 * @return 返回获取的指令数据
	 */
	private static byte[] getDataForMatch(int inputlen,byte[] inputdata,int outlen){
		byte[] by=new byte[outlen];
		int tc = 0;
		Date dt;
		while (tc++ < TRYCONN_TIME) {
			try {
				initSocket();
				socketWriter.write(inputdata);
				socketWriter.flush();
				//等待数据到达，超过10秒则重发
				dt= new Date();
				int count = 0;
					while (count == 0) {
						count = socketRead.available();
						if (count > 0) {
							readReply(by);
							return by;
						}
						Date dtnew= new Date();
						if (dtnew.getTime()- dt.getTime()> 10000) {
							closeSocket();
							break;
						}
					}
			} catch (Exception e) {
				e.printStackTrace();
				closeSocket();
			} 
		}
		return null;
	}

	/**
	 * Reads one reply, 0x68, command, length, payload, checksum, 0xED, into by, however many reads
	 * it arrives in, and returns the number of bytes read. A reply that stops short times out.
	 */
	private static int readReply(byte[] by) throws IOException {
		int n = 0;
		// For an 11-byte buffer, a length byte of 6 targets 11 bytes and a length byte of 1
		// targets 6. A single read may return more than the target, up to the buffer size.
		while (n < 3 || n < Math.min(by.length, (by[2] & 0xFF) + 5)) {
			int r = socketRead.read(by, n, by.length - n);
			if (r < 0) {
				throw new EOFException();
			}
			n += r;
		}
		return n;
	}

	/**
	 * 灵敏度设置
	 * @param sensitivityValue 灵敏度等级
	 * @return SUCCESS 或 FAIL
	 */
	public static String setSensitivity(int sensitivityValue) {
		String sensitivityResponse = "FAIL";
		int tc = 0;
		while (tc++ < TRYCONN_TIME) {
			try {
				initSocket();
				byte[] sensitivitySetting = new byte[6];
				sensitivitySetting[0] = 0x68;
				sensitivitySetting[1] = 0x04;
				sensitivitySetting[2] = 0x01;
				sensitivitySetting[5] = (byte) 0xED;
				switch (sensitivityValue) {
					case 1:
						sensitivitySetting[4] = 0x06;
						sensitivitySetting[3] = 0x01;
						break;
					case 2:
						sensitivitySetting[4] = 0x07;
						sensitivitySetting[3] = 0x02;
						break;
					case 3:
						sensitivitySetting[4] = 0x08;
						sensitivitySetting[3] = 0x03;
						break;
					case 4:
						sensitivitySetting[4] = 0x09;
						sensitivitySetting[3] = 0x04;
						break;
					case 5:
						sensitivitySetting[4] = 0x0A;
						sensitivitySetting[3] = 0x05;
						break;
				}

				socketWriter.write(sensitivitySetting);
				socketWriter.flush();
				//用来监测read间隔是否超时
				int i = 0;
				int count = 0;
				while (count == 0) {
					count = socketRead.available();
					if (count > 0) {
						break;
					}
					if (i++ > WAIT_TIME) {
						closeSocket();
						return "FAIL";
					}

					SystemClock.sleep(250);
				}
				byte[] returnSenSetting = new byte[6];
				readReply(returnSenSetting);
				int temp = unsignedByteToInt(returnSenSetting[3]);
				if (temp == sensitivityValue) {
					sensitivityResponse = "SUCCESS";
				}
				return sensitivityResponse;
			} catch (Exception e) {
				e.printStackTrace();
				closeSocket();
			} 
		}
		return sensitivityResponse;
	}

	/**
	 * Lowercase and unpadded; negative values give the 8-digit two's-complement form, as -1 gives
	 * "ffffffff".
	 */
	public static String convertDecimalToHex(int value) {
		return Integer.toHexString(value);
	}

	/**
	 * Reads the byte as unsigned, for example (byte) 0xED gives 237 rather than -19.
	 */
	public static int unsignedByteToInt(byte b) {
		return b & 0xFF;
	}
}
