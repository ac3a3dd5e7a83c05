/*
 * Starts a speed-test download on a new thread and registers it with the download manager under a
 * fresh task id. It also turns a measured speed into a dial angle and a score, and the
 * constructor's Handler goes to the download callback.
 */
package com.evtatra.wifi.util;

import android.os.Handler;

import com.evtatra.wifi.common.Constant;
import com.evtatra.wifi.download.DownloadMgr;
import com.evtatra.wifi.download.Downloader;
import com.evtatra.wifi.download.TestSpeedCallback;
import com.evtatra.wifi.model.NetworkRes;

public class NetTestHelper {
	public static final String TAG="NetTestHelper";
	
	private Handler mHandler;
	
	public NetTestHelper(Handler handler){
		mHandler=handler;
	}
	
	public void testDownloadSpeed(){
		// The same task id keys both the callback and the thread info registered below.
		int taskid=DownloadMgr.getInstance().getTaskId();
		NetworkRes networkRes=new NetworkRes(Constant.TEST_NET_DOWNLOAD_URL,Constant.TEST_FILE_NAME,Constant.TEST_FILE_DIR);
		Downloader downloader= new Downloader(networkRes,taskid,0L,new TestSpeedCallback(taskid,mHandler));
		new Thread(downloader).start();
		
		DownloadMgr.DownloadThreadInfo downloadThreadInfo=new DownloadMgr.DownloadThreadInfo(downloader,false);
		DownloadMgr.getInstance().insertThreadInfo(taskid, downloadThreadInfo);
	}
	
	// Interpolates the dial angle linearly between the two speed steps around the speed
	public static int getDegressBySpeed(double speed){
		int speedDregress=0;
		// Speeds at or past the last table row clamp to that row's angle; NaN fails every
		// comparison and yields 0.
		if(speed>=Constant.SPEED_DRGRESS[Constant.SPEED_DRGRESS.length-1][0]){
			speedDregress=Constant.SPEED_DRGRESS[Constant.SPEED_DRGRESS.length-1][1];
		}else{
			for(int i=1;i<Constant.SPEED_DRGRESS.length;i++){
				if(speed<=Constant.SPEED_DRGRESS[i][0]){
					// With illustrative rows (10,30) and (20,60), speed 15 gives 30+0.5*30=45.
					speedDregress=(int)(Constant.SPEED_DRGRESS[i-1][1]+(speed-Constant.SPEED_DRGRESS[i-1][0])/(Constant.SPEED_DRGRESS[i][0]-Constant.SPEED_DRGRESS[i-1][0])*(Constant.SPEED_DRGRESS[i][1]-Constant.SPEED_DRGRESS[i-1][1]));
					break;
				}
			}
		}
		return speedDregress;
	}
	
	public static int getScoreBySpeed(double speed){
		// Speed 0 scores 0 and speed 341 scores 50; the score climbs toward 100 as speed grows and
		// is truncated to int.
		return (int)(100-34100/(341+speed));
	}

}
