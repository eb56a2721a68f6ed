/*
 * Holds app-wide player state and serves as the Java side of native file and identity callbacks.
 * onCreate takes a full Wi-Fi lock and a multicast lock and sets up the preference store and
 * system manager. initializeSlingPlayer later seeds a private "cache" directory from bundled
 * assets and fetches the engine, and onTerminate stops the engine before releasing both locks. For
 * files, native code gives a path and an access flag, and the matching Pass method opens the file
 * in app-private storage. The descriptor goes back through JNISetFileDescriptor, or a null
 * descriptor with zero offset and length on failure.
 */
package com.renvito.slingPlayer.SPEKHandler.PlayerEngine;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.android.vending.licensing.R;
import com.renvito.slingPlayer.UiUtilities.OnPlayerEvent;
import com.renvito.slingPlayer.UiUtilities.SBPreferenceStore;
import com.renvito.slingPlayer.UiUtilities.SBSPEKEventHandler;
import com.renvito.slingPlayer.UiUtilities.SBSystemManager;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class PlayerApp extends Application {

	/**
	 * Tag given to the Wi-Fi lock taken in onCreate.
	 */
	protected static final String mWifiTag = "SlingWifiTag"; 

	/**
	 * Many static helpers here dereference this without a null check, so they must run only once
	 * it is set.
	 */
	protected static PlayerApp mInstance = null; 
	/*
	 * Instance that holds entire application specific preferences. 
	 */
	protected SBPreferenceStore mPreferenceStore = null;
	
	/**
	 * GetEventList returns this same list rather than a copy, so events added later appear in a
	 * list already handed out, and ClearList empties it for every holder.
	 */
	protected LinkedList<OnPlayerEvent> mTempEvents = new LinkedList<OnPlayerEvent>();  
	/**
	 * Used as the mode for getDir directories and for openFileOutput; append requests add
	 * MODE_APPEND to it.
	 */
	private static int m_PrivacyMode = Context.MODE_PRIVATE;
	
	/**
	 * Set by initializeSlingPlayer and cleared by UninitializeEngine; onTerminate shuts the engine
	 * down only while this is non-null.
	 */
	protected PlayerEngine m_PlayerEngine = null;
	protected boolean mLoggedIn = false;
	protected boolean mInitializeCompleted = false;
	
    
    protected WifiManager mWifiManager = null;
    protected WifiManager.WifiLock mWifiLock = null;
    /**
     * Held with mWifiLock from onCreate until onTerminate releases both.
     */
    protected WifiManager.MulticastLock _multicastLock;

    /**
     * Caller-supplied value stored for getConnectInitiatedTime; nothing here interprets it.
     */
    private long mConnectInitiatedTime = 0;
    @Override
	public void onCreate() {

		android.os.Process.setThreadPriority(1);
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mWifiLock = mWifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, mWifiTag);
        // Both locks stay held until onTerminate releases them.
        mWifiLock.acquire();

        _multicastLock = mWifiManager.createMulticastLock("mydebuginfo");
        _multicastLock.acquire();

 		mPreferenceStore = SBPreferenceStore.InitSMPreferenceStore(getApplicationContext());
		mPreferenceStore.initializePreferenceStore( true );
		
		SBSystemManager.Init(getApplicationContext());

	}
	
	public void initializeSlingPlayer()
	{
		// A native path such as "cache/x.spr" resolves through getDir("cache") in PassReadFD, so
		// the files copied here are the ones those reads find.
		String dirPath = "cache";
		File folder = getDir(dirPath, m_PrivacyMode);
		// Default files are copied before the event handler and engine are created, so they exist
		// by the time the engine does.
		copyDefaultSprFiles(folder);
		SBSPEKEventHandler.Init();
		m_PlayerEngine = PlayerEngine.GetPlayerEngineInstance();
	}
    
    // Copies every asset under "defaultspr" that is missing from the given directory.
    private void copyDefaultSprFiles(File dir)
    {
	   String fileList[] = dir.list();
	   List<String> existingFiles = Arrays.asList(fileList);
	   AssetManager assetManager = this.getAssets();
	   try
		{
	      String[] files = assetManager.list("defaultspr");
	      for(String filename : files)
	      {
	    	  // Only names are compared, so a file already present is never overwritten, even if
	    	  // its contents differ from the asset.
	    	  if(!existingFiles.contains(filename))
	    	  {
	    		  File file = new File(dir, filename);
	    	      file.createNewFile();
				
				
				InputStream is = assetManager.open("defaultspr/" + filename);
				OutputStream os = new FileOutputStream(file);
				try
				{
					int numberOfBytesRead = 0;
					byte[] data = new byte[1024];
					// Copies in 1024-byte chunks until read returns -1, and writes only the bytes
					// actually read. A final read of 300 bytes writes just those 300.
					while((numberOfBytesRead = is.read(data)) != -1)
					{
						os.write(data, 0, numberOfBytesRead);
					}
				}
				finally
				{
					// Both streams are closed even when copying throws. The exception then reaches
					// the outer catch, which ends the loop, so later assets are not copied in that
					// call.
					is.close();
					os.close();
				}
	    	  }
	    	
	      }
	      
		}
	      catch(IOException e){
	    	  dbg.e(e);
	       }
    }
    
    /**
     * Deletes only the direct children of filePath. A null path or a non-directory is ignored, and
     * a child directory with contents stays, since File.delete does not remove non-empty
     * directories.
     */
    public void clearDir(String filePath)
    {
    	if(filePath == null)
    		return;
    	
    	File dir = new File(filePath);
    	if(dir != null && dir.isDirectory())
    	{
    		String[] children = dir.list();
    		if(children != null)
    		{
    			for(int i = 0; i < children.length; i++)
    			{
    				String fileName = children[i];
    				new File(dir, fileName).delete();
    			}
    		}
    	}
    }

	public static void SetUserLoggedInSAC(boolean aval) {
		mInstance.mLoggedIn = aval;
    }
    public static boolean GetLoginState() 
    {
        return mInstance.mLoggedIn;
    }
    
    public String getConfigProductCode()
    {
    	return "android";
    }
    public String getConfigProductVersion()
    {
    	return getResources().getString(R.string.slingplayer_version);
    }
    
    public static boolean InitializedCompleted() {
    	return mInstance.mInitializeCompleted;
	}
	public static void SetInitializedCompleted(boolean aVal) {
		mInstance.mInitializeCompleted = aVal;
	}

	public PlayerEngine GetPlayerEngineInstance() {
    	return m_PlayerEngine;
    }
    
    public SBPreferenceStore GetPreferenceStore() {
    	
    	return mPreferenceStore;
    }

    @Override
    public void onTerminate() {
    	
    	// The audio thread is stopped before the engine is uninitialised, and both happen before
    	// the Wi-Fi locks are released. The engine exists only once the sign-in has started it.
    	if (m_PlayerEngine != null)
    	{
    		m_PlayerEngine.StopAudioPlayerThread();
    		m_PlayerEngine.EngineUninitialize();
    	}
        
        _multicastLock.release();
        mWifiLock.release();
        
        super.onTerminate();
    }

    public static PlayerApp GetInstance()
    {
        return mInstance;
    }
    
	public String getAppLangugage(){
    	// Returns only the language code, such as "en" for any English locale whatever its region.
    	Locale loc = getResources().getConfiguration().locale;
		return loc.getLanguage();
    }
    public String getPrefFileName(){

		return "SPM_Android";
    }

    /**
     * Clearing the field keeps a later onTerminate from uninitialising the engine a second time.
     * Unlike onTerminate, this does not stop the audio thread.
     */
    public static void UninitializeEngine() {
    	if(mInstance != null && mInstance.m_PlayerEngine != null) {
    		mInstance.m_PlayerEngine.EngineUninitialize();
    		mInstance.m_PlayerEngine = null;
    	}
	}


	public static void initializeEngine() {
	}
    
	// Events are buffered for the streaming screen.
	public static void BufferEventsForStreamingScreen(OnPlayerEvent aEvent)
	{
		mInstance.mTempEvents.add(aEvent);
	}
	public static LinkedList<OnPlayerEvent> GetEventList() {
		return mInstance.mTempEvents;
	}
	public static void ClearList() {
		mInstance.mTempEvents.clear();
	}
	public static void SignalAudioWait(){
		JNISignalAudioWait();
	}
	
	// native method to set the the fileDescriptor
	public static native void JNISetFileDescriptor (FileDescriptor a_fd, long aOffset, long aLength);
	public static native void JNIFileDeleted ();
	public static native void JNISetUID (long aUidMSB, long aUidLSB);
	public static native void JNISignalAudioWait ();
	
	public static void setConnectInitiatedTime(long aConnectInitiatedTime){
		mInstance.mConnectInitiatedTime = aConnectInitiatedTime;
	}

	public static long getConnectInitiatedTime(){
		return mInstance.mConnectInitiatedTime;
	}
	// Function Used to Pass the FileDescriptor for File Based operation 
	/*	Input:
	 *  	1 - Path of the file
	 *  	2 - The mode in which file needs to be Opened
	 *  Output: NONE, the File Descriptor is handed to native code
	 */
	public static final int EFileRead = 0x00000001;
	public static final int EFileWrite = 0x00000002;
	public static final int EFileReadWrite = 0x00000004;
	public static final int EFileNoTruncate = 0x00000008;
	public static final int EFileBinary = 0x00000010;


	// Function Initialze the FileDescriptor
	public static void GetFileDescriptor(String a_FilePath, int mode,int aAccess) {

		// Static entry point for native code. The instance method's return value is dropped
		// because the outcome reaches native code through JNISetFileDescriptor.
		mInstance.PassFileDescriptor(a_FilePath, mode,aAccess);

	}

	/**
	 * The handler is chosen by aAccess alone and compared against single flag values. A combined
	 * value such as EFileRead|EFileBinary, or EFileBinary itself, falls to default and nothing is
	 * sent to native code. Results reach native code only through JNISetFileDescriptor, and the
	 * return value is always 0.
	 */
	public int PassFileDescriptor(String a_FilePath, int mode,int aAccess) 
	{
		FileDescriptor fd = null;
		
		// Read only
		switch (aAccess) {
		case EFileRead:
			// Check if the file is available as a raw resource
			int resId = GetFileResourceID(a_FilePath);
			// A raw resource lies inside the package file, so its descriptor comes with the real
			// start offset and length. Every other path sends an offset and length of 0.
			if (resId > 0) {
				AssetFileDescriptor rawDescriptor = null;
				long len = 0;
				long off = 0;
				try {
					rawDescriptor = getResources().openRawResourceFd(resId);
					if (rawDescriptor == null) {
						break;
					}
					
					fd = rawDescriptor.getFileDescriptor();
					off = rawDescriptor.getStartOffset();
					len = rawDescriptor.getLength();
					Log.d("PlayerApp","rawdesc aFilePath = " + a_FilePath + " fd = " +fd);
					JNISetFileDescriptor(fd,off,len);
					try {
						// The resource descriptor is closed as soon as the native call returns.
						rawDescriptor.close();
					} catch (IOException e) {
					}

				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
			} 
			else
			{
				//function to handle read file descriptor.
				PassReadFD(a_FilePath);
			}
			break;

		case EFileWrite:
		// Both flags share one handler, which tells them apart by aAccess: EFileWrite truncates
		// and EFileNoTruncate appends.
		case EFileNoTruncate:
			//function to handle write and append file descriptor
			PassWrite_AppendFD(a_FilePath,aAccess);
			
			break;
		case EFileReadWrite:
			
			//function to handle read and write file descriptor.
			PassReadWriteFD(a_FilePath);
			break;

		default:
			break;
		}

		return 0;
	}
	//function to handle read file descriptor.
	private int PassReadFD(String a_FilePath)
	{
		FileInputStream inFileStream = null;
		
		// A one-segment path names a file in the app's files directory. Otherwise the first
		// segment is a getDir directory, the middle segments are subdirectories and the last is
		// the file name. For example, "cache/a/b.spr" opens b.spr in subdirectory a of
		// getDir("cache").
		String[] directories = a_FilePath.split("/");
		
		try {
			if(directories.length == 1)
			{
				inFileStream = mInstance.openFileInput(a_FilePath);
			}
			else
			{
				File pDirPath = mInstance.openDirectories(directories);
				if(pDirPath != null)
				{
					String fileName = directories[directories.length-1];
					File pDstFile = new File(pDirPath, fileName);
					boolean isFileExists = pDstFile.isFile();
					// A missing file leaves the stream null, which sendInputFileDescriptor reports
					// as a null descriptor.
					if(isFileExists)
						inFileStream = new FileInputStream(pDstFile);
				}
			}
			
			sendInputFileDescriptor(a_FilePath,inFileStream);
			
			}
			catch(FileNotFoundException e)
			{
				dbg.e(e);
				JNISetFileDescriptor(null,0,0);
			}
		return 0;
	}
	//function to handle write and append file descriptor
	private int PassWrite_AppendFD(String a_FilePath, int mode)
	{
		FileOutputStream outputFileStream = null;
		try
		{

			String[] directories = a_FilePath.split("/");
			int privacyMode = m_PrivacyMode;
			if(EFileNoTruncate == mode)
			{
				// For a one-segment path, appending comes from MODE_APPEND; nested paths handle it
				// through the FileOutputStream append flag below.
				privacyMode = m_PrivacyMode | MODE_APPEND;
			}
			
			if(directories.length == 1)
			{
				outputFileStream = mInstance.openFileOutput(a_FilePath, privacyMode);
			}
			else
			{
				File pDirPath = createDirectories(directories);
				if(pDirPath != null)
				{
					String fileName = directories[directories.length-1];
					File pDstFile = new File(pDirPath, fileName);
					boolean isFileExists = pDstFile.isFile();
					if(isFileExists)
					{
						if(mode == EFileNoTruncate)
							outputFileStream = new FileOutputStream(pDstFile, true);
						else
						{
							// An existing nested file opened for writing is deleted and recreated
							// so it starts empty. If recreation fails, the stream stays null and a
							// null descriptor is sent.
							pDstFile.delete();
							boolean isFileCreated = pDstFile.createNewFile();
							if(isFileCreated)	
								outputFileStream = new FileOutputStream(pDstFile);
						}
					}
					else
					{
						boolean isFileCreated = pDstFile.createNewFile();
						if(isFileCreated)	
							outputFileStream = new FileOutputStream(pDstFile);
					}
				}
			}
			
			sendOutputFileDescriptor(a_FilePath, outputFileStream);
		}
		catch(Exception e)
		{
			dbg.e(e);
			Log.d("PlayerApp","aFilePath = " + a_FilePath + " fd = " + null);
			JNISetFileDescriptor(null,0,0);
		}
		return 0;
	}
	private int PassReadWriteFD(String a_FilePath) 
	{
		RandomAccessFile randomFileStream = null;
		String[] directories = a_FilePath.split("/");
		try
		{
			File pTargetFile = null;
			if(directories.length == 1)
			{
				// One-segment paths go to getFilesDir, the same directory openFileInput and
				// openFileOutput use.
				File filesDir = mInstance.getFilesDir();
				pTargetFile = new File(filesDir, a_FilePath);
			}
			else
			{
				File pDirPath = createDirectories(directories);
				if(pDirPath != null)
				{
					String fileName = directories[directories.length-1];
					pTargetFile = new File(pDirPath, fileName);
				}
			}
			
			if(pTargetFile != null)
				randomFileStream = new RandomAccessFile(pTargetFile, "rw");
			
			sendRandomFileDescriptor(a_FilePath, randomFileStream);

		}
		catch(Exception e)
		{
			dbg.e(e);
			Log.d("PlayerApp","aFilePath = " + a_FilePath + " fd = " + null);
			JNISetFileDescriptor(null,0,0);
		}
		
		return 0;
	}
	private void sendRandomFileDescriptor(String a_FilePath, RandomAccessFile randomAccessFileStream)
	{
		FileDescriptor fd = null;
		long off = 0;
		long len = 0;
		
		if(randomAccessFileStream != null)
		{
			try 
			{
				fd = randomAccessFileStream.getFD();
			} catch (IOException e) 
			{
				dbg.e(e);
			}

			// The stream is closed right after this call, which closes the descriptor too, so
			// native code can use it only during the call. If getFD failed, a null descriptor is
			// still passed with offset and length 0.
			JNISetFileDescriptor(fd,off,len);

			try 
			{
				randomAccessFileStream.close();
			} 
			catch (IOException e) 
			{
				dbg.e(e);
			}
		}
		else
		{
			Log.d("PlayerApp","aFilePath = " + a_FilePath + " fd = " + null);
			JNISetFileDescriptor(null,0,0);
		}
	}
	private void sendOutputFileDescriptor(String a_FilePath, FileOutputStream outputFileStream) 
	{
		FileDescriptor fd = null;
		long off = 0;
		long len = 0;
		
		if(outputFileStream != null)
		{
			try {
				fd = outputFileStream.getFD();
			} catch (IOException e) {
				dbg.e(e);
			}
			
			// Same hand-off as the random-access case: descriptor with zero offset and length,
			// then the stream is closed.
			JNISetFileDescriptor(fd,off,len);
			
			try {
				outputFileStream.close();
			} catch (IOException e) {
				dbg.e(e);
			}
		}
		else
		{
			Log.d("PlayerApp","aFilePath = " + a_FilePath + " fd = " + null);
			JNISetFileDescriptor(null,0,0);
		}
	}
	private void sendInputFileDescriptor(String a_FilePath, FileInputStream inputFileStream) 
	{
		FileDescriptor fd = null;
		long len = 0;
		long off = 0;
		
		if(inputFileStream != null)
		{
			try {
				fd = inputFileStream.getFD();
			} catch (IOException e) {
				dbg.e(e);
			}
			// The input stream is closed after the call, so the descriptor does not outlive it.
			JNISetFileDescriptor(fd,off,len);
			
			try {
				inputFileStream.close();
			} catch (IOException e) {
				dbg.e(e);
			}
		}
		else
		{
			Log.d("PlayerApp","aFilePath = " + a_FilePath + " fd = " + null);
			JNISetFileDescriptor(null,0,0);
		}
	}
	private File createDirectories(String [] directories) 
	{
		// getDir creates the top directory when it is missing, so only deeper levels can fail
		// below.
		File pDirFile = mInstance.getDir(directories[0], m_PrivacyMode);
		if(pDirFile == null)
			pDirFile = null;
		else
		{
			String dirPath = "";
			File pDstDirectoryPath = null;
			if(directories.length == 2)
			{
				pDirFile = pDirFile;
			}
			else
			{
				// dirPath grows one level per pass. For "cache/a/b/f.spr" it is "a/" and then
				// "a/b/", and each missing level is made with mkdir. A failed mkdir returns null,
				// which makes the caller send a null descriptor. For a two-segment path, the
				// getDir directory itself is returned.
				for(int i = 1; i <= directories.length - 2; i++)
				{
					dirPath += directories[i];
					dirPath += "/";
					pDstDirectoryPath = new File(pDirFile, dirPath);
					boolean isDirectory = pDstDirectoryPath.isDirectory();
					if(!isDirectory)
					{
						boolean directoryCreated = pDstDirectoryPath.mkdir();
						if(!directoryCreated)
							return null;
					}
				}
				pDirFile = pDstDirectoryPath;
			}
			
		}
		
		return pDirFile;
	}
	private File openDirectories(String [] directories)
	{
		File pDirFile = mInstance.getDir(directories[0], m_PrivacyMode);
		if(pDirFile == null)
			pDirFile = null;
		else
		{
			String dirPath = "";
			File pDirPath = null;
			if(directories.length == 2)
			{
				pDirFile = pDirFile;
			}
			else
			{
				// Nothing is created here. Any missing middle directory returns null, for example
				// "cache/a/f.spr" when cache has no subdirectory a.
				for(int i = 1; i <= directories.length - 2; i++)
				{
					dirPath += directories[i];
					dirPath += "/";
					pDirPath = new File(pDirFile, dirPath);
					if(pDirPath == null)
					{
						Log.d("PlayerApp", "internal directories doesnt exist");
						return null;
					}
					else if(!pDirPath.isDirectory())
					{
						Log.d("PlayerApp", "internal directories doesnt exist");
						return null;
					}

				}
				pDirFile = pDirPath;
			}
			
		}
		
		return pDirFile;
	}
	//function to delete a file.
	public static void JNIDeleteFile (String a_szFileName)
	{
		// JNIFileDeleted is signalled in both branches whether or not a file was removed, so
		// native code gets a completion call but no result.
		String[] directories = a_szFileName.split("/");
		if(directories.length == 1)
		{
			try
			{
				PlayerApp.GetInstance().getApplicationContext().deleteFile(a_szFileName);
			}
			catch(Resources.NotFoundException e)
			{
				
			}
			PlayerApp.JNIFileDeleted();
		}
		else
		{
			File pDirPath = mInstance.openDirectories(directories);
			if(pDirPath != null)
			{
				String fileName = directories[directories.length-1];
				File pDstFile = new File(pDirPath, fileName);
				boolean isFileExists = pDstFile.isFile();
				if(isFileExists)
					pDstFile.delete();
			}
			
			PlayerApp.JNIFileDeleted();
		}
	}
	
	public static void JNIGetUID ()
	{
		// A fresh random UUID is passed to native code as its two 64-bit halves.
		UUID u = UUID.randomUUID();
	    long uidLSB, uidMSB;
	    uidMSB = u.getMostSignificantBits(); 
	    uidLSB = u.getLeastSignificantBits();
	    PlayerApp.JNISetUID(uidMSB, uidLSB);
	}
	
	/**
	 * Returning -1 sends every EFileRead request to PassReadFD. An override returning a positive
	 * id would route it through the raw-resource branch instead.
	 */
	public int GetFileResourceID(String a_FilePath) {

		// Raw resource id for the given path, -1 if there is none
		return -1;

	}

}
