/*
 * Downloads the voice archive and unpacks it into the data directory, doing the blocking work on a
 * background thread. onStart reads a tag and a downloadStatus from the intent extras. Status 1
 * means the archive is already at the download path, so only the unzip step runs. Any other status
 * makes init download first. Both paths stop the service when their thread finishes, whether or
 * not the work succeeded.
 */
package com.solritra.words4.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.solritra.words4.core.FileManage;
import com.solritra.words4.net.DownloadFile;
import com.solritra.words4.util.FilePath;
import com.solritra.words4.util.UrlPath;

//音频文件下载服务
public class DownloadService extends Service{

	final String tag = "DownloadService-->";
	public static final int INIT = 1;//初始化下载任务
	@Override
	public IBinder onBind(Intent intent) {
		
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {	
		if (intent == null) {//系统重启服务时没有下载任务
			stopSelf();
			return;
		}
		Bundle bundle = intent.getExtras();
		// Only INIT is handled; any other tag starts no work and leaves the service running.
		switch(bundle.getInt("tag")){
		case INIT:
			// A missing downloadStatus reads as 0, so the download path is taken.
			if(bundle.getInt("downloadStatus")==1){//如果下载的文件为已经存在；
				zipFile();
			}else{
				init();
			}
			break;
		}
	}
	//初始化下载任务
	private void init(){
		Thread t = new Thread() {
			public void run() {
				Log.i("tag",tag+"正在下载音频文件");
				//下载音频文件到指定路径
				boolean downLoadresult = DownloadFile.downLoad(UrlPath.VOICE,FilePath.VOICE_DATA);
				if(downLoadresult){
					Log.i("tag",tag+"实例化音频文件成功,正在解压音频文件");
					boolean zipResult = FileManage.UnZIP(FilePath.VOICE_DATA,FilePath.DATA);
					if(zipResult){
						Log.i("tag",tag+"解压音频文件成功");
					}else{
						Log.i("tag",tag+"解压音频文件失败");
					}
					//下载完成后删除文件
					boolean delete = FileManage.deleteFile(FilePath.VOICE_DATA);
					if(delete){
						Log.i("tag",tag+"删除下载文件"+FilePath.VOICE_DATA+"成功");
					}else{
						Log.i("tag",tag+"删除下载文件"+FilePath.VOICE_DATA+"失败");
					}
				}
				stopSelf();
			}
		};
		t.start();
	}
	
	private void zipFile(){
		Thread t = new Thread() {
			public void run() {
				Log.i("tag",tag+"实例化音频文件成功,正在解压音频文件");
				boolean zipResult = FileManage.UnZIP(FilePath.VOICE_DATA,FilePath.DATA);
				if(zipResult){
					Log.i("tag",tag+"解压音频文件成功");
					//下载完成后删除文件
					boolean delete = FileManage.deleteFile(FilePath.VOICE_DATA);
					if(delete){
						Log.i("tag",tag+"删除下载文件"+FilePath.VOICE_DATA+"成功");
					}else{
						Log.i("tag",tag+"删除下载文件"+FilePath.VOICE_DATA+"失败");
					}
				}else{
					Log.i("tag",tag+"解压音频文件失败");
				}
				stopSelf();
			}
		};
		t.start();
	}
}
