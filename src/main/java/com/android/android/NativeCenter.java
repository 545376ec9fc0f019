/*
 * Exposes device services to a Unity game through one fragment attached to the Unity player's
 * current activity: clipboard copy and paste, a screen top margin taken from ScreenAdaptation,
 * storage sizes from StatFs, and memory figures from ActivityManager. GetInstance must run first,
 * because the instance methods reach the system through getActivity(), which depends on the
 * fragment having been added to that activity.
 */
package com.android.android;

import android.app.ActivityManager;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;

import com.unity3d.player.UnityPlayer;

public class NativeCenter extends Fragment
{

    private static final String TAG = "Plugin";

    private static final long MEGA_BYTE = 1024 * 1024;
    private String gameObjectName;
    private static NativeCenter Instance;

    /**
     * Lazily creates the one shared instance; the gameObject argument is stored only on the first
     * call, and later calls return the existing instance unchanged.
     */
    public static NativeCenter GetInstance(String gameObject)
    {
        if (Instance == null )
        {
            Instance = new NativeCenter();
            Instance.gameObjectName = gameObject;

            // Adding the fragment under TAG ties it to the Unity activity, so getActivity() can
            // return that activity once the committed transaction has run.
            UnityPlayer.currentActivity.getFragmentManager().beginTransaction().add(Instance, TAG).commit();
        }
        return Instance;
    }

    public NativeCenter()
    {

    }

    public int getScreenTopMargin()
    {
        // OnInit does its detection only once, so repeated calls reuse the margin it cached.
        ScreenAdaptation.OnInit(getActivity());
        return ScreenAdaptation.getScreenTopMargin();
    }
    
    public void CopyContentToClipBoard(String text)
    {
        ClipboardManager clipboard = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Label", text);
        clipboard.setPrimaryClip(clip);
    }

    public String PasteContentFormClipBoard()
    {
        ClipboardManager clipboard = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        // With no clip, or a clip holding no items, the caller gets an empty string.
        if (clip == null || clip.getItemCount() == 0) {
            return "";
        }
        ClipData.Item item = clip.getItemAt(0);
        // coerceToText turns a non-text first item, such as a URI or an intent, into text, so such
        // items still produce a string.
        return item.coerceToText(getActivity().getApplicationContext()).toString();
    }
    
    public static long totalSpace(boolean external) {
        StatFs stats = getStats(external);
        // Total bytes are block count times block size; for example, 1,000,000 blocks of 4096
        // bytes give 4,096,000,000.
        return stats.getBlockCountLong() * stats.getBlockSizeLong();
    }
    
    public static long availableSpace(boolean external) {
        StatFs stats = getStats(external);
        return stats.getAvailableBlocksLong() * stats.getBlockSizeLong();
    }
    
    public static long busySpace(boolean external) {
        StatFs stats = getStats(external);
        // Used space subtracts free blocks rather than available ones, so blocks held back from
        // ordinary apps count as unused here.
        return (stats.getBlockCountLong() * stats.getBlockSizeLong() - stats.getFreeBlocksLong() * stats.getBlockSizeLong());
    }
    
    private static StatFs getStats(final boolean external) {
        // Passing true measures the external storage directory; false measures the system root
        // directory.
        final String path = external ? Environment.getExternalStorageDirectory().getAbsolutePath() : Environment.getRootDirectory().getAbsolutePath();
        return new StatFs(path);
    }
    
    public long GetAvailableMemory()
    {
        final Context context  = getActivity();
        long memory = 0;
        try
        {
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            final ActivityManager activityManager = (ActivityManager)(context.getSystemService(Context.ACTIVITY_SERVICE));
            activityManager.getMemoryInfo(info);
            // availMem is in bytes; if any step throws, the method returns 0.
            memory = info.availMem;
        }
        catch (Exception e)
        {
        }

        return memory;
    }
    
    public long GetAppUsingMemory()
    {
        long memory = -1;
        try
        {
            final int pid = android.os.Process.myPid();

            ActivityManager activityManager = (ActivityManager)(getActivity().getSystemService(Context.ACTIVITY_SERVICE));
            Debug.MemoryInfo[] memInfos = activityManager.getProcessMemoryInfo(new int[] {pid});
            // Only this process's pid is queried, so the first element is its entry;
            // getTotalPrivateDirty reports kilobytes, and a failed lookup leaves the result at -1.
            memory = memInfos[0].getTotalPrivateDirty();
        }
        catch (Exception e)
        {
            
        }
        
        return memory;
    }
}
