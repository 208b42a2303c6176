/*
 * Runs an app-specific backup or restore job on a worker thread while bound to a remote backup
 * service, and relays progress, completion, failures and file data to that service. A start method
 * records the mode and binds the service. Once connected, the agent registers its callback and, if
 * registration succeeds, starts the single worker thread. That thread calls the subclass hook for
 * the mode and then unregisters and unbinds. The inner API object handed to the hooks forwards
 * each report to the bound service and skips it while no service is bound. The remote side can end
 * the session early through the callback, either plainly or by cancelling, which runs the subclass
 * cancel hook first.
 */
package com.lge.bnr.framework;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.lge.bnr.model.BNRFailItem;
import com.lge.bnr.model.BNRZipByteData;
import com.lge.bnr.remote.IRemoteBackup;
import com.lge.bnr.remote.IRemoteBackupCallback;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public abstract class LGBackupAgent {

	/**
	 * Only set by startRestoreOld and passed to onRestoreOld; writeUnzip declares a local of the
	 * same name that shadows it.
	 */
	private ArrayList<String> filePathList;

	private Context mContext = null;
	private IRemoteBackup remoteService = null;
	private IBNRFrameworkAPI bnrapi = new BNRFrameworkAPI();

	/**
	 * Reset to 0 by stopBNRService; runTask does nothing for 0 or any value other than 1 to 3.
	 */
	private int mode = 0; // 0:None, 1:onBackup, 2:onRestore, 3:onRestoreOld
	/**
	 * Read from the BNR_MODE extra; only the value 2 makes the constructor load offset, size,
	 * version and product info.
	 */
	private int mBnrmode = 0;
	/**
	 * Offset and size are handed to unzip by writeUnzip and stay 0 unless BNR_MODE is 2.
	 */
	private long mOffset = 0;
	private long mSize = 0;
	private int mVersionCode = 0;
	private String mVersionName = null;
	private String mProductInfo = null;
	private Intent mIntent;
	private String mBackupFileName;
	/**
	 * 500 * 1024 = 512000 bytes per read at most, so a 1,200,000-byte file read in full chunks
	 * goes as 512000, 512000 and 176000.
	 */
	public final static int MAX_BUFF_BYTE = 500 * 1024;
	/**
	 * Static, so shared by every agent in the process; while true, progress reports, copies and
	 * transfers are skipped, but complete, enable and fail-item reports still go through.
	 */
	public static boolean isCancle = false;

	abstract public void onBackup(IBNRFrameworkAPI bnr);
	abstract public void onBackupCancel(IBNRFrameworkAPI bnr);
	abstract public void onRestore(IBNRFrameworkAPI bnr, int versionCode, String versionName, String sProductInfo);
	abstract public void onRestoreOld(IBNRFrameworkAPI bnr, ArrayList<String> filePathList);

	/**
	 * Every method is synchronized on this one API instance, so reports from different threads run
	 * one at a time; RemoteExceptions are printed and swallowed everywhere except
	 * transferByteArray.
	 */
	class BNRFrameworkAPI implements IBNRFrameworkAPI {

		@Override
		synchronized public void setBackupProgress(String packageName, int accumulateProgress) {
			if(isCancle == false) {
				try {
					if (remoteService != null) {
						remoteService.setBackupProgress(packageName, accumulateProgress);
						Log.e("JGZIP","bnr.setBackupProgress(packageName, accumulateProgress) "+accumulateProgress);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		synchronized public void setRestoreProgress(String packageName, int accumulateProgress) {
			if(isCancle == false) {
				try {
					if (remoteService != null) {
						remoteService.setRestoreProgress(packageName, accumulateProgress);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		synchronized public void setBackupComplete(String packageName, BNRFailItem failItem) {
			try {
				if (remoteService != null) {
					remoteService.setBackupComplete(packageName, failItem);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		synchronized public void setRestoreComplete(String packageName, BNRFailItem failItem) {
			try {
				if (remoteService != null) {
					remoteService.setRestoreComplete(packageName, failItem);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		synchronized public void setEnableBackup(String packageName, int totalFileCount) {
			try {
            Log.v("TT", "packageName  =   " + packageName);
            Log.v("TT", "totalFileCount =  " + totalFileCount);
				if (remoteService != null) {
					remoteService.setEnableBackup(packageName, totalFileCount);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		synchronized public void setEnableRestore(String packageName) {
			try {
				if (remoteService != null) {
					remoteService.setEnableRestore(packageName);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Returns the same failItem it was given, whether or not a service was reached.
		 */
		@Override
		synchronized public BNRFailItem setFailItem(String packageName, BNRFailItem failItem) {
			try {
				if (remoteService != null) {
					remoteService.setFailItem(packageName, failItem);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return failItem;
		}

		/**
		 * Overwrites the destination (append is false) and reports each chunk's byte count, not a
		 * running total; on any failure the loop stops and the streams are closed, so the
		 * destination can be left partly written.
		 */
		@Override
		synchronized public void copyBackupFile(String packageName, File srcPathAndFile, File destPathAndFile) {
			if(srcPathAndFile == null || destPathAndFile == null)
				return;

			if(isCancle == true)
				return;

			byte[] buf = new byte[MAX_BUFF_BYTE];
			BufferedInputStream bis = null;
			BufferedOutputStream bos = null;
			try {
				bis = new BufferedInputStream(new FileInputStream(srcPathAndFile));
				bos = new BufferedOutputStream(new FileOutputStream(destPathAndFile, false));
				int len = -1;
				while ((len = bis.read(buf)) > 0) {
					bos.write(buf, 0, len);
					if (remoteService != null) {
						remoteService.setBackupProgressforCopyFile(packageName, len);
					}
				}
				bos.flush();
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (bis != null) {
					try {
						bis.close();
					} catch (IOException e) {
					}
				}
				if (bos != null) {
					try {
						bos.close();
					} catch (IOException e) {
					}
				}
			}
		}

		/**
		 * Streams the file chunk by chunk, reusing one BNRZipByteData named after the file; the
		 * whole buffer is passed each time with the number of bytes actually read recorded
		 * alongside it.
		 */
		@Override
		synchronized public void transferBackupFile(String packageName, File srcPathAndFile) {
			if(srcPathAndFile == null)
				return;

			if(isCancle == true)
				return;

			BufferedInputStream bis = null;
			byte[] buf = new byte[MAX_BUFF_BYTE];
			BNRZipByteData byteData = new BNRZipByteData(srcPathAndFile.getName());
			int len = -1;

			try {
				bis = new BufferedInputStream(new FileInputStream(srcPathAndFile));
				// With no service bound the file is still read to the end, but nothing is sent.
				while ((len = bis.read(buf)) > 0) {
					if (remoteService != null) {
						byteData.set_byte(buf);
						byteData.set_ReadByte(len);
						remoteService.setBackupStreamData(packageName, byteData);
					}
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (bis != null) {
					try {
						bis.close();
					} catch (IOException e) {
					}
				}
			}
		}

		/**
		 * Unlike the other methods this one surfaces failure: if a service is bound and the call
		 * throws RemoteException, cnt stays -1 and the finally block throws IOException, and a
		 * negative count from the service does the same; with no service bound it returns quietly.
		 */
		@Override
		synchronized public void transferByteArray(String packageName, String fakeFileName, byte[] buf, int len) throws IOException {
			if(isCancle == true)
				return;

			BNRZipByteData byteData = new BNRZipByteData(fakeFileName);
			int cnt = -1;

			if (remoteService != null) {
				byteData.set_byte(buf);
				byteData.set_ReadByte(len);
				try {
					cnt = remoteService.setBackupStreamData(packageName, byteData);
				} catch (RemoteException e) {
					e.printStackTrace();

				} finally {
					if (cnt < 0)
						throw new IOException("Remote IO Exception!!!" );
				}
			}
		}
	};

	/**
	 * Requires an intent carrying extras; in mode 2 a missing version name or product info becomes
	 * an empty string, so onRestore then receives non-null strings.
	 */
	public LGBackupAgent(Context context, Intent intent) {
		mContext = context;
		mIntent = intent;
		mBackupFileName = mIntent.getExtras().getString("LBF_PATH_AND_NAME");
		mBnrmode = mIntent.getExtras().getInt("BNR_MODE");
		if (mBnrmode == 2) {
			mOffset = mIntent.getExtras().getLong("ITEM_OFFSET");
			mSize = mIntent.getExtras().getLong("ITEM_SIZE");
			mVersionCode = mIntent.getExtras().getInt("nVersionCode");
			mVersionName = mIntent.getExtras().getString("sVersionName");
			if (mVersionName == null) mVersionName = "";
			mProductInfo = mIntent.getExtras().getString("sProductInfo");
			if (mProductInfo == null) mProductInfo = "";
		}
	}

	/**
	 * Runs the cancel hook off the binder thread that delivered the cancel, and unbinds in finally
	 * even if the hook throws.
	 */
	private void asyncBackupCancel() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					Log.d("LGBackupAgent", "asyncBackupCancel");
					onBackupCancel(bnrapi);
				} finally {
					stopBNRService();
				}
			}
		}).start();
	}

	/**
	 * Runs on mBackupThread and blocks until the hook returns; the hook must finish its work
	 * before returning because endTask unbinds right afterwards.
	 */
	private void runTask() {

		if(mode == 1) {
			Log.d("LGBackupAgent", "Call onBackup()");
			onBackup(bnrapi);
			Log.d("LGBackupAgent", "Return onBackup()");
		} else if(mode == 2) {
			Log.d("LGBackupAgent", "Call onRestore()");
			onRestore(bnrapi, mVersionCode, mVersionName, mProductInfo);
			Log.d("LGBackupAgent", "Return onRestore()");
		} else if(mode == 3){
			Log.d("LGBackupAgent", "Call onRestoreOld()");
			onRestoreOld(bnrapi, filePathList);
			Log.d("LGBackupAgent", "Return onRestoreOld()");
		}
	}

	/**
	 * An IllegalArgumentException from unbinding is swallowed so the worker thread ends without
	 * error.
	 */
	private void endTask() {
		try {
			stopBNRService();
		} catch (IllegalArgumentException e) {
			// do nothing.
		}
	}

	/**
	 * mode must be set before binding, because the worker thread started on connection reads it to
	 * choose the hook.
	 */
	public void startBackup() {
		Log.d("LGBackupAgent Ver16", "startBackup");
		mode = 1;
		bindBNRService();
	}

	public void startRestore() {
		Log.d("LGBackupAgent Ver16", "startRestore");
		mode = 2;
		bindBNRService();
	}

	/**
	 * fileList is kept by reference and handed to onRestoreOld as is.
	 */
	public void startRestoreOld(ArrayList<String> fileList) {
		Log.d("LGBackupAgent Ver16", "startRestoreOld");
		mode = 3;
		filePathList = fileList;
		bindBNRService();
	}

	/**
	 * Binds by action string with BIND_AUTO_CREATE; no task runs until onServiceConnected fires.
	 */
	private void bindBNRService() {
		Intent serviceIntent = new Intent("com.lge.bnr.service.REMOTE_SERVICE");
		mContext.bindService(serviceIntent, conn, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Synchronized on the agent, so the worker, cancel and StartBackup threads cannot unbind
	 * twice: the first call clears remoteService and later calls see null and do nothing.
	 */
	private synchronized void stopBNRService() {
		if (remoteService != null) {
			try {
				remoteService.unregisterCallback(mCallback);
				Log.v("LGBackupAgent", "unregister Callback");
			} catch (RemoteException e) {
			}
			// Unbinding still happens if unregistering the callback threw.
			mContext.unbindService(conn);
			mode = 0;
			remoteService = null;
			Log.v("LGBackupAgent", "unBind");
		}
	}

	/**
	 * Zips the given files into the backup file.
	 *
	 * @param pkgName  Must use package name(not changeable)
	 * @param fileList
	 * @param startProgress
	 * @param endProgress
	 * @throws LGBackupException
	 */
	public void writeZip(String pkgName, ArrayList<File> fileList, int startProgress, int endProgress) throws LGBackupException {
		// Writes to the path read from the LBF_PATH_AND_NAME extra, with no root path.
		LGBackupZip lgZip = new LGBackupZip();
		lgZip.zipAIDL(mBackupFileName, fileList, null, bnrapi, pkgName, startProgress, endProgress);
	}

	/**
	 * Zips the given files into the backup file, relative to the given root path.
	 *
	 * @param pkgName  Must use package name(not changeable)
	 * @param fileList
	 * @param rootPath root path of the files, or null
	 * @param startProgress
	 * @param endProgress
	 * @throws LGBackupException
	 */
	public void writeZipRootPath(String pkgName, ArrayList<File> fileList, String rootPath, int startProgress, int endProgress)
			throws LGBackupException {
		LGBackupZip lgZip = new LGBackupZip();
		lgZip.zipAIDL(mBackupFileName, fileList, rootPath, bnrapi, pkgName, startProgress, endProgress);
	}

	/**
	 * Unzips the backup file under the given prefix path.
	 *
	 * @param pkgName  Must use package name(not changeable)
	 * @param unZipPrefixPath
	 * @param startProgress
	 * @param endProgress
	 * @return paths returned by the unzip
	 * @throws LGBackupException
	 */
	public ArrayList<String> writeUnzip(String pkgName, String unZipPrefixPath, int startProgress, int endProgress) throws LGBackupException {
		LGBackupZip lgZip = new LGBackupZip();
		// Passes the offset and size loaded in the constructor, which are 0 unless BNR_MODE was 2.
		ArrayList<String> filePathList = lgZip.unzip(mBackupFileName, unZipPrefixPath, bnrapi, pkgName, mOffset, mSize, startProgress, endProgress);
		return filePathList;
	}

	/**
	 * Called by the remote service; StartBackup only logs and unbinds on a new thread, while
	 * BackupCancle runs the subclass cancel hook before unbinding.
	 */
	private IRemoteBackupCallback mCallback = new IRemoteBackupCallback.Stub() {//원래 stub, stub는 IBinder를 상속받고 있는 객체로 Remote에 있는 객체(Object)를 Local에서 사용할 수 있게함
		@Override
		public void StartBackup() {
			new Thread(new Runnable() {
				public void run() {
					try {
						Log.d("LGBackupAgent", "called StartBackup by remote");
					} finally {
						stopBNRService();
					}
				}
			}).start();
		}

		public void BackupCancle() { // onBackupCancel

			Log.d("LGBackupAgent", "called BackupCancle by BNR");
			asyncBackupCancel();
		}

	};

	private ServiceConnection conn = new ServiceConnection() {
		 public IBinder iBinder;
		@Override//백업시작
		public void onServiceConnected(ComponentName name, IBinder service) {
			iBinder = service;//백업이 시작된 시점의 binder
			boolean isSuccess = false;
			Log.d("LGBackupAgent", "onServiceConnected");
			Log.v("TT","binder   "+service);
			remoteService = IRemoteBackup.Stub.asInterface(service);
			//원래 stub.asInterface, stub는 IBinder를 상속받고 있는 객체로 Remote에 있는 객체(Object)를 Local에서 사용할 수 있게함

			try {
				// The worker thread starts only when registration returns true; a RemoteException
				// or a false result means no task runs on this connection.
				isSuccess = remoteService.registerCallback(mCallback);

			} catch (RemoteException re) {
				Log.d("LGBackupAgent", "onServiceConnected RemoteException");
			} finally {
				if (isSuccess) {
					Log.d("LGBackupAgent", "finally isSuccess");
					Log.d("LGBackupAgent", "mBackupThread.isAlive() = " + mBackupThread.isAlive());
					// mBackupThread is one Thread object for the agent's lifetime, so once it has
					// terminated a later connection falls to the else branch and no task runs; as
					// a daemon it does not keep the JVM alive.
					if(mBackupThread.getState() == Thread.State.NEW || mBackupThread.getState() == Thread.State.RUNNABLE)
					{
						Log.d("LGBackupAgent", "Thread.State.NEW" );
						mBackupThread.setDaemon(true);
						mBackupThread.start();
					} else {
						Log.d("LGBackupAgent", "Thread cant not be runed.");
					}
				} else {
					Log.d("LGBackupAgent", "remote connection failed");
				}
			}
		}

		public IBinder getiBinder()
		{
			return iBinder;
		}

		// Clearing remoteService turns API reports into no-ops but does not stop the worker
		// thread; this block locks the connection object, not the agent.
		@Override
		public void onServiceDisconnected(ComponentName name) {
			synchronized (this) {
				remoteService = null;
			}

		}
	};

	/**
	 * Created with the agent; endTask in finally unbinds even if the hook throws.
	 */
	private Thread mBackupThread = new Thread() {
		@Override
		public void run() {
			try {
				runTask();
			} finally {
				endTask();
			}
		}
	};
}
