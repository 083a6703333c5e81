/*
 * Downloads the file at a URL into the app cache directory as a scheduled task, then hands the
 * stored path to RemoteFilesCache. The task's params carry the URL and a running error count,
 * which buildParams starts at "0". A finished download, a bad URL or missing params set the task's
 * repeat interval to 0, so it runs no more. A failed download writes the raised count back into
 * params so a later run retries, until MAX_DOWNLOAD_ERRORS is reached. With no internet connection
 * the task and params are left unchanged.
 */
package com.caldalio.umabase.tasks;

import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.controller.managers.PersistenceManager;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.NetUtils;
import com.caldalio.umabase.util.RemoteFilesCache;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.UUID;

public class FileDownloadTask implements ServiceRunnable{
	private static final int BUFFER_SIZE=4096;

	@Override
	public String run(AppController appController, String[] params, ScheduleTask task){
		if(NetUtils.IsThereInternetConnection(appController.getContext())){
			if(params!=null&&params.length>1){
				String urlS=params[0];
				int errorCount=0;
				try{
					// A missing or non-numeric count is treated as 0.
					errorCount=Integer.parseInt(params[1]);
				}catch(Exception e){
				}
				URL url;
				try{
					url=new URL(urlS);
				}catch(Exception e){
					Debug.e("Bad URL for file ["+urlS+"]. Skipping download",e);
					url=null;
				}
				if(url!=null){
					File fOut=null;
					try{
						Debug.i("Downloading...");
						// Temporal file where the file will be stored
						fOut=new File(PersistenceManager.getCacheDirectory(appController.getContext()),UUID.randomUUID().toString());
						if(fOut.exists()){
							fOut.delete();
						}
						fOut.createNewFile();
						BufferedInputStream in=null;
						FileOutputStream fout=null;
						try{
							in=new BufferedInputStream(url.openStream());
							fout=new FileOutputStream(fOut);

							byte data[]=new byte[BUFFER_SIZE];
							int count;
							// Copies in 4096-byte chunks until read returns -1 at end of stream.
							while((count=in.read(data,0,BUFFER_SIZE))>0){
								fout.write(data,0,count);
							}
						}finally{
							if(in!=null){
								in.close();
							}
							if(fout!=null){
								fout.close();
							}
						}

						// The complete file is renamed to a second random name before it is
						// registered, so the cache is only given a fully written file; if the
						// rename fails the cache is not told and the temporary file stays where it
						// is.
						File fRenamed=new File(PersistenceManager.getCacheDirectory(appController.getContext()),UUID.randomUUID().toString());
						Debug.i("Downloaded");

						if(fOut.renameTo(fRenamed)){
							RemoteFilesCache.getInstance(appController.getContext()).fileDownloaded(urlS,fRenamed.getAbsolutePath());
						}
						task.setLaunchEachMS(0); // IMPORTANT. Only once
					}catch(Exception e){
						Debug.e("Error downloading file at ["+urlS+"]"+e);
						if(fOut!=null&&fOut.exists()){
							fOut.delete();
						}
						errorCount++;
						// Example: params [url, "2"] plus this failure gives 3, which reaches the
						// limit of 3 and ends the task; a new count of 1 or 2 is stored in params
						// for the next run.
						if(errorCount>=MAX_DOWNLOAD_ERRORS){
							task.setLaunchEachMS(0); // IMPORTANT. Only del task
						}else{
							params[1]=Integer.toString(errorCount);
						}
					}
				}else{
					task.setLaunchEachMS(0); // IMPORTANT. Only del task
				}
			}else{
				task.setLaunchEachMS(0); // IMPORTANT. Only del task
			}
		}
		return null;
	}

	@SuppressWarnings("unused")
	private String _getFilePart(String url){
		int ix=url.lastIndexOf("/");
		if(ix>=0){
			url=url.substring(ix+1);
		}
		return url;
	}

	@SuppressWarnings("unused")
	private String _getExtension(String url){
		int ix=url.lastIndexOf(".");
		if(ix>=0){
			url=url.substring(ix+1);
		}
		return url;
	}

	/**
	 * The error count starts at 0.
	 */
	public static String[] buildParams(String url){
		return new String[]{url,"0"};
	}

	@Override
	public void cancel(){

	}

	private static final int MAX_DOWNLOAD_ERRORS=3;

	public static final String TASK_PREFIX="fileDwld:";

}
