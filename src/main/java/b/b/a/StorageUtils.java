/*
 * Static Android helpers: read the telephony device id, tell whether a call or ringing is in
 * progress, and list storage root paths. getStoragePaths asks getVolumeInfos first, which reads
 * StorageManager's volume list through reflection. It then falls back to a fixed list of known
 * mount points, then to the app's external files directories trimmed to their roots, and last to
 * the primary external storage directory. Apart from the constant path list, no state is kept
 * between calls.
 */
package b.b.a;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import com.elvator.common.DeviceUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class StorageUtils {

	/**
	 * Both branches make the same TelephonyManager call. Any exception, such as a
	 * SecurityException when phone-state permission is missing or a null service, gives null.
	 */
	public static String getDeviceId(Context context) {
		TelephonyManager tm;

		int version = Build.VERSION.SDK_INT;
		String imeiCode = null;

		try {
			if (version > Build.VERSION_CODES.LOLLIPOP_MR1) {
				tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				imeiCode = tm.getDeviceId();
			} else {
				tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				imeiCode = tm.getDeviceId();
			}
		} catch (Exception e) {
			imeiCode = null;
		}
		return imeiCode;
	}

    /**
     * Candidate mount points for getStoragePaths' second tier. They are checked in this order, and
     * the paths that exist are returned in the same order.
     */
    private static final String[] SD_CARD_PATHS = {
            "/mnt/sdcard", 
            "/mnt/sdcard/sdcard2", 
            "/mnt/sdcard2", 
            "/mnt/extrasd_bind",
            "/mnt/sdcard/external_sd",
            "/mnt/extSdCard",
            "/mnt/extsd",
            "/mnt/usbhost1",
            "/storage/sdcard1"
            };

    /**
     * Returns true if the audio mode is ringtone or in-call, or if the telephony call state is
     * anything but idle. For example, a phone in communication mode with an idle call state gives
     * false.
     */
    public static boolean isInCall(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int mode = am.getMode();

        // 华为G610：模式为4时视为通话中
        if (DeviceUtil.getDeviceKey().equals("HUAWEI_HUAWEI G610-T00_G610-T00") && mode == 4) {
            return true;
        }

        return (mode == AudioManager.MODE_RINGTONE || mode == AudioManager.MODE_IN_CALL ||
                tm.getCallState() != TelephonyManager.CALL_STATE_IDLE);

    }
    
    /**
     * Only the path argument is kept; getStoragePaths reads it.
     */
    public static class VolumeInfo {
        public VolumeInfo(String mountPoint, String path, String type)
        {
            this.path = path;
        }
        
        String path;
    }
    
	/**
	 * Returns null for a null context, a missing storage service, a reflection failure before any
	 * volume is added, or no volume whose path exists on disk. Otherwise it returns a non-empty
	 * list.
	 */
	public static List<VolumeInfo> getVolumeInfos(Context context, boolean isRemovable) {
	    if (context == null)
	    	return null;
        StorageManager sm = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
        if (sm == null) {
        	return null;
        }
    	String[] paths = null;
    	ArrayList<VolumeInfo> volumes = null;
		try {
			// 通过反射读取存储卷路径与描述
	    	Class<?> smClazz = sm.getClass();
	    	Method pathsMethod = smClazz.getMethod("getVolumePaths");
	    	if (pathsMethod != null) {
	    		paths = (String[])pathsMethod.invoke(sm);
	    	}
	    	Method volListMethod = smClazz.getMethod("getVolumeList");
	    	Object[] volumeList = null;
	    	if (volListMethod != null) {
	    		volumeList = (Object[])volListMethod.invoke(sm);
	    	}
	    	
	    	if (volumeList != null && volumeList.length > 0 && paths != null && paths.length > 0)
	    	{
	    		Class<?> volumeClazz = Class.forName("android.os.storage.StorageVolume");
	        	Method getDescriptionMethod = null;
	        	try {
	        		getDescriptionMethod = volumeClazz.getMethod("getDescription");
	            } catch (Exception ignore) {}
	        	Method getPathMethod = null;
	        	try {
	        		getPathMethod = volumeClazz.getMethod("getPath");
	            } catch (Exception ignore) {}
	        	
	        	String description = null;
	        	String path = null;
	        	// Volumes and paths are paired by index up to the shorter array. With 3 volumes
	        	// and 2 paths, only the first 2 volumes are examined.
	        	int min = Math.min(volumeList.length, paths.length);
	        	for (int i = 0; i < min; ++i) {
	        		Object volume = volumeList[i];
	        		if (getDescriptionMethod != null) {
	        			description = (String)getDescriptionMethod.invoke(volume);
	        		}
	        		if (getPathMethod != null) {
	        			path = (String)getPathMethod.invoke(volume);
	        		}
	        		
	        		// Path stays null when getPath could not be looked up or when it returns null.
	        		// Such a volume is skipped.
	        		if (path != null) {
	        			File f = new File(path);
	        			boolean pathExists = false;
	        			if (f.exists())
	        			{
	        				pathExists = true;
	        			}
	        			if (pathExists) {
				        	if (volumes == null)
				        		volumes = new ArrayList<VolumeInfo>();
				        	volumes.add(new VolumeInfo(paths[i], path, description));
	        			}
	        		}
	        	}
	    	}
		} catch (Exception e) {
			// Volumes added before the failure stay in the list and are still returned.
			e.printStackTrace();
		}
    	
    	if (volumes == null || volumes.size() <= 0) {
    		return null;
    	}

        return volumes;
    }
    
    /**
     * Always returns at least one path: each tier is used only when it yields entries, and the
     * last one yields exactly one.
     */
    public static String[] getStoragePaths(Context context, boolean isRemovable) {
        List<VolumeInfo> volumes = StorageUtils.getVolumeInfos(context, isRemovable);
        
        String[] paths;
        if (volumes != null) {
        	paths = new String[volumes.size()];
        	for (int i = 0; i < paths.length; ++i) {
        		paths[i] = volumes.get(i).path;
        	}
        }
        else {
        	List<String> validList = new ArrayList<String>();
            for (String path : SD_CARD_PATHS) {
            	File file = new File(path);
            	if (file.exists()) {
            		validList.add(path);
            	}
            }
            if (validList.size() > 0) {
            	paths = new String[validList.size()];
            	for (int i = 0; i < paths.length; ++i) {
            		paths[i] = validList.get(i);
            	}
            }
            else {
        		validList.clear();
                // Entries for storage that is not currently available can be null, so they are
                // skipped.
                File[] files = ContextCompat.getExternalFilesDirs(context, null);
                for (File file : files) {
                	if (file != null) {
                		// Trims the app-specific suffix to get the storage root. For example,
                		// "/storage/emulated/0/Android/data/<package>/files" becomes
                		// "/storage/emulated/0/", which keeps its trailing slash.
                		validList.add(file.getAbsolutePath().replace("Android/data/" + context.getPackageName() + "/files", "")); 
                	}
                }

            	if (validList.size() > 0) {
                	paths = new String[validList.size()];
                	for (int i = 0; i < paths.length; ++i) {
                		paths[i] = validList.get(i);
                	}
                } else {
                	paths = new String[1];
                	// Last resort when no other tier found a path: the primary external storage
                	// directory.
                	paths[0] = Environment.getExternalStorageDirectory().getAbsolutePath();
                }
            }
        }
    	return paths;
    }
}
